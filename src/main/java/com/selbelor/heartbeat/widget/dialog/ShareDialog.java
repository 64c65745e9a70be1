/*
 * A bottom-sheet dialog with four share targets and a cancel button, built from the dialog_share
 * layout. One constructor shares a link and the other a local image file. Both wire the same
 * buttons and differ only in which share method the clicks call. The share text comes from the
 * sp_share_text preference, or from the share_text string resource when that is empty. Each target
 * button dismisses the dialog first, then starts a ShareSDK share for one fixed platform.
 */
package com.selbelor.heartbeat.widget.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.util.PreferencesUtils;

/**
 * 文件描述:  分享对话框
 */
public class ShareDialog extends Dialog {

    /**
     * 上下文内容
     */
    Context context;

    /**
     * Link variant: the four targets call shareUrl with url, the chosen text and the platform
     * name.
     */
    public ShareDialog(Context context, String url, int flag) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        // TextUtils.isEmpty is true for null as well as for an empty string, so a missing
        // preference also falls back to the resource text.
        String string = PreferencesUtils.getString("sp_share_text");
        if (TextUtils.isEmpty(string)){
            string = context.getResources().getString(R.string.share_text);
        }
        // The anonymous click listeners can only capture final or effectively final locals, so the
        // reassigned string is copied into this one.
        final String text = string;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        // The ids qq, qzone, wx, wx_circle and cancel must exist in dialog_share. Otherwise
        // findViewById returns null and the setOnClickListener calls below throw a
        // NullPointerException.
        View qq = view.findViewById(R.id.qq);
        View qzone = view.findViewById(R.id.qzone);
        View wx = view.findViewById(R.id.wx);
        View cricle = view.findViewById(R.id.wx_circle);
        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the share starts, so it is already closing when
                // the share call runs.
                dismiss();
                shareUrl(url, text, QQ.NAME);
            }
        });
        qzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareUrl(url, text, QZone.NAME);
            }
        });
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareUrl(url, text, Wechat.NAME);
            }
        });
        cricle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareUrl(url, text, WechatMoments.NAME);
            }
        });
        // Same window setup as HeadPopuWindow: cancelable, closes on outside touch, bottom
        // gravity, bottomDialog animation, full width and wrapped height.
        setContentView(view);
        //设置是否可以取消
        setCancelable(true);
        //设置点击外部是否能取消
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        //设置显示的位置
        window.setGravity(Gravity.BOTTOM);
        //设置动画
        window.setWindowAnimations(R.style.bottomDialog);
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Image variant: same layout, text lookup and wiring, but each target calls shareBitmap with
     * the file path.
     */
    public ShareDialog(Context context,String filePath) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        String string = PreferencesUtils.getString("sp_share_text");
        if (TextUtils.isEmpty(string)){
            string = context.getResources().getString(R.string.share_text);
        }
        final String text = string;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        View qq = view.findViewById(R.id.qq);
        View qzone = view.findViewById(R.id.qzone);
        View wx = view.findViewById(R.id.wx);
        View cricle = view.findViewById(R.id.wx_circle);
        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareBitmap(filePath, text, QQ.NAME);
            }
        });
        qzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareBitmap(filePath, text, QZone.NAME);
            }
        });
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareBitmap(filePath,text,Wechat.NAME);
            }
        });
        cricle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                shareBitmap(filePath,text,WechatMoments.NAME);
            }
        });
        setContentView(view);
        //设置是否可以取消
        setCancelable(true);
        //设置点击外部是否能取消
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        //设置显示的位置
        window.setGravity(Gravity.BOTTOM);
        //设置动画
        window.setWindowAnimations(R.style.bottomDialog);
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 分享本地图片
     * @param filePath 图片路径
     * @param text 未使用
     * @param platName 平台名称
     */
    private void shareBitmap(String filePath,String text,String platName) {
        // Uses the OnekeyShare helper, limited to the single platName, with only the image path
        // set, and starts it with show(context).
        OnekeyShare oks = new OnekeyShare();
        //选择单个平台
        oks.setPlatform(platName);
        oks.disableSSOWhenAuthorize();
        //设置分享图片
        oks.setImagePath(filePath);
        //执行分享
        oks.show(context);
    }
    



    /**
     * 分享链接
     *
     * @param text
     */
    private void shareUrl(String url, String text, String platName) {
        // Builds share parameters directly: the app name as title, the chosen text, and the same
        // url as title link, target url and site url.
        final Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(context.getResources().getString(R.string.app_name));
        sp.setText(text);
        sp.setTitleUrl(url); // 标题的超链接
        sp.setUrl(url);
        sp.setSiteUrl(url);
        // The platform is looked up by name and share is called on it directly, without the
        // OnekeyShare helper that shareBitmap uses.
        Platform weixin = ShareSDK.getPlatform(platName);
        weixin.share(sp);
    }

}
