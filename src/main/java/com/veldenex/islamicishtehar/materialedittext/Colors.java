/*
 * Judges a color light when the square root of its squared red, green and blue values, weighted
 * .241, .691 and .068, exceeds 130. Alpha is ignored, so white gives 255.
 */
package com.veldenex.islamicishtehar.materialedittext;

import android.graphics.Color;

public class Colors {

  public static boolean isLight(final int color) {
    final double brightness = Math.sqrt(
            Color.red(color) * Color.red(color) * .241 +
            Color.green(color) * Color.green(color) * .691 +
            Color.blue(color) * Color.blue(color) * .068);

    return brightness > 130;
  }

}
