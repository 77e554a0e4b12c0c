/*
 * Shows a four-page swipeable guide and, each time it is created, writes to the "isFirstLogin"
 * preferences a false "loginState" and the app's current version code. initComponent builds the
 * page fragments in a fixed order and hands them to GuidePagerAdapter, starts on the first page
 * and registers this activity as the page-change listener. setData reads the "target" extra to
 * pick whether Main or CitySelector opens next, then finishes this activity.
 */
package com.mirobex.kuaida.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.fragment.GuidePager0;
import com.mirobex.kuaida.activity.fragment.GuidePager1;
import com.mirobex.kuaida.activity.fragment.GuidePager2;
import com.mirobex.kuaida.activity.fragment.GuidePager3;
import com.mirobex.kuaida.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class Guide extends FragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * List order is page order: index 0 holds GuidePager0 and is the page shown first through
     * setCurrentItem(0).
     */
    List<Fragment> fragments;
    private String target;
    private ViewPager vpGuide; // 视图
    private int prePosition = 0; // 上一个焦点的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initComponent(); // 初始化
    }

    /*
     * 初始化组件
     */
    private void initComponent() {

        setVpGuide((ViewPager) findViewById(R.id.vp_guide));
        fragments = new ArrayList<Fragment>();
        Fragment f0 = new GuidePager0();
        Fragment f1 = new GuidePager1();
        Fragment f2 = new GuidePager2();
        Fragment f3 = new GuidePager3();
        fragments.add(f0);
        fragments.add(f1);
        fragments.add(f2);
        fragments.add(f3);

        // These preferences are written on every creation of the guide, not only the first.
        SharedPreferences spLogin = getSharedPreferences("isFirstLogin",
                MODE_PRIVATE);
        SharedPreferences.Editor edit = spLogin.edit();
        edit.putBoolean("loginState", false);
        // Stores the running version code next to the flag; if the package lookup fails,
        // getVersionCode supplies 1 instead.
        edit.putInt("code", getVersionCode());
        edit.commit();

        GuidePagerAdapter adapter = new GuidePagerAdapter(
                getSupportFragmentManager(), fragments);
        vpGuide.setAdapter(adapter);
        vpGuide.setCurrentItem(0);
        // All three page-change callbacks below have empty bodies, so swiping between pages
        // triggers no extra work.
        vpGuide.setOnPageChangeListener(this);
    }

    private void setData() {
        // Reads into a local variable; the field named target is not assigned here.
        String target = getIntent().getStringExtra("target");
        Intent intent = null;
        // Only the exact string "1" leads to Main; any other value, including a missing extra
        // (null), opens CitySelector.
        if ("1".equals(target)) {
            intent = new Intent(this, Main.class);
        } else {
            intent = new Intent(this, CitySelector.class);
        }
        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    public int getVersionCode() {

        // Default returned when getPackageInfo throws, for example NameNotFoundException.
        int versioncode = 1;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versioncode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    public ViewPager getVpGuide() {

        return vpGuide;
    }

    public void setVpGuide(ViewPager vpGuide) {

        this.vpGuide = vpGuide;
    }

}
