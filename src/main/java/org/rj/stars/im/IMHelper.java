/*
 * Holds the message direction and send-status codes used by Message and ConversationAdapter, the
 * broadcast action names, and helpers that turn bitmaps, files and byte buffers into Base64 text
 * and back.
 */
package org.rj.stars.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.rj.stars.utils.LogUtil;

/**
 *
 * 会话<br>
 *
 */
public class IMHelper {

    
    /**
     * 聊天消息方向
     */
    public static final int RECEIVED = 0;
    /**
     * TIME marks timestamp rows placed in the list, not real messages.
     */
    public static final int SENT_OUT = 1;
    public static final int TIME = 100;

    /**
     * 聊天消息发送状态
     */
    public static final int STATUS_SENDING = 0;
    /**
     * Because SENDING is 0, a Message whose status is never set counts as still sending.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;


    /**
     * intent action
     */
    public static final String NEW_CONVERSATION_MESSAGE = "org.rj.star.new_conversation";
    public static final String UNREAD_MESSAGE = "org.rj.star.new_unread_message";


    /**
     * Compresses as JPEG at quality 100 and encodes with Base64.DEFAULT, which breaks the output
     * into lines; returns null for a null bitmap or an IO failure.
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Bitmap base64ToBitmap(String bitmapArray) {
        Bitmap bitmap = null;
        try {
            // Any decode failure is caught and logged and null is returned; BitmapFactory also
            // returns null for bytes that are not an image.
            byte[] bitmapArrays = Base64.decode(bitmapArray, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArrays, 0, bitmapArrays.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("im", "base 64 to bitmap:" + bitmap);
        return bitmap;
    }

    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        // The buffer is sized from the file length, so the whole file is held in memory at once.
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    public static String encodeByteArray(ByteArrayOutputStream baos) {
        String s = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        // Adds a JPEG data URI header so the result can serve directly as an image URL.
        return "data:image/jpeg;base64," + s;
    }


}
