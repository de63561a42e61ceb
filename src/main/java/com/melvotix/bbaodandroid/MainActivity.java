/*
 * Runs the app's main screen. onCreate publishes the activity, its application context, one shared
 * Volley queue and two preference stores through static fields, then starts config and data
 * loading, builds a bottom navigation bar and a four-page ViewPager, and starts two shopping SDKs.
 * Pages sit at the index they are added in setPages: 0 Home, 1 Taobao, 2 Malls, 3 Me, and
 * goToTaobao and chooseTaobaoFragment depend on that order. A back press sends the task to the
 * background and leaves the activity alive.
 */
package com.melvotix.bbaodandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melvotix.bbaodandroid.common.AppConfigClient;
import com.melvotix.bbaodandroid.common.User;
import com.melvotix.bbaodandroid.common.instruction.InstructionActivity;
import com.melvotix.bbaodandroid.home.data.TejiaClient;
import com.melvotix.bbaodandroid.lib.BBAODBaseActivity;
import com.melvotix.bbaodandroid.taobao.data.AitaobaoClient;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.IOaidCallBck;
import com.kepler.jd.login.KeplerApiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Me.OnFragmentInteractionListener is required, because Me.onAttach throws a
 * RuntimeException for any host that does not. The one onFragmentInteraction method serves all
 * four interfaces and does nothing.
 */
