// Stand-in for the Umeng feedback SDK (feedback service): feedback is kept on the device (SharedPreferences) and shown in a code-built dialog.
package com.umeng.fb;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackAgent {

    private static final String PREFS = "umeng_feedback";
    private static final String KEY = "messages";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /** Fetches the replies to the kept feedback; with no network there are none. */
    public void sync() {
    }

    /** Shows the kept feedback and a box to write more; views carry tags: content, send. */
    public void startFeedbackActivity() {
        final Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText("意见反馈");
        root.addView(title);

        ScrollView scroll = new ScrollView(context);
        final LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        JSONArray messages = load();
        for (int i = 0; i < messages.length(); i++) {
            addLine(list, messages.optString(i));
        }

        final EditText content = new EditText(context);
        content.setTag("content");
        content.setHint("请输入您的意见");
        root.addView(content);

        Button send = new Button(context);
        send.setTag("send");
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = content.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                JSONArray all = load();
                all.put(text);
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, all.toString()).commit();
                addLine(list, text);
                content.setText("");
            }
        });
        root.addView(send);

        dialog.setContentView(root);
        dialog.show();
    }

    private JSONArray load() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            return new JSONArray(prefs.getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void addLine(LinearLayout list, String text) {
        TextView line = new TextView(context);
        line.setText(text);
        list.addView(line);
    }
}
