/*
 * Shows a short video message as a thumbnail and plays it on tap. bindData resets the thumbnail,
 * stores the message and its local path, then either starts a download to a per-message path or
 * builds the thumbnail. downloadVideo uses the isDownload flag so one download runs per bound
 * message. Its callback drops results for a message that is no longer bound, because the holder is
 * reused. showVideoThumb writes the first frame to a per-message PNG once and loads it. onClick
 * plays the local file, or shows a loading or failure toast and retries the download.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.avoscloud.leanchatlib.utils.LocalCacheUtils;
import com.avoscloud.leanchatlib.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.microvideo.VideoPlayActivity;
import org.rj.stars.utils.Utils;

public class ChatItemMicroVideoHolder extends ChatItemHolder implements View.OnClickListener {

    private ImageView ivThumb;
    private String localFilePath;
    private RelativeLayout videoLayout;
    private AVIMVideoMessage videoMessage;
    /**
     * Marks an in-flight download for the currently bound message. It is replaced rather than
     * reset on a new message, so a pending callback clears only the flag it captured.
     */
    private AtomicBoolean isDownload = new AtomicBoolean(false);

    public ChatItemMicroVideoHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_micro_video, null));
        ivThumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
        videoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_video_layout);
        setContentBackgroud(conventLayout);
        videoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(localFilePath)) {
            if (isDownload.get()) {
                Utils.showToast(getContext(), "视频加载中...");
            } else {
                Utils.showToast(getContext(), "视频加载失败!");
                // The retry runs only when no download is in flight, which the isDownload check
                // above guarantees.
                downloadVideo();
            }
        } else {
            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
            intent.putExtra("videoPath", localFilePath);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        if (o instanceof AVIMVideoMessage) {
            ivThumb.setImageResource(R.drawable.default_image);
            // Reference comparison: rebinding the same message object keeps the flag, so a running
            // download is not started twice.
            if (videoMessage != o) {
                isDownload = new AtomicBoolean(false);
            }
            videoMessage = (AVIMVideoMessage) o;
            localFilePath = videoMessage.getLocalFilePath();
            if (TextUtils.isEmpty(localFilePath)) {
                downloadVideo();
            } else {
                showVideoThumb();
            }
        }
    }

    private void downloadVideo() {
        if (TextUtils.isEmpty(localFilePath) && !isDownload.get()) {
            isDownload.set(true);
            // The message and flag are captured so the callback can tell whether the holder has
            // since been rebound to another message.
            final AVIMVideoMessage message = videoMessage;
            final AtomicBoolean downloading = isDownload;
            LocalCacheUtils.downloadFile(videoMessage.getAVFile().getUrl(), PathUtils.getMicroVideoPath(videoMessage.getMessageId()), false, new LocalCacheUtils.DownLoadCallback() {
                @Override
                public void done(Exception e) {
                    downloading.set(false);
                    if (message != videoMessage) {
                        return;
                    }
                    if (e == null) {
                        // The holder now points at the downloaded file, so the next click plays it
                        // instead of retrying.
                        localFilePath = PathUtils.getMicroVideoPath(message.getMessageId());
                        showVideoThumb();
                    } else {
                        Utils.showToast(getContext(), "视频加载失败!");
                    }
                }
            });
        }
    }

    private void showVideoThumb() {
        try {
            MediaMetadataRetriever rev = new MediaMetadataRetriever();
            // The frame comes from the message's own local file or, when it has none, from the
            // downloaded copy at the per-message path.
            if (TextUtils.isEmpty(videoMessage.getLocalFilePath())) {
                rev.setDataSource(PathUtils.getMicroVideoPath(videoMessage.getMessageId()));
            } else {
                rev.setDataSource(videoMessage.getLocalFilePath());
            }
            String path = PathUtils.getMicroVideoThumbPath(videoMessage.getMessageId());
            // The thumbnail is extracted only when its file is absent, so later binds of the same
            // message reuse it.
            if (!new File(path).exists()) {
                saveBitmap(rev.getFrameAtTime(0), path);
            }
            StarApplication.mImageLoader.displayImage("file://" + path, ivThumb, StarApplication.chatImgDisplayOptions);
        } catch (Exception ex) {
            Log.e("showVideoThumb", "showVideoThumb error", ex);
        }
    }

    public void saveBitmap(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // PNG is lossless, so the quality value 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("saveBitmap", "saveBitmap error", e);
        }
    }

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                    mp.release();
                    mp = new MediaPlayer();
                }
                // Playback starts muted and plays once.
                mp.setVolume(0f, 0f);
                mp.setLooping(false);
                mp.start();

            } catch (Exception e) {
                Log.e("OnPreparedListener", "play video error.", e);
            }
        }
    };
}
