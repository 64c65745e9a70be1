/*
 * Coordinates the main screen. It chooses the current patient by restoring the saved one if the
 * server still confirms it, or else by taking the first entry of the patient list. Every change
 * goes through setCurrPatient, which persists the patient and requests its location. startSocket
 * opens a websocket on a background thread. Its messages bind the socket client id, refresh the
 * unread-message count and list on alarms, and draw live ECG data when the role is relative and
 * the sender matches the current patient. The other methods open screens, switch role, mark
 * messages read and check for app updates, with results going to the view through view.get(),
 * usually after a null check.
 */
package com.selbelor.heartbeat.ui.presenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.bean.ECGSocket;
import com.selbelor.heartbeat.net.NetObserver;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.net.RxProgress;
import com.selbelor.heartbeat.net.RxSchedulers;
import com.selbelor.heartbeat.ui.activity.blue.DeviceListActivity;
import com.selbelor.heartbeat.ui.activity.ecg.DeviceInfoActivity;
import com.selbelor.heartbeat.ui.activity.ecg.Ecg12Activity;
import com.selbelor.heartbeat.ui.activity.login.AgreementActivity;
import com.selbelor.heartbeat.ui.activity.report.ReportListActivity;
import com.selbelor.heartbeat.ui.activity.setting.SettingActivity;
import com.selbelor.heartbeat.ui.activity.user.ContactListActivity;
import com.selbelor.heartbeat.ui.activity.user.MapPointActivity;
import com.selbelor.heartbeat.ui.activity.user.MessageActivity;
import com.selbelor.heartbeat.ui.activity.user.MessageDetailActivity;
import com.selbelor.heartbeat.ui.activity.user.PatientInfoActivity;
import com.selbelor.heartbeat.ui.activity.user.PatientListActivity;
import com.selbelor.heartbeat.ui.activity.user.UserInfoActivity;
import com.selbelor.heartbeat.ui.base.BasePresenter;
import com.selbelor.heartbeat.ui.view.MainView;
import com.selbelor.heartbeat.util.LoggerUtil;
import com.selbelor.heartbeat.util.NVWebSocketClient;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.selbelor.heartbeat.util.ProjectUtils;
import com.selbelor.heartbeat.widget.dialog.HeadPopuWindow;
import com.neovisionaries.ws.client.WebSocket;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainPresenter extends BasePresenter<MainView> {

    /**
     * Request code for the patient picker opened by changePatient, so the returned result can be
     * told apart from other requests by this value.
     */
    public final static int PICK_PATIENT = 16;

    /**
     * Replaced on each startSocket run after the previous client is disconnected; closeSocket
     * disconnects it but keeps the reference.
     */
    private NVWebSocketClient socketClient;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    /**
     * Changed only through setCurrPatient and null when no patient is available. The socket "info"
     * branch compares incoming uids with its id.
     */
    private DataListBean currPatient;                      //当前选择的患者
    /**
     * Created by initRoleDialog during init, so changeRole can only show it after init has run.
     */
    private HeadPopuWindow roleDialog;

    public DataListBean getCurrPatient() {
        return currPatient;
    }

    /**
     * The patient, possibly null, is saved before being stored so getLastPatient can restore it
     * later. getPatientLocation then returns at once for null and otherwise fetches the location
     * for the view.
     */
    public void setCurrPatient(DataListBean currPatient) {
        ProjectUtils.savePatient(currPatient);
        this.currPatient = currPatient;
        getPatientLocation();
    }

    public MainPresenter(MainView view) {
        super(view);
    }

    /**
     * Builds the role dialog first so changeRole has something to show, then refreshes user info
     * and share text, then starts the version check, which shows a progress UI while it waits.
     */
    public void init() {
        initRoleDialog();
        ProjectUtils.getUserInfo();          //更新个人信息
        ProjectUtils.getShareText();
        updateVersion();
    }

    /**
     * 初始化切换角色弹窗
     */
    public void initRoleDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_change_role, null);
        view.findViewById(R.id.role_patient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role is kept in sp_isRelatives as "-1" for patient and "1" for relative.
                // goEcg12, goMyReport and the socket "info" branch treat only "1" as the relative
                // role.
                PreferencesUtils.putString("sp_isRelatives", "-1");
                // The view is told the role label so it can redraw; the dialog is dismissed after
                // the choice.
                MainPresenter.this.view.get().changeRole("患者");
                roleDialog.dismiss();
            }
        });
        view.findViewById(R.id.role_relatives).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.putString("sp_isRelatives", "1");
                MainPresenter.this.view.get().changeRole("亲属");
                roleDialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleDialog.dismiss();
            }
        });
        // The click listeners read roleDialog only when clicked, so assigning it after they are
        // attached is enough for them to dismiss it.
        roleDialog = new HeadPopuWindow(activity, view);
    }

    /**
     * 切换角色
     */
    public void changeRole() {
        roleDialog.show();
    }

    /**
     * 获取最后一次选择的患者，如果为空或已失效再获取患者列表
     */
    public void getLastPatient() {
        // Reads the patient saved by an earlier setCurrPatient call; with none saved, the list is
        // fetched straight away.
        DataListBean patient = ProjectUtils.getLastPatient();
        if (patient != null){
            // Asks the server whether the saved patient is still available to this account before
            // reusing it.
            RetrofitUtil.getInstance().getApi().judgePatient(patient.getId())
                    .compose(RxSchedulers.<BaseResultBean>compose())
                    .subscribe(new NetObserver<BaseResultBean>() {

                        @Override
                        public void onSuccess(BaseResultBean bean) {
                            // Example: saved patient with has "1" is kept and its name shown. Any
                            // other value clears it, and getPatientList then makes the first list
                            // entry current.
                            if ("1".equals(bean.getData().getHas())){
                                setCurrPatient(patient);
                                if (view != null && view.get() != null){
                                    view.get().changePatient(currPatient.getName());
                                }
                            }else {
                                setCurrPatient(null);
                                getPatientList();
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            // A failed check also falls back to the list rather than trusting the
                            // saved patient.
                            getPatientList();
                        }
                    });
        }else {
            getPatientList();
        }

    }

    /**
     * 获取患者列表
     */
    public void getPatientList() {
        RetrofitUtil.getInstance().getApi().getPatientList()
                .compose(RxSchedulers.<BaseResultBean>compose())
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        // First entry wins. Example: a list of three patients makes the first the
                        // current one, while a null or empty list clears the patient and sends
                        // null to the view.
                        List<DataListBean> patientList = bean.getData().getLists();
                        if (patientList != null && patientList.size() > 0) {
                            setCurrPatient(patientList.get(0));
                            if (view != null && view.get() != null) {
                                view.get().changePatient(currPatient.getName());
                            }
                        } else {
                            setCurrPatient(null);
                            if (view != null && view.get() != null) {
                                view.get().changePatient(null);
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // On failure the message is shown and the current patient is cleared, so
                        // the view shows no patient rather than a stale one.
                        toast(msg);
                        setCurrPatient(null);
                        if (view != null && view.get() != null) {
                            view.get().changePatient(null);
                        }
                    }
                });
    }

    /**
     * 查看并切换患者
     */
    public void changePatient() {
        Intent intent = new Intent(activity, PatientListActivity.class);
        // isPick asks the list screen to return a choice; the result comes back under
        // PICK_PATIENT.
        intent.putExtra("isPick", true);
        startActivityForResult(intent, PICK_PATIENT);
    }

    /**
     * 启动socket获取ECG数据
     */
    public void startSocket() {
        try {
            PreferencesUtils.getString("token");
            // Connecting runs on a new thread for each call, so the caller's thread is not blocked
            // by the network connect.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The old client is disconnected first so repeated calls do not leave an
                    // earlier connection open beside the new one.
                    if (socketClient != null) {
                        socketClient.disconnect();
                    }
                    socketClient = new NVWebSocketClient("https://api.server.example:2348");
                    socketClient.connect();
                    socketClient.setWebSocketListener(new NVWebSocketClient.WebSocketListener() {

                        @Override
                        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                            LoggerUtil.e("onConnected", "onConnected");
                        }

                        @Override
                        public void onDisConnect(WebSocket websocket) {

                        }

                        @Override
                        public void onTextMessage(WebSocket websocket, String text) throws Exception {
                            try {
                                // Every message is JSON with a "type" field. Only "open",
                                // "wanning" and "info" are acted on; any other type is ignored.
                                JSONObject jsonObject = JSON.parseObject(text);
                                String type = jsonObject.getString("type");
                                // The "open" message carries this connection's client id. It is
                                // saved under sp_socket_client and sent to the server through
                                // socketBindClient.
                                if ("open".equals(type)) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    String client_id = dataObject.getString("client");   //socket连接客户端id
                                    PreferencesUtils.putString("sp_socket_client", client_id);
                                    netSocketBindClient(client_id);
                                } else if ("wanning".equals(type)) {             //报警
                                    getUnReadMsgNum();                           //刷新未读消息数量
                                    getNuReadMsgList();
                                } else if ("info".equals(type)) {
                                    // Live data is shown only in the relative role; the same text
                                    // is then parsed again into ECGSocket to read uid, samples and
                                    // heart rate.
                                    if ("1".equals(PreferencesUtils.getString("sp_isRelatives"))){                         //亲属身份才显示实时数据
                                        ECGSocket ecgSocket = JSON.parseObject(text, ECGSocket.class);
                                        String uid = ecgSocket.getData().getUid();                   //用户id
                                        String ecgData = ecgSocket.getData().getData();
                                        String heart_rate = ecgSocket.getData().getHeart_rate();     //心率
                                        if (!TextUtils.isEmpty(uid)) {
                                            // Data for any patient other than the current one is
                                            // dropped. A match draws on the main view and also on
                                            // the 12-lead screen when its static instance is set.
                                            if (uid.equals(currPatient.getId())) {
                                                view.get().socketDrawWave(ecgData, heart_rate);
                                                if (Ecg12Activity.instance != null) {
                                                    Ecg12Activity.instance.socketDrawWave(ecgSocket.getData().getData());
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse or handling error is printed and swallowed so one bad
                                // message does not end message handling in this listener.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭socket
     */
    public void closeSocket() {
        // Safe to call before startSocket, since a null client is skipped.
        if (socketClient != null) {
            socketClient.disconnect();
        }
    }

    /**
     * socket绑定client
     * @param socket_id           socketId
     */
    public void netSocketBindClient(String socket_id){
        // Links the socket client id from the "open" message to the logged-in session on the
        // server. Success needs no action and failure is only shown as a toast.
        RetrofitUtil.getInstance().getApi().socketBindClient(socket_id).compose(RxSchedulers.<BaseResultBean>compose())
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {

                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }

    /**
     * 获取未读消息列表，供首页跑马灯显示
     */
    private List<Disposable> disposables1 = new ArrayList<>();
    /**
     * Disposes any list request still in flight before starting a new one, so bursts of alarms
     * leave only the latest response to reach updateFlipper. The new request's Disposable is
     * recorded in onSubscribe for the next call.
     */
    public void getNuReadMsgList() {
        for (Disposable disposable : disposables1){        //销毁正在执行的
            disposable.dispose();
        }
        disposables1.clear();
        RetrofitUtil.getInstance().getApi().getMsgList("no", "1").compose(RxSchedulers.<BaseResultBean>compose())
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Recording here, before any result arrives, lets the next call cancel
                        // this request while it is still pending.
                        disposables1.add(d);
                    }

                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        if (view != null && view.get() != null) {
                            view.get().updateFlipper(bean.getData().getLists());
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }

    /**
     * 获取没有阅读（未读）消息的数量
     */
    private List<Disposable> disposables2 = new ArrayList<>();
    /**
     * Same cancel-then-request pattern as getNuReadMsgList, using its own list so the count and
     * list requests never cancel each other.
     */
    public void getUnReadMsgNum() {
        for (Disposable disposable : disposables2){        //销毁正在执行的
            disposable.dispose();
        }
        disposables2.clear();
        RetrofitUtil.getInstance().getApi().getUnReadMsgNum().compose(RxSchedulers.<BaseResultBean>compose())
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables2.add(d);
                    }

                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        if (view != null && view.get() != null) {
                            view.get().setUnReadMsgNum(bean.getData().getNum());
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }

    /**
     * 获取患者位置
     */
    public void getPatientLocation() {
        // With no current patient there is nothing to locate, so no request is made.
        if (currPatient == null){
            return;
        }
        // The response bean is passed whole to the view, which reads the location fields itself.
        RetrofitUtil.getInstance().getApi().getPatientLocation(currPatient.getId())
                .compose(RxSchedulers.<BaseResultBean>compose())
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        if (view != null && view.get() != null){
                            view.get().updatePatientLocation(bean);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }

    /**
     * 用户信息
     */
    public void goUserInfo() {
        startActivitys(UserInfoActivity.class);
    }

    /**
     * 点击设备进入设备信息页面，蓝牙未就绪时显示查找设备弹窗
     */
    public void goDeviceInfo() {
        // Relies on MainActivity.instance being set. When Bluetooth is not ready, the view's
        // device-finding dialog opens instead of the info screen.
        if (MainActivity.instance.isBlueToothRaday()){
            startActivitys(DeviceInfoActivity.class);
        }else {
            if (view != null && view.get() != null){
                view.get().showFindingDialog();
            }
        }

    }

    /**
     * 消息列表
     */
    public void goMessageList() {
        startActivitys(MessageActivity.class);
    }

    /**
     * 紧急联系人列表
     */
    public void goUrgentContactList() {
        startActivitys(ContactListActivity.class);
    }

    /**
     * 拨打客服电话
     */
    public void callClient() {
        // Uses the service number stored in preferences; if it is empty or missing, the number
        // from the client string resource is dialled instead.
        String tell = PreferencesUtils.getString("sp_service_tell");
        if (TextUtils.isEmpty(tell)){
            ProjectUtils.doCall(activity, activity.getResources().getString(R.string.client));
        }else {
            ProjectUtils.doCall(activity, tell);
        }
    }

    /**
     * 设置
     */
    public void goSetting() {
        startActivitys(SettingActivity.class);
    }

    /**
     * 12导联
     */
    public void goEcg12() {
        // A relative needs a saved patient before opening this screen, checked through the
        // persisted patient rather than currPatient. The patient role passes straight through.
        if ("1".equals(PreferencesUtils.getString("sp_isRelatives")) && ProjectUtils.getLastPatient() == null){
            toast("请先关联患者");
            return;
        }
        startActivitys(Ecg12Activity.class);
    }

    /**
     * 我的报告
     */
    public void goMyReport() {
        // Same rule as goEcg12: a relative with no saved patient gets a toast and stays here.
        if ("1".equals(PreferencesUtils.getString("sp_isRelatives")) && ProjectUtils.getLastPatient() == null){
            toast("请先关联患者");
            return;
        }
        startActivitys(ReportListActivity.class);
    }

    /**
     * 分享
     */
    public void doShare() {

    }

    /**
     * 患者信息
     */
    public void goPatientInfo() {
        startActivitys(PatientInfoActivity.class);
    }

    /**
     * 查看消息详情
     */
    public void goMsgDetail(DataListBean msgBean) {

        // The detail screen opens only after the detail request succeeds.
        hasRead(msgBean);            //设置已阅读并进入详情
    }

    /**
     * 设置为已阅读
     * @param msgBean
     */
    private void hasRead(final DataListBean msgBean) {
        // Fetching the detail by id is what marks the message read. The progress UI from
        // RxProgress is shown while it runs.
        RetrofitUtil.getInstance().getApi().getMessageDetail(msgBean.getId())
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        Intent intent = new Intent(activity, MessageDetailActivity.class);
                        // Extras come from the server response rather than from msgBean, so the
                        // detail screen shows the current server copy.
                        intent.putExtra("id", bean.getData().getId());
                        intent.putExtra("title", bean.getData().getTitle());
                        intent.putExtra("time", bean.getData().getTime());
                        intent.putExtra("content", bean.getData().getContent());
                        startActivity(intent);
                    }

                    @Override
                    public void onFail(String msg) {
                        toast(msg);
                    }
                });
    }

    /**
     * 服务协议
     */
    public void goAgreement() {
        startActivitys(AgreementActivity.class);
    }

    /**
     * 寻找设备
     */
    public void goDeviceList() {
        startActivitys(DeviceListActivity.class);
    }

    /**
     * 地图显示
     */
    public void goAMapLocation(String city, double lat, double lon, double c_lat, double c_lon) {
        // Two coordinate pairs are passed. The first goes under "lat" and "lng" and the second
        // under "c_lat" and "c_lng", with "lon" renamed to "lng" in the keys.
        Intent intent = new Intent(activity, MapPointActivity.class);
        intent.putExtra("city", city);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lon);
        intent.putExtra("c_lat", c_lat);
        intent.putExtra("c_lng", c_lon);
        startActivity(intent);
    }

    /**
     * 检查版本
     */
    public void updateVersion() {
        // Sends the platform and the current version name. The server reply decides whether an
        // update is offered and whether it is mandatory.
        RetrofitUtil.getInstance().getApi("https://api.server.example/").updateApp("android", ProjectUtils.getVerName(activity))
                .compose(RxSchedulers.<BaseResultBean>compose())
                .compose(RxProgress.<BaseResultBean>compose(activity))
                .subscribe(new NetObserver<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean bean) {
                        // Only upgrade "1" shows a prompt. must "1" makes it mandatory, and that
                        // flag is captured as final for use inside the dialog callback.
                        if ("1".equals(bean.getData().getUpgrade())){
                            String version = bean.getData().getVersion();
                            String log = bean.getData().getLog();
                            String url = bean.getData().getUrl();
                            final boolean isMust = "1".equals(bean.getData().getMust());

                            final UIData uiData = UIData.create();
                            uiData.setTitle("更新提示" + "(V" + version + ")");
                            uiData.setDownloadUrl(url);
                            uiData.setContent(log);

                            // The version-check library makes its own request, but its success
                            // callback only logs the reply and returns the UIData already built
                            // from the first response. Title, content and download URL therefore
                            // come from that first response.
                            DownloadBuilder builder = AllenVersionChecker
                                    .getInstance()
                                    .requestVersion()
                                    .setRequestUrl("https://api.server.example/version?platfrom=android&v=" + ProjectUtils.getVerName(activity))
                                    .request(new RequestVersionListener() {
                                        @Nullable
                                        @Override
                                        public UIData onRequestVersionSuccess(String s) {
                                            LoggerUtil.e("result", s);
                                            return uiData;
                                        }

                                        @Override
                                        public void onRequestVersionFailure(String s) {

                                        }
                                    });
                            // A mandatory update also forces the package to be downloaded again
                            // instead of reusing an earlier download.
                            builder.setForceRedownload(isMust);
                            // Replaces the library's default dialog with a custom layout whose
                            // buttons use the library's dialog ids. Title and content are taken
                            // from the UIData passed in.
                            builder.setCustomVersionDialogListener(new CustomVersionDialogListener() {
                                @Override
                                public Dialog getCustomVersionDialog(final Context context, UIData versionBundle) {
                                    View baseView = LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null);
                                    Dialog dialog = new Dialog(context, R.style.BaseDialog);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setContentView(baseView);
                                    TextView tip = (TextView) baseView.findViewById(R.id.tip);
                                    TextView updateMsg = (TextView) baseView.findViewById(R.id.updateMsg);
                                    View btnCancel = baseView.findViewById(R.id.versionchecklib_version_dialog_cancel);
                                    baseView.findViewById(R.id.versionchecklib_version_dialog_commit);

                                    tip.setText(versionBundle.getTitle());
                                    updateMsg.setText(versionBundle.getContent());
                                    // 强制更新时不可取消
                                    if (isMust) {
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setCancelable(false);
                                        btnCancel.setVisibility(View.GONE);
                                    } else {
                                        btnCancel.setVisibility(View.VISIBLE);
                                    }
                                    return dialog;
                                }
                            });
                            // Starts the check, prompt and download flow against the current
                            // activity.
                            builder.executeMission(activity);
                        }
                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });
    }
}
