/*
 * Displays an image whose drawable is replaced by a RoundedDrawable that applies per-corner radii,
 * an optional border and oval clipping. Styled attributes supply the scale type, four corner
 * radii, border width and color, and the oval flag; the three-argument constructor validates them
 * and stores the radii as eight x/y values. Each image setter wraps its image with RoundedDrawable
 * and then calls applyAttributes, which pushes the current scale type, radii, border and oval
 * settings onto the drawable. The property setters call applyAttributes again so the drawable
 * stays in step with the fields.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.rj.stars.R;

public class SelectableRoundedImageView extends ImageView {
    private Drawable drawable;

    /**
     * The order matches the integer values of android:scaleType, so the attribute value indexes
     * this array directly.
     */
    private static final ScaleType[] scaleTypes = new ScaleType[]{
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    private int resourceId = 0;
    /**
     * Kept here so getScaleType and the drawable report the same mode.
     */
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    private float topLeftRadius = 0;
    private float topRightRadius = 0;
    private float bottomLeftRadius = 0;
    private float bottomRightRadius = 0;
    private float borderWidth = 0;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);

    private boolean oval = false;
    /**
     * Pairs of x and y radii, clockwise from top-left: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Reads no attributes, so the fields keep their defaults: square corners, no border and a
     * black border color.
     */
    public SelectableRoundedImageView(Context context) {
        super(context);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SelectableRoundedImageView, defStyle, 0);

        // -1 means the attribute is absent and the inherited scale type stays.
        int index = a.getInt(R.styleable.SelectableRoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(scaleTypes[index]);
        }

        topLeftRadius = (float) a.getDimensionPixelSize(
                R.styleable.SelectableRoundedImageView_sriv_left_top_corner_radius, 0);
        topRightRadius = (float) a.getDimensionPixelSize(
                R.styleable.SelectableRoundedImageView_sriv_right_top_corner_radius, 0);
        bottomLeftRadius = (float) a.getDimensionPixelSize(
                R.styleable.SelectableRoundedImageView_sriv_left_bottom_corner_radius, 0);
        bottomRightRadius = (float) a.getDimensionPixelSize(
                R.styleable.SelectableRoundedImageView_sriv_right_bottom_corner_radius, 0);
        // Any negative radius or border width aborts inflation with IllegalArgumentException.
        if (topLeftRadius < 0 || topRightRadius < 0 || bottomLeftRadius < 0 || bottomRightRadius < 0) {
            throw new IllegalArgumentException("radius values cannot be negative.");
        }
        // Top-left 8, top-right 0, bottom-right 8, bottom-left 0 give {8, 8, 0, 0, 8, 8, 0, 0}.
        cornerRadii = new float[]{topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius
        };
        borderWidth = (float) a.getDimensionPixelSize(
                R.styleable.SelectableRoundedImageView_sriv_border_width, 0);
        if (borderWidth < 0) {
            throw new IllegalArgumentException("border width cannot be negative.");
        }
        borderColor = a.getColorStateList(R.styleable.SelectableRoundedImageView_sriv_border_color);
        // A missing border color attribute falls back to black.
        if (borderColor == null) {
            borderColor = ColorStateList.valueOf(Color.BLACK);
        }
        oval = a.getBoolean(R.styleable.SelectableRoundedImageView_sriv_oval, false);

        a.recycle();
        applyAttributes();
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on every drawable state change so the drawable is drawn again in its new state.
        invalidate();
    }


    /**
     * Return the current scale type in use by this ImageView.
     */
    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Controls how the image should be resized or moved to match the size
     * of the ImageView. Any scaling or panning will happen within the confines
     * of this ImageView.
     *
     * @param scaleType The desired scaling mode.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        this.scaleType = scaleType;
        applyAttributes();
    }


    @Override
    public void setImageDrawable(Drawable drawable) {
        // Resetting resourceId ensures that a later setImageResource with the previous id reloads
        // instead of being skipped.
        resourceId = 0;
        this.drawable = RoundedDrawable.fromDrawable(drawable, getResources());
        super.setImageDrawable(this.drawable);
        applyAttributes();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        resourceId = 0;
        this.drawable = RoundedDrawable.fromBitmap(bm, getResources());
        super.setImageDrawable(this.drawable);
        applyAttributes();
    }


    @Override
    public void setImageResource(int resId) {
        // Repeating the current id is a no-op.
        if (resourceId != resId) {
            resourceId = resId;
            this.drawable = loadResourceDrawable();
            super.setImageDrawable(this.drawable);
            applyAttributes();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // super decodes the URI into a plain drawable; passing it back through setImageDrawable
        // wraps it and applies the attributes.
        setImageDrawable(getDrawable());
    }


    /**
     * A missing resource resets resourceId to 0 and passes null to RoundedDrawable.fromDrawable.
     */
    private Drawable loadResourceDrawable() {
        Drawable resourceDrawable = null;
        Resources resources = getResources();
        if (resources == null) {
            return null;
        }

        if (resourceId != 0) {
            try {
                resourceDrawable = resources.getDrawable(resourceId);
            } catch (Resources.NotFoundException e) {
                resourceId = 0;
            }
        }
        return RoundedDrawable.fromDrawable(resourceDrawable, getResources());
    }

    /**
     * Casts the held drawable to RoundedDrawable; with no drawable yet nothing happens, and the
     * settings are applied when the next image is set.
     */
    private void applyAttributes() {
        if (drawable != null) {
            ((RoundedDrawable) drawable).setScaleType(scaleType);
            ((RoundedDrawable) drawable).setCornerRadii(cornerRadii);
            ((RoundedDrawable) drawable).setBorderWidth(borderWidth);
            ((RoundedDrawable) drawable).setBorderColor(borderColor);
            ((RoundedDrawable) drawable).setOval(oval);
        }
    }

    /* Corner Radius */

    /**
     * Return the radius of the top-left corner.
     *
     * @return the radius (in pixels) of the top-left corner
     */
    public float getCornerRadius() {
        // Returns the topLeftRadius field, which only the attribute constructor sets;
        // setCornerRadiiDP writes only cornerRadii.
        return topLeftRadius;
    }

    public void setCornerRadiiDP(float topLeftRadiusDP, float topRightRadiusDP,
                                 float bottomLeftRadiusDP, float bottomRightRadiusDP) {
        // Converts dp to pixels by density, so 4dp at density 2 becomes an 8px radius.
        float scale = getResources().getDisplayMetrics().density;
        float topLeft = topLeftRadiusDP * scale;
        float topRight = topRightRadiusDP * scale;
        float bottomLeft = bottomLeftRadiusDP * scale;
        float bottomRight = bottomRightRadiusDP * scale;

        cornerRadii = new float[]{topLeft, topLeft,
                topRight, topRight,
                bottomRight, bottomRight,
                bottomLeft, bottomLeft
        };
        applyAttributes();
    }

    /* Border */

    /**
     * Return the width of the border.
     *
     * @return the width (in pixels) of the border
     */
    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidthDP(float borderWidthDP) {
        float scale = getResources().getDisplayMetrics().density;
        float newWidthInPX = borderWidthDP * scale;
        // An unchanged width skips both reapplying and redrawing.
        if (borderWidth != newWidthInPX) {
            borderWidth = newWidthInPX;
            applyAttributes();
            invalidate();
        }
    }

    /**
     * Return the color drawn for the border.
     *
     * @return the color drawn for the border
     */
    public int getBorderColor() {
        // Returns the default color of the state list, not the color for the current state.
        return borderColor.getDefaultColor();
    }

    /**
     * Set the color of the border.
     *
     * @param borderColor the color of the border
     */
    public void setBorderColor(int borderColor) {
        setBorderColorStateList(ColorStateList.valueOf(borderColor));
    }

    /**
     * Set the color of the border.
     *
     * @param borderColors the color state list from where to get the color of the border
     */
    public void setBorderColorStateList(ColorStateList borderColors) {
        // A null argument never equals the current list, so it always resets the border to black.
        if (!borderColor.equals(borderColors)) {
            this.borderColor = borderColors == null ? ColorStateList.valueOf(Color.BLACK) : borderColors;

            applyAttributes();
            if (borderWidth > 0) { // don't invalidate if we're not stroking the border
                invalidate();
            }
        }
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        applyAttributes();
        invalidate();
    }

}
