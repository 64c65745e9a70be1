/*
 * Shows the user's list of friends and relatives, fetched again from a contacts endpoint every
 * time the screen resumes. getFriend sends a GET carrying the stored token, and the response body
 * is moved to the main thread. There parseJson unwraps its data object, parseJsonFriend splits it
 * into list items and parseJsonItem turns each into a FriendBean. Message 1 on mHandler then makes
 * initAdapter show either a fresh FriendAdapter or the empty view. No presenter is used; the
 * screen does its own networking and parsing.
 */
package com.selbelor.heartbeat.ui.activity.login;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.friend.FriendBean;
import com.selbelor.heartbeat.ui.adapter.recycler.FriendAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 亲友界面
 */
public class FriendActivity extends BaseActivity {

    private String TAG = "FriendActivity";

    private RecyclerView rvFriend;
    private FriendAdapter adapter;
    private LinearLayout llFreindEmpty;

    private ArrayList<FriendBean> friendList;
    private FriendBean friendBean;

    /**
     * Read once from the launching intent and passed to every adapter; getExtras() must be
     * non-null, and a missing key yields 0.
     */
    private int first;
    // 首要亲友
    private String firstFriend = "firstFriend";
    /**
     * These three strings are the preference keys written in onSelect; firstFriend also names the
     * intent extra read into first.
     */
    private String meFriend = "meFriend";
    private String msgFriend = "msgFriend";
    private LinearLayoutManager mLayoutManger;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend;
    }

    @Override
    protected BasePresenter getPresenter() {
        // Returning null means no presenter; the network call and parsing below live in this
        // activity.
        return null;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        rvFriend = findViewById(R.id.rv_friend);
        llFreindEmpty = findViewById(R.id.ll_friend_empty);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // friendList is created in initData, so initViews must have run before the first resume or
        // this line fails.
        if (friendList.size() > 0) {
            friendList.clear();
        }
        getFriend();
    }

    private void initData() {
        setStatusBars();
        first = getIntent().getExtras().getInt(firstFriend);
        friendList = new ArrayList<>();
        // The divider drawable replaces the default one; the decoration is added only here, once,
        // so repeated resumes do not stack dividers.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.report_divider));

        rvFriend.addItemDecoration(dividerItemDecoration);
        mLayoutManger = new LinearLayoutManager(getApplicationContext());
        rvFriend.setLayoutManager(mLayoutManger);
    }

    /**
     * 加载亲友数据
     */
    private void getFriend() {
        try {
            // The token is sent as a request header; if building the request throws, the outer
            // catch only logs it and nothing on screen changes.
            String token = PreferencesUtils.getString("token");
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.addHeader("token", token);
            Request request = builder.get()
                    .url("https://api.contacts-service.example/v1/contact/beenlists")
                    .build();
            // enqueue runs these callbacks on an OkHttp background thread, so the body is parsed on
            // the main thread, where the list is also emptied and read; parseJson hands the result
            // to mHandler.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure nothing is retried and the screen keeps whatever the last
                    // successful load showed.
                    Log.e(TAG, "getJigouDoctor onFailure:" + e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try {
                        // string() reads the whole body at once; a missing body or read error
                        // lands in the catch and is only logged.
                        final String bodyStr = response.body().string();
                        Log.i(TAG, "onResponse body:" + bodyStr);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parseJson(bodyStr);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "getFriend onResponse exception:" + e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getFriend exception:" + e);
        }
    }

    /**
     * json解析
     */
    private void parseJson(String string) {
        try {
            JSONObject obj = new JSONObject(string);
            // getString returns the data value as text, which parseJsonFriend parses again as an
            // object. If this outer parse fails, no message is sent and the view is left as it
            // was. Failures inside parseJsonFriend are caught there, so message 1 still goes out.
            String data = obj.getString("data");
            parseJsonFriend(data);
            mHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseJsonFriend(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            JSONArray list = obj.getJSONArray("lists");
            // Each answer replaces the list, so two fetches in flight (two resumes) add no copy.
            friendList.clear();
            for (int i = 0; i < list.length(); i++) {
                // Each item is turned back into text and reparsed by parseJsonItem; a bad item is
                // caught there and simply left out.
                String item = list.getJSONObject(i).toString();
                Log.e(TAG, "item:" + item);
                parseJsonItem(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void parseJsonItem(String string) {
        try {
            friendBean = new FriendBean();
            JSONObject obj = new JSONObject(string);
            String id = obj.getString("id");
            String relation = obj.getString("relation");
            String mobile = obj.getString("mobile");
            String name = obj.getString("name");
            int status = obj.getInt("status");
            Log.i(TAG, "id:" + id);
            Log.i(TAG, "relation:" + relation);
            Log.i(TAG, "mobile:" + mobile);
            Log.i(TAG, "name:" + name);
            Log.i(TAG, "status:" + status);

            // An empty name makes charAt(0) throw; the catch then skips this entry, since the bean
            // is added to the list only at the end.
            String firstName = String.valueOf(name.charAt(0));

            friendBean.setId(id);
            friendBean.setFirstName(firstName);
            friendBean.setName(name);
            friendBean.setPhone(mobile);
            friendBean.setFriendType(relation);
            // The status value becomes the bean's isFirst flag.
            friendBean.setIsFirst(status);

            friendList.add(friendBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建handler
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                initAdapter();
            }
        }
    };

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // friendList is filled on the main thread before message 1 is sent. The adapter gets its
        // own copy, so emptying friendList on the next resume leaves the shown rows alone.
        if (friendList.size() > 0) {
            llFreindEmpty.setVisibility(View.GONE);

            // A new adapter is built on every load, replacing the previous one together with its
            // listener.
            adapter = new FriendAdapter(FriendActivity.this, new ArrayList<>(friendList), first);
            adapter.setHasStableIds(true);
            rvFriend.setAdapter(adapter);
            adapter.setListener(new FriendAdapter.SelectFriendListener() {
                @Override
                public void onSelect(int position) {
                    // Only position 2 acts: "2" is stored under all three preference keys and the
                    // screen closes; other positions do nothing here.
                    if (position == 2) {
                        PreferencesUtils.putString(firstFriend, "2");
                        PreferencesUtils.putString(meFriend, "2");
                        PreferencesUtils.putString(msgFriend,"2");
                        finish();
                    }
                }
            });
        } else {
            llFreindEmpty.setVisibility(View.VISIBLE);
        }
    }

    protected void setStatusBars() {
        // FLAG_TRANSLUCENT_STATUS lets the layout run under the status bar, and the
        // light-status-bar flag, available from API 23, gives dark icons; below API 23 nothing
        // changes. setSystemUiVisibility replaces the decor view's earlier visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            //设置 Flag 标识符
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //状态栏使用深色图标
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
