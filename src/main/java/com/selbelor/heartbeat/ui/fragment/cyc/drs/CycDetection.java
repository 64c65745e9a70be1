/*
 * Shows the detection home page: it fetches the user's purchased service packages over HTTP, turns
 * them into ComboBean items, and updates a membership badge, a label and two stored preference
 * values to match. The network callback runs on an OkHttp thread, so the parsed list is handed
 * over through a Handler message that calls setView. Taps on the page either open a map screen
 * with stored coordinates or launch ArrhythmiaActivity with a mode number.
 */
package com.selbelor.heartbeat.ui.fragment.cyc.drs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.me.ComboBean;
import com.selbelor.heartbeat.ui.activity.arrhythmia.ArrhythmiaActivity;
import com.selbelor.heartbeat.ui.activity.user.MapPointActivity;
import com.selbelor.heartbeat.ui.base.BaseFragments;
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

public class CycDetection extends BaseFragments {

    private ImageView ivDetectiomVip;
    private ImageView ivDetectionMap;

    private TextView tvDetectionTop;
    private TextView tvDetectionCenter;
    private TextView tvDetectionBottom;

    private RelativeLayout rlFragmentDetection;
    private RelativeLayout rlFragmentHeartLoad;
    private RelativeLayout rlFragementMyocardial;


    /**
     * Extra key under which startBle passes the mode number.
     */
    private String strArrhythmiaType="Arrhythmia";

    /**
     * Replaced on every parse; filled on the network thread before the handler message is sent and
     * read later in setView.
     */
    private ArrayList<ComboBean> mList;
    private String TAG="CycDetection";

    /**
     * Preference keys for the stored city and coordinates read when the map icon is tapped.
     */
    private String CITY ="CITY";
    private String LATITUDE="LATITUDE";
    private String LONGITUDE="LONGITUDE";


    @Override
    protected int setLayout() {
        return R.layout.fragment_cyc_detection;
    }

    @Override
    protected void initView() {
        ivDetectiomVip= (ImageView) getActivity().findViewById(R.id.iv_detection_vip);
        ivDetectionMap= (ImageView) getActivity().findViewById(R.id.iv_detection_map);

        tvDetectionTop= (TextView) getActivity().findViewById(R.id.tv_detection_top);
        tvDetectionCenter= (TextView) getActivity().findViewById(R.id.tv_detection_center);
        tvDetectionBottom= (TextView) getActivity().findViewById(R.id.tv_detection_bottom);

        rlFragmentDetection= (RelativeLayout) getActivity().findViewById(R.id.rl_fragment_detection);
        rlFragmentHeartLoad= (RelativeLayout) getActivity().findViewById(R.id.rl_fragment_heart_load);
        rlFragementMyocardial= (RelativeLayout) getActivity().findViewById(R.id.rl_fragment_myocardial);
    }

