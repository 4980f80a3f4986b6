/*
 * Link span whose click opens the SMS library's register page instead of the URL, in mode 2 for
 * the forgotten password view and mode 1 otherwise.
 */
package com.ralsania.lib.activities;

import android.text.style.URLSpan;
import android.view.View;

import cn.smssdk.gui.RegisterPage;

import com.ralsania.lib.utils.LogUtils;

class MyURLSpan extends URLSpan {

    final LoginActivity activity;

    public MyURLSpan(LoginActivity activity, String url) {
        super(url);
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        LogUtils.debug("loginpage", "no account click");
        RegisterPage registerPage = new RegisterPage();
        // Mode 2 for the forgotten password link, mode 1 for registering
        if (widget == activity.forgetPasswordText) {
            registerPage.setMode(2);
        } else {
            registerPage.setMode(1);
        }
        // The callback gets this span, whose package-visible field holds the activity.
        registerPage.setRegisterCallback(new RegisterCallback(this));
        registerPage.show(activity);
    }
}
