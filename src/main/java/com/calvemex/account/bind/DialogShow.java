/*
 * Static helpers that create and show the account dialogs under fixed fragment tags.
 */
package com.calvemex.account.bind;

import android.app.FragmentManager;
import android.util.Log;

import com.lanritro.libchannel.InitUtil;

public class DialogShow {
    /**
     * Sets the logout callback before show so it is ready for any key press, then logs the current
     * login type.
     */
    public static void showBindDialog(FragmentManager fragmentManager, BindDialog.BindCallBack callBack){
        BindDialog bindDialog = new BindDialog();
        bindDialog.callBack = callBack;
        bindDialog.show(fragmentManager,"gt");
        Log.d("datapoint",""+ InitUtil.getInstance().getLoginType());
    }

    public static void showPhoneBind(FragmentManager fragmentManager){
        new PhoneBindDialog().show(fragmentManager,"sd");
    }


}
