/*
 * Shows a single feedback record: the question text, its time, the attached pictures and, when one
 * exists, the reply. initViews binds the views and then calls presenter.init(). setDetail fills
 * the screen from the data object of a BaseResultBean. addImage rebuilds the picture row, and
 * tapping any picture opens the full list at that picture's index.
 */
package com.selbelor.heartbeat.ui.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.setting.FeedbackDetailPresenter;
import com.selbelor.heartbeat.ui.view.setting.FeedbackDetailView;
import com.selbelor.heartbeat.util.DisplayUtil;
import com.selbelor.heartbeat.util.GlideUtils;
import com.selbelor.heartbeat.util.ProjectUtils;
import com.selbelor.heartbeat.widget.FlowLiner;

import java.util.List;

public class FeedbackDetailActivity extends BaseActivity<FeedbackDetailPresenter> implements FeedbackDetailView {

    private TextView problem;
    private FlowLiner imgParent;
    private TextView askTime;
    private View line;
    private TextView manager;
    private TextView reply;
    private TextView replyTime;

    @Override
    protected FeedbackDetailPresenter getPresenter() {
        return new FeedbackDetailPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_detail;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        initToolbar(toolbar,"反馈详情");
        problem = findViewById(R.id.problem);
        imgParent = findViewById(R.id.imgParent);
        askTime = findViewById(R.id.askTime);
        line = findViewById(R.id.line);
        manager = findViewById(R.id.manager);
        reply = findViewById(R.id.reply);
        replyTime = findViewById(R.id.replyTime);
        presenter.init();

    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    public void addImage(final List<String> imgList) {
        // The row is cleared first, so calling setDetail again replaces the pictures instead of
        // adding to them. A null or empty list leaves the row empty.
        imgParent.removeAllViews();
        if (imgList != null && imgList.size() > 0) {
            for (int i = 0; i < imgList.size(); i++) {
                ImageView imageView = new ImageView(activity);
                // Each thumbnail is a 75dp square with a 5dp gap above and to its right, and the
                // FlowLiner wraps them into rows.
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(75), DisplayUtil.dp2px(75));
                layoutParams.setMargins(0, DisplayUtil.dp2px(5), DisplayUtil.dp2px(5), 0);
                imageView.setLayoutParams(layoutParams);
                GlideUtils.loadImg(imgList.get(i), imageView);

                // The listener needs an effectively final copy of the loop index to open the
                // large-image view at that picture.
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProjectUtils.ShowLargeImg(activity,imgList,finalI);
                    }
                });
                imgParent.addView(imageView);
            }
        }
    }


    @Override
    public void setDetail(BaseResultBean value) {
        // value.getData() must not be null, because every field below is read from it.
        problem.setText(value.getData().getContent());
        askTime.setText(value.getData().getTime());
        addImage(value.getData().getImg());
        // The reply views appear only when is_reply is the string "1". Any other value, null
        // included, hides all four views.
        if ("1".equals(value.getData().getIs_reply())){
            line.setVisibility(View.VISIBLE);
            manager.setVisibility(View.VISIBLE);
            reply.setVisibility(View.VISIBLE);
            replyTime.setVisibility(View.VISIBLE);
            reply.setText(value.getData().getReply_content());
            replyTime.setText(value.getData().getReply_time());
        }else {
            line.setVisibility(View.GONE);
            manager.setVisibility(View.GONE);
            reply.setVisibility(View.GONE);
            replyTime.setVisibility(View.GONE);

        }
    }
}
