/*
 * Declares a test activity whose layout and views AndroidAnnotations binds: inputs for a room id,
 * host phone, phone and token, plus anchor and audience buttons. It also keeps fields for a group
 * id, the AV control and a room error code.
 */
package org.rj.stars.live;

import android.widget.Button;
import android.widget.EditText;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.live.qcloud.control.QavsdkControl;

@EActivity(R.layout.activity_test)
public class TestActivity extends BaseActivity {

    private final static String TAG = "TestActivity";

    @ViewById(R.id.et_room_id)
    EditText etRoomId;

    @ViewById(R.id.et_host_phone)
    EditText etHostPhone;

    @ViewById(R.id.et_phome)
    EditText etPhone;

    @ViewById(R.id.et_token)
    EditText etToken;

    @ViewById(R.id.bn_anchor)
    Button bnAnchor;

    @ViewById(R.id.bn_audience)
    Button bnAudience;

    private String groupid;

    private QavsdkControl mQavsdkControl;

    private int mCreateRoomErrorCode = 0;
}