    @Override
    protected void initDate() {

        // Starts the asynchronous fetch first; the badge and label change later, and only if the
        // reply parses.
        getBuyService();

        ivDetectionMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    String city = PreferencesUtils.getString(CITY);
                    String lat = PreferencesUtils.getString(LATITUDE);
                    String lng = PreferencesUtils.getString(LONGITUDE);


                    // Stored coordinates are strings; a missing or non-numeric value throws here
                    // and the catch below only prints it, so no map opens.
                    double cLat = Double.parseDouble(lat);
                    double cLng = Double.parseDouble(lng);
                    // The same point is passed as both the user position and the map center.
                    double ulat = cLat;
                    double ulng = cLng;

                    startMap(city, ulat, ulng, cLat, cLng);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rlFragmentDetection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes mode 1; the heart load entry below passes 5. The number only travels as
                // an intent extra.
                startBle(1);
            }
        });

        rlFragmentHeartLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBle(5);
            }
        });

        rlFragementMyocardial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    /**
     * 启动地图
     */
    private void startMap(String city, double lat, double lng, double cLat, double cLng){
        Intent intent=new Intent(getActivity(), MapPointActivity.class);
        intent.putExtra("city",city);
        intent.putExtra("lat",lat);
        intent.putExtra("lng",lng);
        intent.putExtra("c_lat", cLat);
        intent.putExtra("c_lng", cLng);
        startActivity(intent);
    }


    private void startBle(int i){
        Intent intent=new Intent();
        intent.setClass(mContext, ArrhythmiaActivity.class);
        intent.putExtra(strArrhythmiaType,i);

        startActivity(intent);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment;
     * message 1 from the parser is its only trigger for setView.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){

                setView();
            }
        }
    };

    private void getBuyService() {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().get().url(getUrl()).build();
            Call call = client.newCall(request);

            // Both callbacks run off the main thread, so views are only touched after parsing,
            // through mHandler.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    Log.e(TAG, "getBuyService onFailure:" + e);

                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull final Response response) {

                    try {
                        String body = response.body().string();
                        Log.i(TAG, "onResponse body:" + body);

                        parseJsonBuyService(body);


                    } catch (Exception e) {
                        Log.e(TAG, "getBuyService onResponse exception:" + e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getBuyService exception:" + e);
        }
    }

    private String getUrl() {

        String userId = PreferencesUtils.getString("sp_userId");

        // The stored user id is appended unencoded as the id query parameter.
        return "https://app.service.example/taocan/lists?id="+userId;

    }

    /**
     * Expects code, msg and a data array; each array element must carry all five package fields or
     * the whole parse aborts. The array is read only when code is 1; any other code leaves mList
     * empty, which setView treats as having no package.
     */
    private void parseJsonBuyService(String box_data) {



        try {

            mList=new ArrayList<>();

            JSONObject jsonObject=new JSONObject(box_data);
            int code=jsonObject.getInt("code");
            String msg=jsonObject.getString("msg");
            Log.i(TAG,"code:"+code+"\nmsg:"+msg);

            if(code==1) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");

                if (jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        ComboBean comboBean=new ComboBean();

                        JSONObject object = jsonArray.getJSONObject(i);
                        String name=object.getString("taocan_name");
                        String price=object.getString("taocan_price");
                        String describes=object.getString("taocan_desc");
                        String days=object.getString("days");

                        String date=object.getString("deadline_date");

                        comboBean.setName(name);
                        comboBean.setPrice(price);
                        comboBean.setDescribes(describes);
                        comboBean.setDays(days);

                        comboBean.setDate(date);

                        mList.add(comboBean);


                    }
                }
            }


            // Sent only when parsing finishes without an exception; on malformed JSON no message
            // goes out and the views stay as they were, though mList may already hold a new,
            // partly filled list.
            mHandler.sendEmptyMessage(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses the tier from the package count. One package: the name "主动管理" gives tier 3 with the
     * active-management badge, any other name gives tier 2. Several packages: only "主动管理" entries
     * change anything and the last such entry's deadline wins, so a list of two other packages
     * writes nothing. None: tier 1 and the "未开通" marker.
     */
    private void setView(){

        if(mList.size()==1){

            if("主动管理".equals(mList.get(0).getName())){
                ivDetectiomVip.setBackgroundResource(R.mipmap.home_icon01_vip2_activation);
                tvDetectionTop.setText("主动管理用户");

                PreferencesUtils.putString("sp_is_vip","3");//主动管理

            }else {
                ivDetectiomVip.setBackgroundResource(R.mipmap.home_icon01_activation);
                tvDetectionTop.setText("智能筛查用户");

                PreferencesUtils.putString("sp_is_vip","2");//智能筛查

            }

            // With a single package the deadline is stored whatever the package name is.
            PreferencesUtils.putString("sp_vip_time", mList.get(0).getDate());

        }else if(mList.size()>1){

            for(int i=0;i<mList.size();i++){

                if("主动管理".equals(mList.get(i).getName())){
                    ivDetectiomVip.setBackgroundResource(R.mipmap.home_icon01_vip2_activation);
                    tvDetectionTop.setText("主动管理用户");

                    PreferencesUtils.putString("sp_is_vip","3");//主动管理

                    PreferencesUtils.putString("sp_vip_time", mList.get(i).getDate());
                }

            }

        }else {
            ivDetectiomVip.setBackgroundResource(R.mipmap.home_icon01_nor);
            tvDetectionTop.setText("智能筛查用户");

            PreferencesUtils.putString("sp_is_vip","1");//普通用户

            PreferencesUtils.putString("sp_vip_time", "未开通");

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so no press is consumed here.
        return false;
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
