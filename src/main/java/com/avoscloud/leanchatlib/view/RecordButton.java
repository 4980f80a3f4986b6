package com.avoscloud.leanchatlib.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.avoscloud.leanchatlib.utils.PathUtils;

import java.io.File;

/**
 * 按住录音、松开发送的按钮；录好后把文件路径和秒数交给 RecordEventListener
 */
public class RecordButton extends Button {
    private static final int MIN_SECONDS = 1;

    private MediaRecorder recorder;
    private String outputPath;
    private long startTime;
    private RecordEventListener recordEventListener;

    public interface RecordEventListener {
        void onFinishedRecord(String audioPath, int seconds);
    }

    public RecordButton(Context context) {
        super(context);
        setText("按住 说话");
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setRecordEventListener(RecordEventListener listener) {
        this.recordEventListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
                finishRecord(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRecord(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void startRecord() {
        outputPath = PathUtils.getRecordPath(System.currentTimeMillis() + ".amr");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            setText("松开 结束");
        } catch (Exception e) {
            Log.e("RecordButton", "start record failed", e);
            releaseRecorder();
        }
    }

    private void finishRecord(boolean send) {
        if (recorder == null) {
            return;
        }
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (Exception e) {
            Log.e("RecordButton", "stop record failed", e);
            send = false;
        }
        releaseRecorder();
        setText("按住 说话");
        if (send && seconds < MIN_SECONDS) {
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            send = false;
        }
        if (send && recordEventListener != null) {
            recordEventListener.onFinishedRecord(outputPath, seconds);
        } else {
            new File(outputPath).delete();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
