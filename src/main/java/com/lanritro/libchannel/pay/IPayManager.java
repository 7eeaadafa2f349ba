/*
 * Contract PayManager implements: start a purchase, and offer each activity result.
 */
package com.lanritro.libchannel.pay;

import android.app.Activity;
import android.content.Intent;

public interface IPayManager {
    void startPay(Activity activity, PayItem payItem);

    /* 返回 true 表示结果已被支付处理 */
    boolean dispatchActivityResult(int requestCode, int resultCode, Intent data);
}
