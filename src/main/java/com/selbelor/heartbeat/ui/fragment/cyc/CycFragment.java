/*
 * Hosts the main tabbed screen: a ViewPager of child fragments paired with a bottom navigation
 * bar, whose page set depends on a stored relation flag. When the flag equals "friend" the pager
 * holds report, message and settings pages and the detection menu entry is removed; otherwise a
 * detection page comes first, giving four pages. Page swipes check the matching menu item and menu
 * taps move the pager, so both stay in step through one shared index order. Setup also fires an
 * asynchronous login request whose JSON reply is only parsed and logged, and the back key drives a
 * two-press exit guarded by a static flag.
 */
package com.selbelor.heartbeat.ui.fragment.cyc;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseFragments;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.fragment.cyc.drs.CycDetection;
import com.selbelor.heartbeat.ui.fragment.cyc.drs.CycMe;
import com.selbelor.heartbeat.ui.fragment.cyc.drs.CycMessage;
import com.selbelor.heartbeat.ui.fragment.cyc.drs.CycReport;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CycFragment extends BaseFragments {

    private Fragment[] mFragments;
    private ViewPager vpCyc;
    private BottomNavigationView bnvCyc;

    private ArrayList<Fragment> ftList;

    private String TAG="CycFragment";
    /**
     * Query string appended to the login endpoint in localLogin.
     */
    private String value="?mobile=13800000000&pwd=YOUR_PASSWORD";

    /**
     * Static, so the exit window is shared by every instance of this fragment; it is set by the
     * first back press and cleared by the timer two seconds later.
     */
    private static Boolean isExit = false;
    /**
     * Relation flag read in initDate; the navigation listener compares it directly, so it must be
     * read before any menu tap arrives.
     */
    private String friend;


    /**
     * Maps a menu item to a pager index. The mapping mirrors ftList: in friend mode report is page
     * 0 because detection is absent, while in own mode every index shifts up by one. Returning
     * false for an unlisted item tells the bar not to select it.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            if(friend.equals("friend")){
                //会员好友登录
                switch (item.getItemId()) {
                    case R.id.nv_report:
                        vpCyc.setCurrentItem(0);
                        return true;

                    case R.id.nv_message:
                        vpCyc.setCurrentItem(1);
                        return true;

                    case R.id.nv_setting:
                        vpCyc.setCurrentItem(2);
                        return true;
                }

            }else {
                //本人登录
                switch (item.getItemId()) {
                    case R.id.nv_detection:
                        vpCyc.setCurrentItem(0);
                        return true;
                    case R.id.nv_report:
                        vpCyc.setCurrentItem(1);
                        return true;
                    case R.id.nv_message:
                        vpCyc.setCurrentItem(2);
                        return true;

                    case R.id.nv_setting:
                        vpCyc.setCurrentItem(3);
                        return true;
                }

            }

            return false;


        }

    };


    @Override
    protected int setLayout() {
        return R.layout.fragment_cyc;
    }

    @Override
    protected void initView() {
        // Views are looked up through the host activity rather than this fragment's own view, so
        // the layout must already be attached to the activity when this runs.
        vpCyc = (ViewPager) getActivity().findViewById(R.id.vp_cyc);
        bnvCyc = (BottomNavigationView) getActivity().findViewById(R.id.bnv_cyc);
    }

    @Override
    protected void initDate() {

        //显示状态栏  设置系统的状态栏图标颜色和字体颜色
        setStatusBar();

        // Read before any use of friend below, since the listener, the page list and the menu
        // removal all depend on it.
        friend = PreferencesUtils.getString("sp_is_relation");

        vpCyc.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Uses the pager position directly as a menu index, which lines up because the
                // menu, after detection is removed in friend mode, follows the same order as
                // ftList.
                bnvCyc.getMenu().getItem(position).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });

        mFragments = new Fragment[] {new CycDetection(), new CycReport(),  new CycMe() };

        bnvCyc.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // A null tint list keeps the icons' own colors instead of tinting them.
        bnvCyc.setItemIconTintList(null);
        bnvCyc.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        if(friend.equals("friend")){
            //会员好友
            ftList = new ArrayList<>();
            ftList.add(new CycReport());
            ftList.add(new CycMessage());
            ftList.add(new CycMe());
        }else {
            //本人
            ftList = new ArrayList<>();
            ftList.add(new CycDetection());
            ftList.add(new CycReport());
            ftList.add(new CycMessage());
            ftList.add(new CycMe());
        }

        // The adapter hands out the fragment instances already held in ftList, so each page keeps
        // one instance for this fragment's lifetime.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ftList.get(position);
            }
            @Override
            public int getCount() {
                return ftList.size();
            }
        };

        if(friend.equals("friend")){
            // Removing the detection entry leaves three menu items for three pages, keeping menu
            // index and page index equal.
            bnvCyc.getMenu().removeItem(R.id.nv_detection);
        }

        vpCyc.setCurrentItem(0);
        vpCyc.setAdapter(adapter);
        // With a limit of 2, pages up to two positions away from the current one stay created; in
        // the four-page layout, page 0 keeps pages 0 to 2 alive and page 1 keeps all four.
        vpCyc.setOffscreenPageLimit(2);

        localLogin();

    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }


    /**
     * Only on API 23 and later, where the light status bar flag exists: makes the status bar
     * translucent and asks for dark icons over it.
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0以上
            //这里这个FLAG_TRANSLUCENT_STATUS是用来设置透明状态栏的,不设置的话状态栏会默认加上4分之一透明度的灰色背景
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }


    //本地登录接口
    private void localLogin() {
        // enqueue runs the request on OkHttp worker threads, so both callbacks below run off the
        // main thread; they touch no views and only log.
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().get().url("http://192.168.1.199:8080/v1/auth/login"+value).build();
            Call call = client.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    Log.e(TAG, "localLogin onFailure:" + e);

                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull final Response response) {

                    try {
                        String body = response.body().string();
                        Log.i(TAG, "onResponse:" + response.code());
                        Log.i(TAG, "onResponse body length:" + body.length());

                        // parseJson yields the reply's code, or 0 when the body fails to parse, so
                        // a malformed reply is never logged as a success.
                        int status = parseJson(body);

                        if(status==1) {
                            Log.i(TAG,"localLogin success");
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "localLogin onResponse exception:" + e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "localLogin Exception:" + e);
            Log.e(TAG, "localLogin Exception:" + e);

            Log.i(TAG, "");
        }
    }



    /**
     * Expects a body with code, msg and data keys, where data must parse as a JSON object holding
     * a token. Returns code only when every key is present; for example, a reply with code 1 but
     * no token throws at the token lookup and returns 0.
     */
    private int parseJson(String box_data) {


        JSONObject jsonObject = null;
        JSONObject jsonData = null;
        try {
            jsonObject = new JSONObject(box_data);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            String data = jsonObject.getString("data");

            Log.i(TAG, "code:" + code);
            Log.i(TAG, "msg:" + msg);

            jsonData = new JSONObject(data);
            String token = jsonData.getString("token");
            Log.i(TAG, "token received, length:" + token.length());

            return code;


        } catch (Exception e) {

            Log.e(TAG, "parseJson exception:" + e);

        }

        return 0;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key triggers the exit logic; false is returned for every key, back
        // included.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitBy2Click();
        }

        return false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    //按返回键两次退出
    private void exitBy2Click() {
        final Timer tExit;
        // First press: arm the flag, show the hint and schedule a reset after 2000 ms. A second
        // press before the reset sees true and takes the else branch.
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; cancelling the timer afterwards lets that
                    // thread end, since it has no further tasks.
                    isExit = false; // 取消退出
                    tExit.cancel();
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {

            // Finishes the activity and then terminates the whole process, so nothing after this
            // point runs.
            getActivity().finish();

            System.exit(0);

        }
    }


}
