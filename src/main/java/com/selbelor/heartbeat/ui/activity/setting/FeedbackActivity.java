/*
 * Collects feedback text and up to MAX_PIC_NUM pictures, then passes them to
 * FeedbackPresenter.submit. The grid's backing list, data, holds picture paths followed by a "-9"
 * entry that the adapter treats as the add slot. Adding a picture starts at the adapter's onAdd,
 * goes through a permission check to pickImg, and comes back in onActivityResult. There the
 * trailing "-9" entry is dropped and MyRunnable compresses the picks on a worker thread. The new
 * paths are then appended on the UI thread and the "-9" entry is put back while there is room.
 * Compressed copies are written under the images folder, and onDestroy deletes that folder.
 */
package com.selbelor.heartbeat.ui.activity.setting;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbelor.heartbeat.App;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.ui.TipDialog.ProgressDialogUtil;
import com.selbelor.heartbeat.ui.TipDialog.TipDialog;
import com.selbelor.heartbeat.ui.adapter.recycler.GridImgAdapter;
import com.selbelor.heartbeat.ui.base.BaseActivity;
import com.selbelor.heartbeat.ui.presenter.setting.FeedbackPresenter;
import com.selbelor.heartbeat.ui.view.setting.FeedbackView;
import com.selbelor.heartbeat.util.DisplayUtil;
import com.selbelor.heartbeat.util.ImageUtils;
import com.selbelor.heartbeat.util.MPermissionUtils;
import com.selbelor.heartbeat.util.SdcardUtils;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class FeedbackActivity extends BaseActivity<FeedbackPresenter> implements FeedbackView {

    /**
     * Caps the entries in data, with the "-9" entry counted. Eight pictures leave room for the
     * "-9" entry, while nine pictures fill the list and leave no add slot.
     */
    public static final int MAX_PIC_NUM = 9;
    public static final String FILE_IMG_NAME = "images";
    /**
     * Read from the App resources when the class is first initialised, so App.getInstance() must
     * already return the application by then.
     */
    public static final String FILE_DIR_NAME= App.getInstance().getResources().getString(R.string.package_name);
    public static final int REQUEST_IMAGE = 1001;
    private GridImgAdapter adapter;
    private TipDialog loadingDialog;
    private static final int REQUEST_PERMISSIONS = 17;
    /**
     * Requested once when the screen opens, and checked again before every pick because the camera
     * and storage are needed to take and save pictures.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Handed to GridImgAdapter. The activity changes it in place and then calls the adapter's
     * notify methods, so every edit must happen on the UI thread.
     */
    private ArrayList<String> data = new ArrayList<>();
    private SdcardUtils sdcardUtils;

    private EditText editText;
    private Button submit;

    @Override
    protected FeedbackPresenter getPresenter() {
        return new FeedbackPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.recyclerView_feed);

        toolbar = findViewById(R.id.tool_bar);
        initToolbar(toolbar, "意见反馈", "我的反馈");
        sdcardUtils = new SdcardUtils();
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.goFeedbackHistory();
                //跳转到反馈列表
            }
        });
        editText = findViewById(R.id.editText);
        submit = findViewById(R.id.submit);

        // Fits as many 120dp columns as the screen width allows, using integer division. For
        // example, a 1080px screen at 3x density gives 1080 / 360 = 3 columns.
        int spanCount = DisplayUtil.getScreenWidth() / DisplayUtil.dp2px(120);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new GridImgAdapter(this, R.layout.item_grid_img, data, MAX_PIC_NUM);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        loadingDialog = ProgressDialogUtil.getDialog(activity,"");

        // The first request has an empty granted callback, so granting only unlocks later picks,
        // while a denial shows the tips dialog.
        if (!MPermissionUtils.checkPermissionAllGranted(activity, permissions)) {
            MPermissionUtils.requestPermissionsResult(activity, REQUEST_PERMISSIONS, permissions,
                    new MPermissionUtils.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                        }

                        @Override
                        public void onPermissionDenied() {
                            MPermissionUtils.showTipsDialog(activity);
                        }
                    });
        }

        adapter.setOnMyItemClickListener(new GridImgAdapter.onMyItemClickListener() {
            @Override
            public void onPermissionRequest() {

            }

            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onAdd(int surplusNum) {
                if (!MPermissionUtils.checkPermissionAllGranted(activity, permissions)) {
                    MPermissionUtils.requestPermissionsResult(activity, REQUEST_PERMISSIONS, permissions,
                            new MPermissionUtils.OnPermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    pickImg(surplusNum);
                                }

                                @Override
                                public void onPermissionDenied() {
                                    MPermissionUtils.showTipsDialog(activity);
                                }
                            });
                } else {
                    pickImg(surplusNum);
                }
            }

            @Override
            public void onDelete(int position) {
                // After a real removal the "-9" entry is appended again if the last entry is now a
                // path. For example, deleting one of nine pictures leaves eight pictures and
                // brings the add slot back.
                if (position != -1) {
                    data.remove(position);
                    if (!"-9".equals(data.get(data.size() - 1))) {
                        data.add("-9");
                    }
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, data.size());
                } else {
                    if (!"-9".equals(data.get(data.size() - 1))) {
                        data.add("-9");
                    }
                    adapter.notifyDataSetChanged();
                }
            }

        });

        submit.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {
                                          //提交数据
                                          List<String> imgs = new ArrayList<>();
                                          // Without "-9" (9 pictures) every entry is a path.
                                          // Otherwise the last entry is "-9" and is dropped, so
                                          // 8 pictures plus "-9" sends 8 paths.
                                          if (!data.contains("-9")) {
                                              imgs.addAll(data);
                                          } else {
                                              imgs.addAll(data.subList(0, data.size() - 1));
                                          }
                                          // The text is trimmed before sending. imgs holds the
                                          // compressed local paths, or http URLs passed through
                                          // unchanged by MyRunnable.
                                          presenter.submit(editText.getText().toString().trim(), imgs);
                                      }
                                  }
        );
        // On the empty starting list this appends the "-9" entry, so the grid opens showing a
        // single add slot.
        initData();
    }


    /**
     * Opens multi-select with a camera entry, limited to num pictures. The chosen paths come back
     * in onActivityResult under REQUEST_IMAGE.
     */
    private void pickImg(int num) {
        MultiImageSelector selector = MultiImageSelector.create(activity);
        selector.showCamera(true);
        selector.multi();
        selector.count(num);
        selector.start(activity, REQUEST_IMAGE);
    }

    private void initData() {
        if (data.size() < MAX_PIC_NUM) {
            data.add("-9");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void ToastMessage(String msg) {
        toast(msg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                loadingDialog.show();
                // Drops the trailing "-9" entry so that new pictures are appended before it is
                // re-added. For example, 3 pictures plus "-9" becomes 3, two picks make 5, and
                // "-9" is added back to give 6.
                this.data.remove(this.data.size() - 1);

                // "select_result" is the extra key the picker uses for its list of chosen paths.
                ArrayList<String> images = data.getStringArrayListExtra("select_result");
                final MyRunnable myRunnable = new MyRunnable(images);
                // Compression runs on a worker thread, and the list and grid are updated back on
                // the UI thread.
                new Thread(myRunnable).start();
            }
        }
    }

    /**
     * This is an inner class, so it reaches the activity's sdcardUtils, data, adapter and dialog
     * directly.
     */
    class MyRunnable implements Runnable {
        List<String> images ;
        public MyRunnable(List<String> images){
            this.images = images;
        }
        @Override
        public void run() {
            final List<String> paths = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                String imgRealPath = (images.get(i));
                if (!imgRealPath.startsWith("http://")) {
                    Bitmap bitmap = ImageUtils.compressScaleByWH(images.get(i), 480, 800);
                    String imgNewPath = sdcardUtils.getSDPATH() + FILE_DIR_NAME + "/" + FILE_IMG_NAME + "/" + String.format("img_%d.jpg", System.currentTimeMillis());
                    ImageUtils.save(bitmap, imgNewPath, Bitmap.CompressFormat.JPEG, true);
                    paths.add(imgNewPath);
                } else {
                    paths.add(imgRealPath);

                }
            }

            // The list and the adapter are only touched on the UI thread, after every picture has
            // been compressed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (String path : paths) {
                        // Picks beyond the limit are dropped. For example, with 7 pictures and 3
                        // picks, only 2 are added, giving 9 entries and no "-9" entry.
                        if (FeedbackActivity.this.data.size() < MAX_PIC_NUM) {
                            FeedbackActivity.this.data.add(path);
                        }
                    }
                    if (FeedbackActivity.this.data.size() < MAX_PIC_NUM) {
                        FeedbackActivity.this.data.add("-9");
                    }
                    // This closes the dialog that onActivityResult opened before the worker
                    // started.
                    loadingDialog.dismiss();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Removes the folder where MyRunnable stored the compressed copies, so those files do
            // not stay on storage after the screen closes.
            SdcardUtils.deleteFolder(sdcardUtils.getSDPATH() + FILE_DIR_NAME + "/" + FILE_IMG_NAME+"/");
        } catch (Exception e) {

        }
        super.onDestroy();
    }

}
