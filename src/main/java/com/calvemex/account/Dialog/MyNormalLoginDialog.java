/*
 * Logs a user in by phone number and SMS code in two server steps. Confirm posts the phone and
 * code to phone/login, and on code 200 fetches the user_info prop for the returned uid. Only after
 * that second call succeeds does it store uid, account and login type 2 in InitUtil, report a data
 * point, pass the uid and the prop value to JniCall.loginSuccess, dismiss, and send msg with what
 * set to 1. sendPhoneCode is static so PhoneBindDialog can reuse it with its own context and api.
 */
package com.calvemex.account.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.calvemex.account.R;
import com.calvemex.account.Result;
import com.calvemex.account.net.AccountApi;
import com.calvemex.account.net.LoginBackBean;
import com.calvemex.account.net.PropBackBean;
import com.core.JniCall;
import com.lanritro.libchannel.DataPoint;
import com.lanritro.libchannel.InitUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Function: 手机号登录（手机号 + 验证码）。登录成功后发送 msg（what 为 1）。
 */
public class MyNormalLoginDialog extends Dialog {
    /**
     * Optional, set by the caller after create. It is sent only at the end of a complete login. If
     * it is null, login still finishes, just without any notification.
     */
    public Message msg;

    /**
     * Set only in Builder.create, before any button can be clicked. login and getUserGameData both
     * depend on it.
     */
    private AccountApi accountApi;
    private EditText phoneInput;
    private EditText codeInput;

    private MyNormalLoginDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public MyNormalLoginDialog create(AccountApi accountApi) {
            final MyNormalLoginDialog dialog = new MyNormalLoginDialog(context);
            dialog.accountApi = accountApi;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_phone);
            // The views are kept so their text is read when a button is pressed, not when the
            // dialog is built.
            dialog.phoneInput = dialog.findViewById(R.id.phone_input);
            dialog.codeInput = dialog.findViewById(R.id.code_input);
            dialog.findViewById(R.id.get_code).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendPhoneCode(context, accountApi, dialog.phoneInput.getText().toString());
                }
            });
            dialog.findViewById(R.id.phone_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.login();
                }
            });
            return dialog;
        }
    }

    /* 发送验证码，手机号与绑定手机共用 */
    public static void sendPhoneCode(final Context context, AccountApi accountApi, String phone) {
        // An empty phone only shows a toast and makes no request.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, R.string.phone_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        accountApi.sendPhoneCode(phone).enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                // Retrofit gives a null body for a non-2xx status or an empty reply. That case
                // gets the same busy toast as a network failure.
                Result<String> body = response.body();
                if (body == null) {
                    Toast.makeText(context, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    // Code 200 shows the code_sent string. Any other code shows the server's msg,
                    // for example a code of 400 shows body.msg as is.
                    Toast.makeText(context, body.code == 200 ? context.getString(R.string.code_sent) : body.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                Toast.makeText(context, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void login() {
        final String phone = phoneInput.getText().toString();
        // Only the phone is checked here. An empty code is still sent, and the server decides
        // whether to reject it.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), R.string.phone_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The same "goodmetal" game literal is sent in the prop query that follows.
        accountApi.phoneLogin("goodmetal", phone, codeInput.getText().toString()).enqueue(new Callback<Result<LoginBackBean>>() {
            @Override
            public void onResponse(Call<Result<LoginBackBean>> call, Response<Result<LoginBackBean>> response) {
                Result<LoginBackBean> body = response.body();
                // With code 200, body.data is read without a null check, so the server must
                // include data.uid.
                if (body != null && body.code == 200) {
                    getUserGameData(body.data.uid, phone);
                } else {
                    Toast.makeText(getContext(), body == null ? "系统繁忙，请稍后重试" : body.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Result<LoginBackBean>> call, Throwable t) {
                Toast.makeText(getContext(), "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Second login step. Nothing is saved locally until this query succeeds, so a failed first
     * step leaves InitUtil untouched.
     */
    private void getUserGameData(final long uid, final String phone) {
        accountApi.queryAllThing(uid, "goodmetal", "user_info").enqueue(new Callback<Result<PropBackBean>>() {
            @Override
            public void onResponse(Call<Result<PropBackBean>> call, Response<Result<PropBackBean>> response) {
                Result<PropBackBean> body = response.body();
                // A null body or any code other than 200 does nothing: no toast, and the dialog
                // stays open.
                if (body != null && body.code == 200) {
                    // initVisitorUserInfo only writes the uid key. The account and the login type
                    // are set on the next two lines.
                    InitUtil.getInstance().initVisitorUserInfo(uid);
                    InitUtil.getInstance().setAccount(phone);
                    // 2 means phone in InitUtil's login type table.
                    InitUtil.getInstance().setLoginType(2);
                    // Reports data point type 2 with action 2, the same value as the login type
                    // just stored.
                    DataPoint.uploadAnalysisTwoPara(2, 2);
                    // The uid is narrowed to int for the native call. A null data passes a null
                    // value instead of throwing.
                    JniCall.loginSuccess((int) uid, body.data == null ? null : body.data.value);
                    // The dialog is dismissed before msg is sent, so the receiver never sees it
                    // still showing.
                    dismiss();
                    if (msg != null) {
                        msg.what = 1;
                        msg.sendToTarget();
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<PropBackBean>> call, Throwable t) {
                Toast.makeText(getContext(), "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
