/*
 * Binds a phone number to the stored uid inside a DialogFragment that reuses the phone layout and
 * only changes its title. Get code goes through MyNormalLoginDialog.sendPhoneCode. Confirm posts
 * the uid, phone and code to phone/bind. On code 200 it saves the phone as account, turns login
 * type 3 into 2, posts a BusData of type "bind" on RxBus and dismisses. Every other outcome only
 * shows a toast and keeps the dialog open.
 */
package com.calvemex.account.bind;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.account.Dialog.MyNormalLoginDialog;
import com.calvemex.account.R;
import com.calvemex.account.Result;
import com.calvemex.account.net.AccountApi;
import com.calvemex.account.net.GetBindAccountUtil;
import com.lanritro.libchannel.InitUtil;
import com.lanritro.libchannel.rxbus.RxBus;
import com.lanritro.libchannel.rxbus.event.BusData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Function: 给当前用户绑定手机号，成功后发出 "bind"
 */
public class PhoneBindDialog extends DialogFragment {
    /**
     * Shared singleton from GetBindAccountUtil. It is ready at construction, before any view
     * exists.
     */
    private final AccountApi accountApi = GetBindAccountUtil.accountApi();
    private EditText phoneInput;
    private EditText codeInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_phone, container, false);
        ((TextView) view.findViewById(R.id.phone_title)).setText(R.string.phone_bind);
        phoneInput = view.findViewById(R.id.phone_input);
        codeInput = view.findViewById(R.id.code_input);
        view.findViewById(R.id.get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity supplies the context for the toasts shown by the shared method.
                MyNormalLoginDialog.sendPhoneCode(getActivity(), accountApi, phoneInput.getText().toString());
            }
        });
        view.findViewById(R.id.phone_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
        return view;
    }

    private void bindPhone() {
        final String phone = phoneInput.getText().toString();
        // An empty phone shows a toast and sends nothing. The code is not checked here.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), R.string.phone_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The uid comes from InitUtil, so with no stored user 0 is sent.
        accountApi.bindPhone(InitUtil.getInstance().getUid(), phone, codeInput.getText().toString()).enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                Result<String> body = response.body();
                if (body != null && body.code == 200) {
                    InitUtil.getInstance().setAccount(phone);
                    // Only visitor type 3 becomes phone type 2. A WeChat user with type 1 keeps
                    // that type, while the account still gets the phone.
                    if (InitUtil.getInstance().getLoginType() == 3) {
                        InitUtil.getInstance().setLoginType(2);
                    }
                    Toast.makeText(getActivity(), "手机号绑定成功", Toast.LENGTH_SHORT).show();
                    // Posted after the account is saved, so subscribers that read InitUtil on
                    // "bind" see the new phone.
                    RxBus.get().post(new BusData("bind"));
                    // The reply can arrive after the activity has saved its state. Plain dismiss
                    // would throw in that case, while this variant does not.
                    dismissAllowingStateLoss();
                } else {
                    Toast.makeText(getActivity(), body == null ? "系统繁忙，请稍后重试" : body.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                Toast.makeText(getActivity(), "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
