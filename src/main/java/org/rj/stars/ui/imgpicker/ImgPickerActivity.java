package org.rj.stars.ui.imgpicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.rj.stars.StarApplication;
import org.rj.stars.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从手机相册（MediaStore）选择图片。
 * <p>
 * 传入 "image_count"：最多可选几张（默认1张，只选1张时点一下即返回）；
 * 返回 "selected_imgs"：所选图片的文件路径列表。
 */
public class ImgPickerActivity extends Activity {

    public static final String EXTRA_IMAGE_COUNT = "image_count";
    public static final String EXTRA_SELECTED_IMGS = "selected_imgs";

    private static final int COLUMNS = 3;

    private int maxCount;
    private final List<String> images = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private Button doneButton;
    private ImageAdapter adapter;
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_IMAGE_COUNT, 1));
        int spacing = Utils.dpToPx(this, 2);
        itemSize = (getResources().getDisplayMetrics().widthPixels - spacing * (COLUMNS + 1)) / COLUMNS;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Utils.dpToPx(this, 8);
        bar.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(0xFF333333);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelected();
            }
        });
        bar.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        doneButton.setVisibility(maxCount > 1 ? View.VISIBLE : View.GONE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        loadImages();

        if (images.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("相册里没有图片");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            GridView grid = new GridView(this);
            grid.setNumColumns(COLUMNS);
            grid.setHorizontalSpacing(spacing);
            grid.setVerticalSpacing(spacing);
            grid.setPadding(spacing, spacing, spacing, spacing);
            adapter = new ImageAdapter();
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onImageClicked(images.get(position));
                }
            });
            root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        setContentView(root);
        updateDoneButton();
    }

    /**
     * 查询媒体库中的图片，最新的在前；只保留文件仍在的。
     */
    private void loadImages() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    if (path != null && new File(path).exists()) {
                        images.add(path);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void onImageClicked(String path) {
        if (maxCount == 1) {
            selected.clear();
            selected.add(path);
            returnSelected();
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        } else {
            Utils.showToast(this, "最多只能选择" + maxCount + "张图片");
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
        doneButton.setEnabled(!selected.isEmpty());
    }

    private void returnSelected() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_SELECTED_IMGS, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView instanceof ImageView) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(ImgPickerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            }
            String path = images.get(position);
            boolean isSelected = selected.contains(path);
            int border = isSelected ? Utils.dpToPx(ImgPickerActivity.this, 3) : 0;
            imageView.setPadding(border, border, border, border);
            imageView.setBackgroundColor(isSelected ? 0xFFFF6A9A : Color.TRANSPARENT);
            StarApplication.mImageLoader.displayImage("file://" + path, imageView,
                    StarApplication.localDisplayOptions);
            return imageView;
        }
    }
}
