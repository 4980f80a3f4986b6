/*
 * Declares a test screen with token, phone, host phone and room id inputs and anchor and audience
 * buttons, which TestActivity_ binds from the named resources.
 */
package com.ralsania.lib.live;

import android.widget.Button;
import android.widget.EditText;

import com.ralsania.lib.activities.BaseActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_test")
public class TestActivity extends BaseActivity {
	
	@ViewById(resName = "et_token")
	EditText tokenEdit;
	
	@ViewById(resName = "et_phome")
	EditText phoneEdit;
	
	@ViewById(resName = "et_host_phone")
	EditText hostPhoneEdit;
	
	@ViewById(resName = "et_room_id")
	EditText roomIdEdit;
	
	@ViewById(resName = "bn_anchor")
	Button anchorButton;
	
	@ViewById(resName = "bn_audience")
	Button audienceButton;

	private int pendingState = 0;

}
