/*
 * Avatar widget that stacks an image view filling the layout with a star badge, which is added
 * lazily at the bottom-right corner. XML attributes decide whether the image is circular or plain.
 * Avatars are requested through StarApplication's image loader at a URL that SizeManager sizes for
 * the current pixel size, and only the latest request may update the image. Users of type E show
 * the badge and all others hide it. onLayout tracks the real width and, unless label sizing comes
 * from XML, resizes the badge to match.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserBeanNew;
import org.rj.stars.beans.UserType;
import org.rj.stars.compents.SizeManager;

/**
 * 用户头像控件 - 不要修改该控件
 */
public class UserAvatarView extends RelativeLayout {
	private ImageView mAvatarView;
	private ImageView mStarLabelView;

	/** 头像像素大小 */
	private int mAvatarSize;
	/** 标签头像大小 像素 */
	private int mLabelSize;
	/** 右边距 */
	private int mLabelPadding;
	/**
	 * Upper bound for the auto-fitted badge size: 16dp in pixels.
	 */
	private int mMaxAutoSize;
	private boolean mSelfLabelSize = false;
	/** 当前请求的头像地址 */
	private String mRequestUrl;

	public UserAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// 头像大小
		String width = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width");
		// Reads layout_width directly from the XML attributes. A literal such as '48dip' becomes
		// 48dp in pixels, and a dimension resource reference is resolved. Anything else, such as
		// match_parent, leaves mAvatarSize at 0 until onLayout sets it.
		if (width != null && width.contains("dip")) {
			String size = width.replace("dip", "");
			try {
				float fSize = Float.parseFloat(size);
				mAvatarSize = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fSize, context.getResources().getDisplayMetrics());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			int resWidth = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "layout_width",
					-1);
			if (resWidth != -1) {
				mAvatarSize = context.getResources().getDimensionPixelSize(resWidth);
			}
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 默认的标签大小
		mLabelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics);
		// 默认右边距
		mLabelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
		// 最大自适应尺寸
		mMaxAutoSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);

		// Attributes are read by index, so indices 0 to 5 must follow the declaration order of the
		// UserAvatarView styleable.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UserAvatarView);
		mSelfLabelSize = array.getBoolean(0, false);
		if (mSelfLabelSize) {
			mLabelSize = array.getDimensionPixelSize(1, mLabelSize);
			// 默认右边距
			mLabelPadding = array.getDimensionPixelSize(2, mLabelPadding);
		}

		boolean circle = array.getBoolean(3, false);
		// The border is on by default; rank selects a different placeholder image.
		boolean hasBorder = array.getBoolean(4, true);
		boolean rank = array.getBoolean(5, false);
		array.recycle();

		if (circle) {
			CircleImageView civ = new CircleImageView(context);
			civ.setBorderColor(Color.parseColor("#99ffffff"));
			if (hasBorder) {
				civ.setBorderWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics));
			}
			mAvatarView = civ;
			// 非自适应大小则默认为4dp
			if (!mSelfLabelSize) {
				mLabelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
			}
		} else {
			mAvatarView = new ImageView(context);
		}

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mAvatarView.setLayoutParams(params);
		if (rank) {
			mAvatarView.setImageResource(R.drawable.icon_empty);
		} else {
			mAvatarView.setImageResource(R.drawable.default_user_avatar);
		}
		mAvatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		addView(mAvatarView);
	}

	private void addStarLabel() {
		// 添加默认标签
		if (mStarLabelView == null) {
			// The badge is created only once; later calls keep the existing one.
			mStarLabelView = new ImageView(getContext());
			LayoutParams labelParams = new LayoutParams(mLabelSize, mLabelSize);
			labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			// The margins keep the badge mLabelPadding inside the bottom-right corner.
			labelParams.setMargins(0, 0, mLabelPadding, mLabelPadding);

			mStarLabelView.setLayoutParams(labelParams);

			mStarLabelView.setImageResource(R.drawable.icon_star);
			mStarLabelView.setId(R.id.avatar_label);
			mStarLabelView.setVisibility(View.VISIBLE);
			addView(mStarLabelView);
		}
	}

	public void setStarPic(String imageUrl) {
		setPic(imageUrl, UserType.E.toString());
	}
	public void setPic(String imageUrl, String userType) {
		// An empty URL clears mRequestUrl, so callbacks still pending from an earlier request are
		// ignored.
		if (TextUtils.isEmpty(imageUrl)) {
			mRequestUrl = null;
			mAvatarView.setImageResource(R.drawable.default_user_avatar);
		} else {
			String url = SizeManager.getSizeUrlWithSize(imageUrl, mAvatarSize);
			setImageUrl(url);
		}

		// The badge shows only when userType equals the string form of UserType.E. Any other or
		// empty type hides an existing badge without creating one.
		if (TextUtils.isEmpty(userType) || !UserType.E.toString().equals(userType)) {
			if (mStarLabelView != null) {
				mStarLabelView.setVisibility(View.GONE);
			}
		} else {
			if (mStarLabelView == null) {
				addStarLabel();
			}
			mStarLabelView.setVisibility(View.VISIBLE);
		}
	}

	public void setUserBean(UserBean bean) {
		if (bean != null) {
			setAvatar(bean);
			setUserType(bean.getType());
		}
	}

	public void setUserBean(UserBeanNew bean) {
		if(bean != null) {
			// Copies the fields into a UserBean so the same avatar logic handles both bean types.
			UserBean userBean = new UserBean();
			userBean.setId(bean.getId());
			userBean.setType(bean.getType());
			userBean.setNickname(bean.getNickname());
			userBean.setAvatar(bean.getAvatar());
			userBean.setT_rank(bean.gettRank());
			userBean.setS_rank(bean.getsRank());
			userBean.setPopularity(bean.getPopularity());
			userBean.setNickname(bean.getNickname());
			setAvatar(userBean);
			setUserType(bean.getType());
		}
	}

	private void setAvatar(UserBean bean) {
		if (TextUtils.isEmpty(bean.getAvatar())) {
			mRequestUrl = null;
			mAvatarView.setTag("");
			// Type K users without an avatar get the server icon instead of the default one.
			if (bean.getType() == UserType.K) {
				mAvatarView.setImageResource(R.drawable.icon_server_avatar);
			} else {
				mAvatarView.setImageResource(R.drawable.default_user_avatar);
			}
		} else {
			String url = SizeManager.getSizeUrlWithSize(bean.getAvatar(), mAvatarSize);
			setImageUrl(url);
		}
	}

	private void setImageUrl(String url) {
		// Recording the URL before loading lets each callback drop results from older requests,
		// for example when the view is reused for another user before a load finishes.
		mRequestUrl = url;
		StarApplication.mImageLoader.loadImage(url, StarApplication.avatarDisplayOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (!TextUtils.equals(imageUri, mRequestUrl)) {
					return;
				}
				// Shows the placeholder while loading and clears the tag, so getCurrentAvatar
				// reports no image.
				mAvatarView.setImageResource(R.drawable.default_user_avatar);
				mAvatarView.setTag("");
			}

			// On failure, the placeholder set when loading started stays in place.
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (!TextUtils.equals(imageUri, mRequestUrl)) {
					return;
				}
				mAvatarView.setImageBitmap(loadedImage);
				// The tag records the loaded URL, which getCurrentAvatar returns.
				mAvatarView.setTag(imageUri);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	private void setUserType(UserType type) {
		if (type != UserType.E) {
			if (mStarLabelView != null) {
				mStarLabelView.setVisibility(View.GONE);
			}
		} else {
			if (mStarLabelView == null) {
				addStarLabel();
			}
			mStarLabelView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only a real width change updates mAvatarSize, which later requests use to build the
		// sized URL; the current image is not reloaded.
		if (getWidth() > 0 && mAvatarSize != getWidth()) {
			// 更新头像大小
			mAvatarSize = getWidth();

			if (!mSelfLabelSize) {
				// 默认自适应标签大小
				autoFitLabelSize();
			}
		}
	}

	/**
	 * 自适应标签大小
	 */
	private void autoFitLabelSize() {
		// 更新标签大小
		mLabelSize = (int) (mAvatarSize / 3.5);
		// Example: a 96 px avatar gives 96 / 3.5 = 27 px. On a density-2 screen, the 32 px cap
		// applies from about 112 px avatars upward.
		if (mLabelSize > mMaxAutoSize) {
			mLabelSize = mMaxAutoSize;
		}

		// 更新标签
		if (mStarLabelView != null) {
			// Only an existing badge is resized here; a badge created later takes mLabelSize in
			// addStarLabel.
			LayoutParams params = (LayoutParams) mStarLabelView.getLayoutParams();
			params.width = mLabelSize;
			params.height = mLabelSize;
			mStarLabelView.setLayoutParams(params);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 获得头像
	 */
	public String getCurrentAvatar() {
		// Returns the URL of the last loaded image, or an empty string when the tag is null or has
		// been cleared.
		return mAvatarView.getTag() == null ? "" : mAvatarView.getTag().toString();
	}

}
