// Stand-in for the channel's billing SDK, which can't be had here: pay opens its screen for a
// result, and the screen answers at once. It always answers unpaid (RESULT_CANCELED).
package com.channel.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BillingActivity extends Activity {

    public static void pay(Activity activity, int requestCode, String name, int price) {
        Intent intent = new Intent(activity, BillingActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("price", price);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtras(getIntent()));
        finish();
    }
}
