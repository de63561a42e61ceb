// Stand-in for com.alibaba.baichuan.android.trade.AlibcTradeSDK (Alibaba Baichuan trade SDK):
// init reports success to the callback.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    public enum InitStrategy { INIT }

    public static void init(Application application, AlibcTradeInitCallback callback, InitStrategy strategy) {
        callback.onSuccess();
    }
}
