/*
 * A bottom dialog with two linked wheels: one picks a province, the other a city from that
 * province, and both are filled from the cities.json asset. The constructor runs init, which
 * creates the province list and the province-to-cities map and, depending on the mode, may add one
 * extra first entry. onCreate finds the wheels and then runs loadCities, which appends each parsed
 * province and calls initDatas to show the first province. Scrolling the province wheel swaps the
 * city wheel's list. The confirm button hands the chosen city name to the listener.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rj.stars.R;
import org.rj.stars.ui.wheel.OnWheelChangedListener;
import org.rj.stars.ui.wheel.WheelView;
import org.rj.stars.ui.wheel.adapters.ListWheelAdapter;
import org.rj.stars.utils.LogUtil;

/**
 * 左右滚动的地址选择的Dialog
 */
public class CityPicker extends Dialog implements View.OnClickListener {

    /**
     * The mode values for the two-argument constructor. SEARCH_MODE adds a "not limit" entry first
     * and ALL_MODE adds a whole-country entry first. Any other value adds nothing; this includes
     * the 0 that the one-argument constructor passes.
     */
    public final static int SEARCH_MODE = 1;
    public final static int ALL_MODE = 2;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private Button comfirmBtn;
    /**
     * Province names in wheel order, so position i on the province wheel is provinces.get(i).
     */
    private List<String> provinces;

    private List<String> currentCities;

    /**
     * Maps each province name to its list of cities. If a name appears twice in the JSON, the
     * later list replaces the earlier one, but the name stays twice in provinces.
     */
    private Map<String, List<String>> all;

    private Context ctx;

    /**
     * The province whose cities the city wheel is showing. Confirm reads the chosen city from
     * all.get(currentProvince).
     */
    private String currentProvince;

    public CityPicker(Context context, int mode) {
        super(context, R.style.bottom_dialog_style);
        ctx = context;
        init(mode);

    }

    public CityPicker(Context context) {
        super(context, R.style.bottom_dialog_style);
        ctx = context;
        init(0);

    }

    private void init(int mode) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_animation);

        setContentView(R.layout.dialog_city_picker);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        provinces = new ArrayList<>();
        all = new HashMap<>();

        // In mode 1, provinces becomes [notLimit] and all maps notLimit to [notLimit]. Picking
        // that entry therefore returns the same string as the city.
        if(mode == SEARCH_MODE){
            String notLimit = ctx.getString(R.string.not_limit);
            provinces.add(notLimit);
            List<String> motLimitList = new ArrayList<>();
            motLimitList.add(notLimit);
            all.put(notLimit, motLimitList);
        } else if(mode == ALL_MODE){
            String fullCountry = ctx.getString(R.string.all_country);
            provinces.add(fullCountry);
            List<String> fullList = new ArrayList<>();
            fullList.add(fullCountry);
            all.put(fullCountry, fullList);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provinceWheel = (WheelView) findViewById(R.id.wv_province);
        cityWheel = (WheelView) findViewById(R.id.wv_city);
        comfirmBtn = (Button) findViewById(R.id.btn_confirm);
        comfirmBtn.setOnClickListener(this);
        provinceWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);

        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // When the province really changes, the city wheel gets the new province's list
                // and moves back to position 0. This stops an old position from pointing past the
                // end of a shorter list.
                if (oldValue != newValue) {
                    int pos = provinceWheel.getCurrentItem();
                    currentProvince = provinces.get(pos);
                    cityWheel.setViewAdapter(new ListWheelAdapter<>(ctx, all.get(currentProvince)));
                    cityWheel.setCurrentItem(0);
                }
            }
        });

        // This has to run after the wheels are found, because initDatas sets their adapters at the
        // end of loading.
        loadCities();
    }

    /**
     * Requires provinces to hold at least one entry. It sets the province wheel's adapter and
     * shows the first province's cities.
     */
    private void initDatas() {
        provinceWheel.setViewAdapter(new ListWheelAdapter<String>(getContext(), provinces));
        currentProvince = provinces.get(0);
        currentCities = all.get(currentProvince);

        cityWheel.setViewAdapter(new ListWheelAdapter<String>(getContext(), currentCities));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_confirm) {
            if (listener != null) {
                // For example, province wheel at 2 and city wheel at 3 gives
                // all.get(provinces.get(2)).get(3). The listener is called before the dialog is
                // dismissed.
                String city = all.get(currentProvince).get(cityWheel.getCurrentItem());
                listener.onCitySelected(city);
            }
            dismiss();
        }
    }

    private onCitySelectedListener listener;

    public void setOnCitySelectedListener(onCitySelectedListener listener) {
        this.listener = listener;
    }

    public interface onCitySelectedListener {
        void onCitySelected(String city);
    }

    private List<String> getCurrentCities(String province){
        return all.get(province);
    }

    /**
     * 解析assets中的城市Json文件。
     */
    private void loadCities() {
        long start = System.currentTimeMillis();
        try {
            InputStream is = getContext().getResources().getAssets().open("cities.json");
            // readLine drops the line breaks, so lines are joined without separators. JSON treats
            // line breaks outside strings as whitespace, so the parsed result is the same.
            InputStreamReader reader = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String temp;
            while ((temp = br.readLine()) != null) {
                builder.append(temp);
            }
            br.close();
            is.close();

            // The expected shape is an array of objects, each holding a string "name" and a string
            // array "city".
            JSONArray array = new JSONArray(builder.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                String provinceString = o.getString("name");
                provinces.add(provinceString);

                JSONArray citiesJosn = o.getJSONArray("city");
                List<String> cities = new ArrayList<>();
                for (int j = 0; j < citiesJosn.length(); j++) {
                    cities.add(citiesJosn.getString(j));
                }

                all.put(provinceString, cities);

            }

            LogUtil.d("city","all province:" + provinces.size());
            long end = System.currentTimeMillis();
            LogUtil.d("city","cost time:" + (end - start));
            // Only reached when the whole file parses. An IOException or JSONException skips this
            // call, which leaves the wheels without adapters and keeps any provinces added before
            // the failure.
            initDatas();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
