package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.services.DiscoveryService;
import org.rj.stars.ui.CityPicker;
import org.rj.stars.ui.GenderPicker;
import org.rj.stars.ui.SearchDialog;
import org.rj.stars.ui.UserTypePicker;
import org.rj.stars.utils.Gender;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 找人：关键字加性别、身份、城市条件（均可不限），结果在 SearchResultActivity 中列出并翻页
 */
@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseActivity {

    @ViewById(R.id.edt_search_key)
    EditText edtKey;
    @ViewById(R.id.tv_search_gender)
    TextView tvGender;
    @ViewById(R.id.tv_search_type)
    TextView tvType;
    @ViewById(R.id.tv_search_city)
    TextView tvCity;

    private SearchDialog searchDialog;

    @AfterViews
    void init() {
        tvGender.setText(R.string.not_limit);
        tvType.setText(R.string.not_limit);
        tvCity.setText(R.string.not_limit);
        searchDialog = new SearchDialog(this);
        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_announce);
        View view = actionBar.getCustomView();
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.search_people);
        view.findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Click(R.id.tv_search_gender)
    void pickGender() {
        GenderPicker picker = new GenderPicker(this, GenderPicker.SEARCH_MODE);
        picker.setOnGenderSelectedListener(new GenderPicker.onGenderSelectedListener() {
            @Override
            public void onGenderSelected(String gender) {
                tvGender.setText(gender);
            }
        });
        picker.show();
    }

    @Click(R.id.tv_search_type)
    void pickType() {
        UserTypePicker picker = new UserTypePicker(this, UserTypePicker.SEARCH_MODE);
        picker.setOnTypeSelectedListener(new UserTypePicker.onTypeSelectedListener() {
            @Override
            public void onTypeSelected(String type) {
                tvType.setText(type);
            }
        });
        picker.show();
    }

    @Click(R.id.tv_search_city)
    void pickCity() {
        CityPicker picker = new CityPicker(this, CityPicker.SEARCH_MODE);
        picker.setOnCitySelectedListener(new CityPicker.onCitySelectedListener() {
            @Override
            public void onCitySelected(String city) {
                tvCity.setText(city);
            }
        });
        picker.show();
    }

    @Click(R.id.btn_search)
    void search() {
        final String key = edtKey.getText().toString().trim();
        String gender = tvGender.getText().toString();
        // 与 SearchResultActivity 的约定：性别 0 男 1 女，身份 0 明星 1 普通用户，-1 不限
        final int genderCode = gender.equals(getString(R.string.male)) ? 0
                : gender.equals(getString(R.string.female)) ? 1 : -1;
        String type = tvType.getText().toString();
        final int typeCode = type.equals(getString(R.string.user_star)) ? 0
                : type.equals(getString(R.string.user_normal)) ? 1 : -1;
        String city = tvCity.getText().toString();
        final String searchCity = city.equals(getString(R.string.not_limit)) ? null : city;

        searchDialog.show();
        searchDialog.showSearching();
        DiscoveryService service = StarApplication.mRestAdapter.create(DiscoveryService.class);
        service.serchModel(0, SearchResultActivity.ROW_COUNT, key,
                genderCode == 0 ? Gender.M : genderCode == 1 ? Gender.F : null,
                typeCode == 0 ? UserType.E : typeCode == 1 ? UserType.U : null,
                searchCity, new Callback<List<UserBean>>() {
                    @Override
                    public void success(List<UserBean> userBeans, Response response) {
                        if (userBeans == null || userBeans.isEmpty()) {
                            searchDialog.setCanceledOnTouchOutside(true);
                            searchDialog.showEmpty();
                            return;
                        }
                        closeDialog(searchDialog);
                        Intent intent = new Intent(SearchActivity.this, SearchResultActivity_.class);
                        intent.putExtra(SearchResultActivity.KEY, key);
                        intent.putExtra(SearchResultActivity.GENDER, genderCode);
                        intent.putExtra(SearchResultActivity.TYPE, typeCode);
                        intent.putExtra(SearchResultActivity.CITY, searchCity);
                        intent.putParcelableArrayListExtra(SearchResultActivity.RESULT,
                                new ArrayList<UserBean>(userBeans));
                        startActivity(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        searchDialog.setCanceledOnTouchOutside(true);
                        searchDialog.showFailed();
                    }
                });
    }
}
