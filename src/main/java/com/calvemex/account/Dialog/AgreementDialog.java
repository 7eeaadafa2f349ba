/*
 * Builds an untitled dialog from the agreement layout whose OK button only dismisses it. The
 * constructor is private, so the nested Builder is the only way to get one, and create does all
 * the setup.
 */
package com.calvemex.account.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.calvemex.account.R;

/**
 * Function: 用户协议弹窗
 */
public class AgreementDialog extends Dialog {

    private AgreementDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public AgreementDialog create() {
            final AgreementDialog dialog = new AgreementDialog(context);
            // The window feature has to be requested before setContentView, because Android throws
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_agreement);
            dialog.findViewById(R.id.agreement_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
