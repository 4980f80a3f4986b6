package org.rj.stars.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.ui.CirclePageIndicator;
import org.rj.stars.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：分页显示表情，点选一个表情时回调它的文字形式（反斜杠加 ue415 这样的编码），
 * EmoticonsEditText / EmoticonsTextView 把这种文字显示为同名（ue415）的图片。
 */
@EViewGroup(R.layout.emoji_layout)
public class EmojiPan extends LinearLayout {

    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    private static final int PAGE_SIZE = COLUMNS * ROWS;

    /** 表情编码，图片资源名为 "u" + 编码 */
    private static final String[] EMOJI_CODES = {
            "e415", "e056", "e057", "e414", "e405", "e106", "e418",
            "e417", "e40d", "e40a", "e404", "e105", "e409", "e40e",
            "e402", "e108", "e403", "e058", "e407", "e401", "e40f",
            "e40b", "e406", "e413", "e411", "e412", "e410", "e107",
            "e059", "e416", "e408", "e40c", "e11a", "e10c", "e32c",
            "e32a", "e32d", "e328", "e32b", "e022", "e023", "e327",
            "e329", "e32e", "e335", "e334", "e021", "e337", "e020",
            "e336", "e13c", "e330", "e331", "e326", "e03e", "e11d",
            "e05a", "e00e", "e421", "e420", "e00d", "e010", "e011"
    };

    public interface onEmojiSelectedListener {
        void onEmojiSelected(String emoji);
    }

    @ViewById(R.id.indicator)
    CirclePageIndicator pagerIndicator;

    @ViewById(R.id.pager_emo)
    ViewPager viewPager;

    private onEmojiSelectedListener listener;
    private final List<String> emojis = new ArrayList<String>();

    public EmojiPan(Context context) {
        super(context);
    }

    public EmojiPan(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiListener(onEmojiSelectedListener listener) {
        this.listener = listener;
    }

    @AfterViews
    void init() {
        setOrientation(VERTICAL);
        emojis.clear();
        for (String code : EMOJI_CODES) {
            if (getEmojiResId("u" + code) != 0) {
                emojis.add(code);
            }
        }
        int pageCount = (emojis.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        List<View> pages = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            pages.add(createPage(i));
        }
        viewPager.setAdapter(new EmoViewPagerAdapter(pages));
        pagerIndicator.setViewPager(viewPager);
        if (pageCount <= 1) {
            pagerIndicator.setVisibility(View.GONE);
        }
    }

    private int getEmojiResId(String resName) {
        return getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
    }

    private View createPage(int page) {
        final int start = page * PAGE_SIZE;
        final int end = Math.min(start + PAGE_SIZE, emojis.size());
        final int itemSize = Utils.dpToPx(getContext(), 40);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return end - start;
            }

            @Override
            public Object getItem(int position) {
                return emojis.get(start + position);
            }

            @Override
            public long getItemId(int position) {
                return start + position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView;
                if (convertView instanceof ImageView) {
                    imageView = (ImageView) convertView;
                } else {
                    imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    int padding = itemSize / 6;
                    imageView.setPadding(padding, padding, padding, padding);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
                }
                imageView.setImageResource(getEmojiResId("u" + emojis.get(start + position)));
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiSelected("\\u" + emojis.get(start + position));
                }
            }
        });
        return grid;
    }
}
