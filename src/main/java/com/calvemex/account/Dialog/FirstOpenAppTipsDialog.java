/*
 * Shows the first-open privacy tips in a dialog that the back key and outside taps cannot close,
 * so the user has to press agree or disagree. Agree stores open_first as false in InitUtil and
 * dismisses. Disagree only dismisses, so isOpenFirst keeps returning true and a caller that checks
 * it will show the tips again.
 */
package com.calvemex.account.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.calvemex.account.R;
import com.lanritro.libchannel.InitUtil;

/**
 * Function: 首次打开的隐私指引。同意后不再是首次打开；不同意只关闭弹窗。
 */
public class FirstOpenAppTipsDialog extends Dialog {

    private FirstOpenAppTipsDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public FirstOpenAppTipsDialog create() {
            final FirstOpenAppTipsDialog dialog = new FirstOpenAppTipsDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_first_open);
            // Without this, the back key would close the dialog and the flag would stay unset,
            // with no choice recorded.
            dialog.setCancelable(false);
            dialog.findViewById(R.id.tips_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Written through InitUtil's apply, so later isOpenFirst calls in this process
                    // return false at once.
                    InitUtil.getInstance().setOpenFirst(false);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.tips_disagree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
