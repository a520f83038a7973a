package com.veldenex.islamicishtehar.materialedittext.validation;

import androidx.annotation.NonNull;

// A text check with the message to show when the text fails it.
public abstract class METValidator {

    protected String errorMessage;

    public METValidator(@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public abstract boolean isValid(@NonNull CharSequence text, boolean isEmpty);
}
