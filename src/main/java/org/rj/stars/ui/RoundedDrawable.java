package org.rj.stars.ui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * SelectableRoundedImageView 显示用的图片：按缩放方式把图片画进自身范围，
 * 四个角各自的圆角（或椭圆），可带描边。
 * <p>
 * 不报告固有大小，这样ImageView会把整个内容区作为它的范围，缩放由它自己完成。
 */
class RoundedDrawable extends Drawable {

    private final int bitmapWidth;
    private final int bitmapHeight;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final Path path = new Path();
    private final RectF drawRect = new RectF();
    private final RectF shapeRect = new RectF();

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private float[] cornerRadii = new float[8];
    private float borderWidth = 0;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    private boolean oval = false;

    private RoundedDrawable(Bitmap bitmap) {
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    static RoundedDrawable fromBitmap(Bitmap bitmap, Resources res) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    static Drawable fromDrawable(Drawable drawable, Resources res) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new RoundedDrawable(((BitmapDrawable) drawable).getBitmap());
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect old = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return new RoundedDrawable(bitmap);
    }

    void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType == null ? ScaleType.FIT_CENTER : scaleType;
        updateShape();
    }

    void setCornerRadii(float[] radii) {
        this.cornerRadii = radii == null ? new float[8] : radii;
        updateShape();
    }

    void setBorderWidth(float width) {
        this.borderWidth = width;
        borderPaint.setStrokeWidth(width);
        updateShape();
    }

    void setBorderColor(ColorStateList colors) {
        this.borderColor = colors == null ? ColorStateList.valueOf(Color.BLACK) : colors;
        borderPaint.setColor(borderColor.getColorForState(getState(), borderColor.getDefaultColor()));
        invalidateSelf();
    }

    void setOval(boolean oval) {
        this.oval = oval;
        updateShape();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShape();
    }

    /**
     * 按缩放方式算出图片画在哪里（drawRect）、可见形状在哪里（shapeRect）
     */
    private void updateShape() {
        Rect b = getBounds();
        float w = b.width();
        float h = b.height();
        if (w <= 0 || h <= 0 || bitmapWidth <= 0 || bitmapHeight <= 0) {
            path.reset();
            return;
        }
        float scale;
        switch (scaleType) {
            case FIT_XY:
                drawRect.set(b);
                shapeRect.set(b);
                break;
            case CENTER_CROP:
                scale = Math.max(w / bitmapWidth, h / bitmapHeight);
                center(b, bitmapWidth * scale, bitmapHeight * scale);
                shapeRect.set(b);
                break;
            case CENTER:
                center(b, bitmapWidth, bitmapHeight);
                shapeRect.set(b);
                if (!shapeRect.intersect(drawRect)) {
                    shapeRect.setEmpty();
                }
                break;
            case CENTER_INSIDE:
                scale = Math.min(1f, Math.min(w / bitmapWidth, h / bitmapHeight));
                center(b, bitmapWidth * scale, bitmapHeight * scale);
                shapeRect.set(drawRect);
                break;
            case FIT_START:
                scale = Math.min(w / bitmapWidth, h / bitmapHeight);
                drawRect.set(b.left, b.top, b.left + bitmapWidth * scale, b.top + bitmapHeight * scale);
                shapeRect.set(drawRect);
                break;
            case FIT_END:
                scale = Math.min(w / bitmapWidth, h / bitmapHeight);
                drawRect.set(b.right - bitmapWidth * scale, b.bottom - bitmapHeight * scale, b.right, b.bottom);
                shapeRect.set(drawRect);
                break;
            default:
                scale = Math.min(w / bitmapWidth, h / bitmapHeight);
                center(b, bitmapWidth * scale, bitmapHeight * scale);
                shapeRect.set(drawRect);
                break;
        }

        shaderMatrix.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight), drawRect, Matrix.ScaleToFit.FILL);
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);

        RectF shape = new RectF(shapeRect);
        shape.inset(borderWidth / 2f, borderWidth / 2f);
        path.reset();
        if (oval) {
            path.addOval(shape, Path.Direction.CW);
        } else {
            path.addRoundRect(shape, cornerRadii, Path.Direction.CW);
        }
        invalidateSelf();
    }

    private void center(Rect b, float width, float height) {
        float left = b.left + (b.width() - width) / 2f;
        float top = b.top + (b.height() - height) / 2f;
        drawRect.set(left, top, left + width, top + height);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, bitmapPaint);
        if (borderWidth > 0) {
            canvas.drawPath(path, borderPaint);
        }
    }

    @Override
    public boolean isStateful() {
        return borderColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = borderColor.getColorForState(state, borderColor.getDefaultColor());
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
