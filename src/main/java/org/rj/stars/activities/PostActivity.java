package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.beans.VideoBean;
import org.rj.stars.StarApplication;
import org.rj.stars.services.BlogService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.task.UploadImgeTask;
import org.rj.stars.ui.MyProgressDialog;
import org.rj.stars.ui.imgpicker.ImgPickerActivity;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

/**
 * 发布动态：文字和图片（图片先传到七牛，再随动态一起提交）。
 * 发布成功返回 RESULT_OK（星模圈据此刷新）；从主页面来的（isFromXmq 为 false）发布后进入星模圈。
 */
@EActivity(R.layout.activity_post)
public class PostActivity extends BaseActivity {

    private static final int PICK_IMG = 57;
    private static final int ADD_VIDEO = 58;
    private static final int MAX_IMAGES = 9;

    @ViewById(R.id.edt_post_content)
    EditText edtContent;
    @ViewById(R.id.lly_post_images)
    LinearLayout llyImages;
    @ViewById(R.id.tv_post_add_video)
    TextView tvAddVideo;

    private final ArrayList<String> images = new ArrayList<>();
    private VideoBean video;
    private boolean isFromXmq;
    private boolean isPosting;
    private MyProgressDialog progressDialog;
    private String[] uploaded;
    private int finishCount;

    @AfterViews
    void init() {
        isFromXmq = getIntent().getBooleanExtra("isFromXmq", true);
        progressDialog = new MyProgressDialog(this);
        progressDialog.setCancelable(false);
        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_with_text);
        View view = actionBar.getCustomView();
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.post_moment);
        ((TextView) view.findViewById(R.id.tv_more)).setText(R.string.post_send);
        view.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view.findViewById(R.id.layout_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    @Click(R.id.iv_post_add_image)
    void pickImages() {
        if (images.size() >= MAX_IMAGES) {
            return;
        }
        Intent intent = new Intent(this, ImgPickerActivity.class);
        intent.putExtra(ImgPickerActivity.EXTRA_IMAGE_COUNT, MAX_IMAGES - images.size());
        startActivityForResult(intent, PICK_IMG);
    }

    /** 动态里带一个优酷视频（AddVideoActivity 解析链接后返回 "video"） */
    @Click(R.id.tv_post_add_video)
    void addVideo() {
        startActivityForResult(new Intent(this, AddVideoActivity_.class), ADD_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_VIDEO && resultCode == RESULT_OK && data != null) {
            video = data.getParcelableExtra("video");
            tvAddVideo.setText(video.getVideo_title());
        } else if (requestCode == PICK_IMG && resultCode == RESULT_OK && data != null) {
            List<String> paths = data.getStringArrayListExtra(ImgPickerActivity.EXTRA_SELECTED_IMGS);
            if (paths != null) {
                for (String path : paths) {
                    if (images.size() < MAX_IMAGES && !images.contains(path)) {
                        images.add(path);
                        addThumb(path);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void addThumb(String path) {
        int size = Utils.dpToPx(this, 70);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = Utils.dpToPx(this, 5);
        llyImages.addView(iv, lp);
        StarApplication.mImageLoader.displayImage("file://" + path, iv, StarApplication.localDisplayOptions);
    }

    private void post() {
        if (isPosting) {
            return;
        }
        if (TextUtils.isEmpty(edtContent.getText().toString().trim()) && images.isEmpty() && video == null) {
            Utils.showToast(getApplicationContext(), R.string.blog_empty_message);
            return;
        }
        isPosting = true;
        progressDialog.show();
        if (images.isEmpty()) {
            doPost(null);
            return;
        }
        uploaded = new String[images.size()];
        finishCount = 0;
        for (int i = 0; i < images.size(); i++) {
            uploadImage(i);
        }
    }

    private void uploadImage(final int index) {
        new UploadImgeTask(getApplication(), images.get(index), new UploadImgeTask.UploadListener() {
            @Override
            public void onSuccess(String url) {
                uploaded[index] = url;
                onUploadFinished();
            }

            @Override
            public void onFailed(int code) {
                onUploadFinished();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onUploadFinished() {
        finishCount++;
        if (finishCount < uploaded.length) {
            return;
        }
        if (Arrays.asList(uploaded).contains(null)) {
            Utils.showToast(getApplicationContext(), R.string.upload_image_failed);
            postFailed();
        } else {
            doPost(Arrays.asList(uploaded));
        }
    }

    private void doPost(List<String> imageList) {
        BlogService.AddPostBean addPostBean = new BlogService.AddPostBean();
        addPostBean.content = edtContent.getText().toString().trim();
        addPostBean.imageList = imageList;
        if (video != null) {
            addPostBean.videoId = video.getVideo_id();
            addPostBean.videoPlayUrl = video.getVideo_play_url();
            addPostBean.videoThumb = video.getVideo_thumb();
            addPostBean.videoTitle = video.getVideo_title();
            addPostBean.videoUrl = video.getVideo_url();
        }
        BlogService blogService = StarApplication.mRestAdapterNew.create(BlogService.class);
        blogService.newPostBlog(new Gson().toJson(addPostBean), new ServiceResult<Object>(this) {
            @Override
            public void success(Object o) {
                LogUtil.d("post", "post success");
                closeDialog(progressDialog);
                setResult(RESULT_OK);
                if (!isFromXmq) {
                    startActivity(new Intent(PostActivity.this, MomentsNewActivity_.class));
                }
                finish();
            }

            @Override
            public void error() {
                super.error();
                postFailed();
            }

            @Override
            public void paramError(String retmsg) {
                super.paramError(retmsg);
                postFailed();
            }

            @Override
            public void otherCode(int retcode) {
                super.otherCode(retcode);
                postFailed();
            }
        });
    }

    private void postFailed() {
        isPosting = false;
        closeDialog(progressDialog);
    }
}
