package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.ContactAdapter;
import org.rj.stars.services.ContactService;
import org.rj.stars.services.UserService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_my_phone_contact)
public class MyPhoneContactActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,ContactAdapter.OnDataChangeListener {
    private List<ContactService.ContactBean> contactList;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    @ViewById(R.id.list_view)
    ListView mListView;

    @ViewById(R.id.iv_famous)//明星
            ImageView iv_famous;

    @ViewById(R.id.iv_xingmo)
            ImageView iv_xingmo;

    @ViewById(R.id.iv_nearby)//附近的人
            ImageView iv_nearby;

    @ViewById(R.id.chat_phone_contact_rlly)//没有通讯录的界面
            RelativeLayout chatPhoneContactRlly;

    private ContactAdapter mAdapter;

    private ContactService.ContactBean contactBean;

    private int aid;
    private ContactService contactService;

    private static final String CONTACTBEAN = "ContactBean";

    private UserService userService;

    @AfterViews
    public void init() {

        setCurrentModuleId("42");

        contactList = new ArrayList<>();

        loadContactCache();
        mAdapter = new ContactAdapter(contactList,this);


        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);

        mListView.setAdapter(mAdapter);

        emptyView.setEmptyString("通讯簿未加载成功，请刷新");
        mListView.setEmptyView(emptyView);
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));

        iv_famous.setOnClickListener(this);

        iv_xingmo.setOnClickListener(this);

        iv_nearby.setOnClickListener(this);


        contactService = StarApplication.mRestAdapterNew.create(ContactService.class);
        userService = StarApplication.mRestAdapter.create(UserService.class);

        contactService.upload(readPhones(), new ServiceResult<Object>(this) {
            @Override
            public void success(Object o) {
                getContact(0);
            }

            @Override
            public void error() {
                getContact(0);
            }
        });
    }

    /** 手机通讯录中的号码，逗号分隔 */
    private String readPhones() {
        StringBuilder phones = new StringBuilder();
        try {
            Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    phones.append(cursor.getString(0)).append(',');
                }
                cursor.close();
            }
        } catch (SecurityException e) {
            LogUtil.w("contact", "read contacts not allowed: " + e.getMessage());
        }
        return phones.toString();
    }

    private void getContact(final int start) {
        emptyView.showLoading();
        contactService.more(start, new ServiceResult<List<ContactService.ContactBean>>(this) {
            @Override
            public void success(List<ContactService.ContactBean> contacts) {


                mAdapter.setOnDataChangeListener(MyPhoneContactActivity.this);

                if (contacts == null || contacts.size() == 0) {
                    if (start != 0) {
                        Utils.showToast(getApplicationContext(), R.string.no_more);
                        mSwipyRefresh.setRefreshing(false);
                        return;
                    } else {
                        emptyView.showEmpty();
                        contactList.clear();
                    }
                } else {
                    if (start == 0) {
                        contactList.clear();
                        saveContactCache(contacts);
                    }

                    contactList.addAll(contacts);


                    deleteDuplicate((ArrayList<ContactService.ContactBean>) contactList);
                }


                mAdapter.notifyDataSetChanged();

                mSwipyRefresh.setRefreshing(false);
                LogUtil.d("MyNoticeActivity", "get contacts:" + contacts.size() + "  start id:" + start);
            }

            @Override
            public void error() {


                mAdapter.setOnDataChangeListener(MyPhoneContactActivity.this);

                mSwipyRefresh.setRefreshing(false);
                emptyView.showError();
            }
        });
    }

    private void saveContactCache(List<ContactService.ContactBean> contacts) {
        if (contacts != null && !contacts.isEmpty()) {
            saveCache("contact", new Gson().toJson(contacts));
        }
    }

    private void loadContactCache() {
        String cache = loadCache("contact");
        if (cache != null) {
            Gson gson = new Gson();
            List<ContactService.ContactBean> cacheList = gson.fromJson(cache, new TypeToken<List<ContactService.ContactBean>>() {
            }.getType());

            contactList.addAll(cacheList);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            getContact(0);
        } else {
            int start = 0;
            if (contactList.size() > 0) {
                start = contactList.size();
            }
            getContact(start);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_famous://进入明星界面
                AnalyticsAgent.singleClick("42.4");

                new HashMap<>();

                Intent intent = new Intent(getApplicationContext(), MainActivity_.class);
                intent.putExtra("tab", 1);
                startActivity(intent);
                finish();

                break;
            case R.id.iv_xingmo:
                AnalyticsAgent.singleClick("42.5");
                Intent intent1 = new Intent(getApplicationContext(), MainActivity_.class);
                intent1.putExtra("tab", 0);
                startActivity(intent1);
                finish();
                break;


            case R.id.iv_nearby:
                AnalyticsAgent.singleClick("42.6");
                Intent intent3 = new Intent(getApplicationContext(), NearByActivity_.class);
                startActivity(intent3);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void doAttention(int id, final int position) {
        userService.addAttention(id, new retrofit.Callback<Response>() {

            @Override
            public void success(Response body, Response response) {
                Utils.showToast(MyPhoneContactActivity.this, R.string.add_attention_success);
                contactList.get(position).status = 1;

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() != null) {
                    LogUtil.d("attention", "add attention response code:" + error.getResponse().getStatus());
                    if (error.getResponse().getStatus() == 408) {
                        Utils.showToast(getApplicationContext(), R.string.attention_reject);
                    } else if (error.getResponse().getStatus() == 405) {
                        Utils.showToast(getApplicationContext(), R.string.attention_max);
                    } else if (error.getResponse().getStatus() == 406) {
                        Utils.showToast(getApplicationContext(), R.string.attention_already);
                    } else {
                        Utils.showToast(getApplicationContext(), R.string.add_attention_failed);
                    }
                } else {
                    Utils.showToast(getApplicationContext(), R.string.add_attention_failed);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        initActionBar();
        super.onResume();
    }

    /**
     * 自定义actionbar
     */
    public void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_message);
        View cView = actionBar.getCustomView();
        TextView tv = (TextView) cView.findViewById(R.id.sendId);
        tv.setText(R.string.phone_contact);
        cView.findViewById(R.id.menu_people).setVisibility(View.INVISIBLE);

        cView.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    @Override
    public void setOnDataChange(int size) {
        if (size == 0) {
            chatPhoneContactRlly.setVisibility(View.VISIBLE);
        } else {
            chatPhoneContactRlly.setVisibility(View.INVISIBLE);
        }
    }

    public void deleteDuplicate(ArrayList<ContactService.ContactBean> lv)
    { // 过滤相同的数据

        for (int i = 0; i < lv.size(); i++) {
            for (int j = i + 1; j < lv.size(); j++) {
                if (lv.get(i).nickname.equals(lv.get(j).nickname)) {
                    lv.remove(lv.get(j));
                    j--;
                }
            }
        }
    }

    class EnrollByPoll implements Comparator
    {
        public int compare(Object object1, Object object2){    //实现接口中的方法
            ContactService.ContactBean p1 = (ContactService.ContactBean) object1; // 强制转换
            ContactService.ContactBean p2 = (ContactService.ContactBean) object2;
            return 0;
        }
    }



}
