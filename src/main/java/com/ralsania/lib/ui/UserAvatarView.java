/*
 * Shows a user's avatar image filling the layout, optionally as a circle with a translucent white
 * border, plus a small star badge in the bottom-right corner that is visible only for users of
 * type E. The constructor reads the avatar width from layout_width and the styled attributes,
 * creates the image view and adds it; the badge view is created lazily the first time an E-type
 * user is shown. The public setters route either through applyUserAvatar or straight to
 * loadAvatarImage, which builds a URL sized to avatarWidth and hands it to the application's
 * shared image loader. onLayout keeps avatarWidth equal to the real width and rescales the badge
 * unless its size came from attributes.
 */
package com.ralsania.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsania.lib.R$drawable;
import com.ralsania.lib.R$id;
import com.ralsania.lib.R$styleable;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.beans.UserBeanNew;
import com.ralsania.lib.beans.UserType;
import com.ralsania.lib.compents.AvatarHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserAvatarView extends RelativeLayout {

    /**
     * Either a circular image view or a plain ImageView, chosen once in initAttributes.
     */
    ImageView avatarView;
    private ImageView labelView;
    private int labelSize;
    private int maxLabelSize;
    private int labelPadding;
    /**
     * When true, labelSize and labelPadding come from attributes and onLayout never recomputes
     * them.
     */
    private boolean selfLabelSize = false;

    /**
     * Pixel width passed to AvatarHelper when building the avatar URL; it stays 0 until known from
     * layout_width or the first layout.
     */
    private int avatarWidth;

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // A raw width containing dip, such as 48.0dip, is parsed and converted to pixels; a parse
        // failure is printed and leaves avatarWidth at 0.
        String width = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width");
        if (width != null && width.contains("dip")) {
            width = width.replace("dip", "");
            try {
                float f = Float.parseFloat(width);
                avatarWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, context.getResources().getDisplayMetrics());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Otherwise the width may be a dimension resource reference; match_parent,
            // wrap_content or other units leave avatarWidth at 0 until onLayout.
            int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "layout_width", -1);
            if (id != -1) {
                avatarWidth = context.getResources().getDimensionPixelSize(id);
            }
        }

        // Default badge is 14dp with a 2dp margin, and 16dp is the cap used by updateLabelSize.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        labelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics);
        labelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        maxLabelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        TypedArray array = context.obtainStyledAttributes(attrs, R$styleable.UserAvatarView);

        selfLabelSize = array.getBoolean(R$styleable.UserAvatarView_selfLabelSize, false);
        if (selfLabelSize) {
            labelSize = array.getDimensionPixelSize(R$styleable.UserAvatarView_labelSize, labelSize);
            labelPadding = array.getDimensionPixelSize(R$styleable.UserAvatarView_labelPadding, labelPadding);
        }

        // isCircle and isRank default to false and hasBorder to true; the border width applies
        // only to the circular variant.
        boolean isCircle = array.getBoolean(R$styleable.UserAvatarView_isCircle, false);
        boolean hasBorder = array.getBoolean(R$styleable.UserAvatarView_hasBorder, true);
        boolean isRank = array.getBoolean(R$styleable.UserAvatarView_isRank, false);
        array.recycle();
        if (isCircle) {
            CircleImageView civ = new CircleImageView(context);
            civ.setBorderColor(Color.parseColor("#99ffffff"));
            if (hasBorder) {
                civ.setBorderWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics));
            }
            avatarView = civ;
            // A circular avatar with non-attribute sizing moves the badge's margin out to 4dp.
            if (!selfLabelSize) {
                labelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
            }
        } else {
            avatarView = new ImageView(context);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        avatarView.setLayoutParams(params);
        // Rank avatars start with an empty placeholder image, others with the default user avatar.
        if (isRank) {
            avatarView.setImageResource(R$drawable.icon_empty);
        } else {
            avatarView.setImageResource(R$drawable.default_user_avatar);
        }
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView);
    }

    /**
     * Adds the badge only once, sized from labelSize at that moment; later size changes go through
     * updateLabelSize. The -1 passed to addRule is RelativeLayout.TRUE.
     */
    private void ensureLabelView() {
        if (labelView == null) {
            labelView = new ImageView(getContext());
            LayoutParams labelParams = new LayoutParams(labelSize, labelSize);
            labelParams.addRule(ALIGN_PARENT_BOTTOM, -1);
            labelParams.addRule(ALIGN_PARENT_RIGHT, -1);
            labelParams.setMargins(0, 0, labelPadding, labelPadding);
            labelView.setLayoutParams(labelParams);
            labelView.setImageResource(R$drawable.icon_star);
            labelView.setId(R$id.avatar_label);
            labelView.setVisibility(View.VISIBLE);
            addView(labelView);
        }
    }

    /**
     * Passes type E, so this path always shows the badge.
     */
    public void setAvatar(String avatar) {
        setAvatarWithType(avatar, UserType.E.toString());
    }

    public void setAvatarWithType(String avatar, String type) {
        if (TextUtils.isEmpty(avatar)) {
            avatarView.setImageResource(R$drawable.default_user_avatar);
        } else {
            String url = AvatarHelper.getAvatarUrl(avatar, avatarWidth);
            loadAvatarImage(url);
        }
        // A null, empty or non-E type hides an existing badge and never creates one.
        if (!TextUtils.isEmpty(type) && UserType.E.toString().equals(type)) {
            if (labelView == null) {
                ensureLabelView();
            }
            labelView.setVisibility(View.VISIBLE);
        } else if (labelView != null) {
            labelView.setVisibility(View.GONE);
        }
    }

    public void setUser(UserBean user) {
        if (user != null) {
            applyUserAvatar(user);
            updateLabelVisibility(user.getType());
        }
    }

    /**
     * Copies the fields into a UserBean so the same avatar logic as setUser applies; badge
     * visibility uses the original object's type.
     */
    public void setUserNew(UserBeanNew userNew) {
        if (userNew != null) {
            UserBean user = new UserBean();
            user.setId(userNew.getId());
            user.setType(userNew.getType());
            user.setNickname(userNew.getNickname());
            user.setAvatar(userNew.getAvatar());
            user.setT_rank(userNew.gettRank());
            user.setS_rank(userNew.getsRank());
            user.setPopularity(userNew.getPopularity());
            user.setNickname(userNew.getNickname());
            applyUserAvatar(user);
            updateLabelVisibility(userNew.getType());
        }
    }

    private void applyUserAvatar(UserBean user) {
        if (TextUtils.isEmpty(user.getAvatar())) {
            // An empty avatar clears the tag, so getAvatarTag returns an empty string, and type K
            // users get a separate placeholder.
            avatarView.setTag("");
            if(user.getType()== UserType.K){
                avatarView.setImageResource(R$drawable.icon_server_avatar);
            }else {
                avatarView.setImageResource(R$drawable.default_user_avatar);
            }
        } else {
            String url = AvatarHelper.getAvatarUrl(user.getAvatar(), avatarWidth);
            loadAvatarImage(url);
        }
    }


    /**
     * Loading is asynchronous; AvatarLoadingListener is bound to this view to receive the result.
     */
    private void loadAvatarImage(String url) {
        StarApplication.imageLoader.loadImage(url, StarApplication.avatarOptions,
                new AvatarLoadingListener(this));
    }


    private void updateLabelVisibility(UserType type) {
        if (type != UserType.E) {
            if (labelView != null) {
                labelView.setVisibility(View.GONE);
            }
        } else {
            if (labelView == null) {
                ensureLabelView();
            }
            labelView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Skips passes with zero width and recomputes only when the width actually changed.
        if (getWidth() > 0) {
            if (avatarWidth != getWidth()) {
                avatarWidth = getWidth();
                if (!selfLabelSize) {
                    updateLabelSize();
                }
            }
        }
    }

    /**
     * Badge size is width / 3.5, capped at 16dp: 42px gives 12px, while 210px at density 3 gives
     * 60 and is capped to 48.
     */
    private void updateLabelSize() {
        labelSize = (int) (avatarWidth / 3.5);
        if (labelSize > maxLabelSize) {
            labelSize = maxLabelSize;
        }
        if (labelView != null) {
            RelativeLayout.LayoutParams params = (LayoutParams) labelView.getLayoutParams();
            params.width = labelSize;
            params.height = labelSize;
            labelView.setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns an empty string when no tag has been set.
     */
    public String getAvatarTag() {
        return avatarView.getTag() == null ? "" : avatarView.getTag().toString();
    }
}