public class MainActivity extends BBAODBaseActivity
        implements
        Home.OnFragmentInteractionListener,
        Taobao.OnFragmentInteractionListener,
        Malls.OnFragmentInteractionListener,
        Me.OnFragmentInteractionListener
{
    public ViewPager viewPager;
    /**
     * Replaced by each new activity in onCreate. Me reads it as the context for its dialog and its
     * screen transition.
     */
    public static MainActivity instance;
    /**
     * The application context, not the activity, so static holders of it do not keep a finished
     * activity alive.
     */
    public static Context context;
    /** The one request queue that every client adds its requests to. */
    public static RequestQueue requestQueue;

    /**
     * Both preference stores are assigned on every onCreate and stay null until the first one
     * runs.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences privacyPreferences;

    /**
     * Assigned in setBottomBar and assigned again by chooseTaobaoFragment.
     */
    public BottomNavigationViewEx bnve;

    /**
     * The adapter returns these exact instances, so the pager shows the fragments built here and
     * never builds its own.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    public void goToTaobao() {
        // Index 1 is the Taobao page; false switches at once with no scroll animation.
        viewPager.setCurrentItem(1, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null in place of the saved state keeps the fragment manager from restoring old
        // fragments, so setPages always supplies fresh pages.
        super.onCreate(null);
        instance = this;
        context = getApplicationContext();
        // The queue and its threads are made once and then kept for the process.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        // "bbaodPreferences" and "share" are two separate private files, each reached through its
        // own static field.
        preferences = getSharedPreferences("bbaodPreferences", Context.MODE_PRIVATE);
        privacyPreferences = getSharedPreferences("share", Context.MODE_PRIVATE);
        // 加载配置
        AppConfigClient.getInstance().fetch();
        // Loading starts here, before any view exists, so data can arrive while the layout is
        // still being built.
        TejiaClient.preLoad();

        // This must come before setBottomBar and setPages, since both find their views in this
        // layout.
        setContentView(R.layout.activity_main);
        // The callback is empty, so this call only starts loading the instructions and ignores the
        // result.
        InstructionActivity.loadInstructions(new InstructionActivity.callBack() {
            @Override
            public void callback() {

            }
        });
        // The bottom bar is bound to the pager before setPages gives the pager its adapter, and
        // the SDKs start last.
        setTitle();
        setBottomBar();
        setPages();
        sdkInit();
    }

    /**
     * Called at the end of onCreate.
     */
    public void sdkInit()
    {

            // With InitStrategy.INIT the result only reaches the log, and nothing in this class
            // waits for it to succeed.
            AlibcTradeSDK.init(this.getApplication(), new AlibcTradeInitCallback() {
                @Override
                public void onSuccess() {

                    Log.i("MainActivity", "AlibcTradeSDK init successfully");
                }

                @Override
                public void onFailure(int code, String msg) {

                    Log.i("MainActivity", "AlibcTradeSDK init Failed : " + code);
                }
            }, AlibcTradeSDK.InitStrategy.INIT);
        //开普勒 sdk初始化
            String oaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The id read from Settings.Secure.ANDROID_ID is passed both as an argument and
            // through the callback below.
            KeplerApiManager.asyncInitSdk(this.getApplication(), "YOUR_KEPLER_APP_KEY", "YOUR_KEPLER_APP_SECRET", oaid, new IOaidCallBck() {
                @Override
                public String getOaid() {
                    // Returns the same captured local, which is effectively final, so the SDK gets
                    // the same value both ways.
                    return oaid;
                }
            }, new AsyncInitListener() {
                @Override
                public void onSuccess() {
                    Log.i("Kepler", "Kepler asyncInitSdk onSuccess ");
                }

                @Override
                public void onFailure(String errMsg) {
                    Log.i("Kepler", "Kepler asyncInitSdk ");
                }
            });
    }
    public void chooseTaobaoFragment() {
        // Finds the bar again in place of the field, then selects its second item, at index 1.
        bnve = ((BottomNavigationViewEx)findViewById(R.id.bottom_navigation));
        bnve.setCurrentItem(1);
    }

    /**
     * When logged in, refreshes the user data; null means no callback runs afterwards.
     */
    private void checkUserLogin() {
        if (User.getInstance().isLogin()) {
            User.getInstance().fetchUserData(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both checks are needed: the Taobao fragment may not exist yet, or may exist before its
        // view has been inflated.
        if (Taobao.instance != null && Taobao.instance.getView() != null) {
            // Posting to the fragment's view defers the search until that view's queued work runs,
            // after onResume returns.
            Taobao.instance.getView().post(new Runnable() {
                @Override
                public void run() {
                    AitaobaoClient.checkAndSearch(true);
                }
            });
        }
    }

    private void setPages() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        fragmentList.add(Home.newInstance("", ""));
        fragmentList.add(Taobao.newInstance("", ""));
        fragmentList.add(Malls.newInstance("", ""));
        fragmentList.add(Me.newInstance("", ""));

        // FragmentPagerAdapter keeps the pages in the fragment manager and calls getItem only for
        // a position that has no fragment yet.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragmentList.get(i);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        // With a limit of 10 and only four pages, every page stays in memory once created, and
        // none is destroyed on a swipe.
        viewPager.setOffscreenPageLimit(10);
    }

    private void setTitle(){
    }

    private void setBottomBar() {
        bnve = ((BottomNavigationViewEx)findViewById(R.id.bottom_navigation));
        bnve.enableItemShiftingMode(false);
        bnve.enableShiftingMode(false);
        bnve.enableAnimation(false);
        bnve.setAlpha(0.98f);
        // A negated attribute means "not checked", so unchecked items are grey and checked items
        // are purple for both the text and the icon tint.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.colorGreyText),
                getResources().getColor(R.color.colorPurpleTint)
        };
        ColorStateList myList = new ColorStateList(states, colors);
        bnve.setItemTextColor(myList);
        bnve.setItemIconTintList(myList);
        // This local shadows the field, which is still unassigned at this point because setPages
        // runs after setBottomBar.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        bnve.setupWithViewPager(viewPager);

        BottomNavigationView.OnNavigationItemSelectedListener
        listener = new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every icon is first reset to its outline version, so after the switch only the
                // selected item shows a filled icon.
                BottomNavigationViewEx navigationView = ((BottomNavigationViewEx)findViewById(R.id.bottom_navigation));
                navigationView.getMenu().findItem(R.id.navigation_home).setIcon(R.mipmap.home);
                navigationView.getMenu().findItem(R.id.navigation_taobao).setIcon(R.mipmap.taobao);
                navigationView.getMenu().findItem(R.id.navigation_mall).setIcon(R.mipmap.mall);
                navigationView.getMenu().findItem(R.id.navigation_me).setIcon(R.mipmap.me);

                // Returning true marks the item as selected; an id the switch does not list
                // returns false and leaves the selection unchanged.
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        item.setIcon(R.mipmap.home_filled);
                        return true;
                    case R.id.navigation_taobao:
                        item.setIcon(R.mipmap.taobao_filled);
                        return true;
                    case R.id.navigation_mall:
                        item.setIcon(R.mipmap.mall_filled);
                        return true;
                    case R.id.navigation_me:
                        item.setIcon(R.mipmap.me_filled);
                        // Each time the Me tab is selected, a user data fetch is started.
                        User.getInstance().fetchUserData(null); //这里调一下，个人中心时，reload一下
                        return true;
                }
                return false;
            }
        };
        bnve.setOnNavigationItemSelectedListener(listener);

        bnve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) keeps the activity and its pages alive, so they come back unchanged
        // when the app is reopened.
        moveTaskToBack(true);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
