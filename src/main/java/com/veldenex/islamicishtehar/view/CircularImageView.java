/*
 * Draws the view's drawable centre-cropped inside a circle fitted to the padded content area, and
 * strokes a ring just inside that circle's edge. onDraw rebuilds the BitmapShader through toBitmap
 * and updateShader only when the drawable object or the content size differs from the values
 * recorded in shaderDrawable, shaderWidth and shaderHeight. Otherwise it reuses the shader already
 * set on bitmapPaint.
 */
package com.veldenex.islamicishtehar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.veldenex.islamicishtehar.R;

/*
 * ImageView that draws its picture centre-cropped into a circle, with a thin ring around it.
 * */
public class CircularImageView extends AppCompatImageView {

    /**
     * Carries the BitmapShader: the circle is filled with the picture through this paint, not by
     * drawing the bitmap itself.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    // what the current shader was made from
    private Drawable shaderDrawable;
    /**
     * Together with shaderDrawable, which is compared by identity, these form the cache key that
     * onDraw checks.
     */
    private int shaderWidth, shaderHeight;

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 2dp ring, e.g. 4 px on a density-2 screen.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.circularImageBorder));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0)
            return;

        // The shader's matrix depends on the content size and padding, so a new size needs a
        // rebuild just as a new drawable does.
        if (drawable != shaderDrawable || width != shaderWidth || height != shaderHeight) {
            Bitmap bitmap = toBitmap(drawable, width, height);
            if (bitmap == null)
                return;
            updateShader(bitmap, width, height);
            shaderDrawable = drawable;
            shaderWidth = width;
            shaderHeight = height;
        }

        float borderWidth = borderPaint.getStrokeWidth();
        // The circle uses the shorter side: a 100x80 content area gives radius 40, centred in that
        // area.
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The picture is inset by the full border width, and the stroke, which is centred on its
        // path, sits half a width further out. With radius 40 and a 4 px border, the picture fills
        // radius 36 and the ring covers 36 to 40, flush with the edge.
        canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
        canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
    }

    // scales the bitmap to cover the view (centre crop) and centres it
    private void updateShader(Bitmap bitmap, int width, int height) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // max picks the larger scale so that both sides cover the area. A 200x100 bitmap in a
        // 100x100 area gets scale 1 and is shifted left by 50 px, which crops 50 px off each side.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        // Padding is added because the shader maps in canvas coordinates, not content coordinates.
        shaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
    }

    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        // A BitmapDrawable's own bitmap is used at its native size; updateShader does the scaling.
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();

        // colours and shapes have no size of their own: draw them at the view's size
        int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // A fresh ARGB bitmap is drawn on each rebuild, and the cache check in onDraw keeps this
        // from happening on every frame.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
        drawable.draw(canvas);
        return bitmap;
    }
}
