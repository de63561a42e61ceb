// Stand-in for com.kepler.jd.login.KeplerApiManager (JD Kepler SDK): asyncInitSdk reports
// success to the listener.
package com.kepler.jd.login;

import android.app.Application;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.IOaidCallBck;

public class KeplerApiManager {
    public static void asyncInitSdk(Application application, String appKey, String appSecret, String oaid,
                                    IOaidCallBck oaidCallBck, AsyncInitListener listener) {
        listener.onSuccess();
    }
}
