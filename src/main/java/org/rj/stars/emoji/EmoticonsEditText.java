/*
 * EditText that turns emoticon codes in any non-empty text it is given into inline drawable
 * images, and sets a flag when the paste menu item is chosen. A code is a backslash followed by
 * "ue" and three letters or digits, ignoring case, and it is looked up as a drawable of the same
 * name without the backslash.
 */
package org.rj.stars.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context) {
		super(context);

	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Set true by a paste menu action; only setIsPaste clears it.
	 */
	private boolean paste = false;

	/**
	 * is paste text
	 */
	public boolean isPaste() {
		return paste;
	}

	/**
	 * set paste Text
	 */
	public void setIsPaste(boolean isPaste) {
		this.paste = isPaste;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null or empty text is passed on unchanged, skipping the parse.
		if (!TextUtils.isEmpty(text)) {
			text = parseEmoticons(text.toString());
			super.setText(text, type);
		} else {
			super.setText(text, type);
		}
	}

	/**
	 * regex string
	 */
	private Pattern getEmoticonPattern() {
		String emoticonPattern = "\\\\ue[a-z0-9]{3}";
		return Pattern.compile(emoticonPattern, Pattern.CASE_INSENSITIVE);
	}

	private CharSequence parseEmoticons(String text) {
		try {
			SpannableString spannable = new SpannableString(text);
			Pattern p = getEmoticonPattern();
			Matcher m = p.matcher(text);
			int start = 0;
			while (m.find()) {
				String emotionName = m.group();
				String resName = emotionName.substring(1);
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bmap = BitmapFactory
						.decodeResource(getContext().getResources(), getContext()
								.getResources().getIdentifier(resName,
										"drawable", getContext().getPackageName()),
								options);
				ImageSpan span = new ImageSpan(getContext(), bmap);

				int startIndex = text.indexOf(emotionName, start);
				int endIndex = startIndex + emotionName.length();
				if (startIndex >= 0)
					spannable.setSpan(span, startIndex, endIndex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = endIndex - 1;
			}
			return spannable;
		} catch (Exception e) {
			return text;
		}

	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			paste = true;
		}
		return super.onTextContextMenuItem(id);
	}
}
