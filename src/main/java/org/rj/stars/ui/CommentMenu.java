/*
 * A small popup with a single "delete" text item for one comment. The constructor stores the
 * comment id, post id and listener, and builds the popup. show places the popup relative to an
 * anchor view. Tapping the item dismisses the popup and sends a delete request through a
 * CommentService made from the shared Retrofit RestAdapter. On success the listener is told and a
 * toast shows; on failure a toast shows the message from the server's response.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.ResponseBean;
import org.rj.stars.services.CommentService;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 删除评论的菜单
 */
public class CommentMenu extends PopupWindow {

    private int mCommentId;

    private int mPostId;

    private OnItemClickListener mOnItemClickListener;

    private Context mContext;

    /**
     * commentId and post_id go to deleteComment unchanged. listener may be null.
     */
    public CommentMenu(Context ctx, int commentId, int post_id, OnItemClickListener listener) {
        super(ctx);
        mOnItemClickListener = listener;

        mCommentId = commentId;
        mPostId    = post_id;

        mContext = ctx;
        init(ctx);
    }

    private void init(Context ctx){
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.comment_menu_bg));
        setAnimationStyle(R.style.image_dialog_anim);
        // The popup's whole content is one TextView built in code: white, 14sp, showing the delete
        // string.
        TextView textView = new TextView(ctx);
        textView.setTextColor(0xffffffff);
        textView.setTextSize(14);
        textView.setText(R.string.delete);

        setContentView(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the request starts, so the menu closes at once and
                // the result shows up later as a toast.
                dismiss();
                delete();
            }
        });
    }

    public void show(View parent){
        // getWidth and getHeight return the values given to setWidth and setHeight, here
        // WRAP_CONTENT (-2). For a 400×200 parent this gives deltaX = 200 + 2 = 202 and a y offset
        // of -(100 + 2) = -102.
        int deltaX = parent.getWidth() / 2 - getWidth();
        int deltaY = parent.getHeight() / 2 - getHeight();

        showAsDropDown(parent, deltaX, 0 - deltaY);
    }

    private void delete(){
        CommentService service = StarApplication.mRestAdapter.create(CommentService.class);
        service.deleteComment(mCommentId, mPostId, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onDeleteSuccess();
                }
                if(mContext != null){
                    Utils.showToast(mContext, R.string.delete_success);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(mContext != null){
                    LogUtil.d("comment","delete failed:" + error.getMessage());
                    // Turns the error response body into a ResponseBean and shows its message
                    // field.
                    ResponseBean res = Utils.getResponse(error.getResponse());
                    Utils.showToast(mContext, res.message);
                }
            }
        });
    }

    public interface OnItemClickListener{
        public void onDeleteSuccess();
    }
}
