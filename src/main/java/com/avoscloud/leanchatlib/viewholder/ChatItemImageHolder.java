/*
 * Renders an image chat message inside the bubble layout from ChatItemHolder. initView inflates
 * the image layout into conventLayout and sets a click that opens the image URL in an ImageDialog.
 * bindData sizes the ImageView to a third of the screen width, with a height taken from the
 * image's own ratio and capped at twice the width. It then loads the remote URL or, when there is
 * none, the local file, swapping the ratio for local files whose EXIF orientation is rotated.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.ui.gallery.ImageDialog;
import org.rj.stars.utils.Utils;

public class ChatItemImageHolder extends ChatItemHolder {
  protected ImageView contentView;
  private ViewGroup layoutImg;
  private int imgWidth = 0;

  public ChatItemImageHolder(Context context, ViewGroup root, boolean isLeft) {
    super(context, root, isLeft);
    // The displayed width is a third of the screen width, for example 1080 / 3 = 360 px.
    imgWidth = Utils.getDefaultWidth(getContext()) / 3;
  }

  public void initView() {
    super.initView();
    conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_image_layout, null));
    contentView = (ImageView) itemView.findViewById(R.id.chat_item_image_view);
    layoutImg = (ViewGroup) itemView.findViewById(R.id.chat_item_layout_img);
    setContentBackgroud(layoutImg);

    contentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (message instanceof AVIMImageMessage) {
          AVIMImageMessage imageMsg = (AVIMImageMessage) message;
          // Prefers the message's file URL and falls back to the AVFile URL. A non-image message
          // leaves the list empty, and then no dialog opens.
          arrayList.add(imageMsg.getFileUrl() == null ? imageMsg.getAVFile().getUrl() : imageMsg.getFileUrl());
        }
        if (arrayList.size() > 0) {
          ImageDialog dialog = new ImageDialog(getContext(), arrayList, 0);
          dialog.show();
        }
      }
    });
  }

  public void bindData(Object o) {
    super.bindData(o);
    AVIMMessage message = (AVIMMessage) o;
    if (message instanceof AVIMImageMessage) {
      AVIMImageMessage imageMsg = (AVIMImageMessage) message;
      String localFilePath = imageMsg.getLocalFilePath();
      AVFile avFile = imageMsg.getAVFile();
      int height;
      int width;

      Map<String, Object> metaData = avFile.getMetaData();
      // When the message carries no file metadata, the dimensions come from the AVFile metadata
      // map, whose height and width values must be Integers.
      if (imageMsg.getFileMetaData() == null) {
        height = (Integer) metaData.get("height");
        width = (Integer) metaData.get("width");
      } else {
        height = imageMsg.getHeight();
        width = imageMsg.getWidth();
      }
      String url = null;
      if (!TextUtils.isEmpty(imageMsg.getFileUrl())) {
        url = imageMsg.getFileUrl();
      } else {
        url = avFile.getUrl();
      }

      contentView.getLayoutParams().width = imgWidth;
      // Multiplying before dividing keeps precision. For example, a 800x600 image at width 360
      // gives 360 * 600 / 800 = 270.
      contentView.getLayoutParams().height = contentView.getLayoutParams().width * height / width;

      // Tall images are capped at twice the width. For example, 400x1600 gives 360 * 1600 / 400 =
      // 1440, which is cut to 720.
      if (contentView.getLayoutParams().height > contentView.getLayoutParams().width * 2) {
        contentView.getLayoutParams().height = contentView.getLayoutParams().width * 2;
      }

      if (!TextUtils.isEmpty(url)) {
        StarApplication.mImageLoader.displayImage(url, contentView, StarApplication.chatImgDisplayOptions);
      } else if (!TextUtils.isEmpty(localFilePath)) {
        // A local file rotated by 90 or 270 degrees displays with width and height swapped, so the
        // ratio is inverted. For example, 800x600 gives 360 * 800 / 600 = 480 before the same cap
        // is applied.
        if (is90or270(localFilePath)) {
          contentView.getLayoutParams().height = contentView.getLayoutParams().width * width / height;

          if (contentView.getLayoutParams().height > contentView.getLayoutParams().width * 2) {
            contentView.getLayoutParams().height = contentView.getLayoutParams().width * 2;
          }
        }
        StarApplication.mImageLoader.displayImage("file://" + localFilePath, contentView, StarApplication.chatImgDisplayOptions);
      }
    }
  }

  /**
   * Reads the EXIF orientation tag, defaulting to normal. A file that cannot be read logs the
   * IOException and counts as not rotated.
   */
  private boolean is90or270(String filePath) {
    boolean flag = false;
    try {
      ExifInterface exifInterface = new ExifInterface(filePath);

      int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      //6代表90度，8代表270度
      if (orientation == 6 || orientation == 8) {
        flag = true;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return flag;
  }
}
