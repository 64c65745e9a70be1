/*
 * Static helpers shared by the screens. They end an expired login through one dialog and a logout
 * that clears the token and closes every screen. They fire background server calls through
 * Retrofit and RxSchedulers, where failures are only logged. They keep the profile, share text and
 * last chosen patient in PreferencesUtils. They also hold small converters for numbers, hex,
 * Chinese numerals and tag colours, and load large pictures with less memory.
 */
package com.selbelor.heartbeat.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbelor.heartbeat.App;
import com.selbelor.heartbeat.Contants;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.bean.eventbus.UserInfoRefresh;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import io.reactivex.functions.Consumer;

/**
 * App-wide helpers: login state, quiet background calls to the server, the stored patient, and
 * small conversions.
 */
public class ProjectUtils {

    /**
     * Matches only a 1 followed by exactly ten digits, with no spaces, dashes or country code.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Indexed by digit value, so CHINESE_NUM[7] is the numeral for 7.
     */
    private static final String[] CHINESE_NUM = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    /**
     * Eight colours, picked by getIllnessColor with the tag id modulo 8.
     */
    private static final int[] ILLNESS_COLORS = {
            Color.parseColor("#F5A623"), Color.parseColor("#E94B4B"), Color.parseColor("#4A90E2"),
            Color.parseColor("#7ED321"), Color.parseColor("#9013FE"), Color.parseColor("#50E3C2"),
            Color.parseColor("#F8E71C"), Color.parseColor("#B8860B")};

    /**
     * The expiry dialog now on screen, shared by all screens, so concurrent failures show it once.
     */
    private static Dialog exitDialog;

