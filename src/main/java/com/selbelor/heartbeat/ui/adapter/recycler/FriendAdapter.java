/*
 * Lists the user's contacts as cards and turns a tap into the choice of one contact. A tap on an
 * enabled card, or on the home text once the server answers with code 1, ends in message 1 on
 * mHandler. The tap first stores the contact's id, name and phone in the shared fields. The
 * handler then runs startAct, which copies those fields into preferences and acts on the mode
 * passed as first. startAct reads the fields only when the message is handled, so they must be set
 * before the message is sent.
 */
package com.selbelor.heartbeat.ui.adapter.recycler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.bean.friend.FriendBean;
import com.selbelor.heartbeat.util.ActivityStack;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {

    private String TAG = "FriendActivity";
    private String firstFriend = "firstFriend";
    private Context context;
    /**
     * Mode given by the caller: 1 makes startAct open MainActivity and clear the activity stack, 2
     * reports the choice through listener, and any other value only writes the preferences.
     */
    private int first;
    private String name;
    private String phone;
    private String userId = "";
    private List<FriendBean> data;
    /**
     * Gets onSelect(2) from startAct in mode 2; if it is still null, that mode only writes
     * preferences.
     */
    public SelectFriendListener listener;

    public FriendAdapter(Context context, List<FriendBean> list, int first) {
        this.context = context;
        this.data = list;
        this.first = first;
    }

    public void setListener(SelectFriendListener listener) {
        this.listener = listener;
    }

    public interface SelectFriendListener {
        void onSelect(int first);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the adapter. That lets the OkHttp callback in initFriend hand message 1 back, so
     * startAct and its activity start run on that thread. Other message codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    startAct();
                    break;
            }
        }
    };

    @NonNull
    @Override
    public FriendAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_friend, viewGroup, false);
        return new FriendAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendAdapter.ViewHolder viewHolder, final int i) {

        if (data.size() > 0) {
            // An isFirst of 0 shows the new-contact banner and disables the card, so card taps do
            // nothing and the row can only be chosen through the home text. Any other value hides
            // the banner and enables the card.
            if (data.get(i).getIsFirst() == 0) {
                viewHolder.rlFriendNew.setVisibility(View.VISIBLE);
                viewHolder.llFriend.setBackgroundResource(R.mipmap.friend_bg001);
                viewHolder.llFriend.setEnabled(false);
            } else {
                viewHolder.rlFriendNew.setVisibility(View.GONE);
                viewHolder.llFriend.setBackgroundResource(R.color.colorPrimary);
                viewHolder.llFriend.setEnabled(true);
            }

            viewHolder.tvFriendFirstName.setText(data.get(i).getFirstName());
            viewHolder.tvFriendName.setText(data.get(i).getName());
            viewHolder.tvFriendPhone.setText(data.get(i).getPhone());

            // A type matching none of the three cases leaves the icon and badge backgrounds
            // unchanged.
            switch (data.get(i).getFriendType()) {
                case "直系亲属":
                    viewHolder.ivFriendType.setBackgroundResource(R.mipmap.friend_icon01);
                    viewHolder.tvFriendFirstName.setBackgroundResource(R.mipmap.friend_bg02);
                    break;
                case "朋友":
                    viewHolder.ivFriendType.setBackgroundResource(R.mipmap.friend_icon02);
                    viewHolder.tvFriendFirstName.setBackgroundResource(R.mipmap.friend_bg03);
                    break;
                case "伴侣":
                    viewHolder.ivFriendType.setBackgroundResource(R.mipmap.friend_icon03);
                    viewHolder.tvFriendFirstName.setBackgroundResource(R.mipmap.friend_bg04);
                    break;
            }

            // Position i is captured, so the click reads data.get(i) at tap time. The fields are
            // filled before initFriend so startAct sees this contact if the server later answers
            // with code 1.
            viewHolder.tvFriendHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    userId = data.get(i).getId();
                    name = data.get(i).getName();
                    phone = data.get(i).getPhone();
                    initFriend(userId);
                }
            });

            viewHolder.llFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userId = data.get(i).getId();
                    name = data.get(i).getName();
                    phone = data.get(i).getPhone();
                    mHandler.sendEmptyMessage(1);
                }
            });
        }
    }

    /**
     * Posts the contact id to the change-status endpoint with the stored token as a header. The
     * thread and enqueue are both asynchronous, so this returns at once. Network failures and
     * unreadable bodies are only logged and never reach startAct; a body whose code parses as 1
     * sends message 1.
     */
    private void initFriend(String userId) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String token = PreferencesUtils.getString("token");
                    String url = "https://api.service.example/v1/contact/changestatus";
                    Log.e(TAG, "url:" + url);
                    OkHttpClient client = new OkHttpClient();
                    RequestBody requestBody = new FormBody.Builder()
                            .add("id", userId)
                            .build();
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("token", token)
                            .post(requestBody)
                            .build();
                    Call call = client.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e(TAG, "initFriend onFailure:" + e);
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) {
                            try {
                                String res = response.body().string();
                                Log.i(TAG, "onResponse body:" + res);
                                int code = parseJson(res);
                                if (code == 1) {
                                    mHandler.sendEmptyMessage(1);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "initFriend onResponse exception:" + e);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            Log.e(TAG, "initFriend exception:" + e);
        }
    }

    /**
     * Returns the integer under code, or 0 when the text is not a JSON object or lacks msg or
     * code, because getString throws for a missing key. For example {"code":1,"msg":"ok"} gives 1,
     * but {"code":1} gives 0.
     */
    private int parseJson(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            jsonObject.getString("msg");
            int code = jsonObject.getInt("code");
            return code;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stores the chosen contact under the sp_ keys and marks the relation as friend before
     * branching on first. In mode 1 the firstFriend flag becomes "1" and MainActivity is started
     * single-top. popAllActivitys runs only after startActivity, so the new screen is already
     * requested when the old stack is cleared.
     */
    private void startAct() {
        PreferencesUtils.putString("sp_relation_name", name);
        PreferencesUtils.putString("sp_relation_phone", phone);
        PreferencesUtils.putString("sp_is_relation", "friend");
        PreferencesUtils.putString("sp_userId", userId);

        if (first == 1) {
            PreferencesUtils.putString(firstFriend, "1");
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            ActivityStack.getScreenManager().popAllActivitys();
        } else if (first == 2) {
            if (listener != null) {
                listener.onSelect(2);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position and a row never keeps another contact's backgrounds.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rlFriendNew, llFriend;
        private TextView tvFriendFirstName, tvFriendName, tvFriendPhone, tvFriendHome;
        private ImageView ivFriendType;

        public ViewHolder(@NonNull View view) {
            super(view);

            rlFriendNew = (LinearLayout) view.findViewById(R.id.rl_friend_new);
            llFriend = (LinearLayout) view.findViewById(R.id.ll_friend);
            tvFriendFirstName = (TextView) view.findViewById(R.id.tv_friend_first_name);
            tvFriendName = (TextView) view.findViewById(R.id.tv_friend_name);
            tvFriendPhone = (TextView) view.findViewById(R.id.tv_friend_phone);
            ivFriendType = (ImageView) view.findViewById(R.id.iv_friend_type);
            tvFriendHome = (TextView) view.findViewById(R.id.tv_friend_home);
        }
    }

}
