/*
 * Shows the user's own service packages and a list of all packages on one screen, with two tab
 * rows that switch which of the two RecyclerViews is visible. On startup, initData wires both
 * lists, fills the "all" list from four built-in entries, and sends a token-authenticated GET
 * whose JSON response is parsed into meList, the list shared with meAdapter. The network callback
 * hands the body to the main thread, which parses it and then sends mHandler a 1 or a 0 depending
 * on whether meList has entries. That message decides whether the success layout or the empty
 * layout is shown. Tapping the empty layout repeats the request through the same path.
 */
package com.selbelor.heartbeat.ui.activity.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.me.ComboAllBean;
import com.selbelor.heartbeat.bean.me.ComboBean;
import com.selbelor.heartbeat.ui.activity.comboall.ComboDetailsActivity;
import com.selbelor.heartbeat.ui.adapter.recycler.ComboAllAdapter;
import com.selbelor.heartbeat.ui.adapter.recycler.ComboMeAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.listener.OnItemClickListener;
import com.selbelor.heartbeat.ui.presenter.me.ComboPresenter;
import com.selbelor.heartbeat.ui.view.me.ComboView;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboActivity extends BaseActivity<ComboPresenter> implements ComboView {

    private Toolbar toolbar;
    private LinearLayout llComboEmpty;
    private LinearLayout llComboSuccess;
    private LinearLayout llComboMe;
    private TextView tvComboMe;
    private LinearLayout llComboAll;
    private TextView tvComboAll;
    private RecyclerView rvComboMe;
    private RecyclerView rvComboAll;
    private SwipeRefreshLayout srRefresh;
    private ComboMeAdapter meAdapter;
    private ComboAllAdapter allAdapter;
    private LinearLayoutManager allLayoutManger;
    private TextView tvCombo;
    private ArrayList<ComboBean> meList;
    private ArrayList<ComboAllBean> allList;

    private String url2 = "https://app.clinic-service.example/v1/taocan/lists?status=0";

    private String TAG = "ComboActivity";
    private int page = 0;//第几页
    private int PER_PAGE_NUM = 15;//每页条数
    /**
     * True while the "my" list is the visible one; each tab handler checks it first, so tapping
     * the tab that is already shown changes nothing.
     */
    private boolean COMBO = true;
    private boolean COMBOS = true;

    /**
     * Query string appended to the list endpoint in getCombo; the request's filters come only from
     * this field.
     */
    private String value = "?status=0&hospital_id=15";

    /**
     * Layout manager for the "my" list with vertical scrolling turned off, so rvComboMe does not
     * scroll its own rows.
     */
    LinearLayoutManager mLayoutManger = new LinearLayoutManager(this) {
        @Override
        public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_combo;
    }

    @Override
    protected ComboPresenter getPresenter() {
        return new ComboPresenter(this);
    }

    @Override
    public void ToastMessage(String s) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // All views are looked up before initData runs, because initData dereferences every one of
        // them straight away.
        toolbar = findViewById(R.id.tool_bar);
        llComboEmpty = findViewById(R.id.ll_combo_empty);
        llComboSuccess = findViewById(R.id.ll_combo_success);
        llComboMe = findViewById(R.id.ll_combo_me);
        llComboAll = findViewById(R.id.ll_combo_all);
        rvComboMe = findViewById(R.id.rv_combo_me);
        rvComboAll = findViewById(R.id.rv_combo_all);
        initData();
    }

    private void initData() {
        initToolbar(toolbar, R.string.me_combo);

        // One decoration instance is added to both lists, so both draw the same divider drawable.
        DividerItemDecoration decoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.report_divider));
        rvComboMe.addItemDecoration(decoration);
        rvComboAll.addItemDecoration(decoration);
        // Only the "my" list gets the non-scrolling manager; the "all" list gets an ordinary
        // LinearLayoutManager created here.
        rvComboMe.setLayoutManager(mLayoutManger);
        allLayoutManger = new LinearLayoutManager(getApplicationContext());
        rvComboAll.setLayoutManager(allLayoutManger);
        meList = new ArrayList<>();
        allList = new ArrayList<>();
        // The success layout starts out visible before any response arrives; mHandler may switch
        // it to the empty layout later.
        llComboEmpty.setVisibility(View.GONE);
        llComboSuccess.setVisibility(View.VISIBLE);
        // allList has to be filled before refreshAdapter passes it to allAdapter.
        initAll();
        // The request is sent before meAdapter exists, which is still fine: the response is parsed
        // in a Runnable posted to the main thread, and that Runnable can only run after this
        // initData call returns, by which time initComboAdapter has set meAdapter for the
        // handler's notifyDataSetChanged.
        getCombo(1,1);
        initComboAdapter();
        refreshAdapter();
        // Every row opens the same details screen; the clicked position and item are not put into
        // the Intent.
        allAdapter.setOnItemClickListener(new OnItemClickListener<ComboAllBean>() {
            @Override
            public void onItemClick(View view, int position, ComboAllBean item) {
                // 点击跳转详情界面
                Intent intent = new Intent();
                intent.setClass(ComboActivity.this, ComboDetailsActivity.class);
                startActivity(intent);
            }

        });

        llComboEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "\u70b9\u51fb\u5237\u65b0");
                // A retry goes through the same request, parse and handler path as the first load.
                getCombo(1, 1);
            }
        });
        llComboMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!COMBO) {
                    rvComboMe.setVisibility(View.VISIBLE);
                    rvComboAll.setVisibility(View.GONE);
                    COMBO = true;
                }
            }
        });
        llComboAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (COMBO) {
                    rvComboMe.setVisibility(View.GONE);
                    rvComboAll.setVisibility(View.VISIBLE);
                    COMBO = false;
                }
            }
        });
    }

    /**
     * 获取全部套餐列表
     */
    private void initAll() {
        // Four fixed entries are built and appended in order, each with the same pay label; they
        // reach the screen only through refreshAdapter.
        ComboAllBean bean = new ComboAllBean();
        bean.setName("\u5957\u9910\u4e00");
        bean.setPay("\u8be6\u60c5");
        allList.add(bean);
        ComboAllBean bean1 = new ComboAllBean();
        bean1.setName("\u5957\u9910\u4e8c");
        bean1.setPay("\u8be6\u60c5");
        allList.add(bean1);
        ComboAllBean bean2 = new ComboAllBean();
        bean2.setName("\u5957\u9910\u4e09");
        bean2.setPay("\u8be6\u60c5");
        allList.add(bean2);
        ComboAllBean bean3 = new ComboAllBean();
        bean3.setName("\u5957\u9910\u56db");
        bean3.setPay("\u8be6\u60c5");
        allList.add(bean3);
    }

    /**
     * 设置adapter
     */
    private void initComboAdapter() {
        // meAdapter is built on meList itself, so rows that parseJson appends later show up once
        // notifyDataSetChanged is called.
        meAdapter = new ComboMeAdapter(getApplicationContext(), meList);
        meAdapter.setHasStableIds(true);
        rvComboMe.setAdapter(meAdapter);

        // allAdapter gets no list here; its data arrives through refresh in refreshAdapter.
        allAdapter = new ComboAllAdapter(getApplicationContext());
        allAdapter.setHasStableIds(true);
        rvComboAll.setAdapter(allAdapter);
    }

    /**
     * 刷新adapter
     */
    private void refreshAdapter() {
        // allAdapter is null only if this is called before initComboAdapter; the guard makes that
        // a no-op instead of a crash.
        if (allAdapter != null) {
            Log.i(TAG, "refresh adapter");
            allAdapter.refresh(allList);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://列表无记录
                    Log.i(TAG, "msg:" + msg);
                    llComboEmpty.setVisibility(View.VISIBLE);
                    llComboSuccess.setVisibility(View.GONE);
                    break;
                case 1://列表有记录
                    Log.i(TAG, "msg:" + msg);
                    llComboEmpty.setVisibility(View.GONE);
                    llComboSuccess.setVisibility(View.VISIBLE);
                    meAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Reads the raw JSON resource line by line into one string, dropping the line breaks, and
     * parses it only if something was read. A read failure leaves jsonData empty, so nothing is
     * parsed. parseJson's return code is ignored here, and the adapter is not notified.
     */
    public void parseMeJson() {
        String jsonData = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().openRawResource(R.raw.combo_me_tset));
            BufferedReader bufReader = new BufferedReader(inputReader);
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = bufReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            inputReader.close();
            bufReader.close();
            jsonData = stringBuffer.toString();
            Log.i(TAG, "jsonData:" + jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!jsonData.isEmpty()) {
            parseJson(jsonData);
        }
    }

    /**
     * 解析json
     */
    private int parseJson(String jsonArray) {
        try {
            JSONObject jsonObj = new JSONObject(jsonArray);
            int code = jsonObj.getInt("code");
            String msg = jsonObj.getString("msg");
            Log.i(TAG, "code:" + code + "\nmsg:" + msg);

            JSONArray array = jsonObj.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                ComboBean bean = new ComboBean();
                JSONObject object = array.getJSONObject(i);
                String id = object.getString("id");
                String name = object.getString("name");
                String price = object.getString("price");
                String cishu = object.getString("cishu");
                String days = object.getString("days");
                String describes = object.getString("describes");
                String goumai = object.getString("goumai");
                String deadline = object.getString("deadline");
                bean.setId(id);
                bean.setName(name);
                bean.setPrice(price);
                bean.setCishu(cishu);
                bean.setDays(days);
                bean.setDescribes(describes);
                bean.setGoumai(goumai);
                bean.setDeadline(deadline);


                meList.add(bean);
                Log.i(TAG, "id:" + id + "\nname:" + name + "\nprice:"
                        + price + "\ncishu:" + cishu + "\ndays:" + days
                        + "\ndescribes:" + describes + "\ngoumai:" + goumai
                        + "\ndeadline:" + deadline);
            }
            // The server's code is passed back unchanged; getCombo treats only 1 as success.
            return code;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 9;
    }

    /**
     * 请求服务器获取套餐数据
     */
    private void getCombo(int page, int total_count) {
        try {

            // OkHttp rejects a null header value, so a missing token makes addHeader throw; the
            // outer catch logs it and no request is sent.
            String token = PreferencesUtils.getString("token");
            Log.i(TAG, "token present:" + (token != null));
            OkHttpClient okHttpClient = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("token", token);
            Request request = requestBuilder
                    .get()
                    .url("https://app.clinic-service.example/v1/taocan/lists" + value)
                    .build();
            // enqueue runs the callbacks on an OkHttp worker thread, which is why the UI work
            // below is handed to runOnUiThread.
            okHttpClient.newCall(request).enqueue(
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A network failure only logs, so the layouts stay as they were and no
                            // handler message is sent.
                            Log.e(TAG, "getCombo onFailure:" + e);
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) {
                            try {
                                // 解析数据
                                final String requestBody = response.body().string();
                                Log.i(TAG, "onResponse:" + response);
                                Log.i(TAG, "onResponse body:" + requestBody);
                                // meList is meAdapter's list, so it is filled on the main thread
                                // that lays the list out.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The code only affects logging; which layout shows
                                        // depends on meList's size. Example: a response with code
                                        // 0 and an empty data array leaves meList empty, so
                                        // message 0 shows the empty layout. If an earlier load
                                        // already filled meList, message 1 keeps the success
                                        // layout instead.
                                        int result = parseJson(requestBody);
                                        if (result == 1) {
                                            Log.i(TAG, "getCombo success");
                                        }
                                        mHandler.sendEmptyMessage(meList.size() > 0 ? 1 : 0);
                                    }
                                });
                            } catch (Exception e) {
                                Log.e(TAG, "getCombo onResponse exception:" + e);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Log.e(TAG, "getCombo exception:" + e);
        }
    }
}
