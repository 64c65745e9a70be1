/*
 * Validates and submits a feedback message with optional images. submit rejects empty text with a
 * toast, wraps each image path as a multipart part under the same "image[]" field, and sends the
 * text as the "content" entry. On success it shows the server message and closes the screen.
 * goFeedbackHistory just opens the history list.
 */
package com.selbelor.heartbeat.ui.presenter.setting;

import android.text.TextUtils;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.setting.FeedbackHistoryActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.setting.FeedbackView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

public class FeedbackPresenter extends BasePresenter<FeedbackView>{

    public FeedbackPresenter(FeedbackView view) {
        super(view);
    }

    /**
     * 意见反馈提交
     */
    public void submit(String text, List<String> imgPaths){
        // TextUtils.isEmpty treats both null and "" as empty, so nothing is sent in either case.
        if (TextUtils.isEmpty(text)){
            toast("请填写您的问题和建议");
            return;
        }
        List<MultipartBody.Part> imgPartLists = new ArrayList<>();
        // imgPaths must not be null; an empty list simply sends no image parts.
        for (int i = 0; i < imgPaths.size(); i++) {
            imgPartLists.add(RetrofitUtil.prepareFilePart("image[]", imgPaths.get(i)));
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("content",text);

        RetrofitUtil.getInstance().getApi()
                .addFeedback(maps,imgPartLists)
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        toast(bean.getMsg());
                        // The screen is finished only on success, so a failed submit keeps the
                        // typed text for a retry.
                        activity.finish();
                    }

                    @Override
                    public void onFail(String message) {
                        toast(message);
                    }
                });
    }

    /**
     * 反馈历史页面
     */
    public void goFeedbackHistory(){
        startActivitys(FeedbackHistoryActivity.class);
    }

}
