/*
 * Shows a map with a marker at the coordinates passed in the intent. Below the map it lists
 * hospitals for the city saved in preferences, sorted nearest first. Each resume builds a fresh
 * list and sends an OkHttp GET; its callback runs off the main thread, so it passes the raw body
 * to mHandler with what 0x02. The handler parses the body on the main thread into MapBean items,
 * whose distances are measured from lat and lng, then posts 0x01, which sorts the list and
 * attaches a new MapAdapter. The MapView works only because the activity forwards its lifecycle
 * calls to it.
 */
package com.selbelor.heartbeat.ui.activity.user;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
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
import android.widget.LinearLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.map.MapBean;
import com.selbelor.heartbeat.ui.adapter.recycler.MapAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.user.MapPointPresenter;
import com.selbelor.heartbeat.ui.view.user.MapPointView;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapPointActivity extends BaseActivity<MapPointPresenter> implements MapPointView {

    private LinearLayout llMapBack;
    private RecyclerView rvMap;
    private LinearLayoutManager mLayoutManger;
    private MapAdapter adapter;
    //地图定位UI
    private MapView mMapView = null;
    /**
     * Taken from the MapView once in initViews; addMarker draws through it, so it must not be
     * called before then.
     */
    private AMap aMap = null;
    //地图坐标-A
    private double lat;
    /**
     * Together with lat, the point read from the intent extras; it places the marker and is the
     * origin for every hospital's distance. Both default to 0 when the extra is absent.
     */
    private double lng;
    /**
     * Replaced on each resume and again in parseJson; initAdapter sorts this same list in place
     * and hands it to the adapter.
     */
    private ArrayList<MapBean> mapList;
    /**
     * Preference key holding the city name sent as the query parameter.
     */
    private String CITY = "CITY";
    private String TAG = "MapPointActivity";
    /**
     * Reassigned for every parsed hospital, so each entry added to mapList is a separate object.
     */
    private MapBean mapBean;

    @Override
    protected MapPointPresenter getPresenter() {
        return new MapPointPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_point;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        llMapBack = (LinearLayout) findViewById(R.id.ll_map_back);
        rvMap = (RecyclerView) findViewById(R.id.rv_map);
        mMapView = (MapView) findViewById(R.id.mapView);
        // MapView must receive onCreate with the saved state before getMap or any drawing; the
        // lifecycle overrides at the end forward the other calls.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // A missing extra reads as 0, and addMarker treats the pair (0, 0) as no location.
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        getIntent().getDoubleExtra("c_lat", 0);
        getIntent().getDoubleExtra("c_lng", 0);
        // 加载主页地图-A
        addMarker(lat, lng, true, R.mipmap.marker);
    }

    /**
     * Draws a marker with drawable resource id at the point and, when mvie is true, jumps the
     * camera there at zoom 18, tilt 30 and bearing 0 without animation. It returns at once if both
     * coordinates are exactly 0, so no marker is drawn and the camera stays where it was.
     */
    private void addMarker(double lat, double lng, boolean mvie, int id) {
        if (lat == 0 && lng == 0) {
            return;
        }
        LatLng latLng = new LatLng(lat, lng);
        aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), id))));
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 18, 30, 0));
        if (mvie) {
            aMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Called from every onResume, so each return to the screen resets mapList and requests the
     * hospitals again.
     */
    private void initData() {
        //医院地图
        mapList = new ArrayList<>();
        // 设置item间分割线
        if (mLayoutManger == null) {
            // mLayoutManger is null only on the first pass, so the divider is added once; without
            // the guard each resume would stack another divider on the list.
            DividerItemDecoration decoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
            decoration.setDrawable(getResources().getDrawable(R.drawable.report_divider));
            rvMap.addItemDecoration(decoration);
        }
        mLayoutManger = new LinearLayoutManager(getApplicationContext());
        rvMap.setLayoutManager(mLayoutManger);

        llMapBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initHospital();
    }

    /**
     * Fetches the hospital list for the saved city asynchronously; nothing is returned here, and
     * the result arrives through mHandler.
     */
    private void initHospital() {
        try {
            String city = "?city=" + PreferencesUtils.getString(CITY);
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .get()
                    .url("https://app.clinic-service.example/xiongtong/lists" + city)
                    .build();
            // enqueue runs the call on OkHttp's worker threads; a failure is only logged and
            // leaves the list as it was.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "getJigouDoctor onFailure:" + e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    try {
                        // The body is read here, off the main thread, and only the string is
                        // handed over. Message 0x02 makes the handler parse it on the main thread,
                        // where mapList and the views are touched.
                        String body = response.body().string();
                        Log.i(TAG, "onResponse body:" + body);
                        mHandler.obtainMessage(0x02, body).sendToTarget();
                    } catch (Exception e) {
                        Log.e(TAG, "getFriend onResponse exception:" + e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects an object with a data array; each element is serialised back to text and parsed by
     * parseJsonHospital into mapList. If the JSON or the data key is missing, the exception is
     * caught before 0x01 is sent, so no adapter is built.
     */
    private void parseJson(String json) {
        try {
            //org数据
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            mapList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemHospital = jsonArray.getJSONObject(i);
                String itemHospitalStr = itemHospital.toString();
                parseJsonHospital(itemHospitalStr);
            }
            // Sent only after every element has been tried, so the sort and the adapter see the
            // complete list.
            mHandler.sendEmptyMessage(0x01);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one hospital and appends it to mapList. getString and getDouble throw on a missing or
     * wrongly typed key; because the add comes last, that drops only this hospital.
     */
    private void parseJsonHospital(String json) {
        try {
            mapBean = new MapBean();
            JSONObject jsonObject = new JSONObject(json);
            String id = jsonObject.getString("id");
            String name = jsonObject.getString("name");
            String address = jsonObject.getString("address");
            String city = jsonObject.getString("city");
            double latitude = jsonObject.getDouble("latitude");
            double longitude = jsonObject.getDouble("longitude");
            // calculateLineDistance returns metres, so dividing by 1000 stores kilometres: 2500 m
            // becomes 2.5.
            float distance = AMapUtils.calculateLineDistance(
                    new LatLng(lat, lng), new LatLng(latitude, longitude)
            ) / 1000;
            mapBean.setId(id);
            mapBean.setName(name);
            mapBean.setDistance(distance);
            mapBean.setAddress(address);
            mapBean.setCity(city);
            mapBean.setLatitude(latitude);
            mapBean.setLongitude(longitude);
            mapList.add(mapBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private float round(float v, int scale) {
        BigDecimal b1 = new BigDecimal(Float.toString(v));
        BigDecimal b2 = new BigDecimal("1");
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Created on the thread that constructs the activity, the main thread, so both messages are
     * handled there. 0x02 carries the response body, and 0x01 signals that mapList is filled.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x01) {
                initAdapter();
            } else if (msg.what == 0x02) {
                parseJson((String) msg.obj);
            }
        }
    };

    /**
     * Does nothing for an empty list, so a city with no hospitals gets no new adapter.
     */
    private void initAdapter() {
        if (mapList.size() > 0) {
            distanceList(); //距离排序
            adapter = new MapAdapter(this, mapList);
            // Set before the adapter is attached, since RecyclerView does not allow changing
            // stable ids once observers are registered.
            adapter.setHasStableIds(true);
            rvMap.setAdapter(adapter);
        }
    }

    /**
     * Sorts mapList in place by ascending distance: for 1.2 km against 3.5 km the comparator
     * returns -1, so the nearer hospital comes first. Equal distances keep their order because
     * Collections.sort is stable.
     */
    private void distanceList() {
        Comparator<MapBean> mcomparator = new Comparator<MapBean>() {
            @Override
            public int compare(MapBean b1, MapBean b2) {
                //按距离排序
                if (b1.getDistance() > b2.getDistance()) {
                    return 1;
                } else if (b1.getDistance() == b2.getDistance()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        };
        Collections.sort(mapList, mcomparator);   // 通过sort方法和自定义比较器对象对就行排序
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Runs after mMapView.onResume, so the list reloads every time the screen comes back.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


}
