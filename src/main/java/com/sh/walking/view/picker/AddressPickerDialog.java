/*
 * Builds a province, city and county picker in an AlertDialog from place data read with Gson.
 * execute() loads the data, builds the wheels, preselects the given names and shows the dialog.
 * Turning the province wheel refills the city and county wheels, and turning the city wheel
 * refills the counties. The chosen places reach the listener only when the confirm button is
 * pressed. setCityEnabled and setCountyEnabled must be called before execute(), which reads them
 * when it adds the wheels.
 */
package com.sh.walking.view.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.common.module.util.DensityUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.widget.WheelView;

/**
 * 地区选择：省、市、区三列滚轮，数据来自 assets/city.json。关闭市（或区）一列时只选省（或省市），
 * 回调里的市取该省的第一个市，区为 null。
 */
public class AddressPickerDialog {

    public interface OnAddressSelectedListener {
        void onDataInitFailed();

        void onAddressSelected(Province province, City city, County county);
    }

    private final Activity activity;
    private boolean cityEnabled = true;
    private boolean countyEnabled = true;
    private OnAddressSelectedListener listener;
    private List<Province> provinces;
    private WheelView provinceView, cityView, countyView;

    public AddressPickerDialog(Activity activity) {
        this.activity = activity;
    }

    public void setCityEnabled(boolean cityEnabled) {
        this.cityEnabled = cityEnabled;
    }

    public void setCountyEnabled(boolean countyEnabled) {
        this.countyEnabled = countyEnabled;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the places and shows the picker with the given province, city and county selected where they exist.
     */
    public void execute(String province, String city, String county) {
        // Any read or parse error is caught and treated like missing data, so the caller hears
        // only onDataInitFailed.
        try (Reader reader = new InputStreamReader(activity.getAssets().open("city.json"), "UTF-8")) {
            provinces = new Gson().fromJson(reader, new TypeToken<List<Province>>() {}.getType());
        } catch (Exception e) {
            provinces = null;
        }
        // Empty data is refused too, since later steps index provinces from 0.
        if (provinces == null || provinces.isEmpty()) {
            if (listener != null) listener.onDataInitFailed();
            return;
        }
        LinearLayout wheels = new LinearLayout(activity);
        int height = (int) DensityUtil.dp2px(activity, 200);
        // All three wheels are always built, and hidden ones still get items, so the selection
        // code can read every wheel without checks.
        provinceView = addWheel(wheels, height, true);
        cityView = addWheel(wheels, height, cityEnabled);
        // The county wheel needs both flags, so hiding the city wheel hides the counties too.
        countyView = addWheel(wheels, height, cityEnabled && countyEnabled);
        provinceView.setItems(names(provinces));
        provinceView.setSelectedIndex(indexOf(provinces, province));
        provinceView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // null names select index 0, so a new province starts at its first city and that
                // city's first county.
                showCities(null, null);
            }
        });
        cityView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                showCounties(null);
            }
        });
        // Preselects the passed city and county. Any name not found falls back to index 0.
        showCities(city, county);
        new AlertDialog.Builder(activity)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select();
                    }
                })
                .show();
    }

    /**
     * Shown wheels get width 0 and weight 1, so they share the row equally: two shown wheels take
     * half each.
     */
    private WheelView addWheel(LinearLayout wheels, int height, boolean shown) {
        WheelView wheel = new WheelView(activity);
        if (shown) wheels.addView(wheel, new LinearLayout.LayoutParams(0, height, 1));
        return wheel;
    }

    private void showCities(String city, String county) {
        List<City> cities = provinces.get(provinceView.getSelectedIndex()).getCities();
        cityView.setItems(names(cities));
        cityView.setSelectedIndex(indexOf(cities, city));
        showCounties(county);
    }

    private void showCounties(String county) {
        List<County> counties = selectedCity().getCounties();
        countyView.setItems(names(counties));
        countyView.setSelectedIndex(indexOf(counties, county));
    }

    private City selectedCity() {
        List<City> cities = provinces.get(provinceView.getSelectedIndex()).getCities();
        // With the city wheel hidden, the first city is taken. Otherwise the index is clamped to
        // the list, so index 5 on a 3-city list gives index 2. Each province in the data needs at
        // least one city, since an empty list leaves no index to take.
        return cities.get(cityEnabled ? Math.min(cityView.getSelectedIndex(), cities.size() - 1) : 0);
    }

    private void select() {
        if (listener == null) return;
        City city = selectedCity();
        // county is null when either wheel flag is off or when the city has no counties.
        County county = cityEnabled && countyEnabled && !city.getCounties().isEmpty()
                ? city.getCounties().get(countyView.getSelectedIndex()) : null;
        listener.onAddressSelected(provinces.get(provinceView.getSelectedIndex()), city, county);
    }

    private static List<String> names(List<? extends Area> areas) {
        List<String> names = new ArrayList<>();
        for (Area area : areas) names.add(area.getAreaName());
        return names;
    }

    /**
     * Returns 0 when the name is absent or null, so a missing preselection quietly picks the first
     * entry.
     */
    private static int indexOf(List<? extends Area> areas, String name) {
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).getAreaName().equals(name)) return i;
        }
        return 0;
    }
}