    /**
     * Tells the user the login is no longer valid, then logs out. Only one such dialog is shown
     * however many calls fail at once.
     */
    public static void exitWithDialog(final Activity activity) {
        // Callers may be on a network thread; the dialog has to be built and the static field read
        // on the UI thread, which also orders the checks of concurrent calls.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog cannot be shown on a finishing activity, and a dialog already showing
                // means another failed call got here first.
                if (activity.isFinishing() || (exitDialog != null && exitDialog.isShowing())) {
                    return;
                }
                // setCancelable(false) leaves the button as the only way out, so the user always
                // ends up logged out.
                exitDialog = new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("登录已失效，请重新登录")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Cleared so that a later expiry, after logging in again, can show
                                // the dialog again.
                                exitDialog = null;
                                exit(activity);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Logs out: forgets the token, opens the login screen and closes every other screen.
     */
    public static void exit(Activity activity) {
        // An empty token is what the next login check will read.
        PreferencesUtils.putString(Contants.Token, "");
        Intent intent = new Intent(activity, LoginActivity.class);
        // The login screen is started before the others finish, so the app never runs out of
        // screens.
        activity.startActivity(intent);
        // The loop runs over a copy, so screens that remove themselves from App.mActivitys while
        // finishing cannot disturb it.
        for (Activity a : new ArrayList<>(App.mActivitys)) {
            a.finish();
        }
    }

    /**
     * Binds the push socket's client id to the logged-in user. Its answer is not run through
     * NetObserver, so an "unbound" answer cannot start another bind.
     */
    public static void netSocketBindClient(String clientId) {
        // A null or empty id makes no request.
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        RetrofitUtil.getInstance().getApi().socketBindClient(clientId)
                .compose(RxSchedulers.<BaseResultBean>compose())
                .subscribe(new Consumer<BaseResultBean>() {
                    @Override
                    public void accept(BaseResultBean bean) {
                        // Success and failure are both only logged; nothing is stored.
                        LoggerUtil.e("netSocketBindClient", bean.getCode() + " " + bean.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LoggerUtil.e("netSocketBindClient", String.valueOf(throwable));
                    }
                });
    }

    /**
     * Relays live ECG samples (hex text) and the heart rate to the server, which passes them on to
     * the relatives.
     */
    public static void socketSendData1(String hexData, String rate) {
        // The stored token travels with each sample, so after logout the server gets an empty
        // token.
        RetrofitUtil.getInstance().getApi()
                .socketSendData(PreferencesUtils.getString(Contants.Token), hexData, rate)
                .compose(RxSchedulers.<BaseResultBean>compose())
                .subscribe(new QuietObserver());
    }

    /**
     * Uploads one recorded span: start and end times, the samples as JSON, and the heart rate.
     */
    public static void saveHeartData(String start, String end, String heartJson, String rate) {
        RetrofitUtil.getInstance().getApi()
                .saveHeartData(PreferencesUtils.getString(Contants.Token), start, end, heartJson, rate)
                .compose(RxSchedulers.<BaseResultBean>compose())
                .subscribe(new QuietObserver());
    }

    /**
     * Latitude and longitude go as text, exactly as given.
     */
    public static void updatePatientLocation(String lat, String lng) {
        RetrofitUtil.getInstance().getApi().updatePatientLocation(lat, lng)
                .compose(RxSchedulers.<BaseResultBean>compose())
                .subscribe(new QuietObserver());
    }

    /**
     * Refreshes the stored profile and tells the open screens about the name and avatar.
     */
    public static void getUserInfo() {
        RetrofitUtil.getInstance().getApi().getUserInfo()
                .compose(RxSchedulers.<BaseResultBean>compose())
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        BaseResultBean.DataBean data = bean.getData();
                        // An answer without data leaves every stored field as it was.
                        if (data == null) {
                            return;
                        }
                        // Each field is written on its own with apply(), so a reader may briefly
                        // see a mix of old and new values.
                        PreferencesUtils.putString(Contants.sp_username, data.getName());
                        PreferencesUtils.putString(Contants.sp_userHead, data.getHead_img());
                        PreferencesUtils.putString(Contants.sp_userSex, data.getSex());
                        PreferencesUtils.putString(Contants.sp_userBirth, data.getBirthday());
                        PreferencesUtils.putString(Contants.sp_userMedicine, data.getDrug_history_name());
                        UserInfoRefresh refresh = new UserInfoRefresh();
                        refresh.setName(data.getName());
                        refresh.setHeadPath(data.getHead_img());
                        // Only name and avatar go out; screens that need the rest read them back
                        // from preferences.
                        EventBus.getDefault().post(refresh);
                    }

                    @Override
                    public void onFail(String msg) {
                        LoggerUtil.e("getUserInfo", msg);
                    }
                });
    }

    /**
     * Stores the server's share text, which the share dialog prefers to its built-in one.
     */
    public static void getShareText() {
        RetrofitUtil.getInstance().getApi().getShareText()
                .compose(RxSchedulers.<BaseResultBean>compose())
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        // An empty or missing text keeps whatever was stored before.
                        if (bean.getData() != null && !TextUtils.isEmpty(bean.getData().getContent())) {
                            PreferencesUtils.putString(Contants.sp_share_text, bean.getData().getContent());
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        LoggerUtil.e("getShareText", msg);
                    }
                });
    }

    /**
     * Remembers the chosen patient; null forgets it.
     */
    public static void savePatient(DataListBean patient) {
        // An empty string, not a removal, marks "no patient", which getLastPatient reads back as
        // null.
        PreferencesUtils.putString(Contants.sp_last_patient, patient == null ? "" : new Gson().toJson(patient));
    }

    /**
     * The patient saved last, or null.
     */
    public static DataListBean getLastPatient() {
        String json = PreferencesUtils.getString(Contants.sp_last_patient);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A stored value that no longer parses, for example after the bean changed shape,
            // gives null instead of an error.
            return new Gson().fromJson(json, DataListBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * Keeps the push alias the server gave at login (no push service is linked).
     */
    public static void setAlias(String alias) {
        PreferencesUtils.putString(Contants.sp_alias, alias);
    }

    public static String getVerName(Context context) {
        try {
            // The versionName from the manifest, or "" if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the dialler with the number filled in.
     */
    public static void doCall(Context context, String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        // Starting an activity from a non-Activity context needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * "1" 男, "2" 女, anything else 保密.
     */
    public static void setSex(TextView textView, String sex) {
        if ("1".equals(sex)) {
            textView.setText("男");
        } else if ("2".equals(sex)) {
            textView.setText("女");
        } else {
            textView.setText("保密");
        }
    }

    /**
     * 0 for null, empty or non-numeric text.
     */
    public static int stringToInt(String value) {
        try {
            // Spaces around the number are trimmed, so " 42 " gives 42; null, "", "4.2" or "abc"
            // throw inside and give 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double stringToDouble(String value) {
        try {
            // Same as stringToInt for decimals: "3.5" gives 3.5 and null gives 0.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Two hex digits per byte, no separators.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns signed bytes into 0-255, so -1 becomes "ff" instead of a
            // negative value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Chinese numeral for 0-99: 1 "一", 10 "十", 12 "十二", 20 "二十", 35 "三十五".
     */
    public static String int2chineseNum(int num) {
        if (num < 10) {
            // Negative numbers are clamped to 0 and give "零".
            return CHINESE_NUM[Math.max(num, 0)];
        }
        int tens = num / 10 % 10;
        int ones = num % 10;
        // A tens digit of 1 has no numeral in front, so 12 becomes "十二" and 20 becomes "二十" (no
        // ones digit).
        return (tens == 1 ? "" : CHINESE_NUM[tens]) + "十" + (ones == 0 ? "" : CHINESE_NUM[ones]);
    }

    /**
     * A fixed colour per illness tag id.
     */
    public static int getIllnessColor(String tagId) {
        // Ids 1 and 9 share a colour (9 % 8 = 1), and a non-numeric id falls back to index 0.
        return ILLNESS_COLORS[Math.abs(stringToInt(tagId)) % ILLNESS_COLORS.length];
    }

    /**
     * Sets a large picture decoded in RGB_565 and subsampled to the screen width.
     */
    public static void readBitMap(Context context, ImageView imageView, @DrawableRes int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int sample = 1;
        int screenWidth = DisplayUtil.getScreenWidth();
        // Doubles the sample while half the width still covers the screen: a 4000 px image on a
        // 1080 px screen gives sample 2 and decodes at 2000 px. The screenWidth > 0 guard stops an
        // endless loop when no width is known.
        while (screenWidth > 0 && options.outWidth / (sample * 2) >= screenWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // If the decode returns nothing, the resource is set the ordinary way.
            imageView.setImageResource(resId);
        }
    }

    /**
     * Full-screen viewer of the pictures, starting at index; swipe to page, tap to close.
     */
    public static void ShowLargeImg(Context context, final List<String> urls, int index) {
        // A plain Dialog with a black full-screen theme, holding a pager in place of a layout.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per URL; an empty list shows an empty black screen until tapped away
                // from.
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Pages are built on demand and removed in destroyItem, so only the pages the
                // pager keeps near the current one hold an image.
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A tap on any picture closes the whole viewer.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                GlideUtils.loadImg(urls.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the pager knows the count; ViewPager clamps an index outside
        // 0..size-1 into range.
        pager.setCurrentItem(index);
        dialog.setContentView(pager);
        dialog.show();
    }

    /**
     * For background calls whose answer nobody shows.
     */
    private static class QuietObserver extends NetObserver<BaseResultBean> {
        /**
         * The answer is ignored; this observer only keeps NetObserver's shared handling of the
         * response.
         */
        @Override
        public void onSuccess(BaseResultBean data) {
        }

        @Override
        public void onFail(String msg) {
            // Failures go only to the debug log, so the user never sees them.
            LoggerUtil.e("ProjectUtils", msg);
        }
    }
}
