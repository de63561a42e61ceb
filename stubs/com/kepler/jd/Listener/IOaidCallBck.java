// Stand-in for com.kepler.jd.Listener.IOaidCallBck (JD Kepler SDK OAID callback).
package com.kepler.jd.Listener;

public interface IOaidCallBck {
    String getOaid();
}
