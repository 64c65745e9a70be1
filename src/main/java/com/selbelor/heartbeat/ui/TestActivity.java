/*
 * Test screen that reads a text asset at startup and cuts it into frames marked by the tag "00",
 * then logs the collected payloads. parseJson keeps a buffer across lines and moves each finished
 * frame's payload into blueOneData. parseJson2 only parses each line as an integer.
 */
package com.selbelor.heartbeat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.TestPresenter;
import com.selbelor.heartbeat.ui.view.TestView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TestActivity extends BaseActivity<TestPresenter> implements TestView {

    private static final int MSG_DATA_CHANGE = 0x11;
    private Toolbar toolbar;
    private Handler mHandler;

    /**
     * Holds characters read but not yet cut into a frame; after each cut it starts with the tag.
     */
    private StringBuilder tempLocalData = new StringBuilder();
    private String blueTag = "00";
    private StringBuilder blueOneData = new StringBuilder();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected TestPresenter getPresenter() {
        return new TestPresenter(this);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        // parseJson finishes before the log below, so blueOneData by then holds every payload cut
        // from b.json.
        parseJson(activity, "b.json");
        Log.e("blueOneData", blueOneData.toString());

    }

    public void parseJson2(Context context, String name) {
        if (context == null) {
            return;
        }
        AssetManager am = context.getAssets();
        try {
            BufferedReader bfr = new BufferedReader(new InputStreamReader(am.open((name))));
            String line;
            while ((line = bfr.readLine()) != null) {
                // Only '<' and ',' are removed, so a line with any other non-digit character
                // throws NumberFormatException. The IOException handler does not catch it.
                Integer result = Integer.parseInt(line.replaceAll("<", "").replaceAll(",", ""));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void parseJson(Context context, String name) {
        if (context == null) {
            return;
        }
        AssetManager am = context.getAssets();
        BufferedReader bfr = null;
        try {
            bfr = new BufferedReader(new InputStreamReader(am.open((name))));
            String line;
            while ((line = bfr.readLine()) != null) {
                // 去掉分隔符后追加到缓存，按 blueTag 切出一段数据
                String result = line.replaceAll("<", "").replaceAll(">", "").replaceAll(" ", "").replaceAll(",", "");
                tempLocalData.append(result);
                // The last "00" anywhere in the buffer counts as the tag, and a match at position
                // 0 is ignored. Example: for the buffer 00AABB00CC the index is 6, temp is 00AABB,
                // the payload is AABB, and the buffer becomes 00CC.
                int indexTag = tempLocalData.toString().lastIndexOf(blueTag);
                if (indexTag > 0) {
                    String temp = tempLocalData.toString().substring(0, indexTag);
                    Log.e("tempLocalData", tempLocalData.toString());
                    Log.e("temp", temp);
                    // A prefix no longer than the tag holds no payload, so nothing is cut and the
                    // buffer keeps growing.
                    if (temp.length() > blueTag.length()) {
                        String oneData = temp.substring(blueTag.length(), temp.length());
                        // Payloads are capped at 16 characters, and anything beyond that is
                        // dropped rather than carried over.
                        if(oneData.length()>16)
                            oneData=oneData.substring(0,16);
                        Log.e("oneData",oneData);
                        blueOneData.append(oneData);
                        temp = tempLocalData.toString().substring(indexTag, tempLocalData.toString().length());
                        tempLocalData=new StringBuilder();
                        tempLocalData.append(temp);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bfr != null) {
                try {
                    bfr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void ToastMessage(String message) {

    }
}
