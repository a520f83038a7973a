package com.veldenex.islamicishtehar.materialedittext.validation;

/**
 * Computes the length of a text for length validation.
 */
public abstract class METLengthChecker {

  /**
   * @param s the input text
   *
   * @return the length of the text
   */
  public abstract int getLength(final CharSequence s);
}
