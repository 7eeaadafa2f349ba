/*
 * Outcomes PayManager reports: success on RESULT_OK, otherwise failure.
 */
package com.lanritro.libchannel.pay;

public interface IPayResult {
    void onPaySuccess();

    void onPayFailed();
}
