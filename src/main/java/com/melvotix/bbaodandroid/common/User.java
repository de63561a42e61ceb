/*
 * Holds the sign-in state and the rebate figures for the current account. Sign-in lives only in
 * MainActivity.preferences: isLogin is true when the stored taobaoNick is non-empty. fetchUserData
 * is the central step. When signed out, it resets the figures to zero strings and redraws Me at
 * once; when signed in, it GETs user.process.php and fills the fields. actionSheetToLogin stores
 * the nick and avatar from AlibcLogin and then calls fetchUserData. logout deletes them and calls
 * it too, so it reuses the signed-out branch.
 */
package com.melvotix.bbaodandroid.common;

import android.util.Log;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcLogin;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvotix.bbaodandroid.MainActivity;
import com.melvotix.bbaodandroid.Me;
import com.melvotix.bbaodandroid.lib.ActionSheetDialog;
import com.melvotix.bbaodandroid.lib.BBAODRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in Taobao account (nick and avatar kept in MainActivity.preferences) and its figures
 * from user.process.php.
 */
public class User {
    private static User instance;

    /**
     * The figures are kept as the strings the server returns; resetData sets "0.00" for amounts
     * and "0" for counts.
     */
    public String totalRebate;
    public String overage;
    public String intrest;
    public String rank;
    public String taobaoRebate;
    public String mallsRebate;
    public String totalReward;
    public String invitedCount;
    public String showRedPacket;
    public String tutorialTitle;
    public String shareActivityTitle;

    String api_url = BBAODRequest.getBBAODHost() + "/process/mobile_service/user.process.php";

    public User() {
        resetData();
    }

    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    private void resetData() {
        totalRebate = "0.00";
        overage = "0.00";
        intrest = "0.00";
        rank = "0";
        taobaoRebate = "0.00";
        mallsRebate = "0.00";
        totalReward = "0.00";
        invitedCount = "0";
        showRedPacket = "false";
        tutorialTitle = "";
        shareActivityTitle = "";
    }

    /**
     * Reads the preferences on every call, so a sign-in or sign-out takes effect immediately.
     */
    public boolean isLogin() {
        return !getTaobaoNick().isEmpty();
    }

    public String getTaobaoNick() {
        return MainActivity.preferences.getString("taobaoNick", "");
    }

    public String getAvatarUrl() {
        return MainActivity.preferences.getString("avatarUrl", "");
    }

    public void fetchUserData(final fetchUserInfoCallback callback) {
        // The signed-out branch finishes synchronously: Me is redrawn and callback() runs before
        // fetchUserData returns.
        if (!isLogin()) {
            resetData();
            if (Me.instance != null) {
                Me.instance.setUserData();
            }
            if (callback != null) {
                callback.callback();
            }
            return;
        }

        BBAODRequest request = new BBAODRequest(Request.Method.GET, api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Each key is required. A missing key stops the parse after updating only the
                    // earlier fields, and then neither Me nor callbackWithInfo is notified.
                    JSONObject jsonObject = new JSONObject(response);
                    totalRebate = jsonObject.getString("total_rebate");
                    overage = jsonObject.getString("overage");
                    intrest = jsonObject.getString("interest");
                    rank = jsonObject.getString("rank");
                    taobaoRebate = jsonObject.getString("taobao_rebate");
                    mallsRebate = jsonObject.getString("malls_rebate");
                    totalReward = jsonObject.getString("total_reward");
                    invitedCount = jsonObject.getString("invited_count");
                    showRedPacket = jsonObject.getString("show_red_packet");
                    tutorialTitle = jsonObject.getString("tutorial_title");
                    shareActivityTitle = jsonObject.getString("share_activity_title");

                    if (Me.instance != null) {
                        Me.instance.setUserData();
                    }
                    if (callback != null) {
                        // callbackWithInfo runs only after a full parse. callback() below runs
                        // once per call whatever the result: after success, after a parse failure,
                        // and after a network error.
                        callback.callbackWithInfo();
                    }
                } catch (JSONException e) {
                    Log.e("User", "fetchUserData json exception", e);
                }
                if (callback != null) {
                    callback.callback();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("User", "fetchUserData get url error " + error.getLocalizedMessage(), error);
                if (callback != null) {
                    callback.callback();
                }
            }
        });

        // Add the request to the RequestQueue.
        MainActivity.requestQueue.add(request);
    }

    public void actionSheetToLogin() {
        // Needs MainActivity.instance as the dialog's context, so it can only be used while that
        // activity exists.
        new ActionSheetDialog(MainActivity.instance)
                .builder()
                .setTitle("登录后可获得返利")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("淘宝授权登录", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                AlibcLogin.getInstance().showLogin(new AlibcLogin.AlibcLoginCallback() {
                                    @Override
                                    public void onSuccess(String nick, String avatarUrl) {
                                        // apply updates the in-memory preferences at once, so the
                                        // fetchUserData that follows already sees isLogin as true.
                                        MainActivity.preferences.edit()
                                                .putString("taobaoNick", nick)
                                                .putString("avatarUrl", avatarUrl)
                                                .apply();
                                        fetchUserData(null);
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        Toast.makeText(MainActivity.context, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).show();
    }

    // Returns true when signed in; otherwise opens the sign-in sheet and returns false.
    public boolean checkAndLogin() {
        if (isLogin()) {
            return true;
        }
        actionSheetToLogin();
        return false;
    }

    // Forgets the account; fetching while signed out resets the fields and redraws Me.
    public void logout() {
        // After the removal, isLogin is false, so fetchUserData takes its reset branch: the
        // figures go back to zero and Me is redrawn.
        MainActivity.preferences.edit()
                .remove("taobaoNick")
                .remove("avatarUrl")
                .apply();
        fetchUserData(null);
    }

    public interface fetchUserInfoCallback {
        void callbackWithInfo();
        void callback();
    }
}
