/*
 * Requests data over HTTP with OkHttp and logs the outcome. init calls getMeCombo, which starts a
 * thread that queues a GET to the address held in url. The response body is only written to the
 * log. parseMeJson sets meList to a new empty list, and jsonData parses a JSON string into a
 * ComboBean with fastjson.
 */
package com.selbelor.heartbeat.ui.presenter.me;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selbelor.heartbeat.bean.me.ComboBean;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.me.ComboView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ComboPresenter extends BasePresenter<ComboView> {

    public ComboPresenter(ComboView view) {
        super(view);
    }

    /**
     * Stays null until parseMeJson replaces it with a new empty list.
     */
    public ArrayList<ComboBean> meList;
    private ComboBean comboBean;
    private String url="http://192.168.1.199/v1/taocan/lists?status=0";

    public void init(){
        getMeCombo();
        getAllCombo();


    }

    private void getMeCombo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Call call = client.newCall(request);
                    // enqueue returns at once and OkHttp runs the callbacks on its own threads, so
                    // the thread started here ends right after queuing. Neither callback touches
                    // the view.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("ComboPresenter", "failure");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            if (response.isSuccessful()) {
                                 // A response body can be read only once, so it is kept in a local
                                 // and that copy is logged. On a non-success code the response is
                                 // closed instead.
                                 String responseBody = response.body().string();
                                Log.e("ComboPresenter", "success");
                                Log.i("ComboPresenter", "response.code()=="+response.code());
                                Log.i("ComboPresenter", "response.body().string()=="+responseBody);
                            } else {
                                response.close();
                            }

                        }

                    });
                } catch (Exception e) {
                    Log.e("ComboPresenter","Exception"+e);
                }

            }
        }).start();



    }

    public void parseMeJson(){
        meList=new ArrayList<>();

    }
    public String response(){

        return null;
    }

    public void jsonData(String backJson){
        ComboBean comboBean = JSON.parseObject(backJson, ComboBean.class);


    }

    private void getAllCombo(){

    }



}
