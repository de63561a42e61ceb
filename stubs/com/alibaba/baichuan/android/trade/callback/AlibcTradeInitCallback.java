// Stand-in for com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback (Alibaba
// Baichuan trade SDK init callback).
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
