package org.rj.stars.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import org.rj.stars.R;

/**
 * 首次启动的欢迎页：点击开始后清除首次启动标记，进入登录
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this).edit()
                        .putBoolean("isFirst", false).apply();
                startActivity(new Intent(WelcomeActivity.this, LoginActivity_.class));
                finish();
            }
        });
    }
}
