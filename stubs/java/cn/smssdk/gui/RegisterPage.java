// Stand-in for Mob's SMSSDK GUI (SMS sign-in service): a code-built dialog that sends (logs) a code to a phone and accepts only that code.
package cn.smssdk.gui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Random;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * Asks for a phone number, "sends" a random verification code (written to the log with tag "SMSSDK":
 * "verification code for 13800000000: 123456"), then asks for the code and accepts only that code.
 * On success the registered EventHandler gets afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE,
 * {phone, country, code}). Views carry tags: phone, get_code, code, submit.
 */
public class RegisterPage {

    private static final String TAG = "SMSSDK";
    private static final String ZONE = "86";

    private final Random random = new Random();
    private int mode = 1;
    private EventHandler callback;
    private String sentPhone;
    private String sentCode;

    /** 1 registers a new account, 2 resets the password */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRegisterCallback(EventHandler callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        final Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(mode == 2 ? "找回密码" : "注册");
        root.addView(title);

        TextView zone = new TextView(context);
        zone.setText("中国 +" + ZONE);
        root.addView(zone);

        final EditText phoneEdit = new EditText(context);
        phoneEdit.setTag("phone");
        phoneEdit.setHint("请输入手机号");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(phoneEdit);

        final Button getCode = new Button(context);
        getCode.setTag("get_code");
        getCode.setText("获取验证码");
        root.addView(getCode);

        final TextView sentTo = new TextView(context);
        sentTo.setVisibility(View.GONE);
        root.addView(sentTo);

        final EditText codeEdit = new EditText(context);
        codeEdit.setTag("code");
        codeEdit.setHint("请输入验证码");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setVisibility(View.GONE);
        root.addView(codeEdit);

        final Button submit = new Button(context);
        submit.setTag("submit");
        submit.setText("提交");
        submit.setVisibility(View.GONE);
        root.addView(submit);

        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    phoneEdit.setError("请输入手机号");
                    return;
                }
                sentPhone = phone;
                sentCode = String.format("%06d", random.nextInt(1000000));
                Log.i(TAG, "verification code for " + phone + ": " + sentCode);
                sentTo.setText("验证码已发送至 +" + ZONE + " " + phone);
                sentTo.setVisibility(View.VISIBLE);
                codeEdit.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                getCode.setText("重新获取验证码");
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString().trim();
                if (sentCode == null || !sentCode.equals(code)
                        || !sentPhone.equals(phoneEdit.getText().toString().trim())) {
                    codeEdit.setError("验证码错误");
                    return;
                }
                dialog.dismiss();
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("phone", sentPhone);
                data.put("country", ZONE);
                data.put("code", code);
                if (callback != null) {
                    callback.afterEvent(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, SMSSDK.RESULT_COMPLETE, data);
                }
            }
        });

        dialog.setContentView(root);
        dialog.show();
    }
}
