// Stand-in for the Taobao sign-in service (Alibaba Baichuan login): a plain stand-in that signs in
// the nick named by the system property taobao.login.nick (avatar from taobao.login.avatar) and
// fails when that property is unset or empty.
package com.alibaba.baichuan.android.trade;

public class AlibcLogin {
    private static AlibcLogin instance = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return instance;
    }

    public void showLogin(AlibcLoginCallback callback) {
        String nick = System.getProperty("taobao.login.nick", "");
        if (nick.isEmpty()) {
            callback.onFailure(-1, "登录失败");
            return;
        }
        callback.onSuccess(nick, System.getProperty("taobao.login.avatar", ""));
    }

    public interface AlibcLoginCallback {
        void onSuccess(String nick, String avatarUrl);

        void onFailure(int code, String msg);
    }
}
