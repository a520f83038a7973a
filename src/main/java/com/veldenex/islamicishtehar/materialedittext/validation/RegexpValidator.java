/*
 * Passes text only when the whole input matches a regular expression that is compiled once in the
 * constructor. isEmpty is ignored, so empty text passes only if the pattern matches it. The error
 * message goes to METValidator.
 */
package com.veldenex.islamicishtehar.materialedittext.validation;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

public class RegexpValidator extends METValidator {

    private Pattern pattern;

    public RegexpValidator(@NonNull String errorMessage, @NonNull String pattern) {
        super(errorMessage);
        this.pattern = Pattern.compile(pattern);
    }

    @Override
    public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
        return pattern.matcher(text).matches();
    }
}
