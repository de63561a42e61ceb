// Stand-in for com.kepler.jd.Listener.AsyncInitListener (JD Kepler SDK init listener).
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure(String errMsg);
}
