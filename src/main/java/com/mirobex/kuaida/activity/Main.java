/*
 * Hosts the app's main screen, with a bottom tab bar and a container (ll_container) that holds
 * home, activities and mine fragments. switchImage highlights the selected tab's icon and label.
 * onCreate builds the views, then loads the home page with a replacing transaction that is added
 * to the back stack. Later tab clicks go through onClick to switchFragments, which hides every
 * page created so far and then shows the chosen page or creates it on first use, so each page is
 * built once and keeps its state. currentPage records the open tab so that a click on that tab
 * does nothing. The activities tab requires a login and otherwise opens the login screen; onResume
 * jumps to the mine tab when StaticData.sign is set, and two back presses within two seconds end
 * the process.
 */
package com.mirobex.kuaida.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.fragment.ActivitiesFragment;
import com.mirobex.kuaida.activity.fragment.HomePageFragment;
import com.mirobex.kuaida.activity.fragment.MineFragment;
import com.mirobex.kuaida.activity.login.UserLogintwo;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.StaticData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class Main extends FragmentActivity implements View.OnClickListener {
    /**
     * Set in initComponent and used by switchFragment; switchFragments fetches the support
     * fragment manager itself.
     */
    private FragmentManager manager;
    /**
     * Each page field stays null until its page is first opened; hideFragments skips null ones.
     */
    private HomePageFragment fragment;
    private ActivitiesFragment fragment3;
    private MineFragment fragment4;
    private LinearLayout mainHomeLayout, mainMineLayout,
            mainPropertyLayout, mainActivitiesLayout;
    private TextView tvMainHome, tvMine, tvProperty, tvSetting;
    /**
     * Tab number as used by switchFragments and onClick: 1 home, 3 activities, 4 mine; 0 before
     * the first switch.
     */
    private int currentPage = 0;
    /**
     * Icon order fixed in initComponent (0 home, 1 property, 2 activities, 3 mine); switchImage
     * addresses icons and labels by these indices.
     */
    private List<ImageView> ivList;
    private ImageView ivHomePage, ivProperty, ivMine, ivSetting;
    private List<TextView> tvList;
    private File file;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; waitTime is the 2000
     * ms window for the second press.
     */
    long touchTime = 0;
    long waitTime = 2000;
    /**
     * Read once at start-up; switchFragments and onResume query publicMethod.isLoad() again so
     * that a later login counts.
     */
    private boolean isLogin = false;
    /**
     * Preferences file read in onResume for the "curZid" key.
     */
    private SharedPreferences spMyProperty;
    private PublicMethod publicMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frag_main);
        initComponent();
        // After this call the fragment field points at the home page, so a later
        // switchFragments(1) shows it rather than creating another.
        switchFragment(1);
    }

    @SuppressWarnings("deprecation")
    private void initComponent() {
        // isLoad reports whether a user is logged in.
        publicMethod = PublicMethod.getInstance(Main.this);
        isLogin = publicMethod.isLoad();

        mainHomeLayout = (LinearLayout) findViewById(R.id.mainHomeLayout);
        mainPropertyLayout = (LinearLayout) findViewById(R.id.mainPropertyLayout);
        mainMineLayout = (LinearLayout) findViewById(R.id.mainMineLayout);
        mainActivitiesLayout = (LinearLayout) findViewById(R.id.mainActivitiesLayout);

        mainHomeLayout.setOnClickListener(this);

        mainMineLayout.setOnClickListener(this);

        mainActivitiesLayout.setOnClickListener(this);
        ivList = new ArrayList<ImageView>();
        tvList = new ArrayList<TextView>();
        // The property tab is hidden in either login state, and no click listener is attached to
        // it.
        if (isLogin) {
            mainPropertyLayout.setVisibility(LinearLayout.GONE);
        } else {
            mainPropertyLayout.setVisibility(LinearLayout.GONE);
        }

        manager = getSupportFragmentManager();
        ivHomePage = (ImageView) findViewById(R.id.iv_homepage);
        ivProperty = (ImageView) findViewById(R.id.iv_property);
        ivMine = (ImageView) findViewById(R.id.iv_mine);
        ivSetting = (ImageView) findViewById(R.id.iv_setting);
        // Keep this order: the activities icon (iv_setting) must sit at index 2 and the mine icon
        // at index 3 to match switchImage.
        ivList.add(ivHomePage);
        ivList.add(ivProperty);
        ivList.add(ivSetting);
        ivList.add(ivMine);

        tvMainHome = (TextView) findViewById(R.id.mainHome);
        tvProperty = (TextView) findViewById(R.id.tv_property);
        tvMine = (TextView) findViewById(R.id.tv_mine);
        tvSetting = (TextView) findViewById(R.id.tv_setting);
        tvList.add(tvMainHome);
        tvList.add(tvProperty);
        tvList.add(tvSetting);
        tvList.add(tvMine);
        spMyProperty = getSharedPreferences("mypropertis", MODE_PRIVATE);

        // 新建缓存文件夹
        file = new File(StaticData.filePath);
        // mkdir creates only the last directory level, and its boolean result is ignored.
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Runs as one transaction: hide all existing pages, highlight the matching icon, then add the
     * page on first use or show it again, and record currentPage. A which value with no case, such
     * as 2 from the property tab, commits an empty transaction.
     */
    private void switchFragments(int which) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (which) {
            case 1:
                hideFragments(transaction);
                switchImage(0);
                if (fragment == null) {
                    fragment = new HomePageFragment();
                    transaction.add(R.id.ll_container, fragment);
                } else {
                    transaction.show(fragment);
                }
                currentPage = 1;
                break;
            case 3:
                // Without a login nothing is hidden and currentPage keeps its value; the login
                // screen opens and the empty transaction is still committed.
                if (publicMethod.isLoad()) {
                    hideFragments(transaction);
                    switchImage(2);
                    if (fragment3 == null) {
                        fragment3 = new ActivitiesFragment();
                        transaction.add(R.id.ll_container, fragment3);
                    } else {
                        transaction.show(fragment3);
                    }
                    currentPage = 3;
                } else {
                    Intent intent = new Intent(Main.this,
                            UserLogintwo.class);
                    startActivity(intent);
                }
                break;
            case 4:
                hideFragments(transaction);
                switchImage(3);
                if (fragment4 == null) {
                    fragment4 = new MineFragment();
                    transaction.add(R.id.ll_container, fragment4);
                } else {
                    transaction.show(fragment4);
                }
                currentPage = 4;
                break;
        }
        transaction.commit();
    }

    /**
     * Unlike switchFragments, this always builds a new fragment and replaces whatever the
     * container holds, overwriting the matching field. Only num 1 adds the transaction to the back
     * stack under "a".
     */
    private void switchFragment(int num) {
        if (1 == num) {
            switchImage(0);
            fragment = new HomePageFragment();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.replace(R.id.ll_container, fragment)
                    .addToBackStack("a");
            fragmentTransaction.commit();
            currentPage = 1;

        } else if (3 == num) {
            switchImage(2);
            fragment3 = new ActivitiesFragment();
            FragmentTransaction fragmentTransaction3 = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction3.replace(R.id.ll_container, fragment3);
            fragmentTransaction3.commit();
            currentPage = 3;
        } else if (4 == num) {
            switchImage(3);
            fragment4 = new MineFragment();
            FragmentTransaction fragmentTransaction4 = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction4.replace(R.id.ll_container, fragment4);
            fragmentTransaction4.commit();
            currentPage = 2;
        }
    }

    /**
     * num is an index into ivList and tvList. That entry gets the pressed drawable and the select
     * colour, and the other three get normal ones; for example, the mine tab (tab 4) calls
     * switchImage(3). Any other num leaves the views unchanged.
     */
    private void switchImage(int num) {
        switch (num) {
            case 0:
                ivList.get(0).setImageResource(R.drawable.shouye_press);
                ivList.get(1).setImageResource(R.drawable.wuye);
                ivList.get(2).setImageResource(R.drawable.huodong);
                ivList.get(3).setImageResource(R.drawable.mine);
                tvList.get(0).setTextColor(
                        getResources().getColor(R.color.text_tab_select));
                tvList.get(3).setTextColor(
                        getResources().getColor(R.color.text_tab_unselect));
                tvList.get(2).setTextColor(
                        getResources().getColor(R.color.text_tab_unselect));
                tvList.get(1).setTextColor(
                        getResources().getColor(R.color.text_tab_unselect));
                break;
            case 1:
                ivList.get(0).setImageResource(R.drawable.shouye);
                ivList.get(1).setImageResource(R.drawable.wuye_press);
                ivList.get(2).setImageResource(R.drawable.huodong);
                ivList.get(3).setImageResource(R.drawable.mine);
                tvList.get(0).setTextColor(
                        getResources().getColor(R.color.text_tab_unselect));
                tvList.get(1).setTextColor(
                        getResources().getColor(R.color.text_tab_select));
                tvList.get(2).setTextColor(
                        getResources().getColor(R.color.text_tab_unselect));
                tvList.get(3).setTextColor(
                        getResources().getColor(R.color.text_tab_unselect));
                break;
            case 2:
                ivList.get(0).setImageResource(R.drawable.shouye);
                ivList.get(1).setImageResource(R.drawable.wuye);
                ivList.get(2).setImageResource(R.drawable.huodong_press);
                ivList.get(3).setImageResource(R.drawable.mine);
                tvList.get(0).setTextColor(
                        getResources().getColor(R.color.text_tab_unselect));
                tvList.get(1).setTextColor(
                        getResources().getColor(R.color.text_tab_unselect));
                tvList.get(2).setTextColor(
                        getResources().getColor(R.color.text_tab_select));
                tvList.get(3).setTextColor(
                        getResources().getColor(R.color.text_tab_unselect));
                break;
            case 3:
                ivList.get(0).setImageResource(R.drawable.shouye);
                ivList.get(1).setImageResource(R.drawable.wuye);
                ivList.get(2).setImageResource(R.drawable.huodong);
                ivList.get(3).setImageResource(R.drawable.mine_press);
                tvList.get(0).setTextColor(
                        getResources().getColor(R.color.text_tab_unselect));
                tvList.get(1).setTextColor(
                        getResources().getColor(R.color.text_tab_unselect));
                tvList.get(2).setTextColor(
                        getResources().getColor(R.color.text_tab_unselect));
                tvList.get(3).setTextColor(
                        getResources().getColor(R.color.text_tab_select));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the tab that is already open is ignored. Tab numbers here differ from image
        // indices: tab 3 highlights image 2, and tab 4 highlights image 3.
        switch (v.getId()) {
            case R.id.mainHomeLayout:
                if (currentPage != 1) {
                    switchFragments(1);
                }
                break;
            case R.id.mainActivitiesLayout:
                if (currentPage != 3) {
                    switchFragments(3);
                }
                break;
            case R.id.mainPropertyLayout:
                if (currentPage != 2) {
                    switchFragments(2);
                }
                break;
            case R.id.mainMineLayout:
                if (currentPage != 4) {
                    switchFragments(4);
                }
                break;
        }
    }

    /**
     * Queues a hide only for pages already created; the caller then adds or shows the chosen one
     * in the same transaction.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
        if (fragment3 != null) {
            transaction.hide(fragment3);
        }
        if (fragment4 != null) {
            transaction.hide(fragment4);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The property tab stays hidden in both branches. In the else branch, if currentPage is 2,
        // the mine tab is opened instead.
        if (publicMethod.isLoad()
                && !"".equals(spMyProperty.getString("curZid", ""))) {
            mainPropertyLayout.setVisibility(LinearLayout.GONE);
        } else {

            mainPropertyLayout.setVisibility(LinearLayout.GONE);
            if (currentPage == 2) {
                switchFragments(4);
            }
        }
        // One-shot flag, set to true by MyCoupon's back action. It is cleared before switching so
        // that later resumes do not switch again; the switch runs even when mine is already the
        // open tab.
        if (StaticData.sign) {
            StaticData.sign = false;
            switchFragments(4);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press, or any press more than 2000 ms after the last, shows a toast and stores
        // its time; a second press within the window exits. Example: a press at 10000 ms stores
        // 10000, and a press at 11500 ms (gap 1500) finishes the activity and kills the process. A
        // press at 12500 ms (gap 2500) would only show the toast again.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= waitTime) {
                Toast.makeText(Main.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                touchTime = currentTime;
            } else {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
