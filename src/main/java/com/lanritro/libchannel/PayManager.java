/*
 * Passes a PayItem's name and yuan price to BillingActivity.pay under request code 1001, then maps
 * the matching activity result onto IPayResult. The host activity must route onActivityResult
 * through dispatchActivityResult, or payResult never hears the outcome.
 */
package com.lanritro.libchannel;

import android.app.Activity;
import android.content.Intent;

import com.channel.billing.BillingActivity;
import com.lanritro.libchannel.pay.IPayManager;
import com.lanritro.libchannel.pay.IPayResult;
import com.lanritro.libchannel.pay.PayItem;

/**
 * Function: 把礼包名称和价格交给渠道计费，并把结果报给 IPayResult
 */
public class PayManager implements IPayManager {
    static final int REQUEST_PAY = 1001;

    private final IPayResult payResult;

    public PayManager(IPayResult payResult) {
        this.payResult = payResult;
    }

    @Override
    public void startPay(Activity activity, PayItem payItem) {
        BillingActivity.pay(activity, REQUEST_PAY, payItem.name, payItem.priceRmb);
    }

    @Override
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes return false, so the caller keeps handling them.
        if (requestCode != REQUEST_PAY) {
            return false;
        }
        // Any code other than RESULT_OK, including RESULT_CANCELED, counts as failure.
        if (resultCode == Activity.RESULT_OK) {
            payResult.onPaySuccess();
        } else {
            payResult.onPayFailed();
        }
        return true;
    }
}
