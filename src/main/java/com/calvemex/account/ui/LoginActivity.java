/*
 * Runs a login screen driven by key events, offering visitor login, a normal-login dialog and
 * QR-code login through the WeChat OpenSDK diff-device OAuth; all three act only while the
 * agreement checkbox is checked. onKeyDown moves focus by hand between three buttons, the checkbox
 * and the notice text, and starts each login path. Visitor login fetches a register token and then
 * logs in. QR login fetches an access token from the account server, then an SDK ticket from the
 * WeChat API, signs it and starts OAuth, whose callbacks show the QR image and return a code that
 * is exchanged for user info. The visitor and QR paths end in getUserGameData, which records the
 * user in InitUtil, passes uid and stored value to native code through JniCall and finishes the
 * activity.
 */
package com.calvemex.account.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.core.JniCall;
import com.calvemex.account.Dialog.AgreementDialog;
import com.calvemex.account.Dialog.FirstOpenAppTipsDialog;
import com.calvemex.account.Dialog.MyNormalLoginDialog;
import com.calvemex.account.R;
import com.calvemex.account.Result;
import com.calvemex.account.net.AccountApi;
import com.calvemex.account.net.GetBindAccountUtil;
import com.calvemex.account.net.LoginBackBean;
import com.calvemex.account.net.PropBackBean;
import com.calvemex.account.net.wxlogin.TicketBean;
import com.calvemex.account.net.wxlogin.TokenBean;
import com.calvemex.account.net.wxlogin.WxInfoBackBean;
import com.calvemex.account.net.wxlogin.WxLoginApi;
import com.calvemex.account.util.DeviceInfo;
import com.calvemex.account.util.SHA1;
import com.lanritro.libchannel.DataPoint;
import com.lanritro.libchannel.InitUtil;
import com.lanritro.libchannel.rxbus.RxBus;
import com.lanritro.libchannel.rxbus.event.BusData;
import com.shjc.gui.TextView2;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements OAuthListener so the SDK delivers the QR image and the final auth result straight to
 * this activity, which registers itself in the auth call.
 */
public class LoginActivity extends Activity implements OAuthListener {

    private View login_btn1, login_btn2, login_btn3;
    private CheckBox checkbox;
    private FirstOpenAppTipsDialog firstOpenAppTipsDialog = null;
    private MyNormalLoginDialog mNormalLoginDialog = null;
    private AgreementDialog agreementDialog = null;

    private View wxlogin_bg;
    private ImageView wxlogin;
    private View wx_progress;

    private AccountApi mAccountApi;

    private WxLoginApi mWxLoginApi;
    private Retrofit mWxRetrofit;

    private Retrofit mRetrofit;

    private View user_notice;

    /**
     * All four are set together in the ticket response of getWxTicket and consumed by the single
     * auth call made there.
     */
    private String ticket, noncestr, timestamp, signature;
    private boolean isVoiceOn = true;

    /**
     * Stays null until the first ticket arrives, which is why stopWxAuth checks it before use.
     */
    private IDiffDevOAuth oAuth;

    /**
     * Static, so it can be read without an instance; this class only ever sets it to true.
     */
    public static boolean isNetError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getIntent().getBooleanExtra("ClearPlayerInfo", false);
        getIntent().getBooleanExtra("saveLocalFile", false);

        // Set when the screen is opened after a lost connection, so the user sees the
        // network-error toast at once.
        boolean netError = getIntent().getBooleanExtra("NetError", false);
        if (netError) {
            Toast.makeText(this, "网络连接已断开，请检查网络连接", Toast.LENGTH_SHORT).show();
            isNetError = true;
        }

        // Must come before initView, because initDialog passes mAccountApi to MyNormalLoginDialog
        // and would hand it null if the order were swapped.
        newNetwork();
        initView();
    }

    private void initView() {
        login_btn1 = findViewById(R.id.login_btn1);
        login_btn2 = findViewById(R.id.login_btn2);
        login_btn3 = findViewById(R.id.login_btn3);
        user_notice = findViewById(R.id.user_notice);
        checkbox = findViewById(R.id.checkbox);

        wxlogin_bg = findViewById(R.id.wxlogin_bg);
        wxlogin = findViewById(R.id.wxlogin);
        wx_progress = findViewById(R.id.wx_progress);
        initListener();
        initDialog();
        // Initial focus goes to login_btn3, the QR-login button.
        viewRequestFocus(login_btn3);
    }

    private void initListener() {
        // Unchecking disables all three buttons; onKeyDown also tests isChecked before acting on
        // ENTER, so each login path needs the box checked either way.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    login_btn1.setEnabled(false);
                    login_btn2.setEnabled(false);
                    login_btn3.setEnabled(false);
                } else {
                    login_btn1.setEnabled(true);
                    login_btn2.setEnabled(true);
                    login_btn3.setEnabled(true);
                }
            }
        });
        user_notice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus is shown by switching the text to blue and back to white; the cast assumes
                // the layout declares user_notice as a TextView2.
                if (hasFocus) {
                    ((TextView2) view).setTextColor(Color.parseColor("#4386f5"));
                } else {
                    ((TextView2) view).setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });
    }


    /**
     * Making the view focusable in touch mode as well lets requestFocus succeed even when the
     * device is in touch mode, where it would otherwise return false.
     */
    private void viewRequestFocus(View v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
    }

    private void initDialog() {
        // Built every time but only shown on first open.
        firstOpenAppTipsDialog = new FirstOpenAppTipsDialog.Builder(this).create();

        /* 首次打开，显示用户隐私协议 */
        if (InitUtil.getInstance().isOpenFirst()) {
            if (!firstOpenAppTipsDialog.isShowing() && firstOpenAppTipsDialog != null) {
                firstOpenAppTipsDialog.show();
                Toast.makeText(this, "首次进入请先阅读隐私指引", Toast.LENGTH_LONG).show();
            }
            // The listener from initListener is already attached, so this check also enables the
            // three buttons.
            checkbox.setChecked(true);
        }
        mNormalLoginDialog = new MyNormalLoginDialog.Builder(this).create(mAccountApi);
        /*  用户协议弹窗 */
        agreementDialog = new AgreementDialog.Builder(this).create();
        // Message.obtain binds the message to a main-looper handler; the dialog holds it, and when
        // it is dispatched with what set to 1 the activity finishes. The default what is 0, so the
        // sender must set it.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    finish();
                }
                // Returning false lets the handler's own handleMessage run after this callback.
                return false;
            }
        }));
        mNormalLoginDialog.msg = msg;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming every key-up keeps the default key-up handling, including the framework's back
        // press on release, from running.
        Log.d("blmtTag-Login", "onKeyUp:" + event.getAction());
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("blmtTag-Login", "onKeyDown:" + event.getAction());
        // While the QR overlay is visible, every key but BACK is swallowed so focus cannot move
        // behind it.
        if (wxlogin_bg.getVisibility() == View.VISIBLE && keyCode != KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // BACK with neither the QR image nor the spinner visible asks to quit; otherwise it
            // only closes the overlay and stops the pending auth.
            if (wxlogin.getVisibility() != View.VISIBLE && wx_progress.getVisibility() != View.VISIBLE) {
                exit();
                return true;
            }
            wxlogin_bg.setVisibility(View.GONE);
            wxlogin.setVisibility(View.GONE);
            wx_progress.setVisibility(View.GONE);
            stopWxAuth();
            return true;
        }
        // Focus is routed by hand. LEFT cycles btn1 to btn2 to btn3 to btn1, RIGHT cycles the
        // other way, and DOWN from any button goes to the checkbox.
        View focused = getWindow().getDecorView().findFocus();
        if (focused == login_btn1) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                viewRequestFocus(login_btn2);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                viewRequestFocus(login_btn3);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                viewRequestFocus(checkbox);
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // ENTER on btn1 starts visitor login, but only with the box checked and a network
                // available.
                if (!checkbox.isChecked()) {
                    return true;
                }
                if (!DeviceInfo.isNetworkAvailable(LoginActivity.this)) {
                    Toast.makeText(this, "网络连接已断开，请检查网络连接", Toast.LENGTH_SHORT).show();
                    return true;
                }
                requestVisitorToken();

            }
            return true;
        } else if (focused == login_btn3) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                viewRequestFocus(login_btn1);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                viewRequestFocus(login_btn2);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                viewRequestFocus(checkbox);
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (!checkbox.isChecked()) {
                    return true;
                }
                // The overlay and spinner appear before any request; each failure path in
                // getWxAccessToken and getWxTicket hides them again.
                wxlogin_bg.setVisibility(View.VISIBLE);
                wx_progress.setVisibility(View.VISIBLE);
                getWxAccessToken();
            }
        } else if (focused == login_btn2) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                viewRequestFocus(login_btn3);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                viewRequestFocus(login_btn1);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                viewRequestFocus(checkbox);
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (!checkbox.isChecked()) {
                    return true;
                }
                // Keeps a second ENTER from reopening a dialog that is already showing.
                if (mNormalLoginDialog != null && mNormalLoginDialog.isShowing()) {
                    return true;
                }
                mNormalLoginDialog.show();
                mNormalLoginDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                    }
                });
            }
            return true;
        } else if (focused == checkbox) {
            // LEFT and RIGHT both jump to the notice text and UP goes back to btn1.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                viewRequestFocus(user_notice);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                viewRequestFocus(login_btn1);
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // ENTER here only ever checks the box; it never unchecks it.
                if (!checkbox.isChecked()) {
                    checkbox.setChecked(true);
                }
            }
            return true;
        } else if (focused == user_notice) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                viewRequestFocus(checkbox);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                viewRequestFocus(login_btn1);
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Opens the agreement dialog unless it is already showing.
                if (agreementDialog.isShowing()) {
                    return true;
                }
                if (agreementDialog != null) {
                    agreementDialog.show();
                }
                return true;
            }

        }

        // Every unhandled key is consumed too, so the default focus navigation never runs on this
        // screen.
        return true;
    }

    private void requestVisitorToken() {
        // Proceeds only on HTTP success with a body whose code is 200; other HTTP responses end
        // silently, and only a transport failure shows the busy toast.
        mAccountApi.visitorRegisterToken().enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                if (response.isSuccessful()) {
                    Result<String> body = response.body();
                    if (body != null) {
                        if (body.code == 200) {
                            String token = body.data;
                            visitorLogin(token);

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void visitorLogin(String token) {
        // The device UUID from InitUtil is sent with the token; on success the null openid tells
        // getUserGameData this is a visitor login.
        mAccountApi.visitorLogin("goodmetal", InitUtil.getInstance().getUUID(), token).enqueue(new Callback<Result<LoginBackBean>>() {
            @Override
            public void onResponse(Call<Result<LoginBackBean>> call, Response<Result<LoginBackBean>> response) {
                if (response.isSuccessful()) {
                    Result<LoginBackBean> body = response.body();
                    if (body != null && body.code == 200) {
                        LoginBackBean data = body.data;
                        getUserGameData(data.uid, null);
                        DataPoint.uploadAnalysisTwoPara(2, 3);
                        // Runs before the game-data callback, since both this method and Retrofit
                        // callbacks on Android run on the main thread.
                        InitUtil.getInstance().setLoginType(3);
                    } else {
                        // A 200-status HTTP reply with an error code shows the server's message,
                        // or the busy fallback when the body is absent; a non-success HTTP status
                        // shows nothing.
                        String msg = "";
                        if (body == null) {
                            msg = "系统繁忙，请稍后重试";
                        } else {
                            msg = body.msg;
                        }
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<LoginBackBean>> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void exit() {

        // Exit prompt: the negative button dismisses it, and confirming is wired to the neutral
        // button.
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        build.setMessage("是否退出游戏？");
        build.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Bound to the looper of the click thread, the main thread; after one second the
                // activity finishes and an "exit" event is posted on RxBus for other listeners.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.this.finish();
                        RxBus.get().post(new BusData("exit"));
                    }
                }, 1000);


            }
        });
        build.create().show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialogs keeps their windows from outliving the activity, and stopWxAuth
        // detaches the SDK listeners so no callback reaches a destroyed screen.
        super.onDestroy();
        if (firstOpenAppTipsDialog != null) {
            firstOpenAppTipsDialog.dismiss();
            firstOpenAppTipsDialog = null;
        }
        if (mNormalLoginDialog != null) {
            mNormalLoginDialog.dismiss();
            mNormalLoginDialog = null;
        }
        if (agreementDialog != null) {
            agreementDialog.dismiss();
            agreementDialog = null;
        }
        stopWxAuth();

    }

    /**
     * Both steps build only when their field is null, and myRetrofit must run first because myApi
     * uses mRetrofit.
     */
    private void newNetwork() {
        myRetrofit();
        myApi();
    }

    private void myApi() {
        if (mAccountApi == null) {
            mAccountApi = mRetrofit.create(AccountApi.class);
        }
    }

    private void myRetrofit() {
        if (mRetrofit == null) {
            // The base URL comes from a system property with a built-in default; two-second
            // connect, read and write timeouts bound each account request, and bodies are logged
            // in full.
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("goodmetal.account.url", "http://api.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(2000, TimeUnit.MILLISECONDS)
                            .readTimeout(2000, TimeUnit.MILLISECONDS)
                            .writeTimeout(2000, TimeUnit.MILLISECONDS)
                            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                            .build())
                    .build();
        }
    }


    /* 微信登录获取 AccessToken */
    public void getWxAccessToken() {
        // Without a network the overlay is closed at once, so the user is not left on a spinner.
        if (!DeviceInfo.isNetworkAvailable(LoginActivity.this)) {
            wxlogin_bg.setVisibility(View.GONE);
            wx_progress.setVisibility(View.GONE);
            Toast.makeText(LoginActivity.this, "网络连接已断开，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        mAccountApi.getWxToken("goodmetal").enqueue(new Callback<Result<TokenBean>>() {
            @Override
            public void onResponse(Call<Result<TokenBean>> call, Response<Result<TokenBean>> response) {
                Result<TokenBean> res = response.body();
                // On code 200 res.data is assumed to be present.
                if (response.isSuccessful() && res != null && res.code == 200) {
                    getWxTicket(res.data.accessToken);
                } else {
                    // Non-200 replies reuse onFailure with a null throwable so the same cleanup
                    // runs; onFailure never reads t.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<Result<TokenBean>> call, Throwable t) {
                wxlogin_bg.setVisibility(View.GONE);
                wx_progress.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getWxTicket(String accessToken) {
        // A fresh Retrofit for the WeChat API is built on each call, with its base URL also taken
        // from a system property.
        mWxRetrofit = new Retrofit.Builder().baseUrl(System.getProperty("goodmetal.wechat.url", "https://api.weixin.qq.com/cgi-bin/")).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(new OkHttpClient.Builder().
                        addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                        .build()).build();

        mWxLoginApi = mWxRetrofit.create(WxLoginApi.class);

        if (!DeviceInfo.isNetworkAvailable(LoginActivity.this)) {
            wxlogin_bg.setVisibility(View.GONE);
            wx_progress.setVisibility(View.GONE);
            Toast.makeText(LoginActivity.this, "网络连接已断开，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        mWxLoginApi.getWxCodeTicket(accessToken, "2").enqueue(new Callback<TicketBean>() {
            @Override
            public void onResponse(Call<TicketBean> call, Response<TicketBean> response) {
                TicketBean ticketBean = response.body();
                if (response.isSuccessful() && ticketBean != null) {
                    ticket = ticketBean.ticket;
                    // A UUID has 32 hex digits once the dashes are removed; the first 16 become
                    // the nonce, for example 123e4567-e89b-12d3-... giving 123e4567e89b12d3.
                    noncestr = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    timestamp = System.currentTimeMillis() + "";
                    // The same noncestr and timestamp go into both the signed string and the auth
                    // call, so the signature covers exactly the values sent.
                    String beforeEncodeSign = "appid=YOUR_WX_APP_ID&noncestr=" + noncestr + "&sdk_ticket=" + ticket + "&timestamp=" + timestamp;
                    signature = SHA1.encode(beforeEncodeSign);
                    // A new OAuth instance replaces any previous one in the field, with this
                    // activity as its listener.
                    oAuth = DiffDevOAuthFactory.getDiffDevOAuth();
                    oAuth.auth("YOUR_WX_APP_ID", "snsapi_userinfo", noncestr, timestamp, signature, LoginActivity.this);
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<TicketBean> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                wxlogin_bg.setVisibility(View.GONE);
                wx_progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns null for null bytes and uses default decoding when opts is null; BitmapFactory
     * itself returns null for bytes it cannot decode.
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0,
                        bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }

    @Override
    public void onAuthGotQrcode(String s, byte[] bytes) {
        // The spinner is swapped for the QR image once the SDK has it.
        wx_progress.setVisibility(View.GONE);
        Bitmap bitmap = getPicFromBytes(bytes, new BitmapFactory.Options());
        wxlogin.setVisibility(View.VISIBLE);
        wxlogin.setImageBitmap(bitmap);
    }

    @Override
    public void onQrcodeScanned() {

    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String code) {
        wxlogin_bg.setVisibility(View.GONE);
        wxlogin.setVisibility(View.GONE);
        wx_progress.setVisibility(View.GONE);
        stopWxAuth();
        if (errCode != OAuthErrCode.WechatAuth_Err_OK) {
            Toast.makeText(LoginActivity.this, "微信授权失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        getWxUserInfo(code);
        Log.d("datapoint", InitUtil.getInstance().getLoginType() + "");
    }

    private void stopWxAuth() {
        // A no-op before any auth has started.
        if (oAuth != null) {
            oAuth.stopAuth();
            oAuth.removeAllListeners();
        }
    }

    private void getWxUserInfo(String code) {
        if (!DeviceInfo.isNetworkAvailable(LoginActivity.this)) {
            Toast.makeText(LoginActivity.this, "网络连接已断开，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Exchanges the OAuth code for uid and openid; passing the openid makes getUserGameData
        // treat the session as a WeChat login.
        mAccountApi.getWxUserInfo("goodmetal", code).enqueue(new Callback<Result<WxInfoBackBean>>() {
            @Override
            public void onResponse(Call<Result<WxInfoBackBean>> call, Response<Result<WxInfoBackBean>> response) {
                if (response.isSuccessful()) {
                    Result<WxInfoBackBean> body = response.body();
                    if (body != null && body.code == 200) {
                        long uid = body.data.uid;
                        String openid = body.data.openid;
                        getUserGameData(uid, openid);
                        DataPoint.uploadAnalysisTwoPara(2, 1);
                    } else {
                        String msg = body != null ? body.msg : "系统繁忙，请稍后重试";
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<Result<WxInfoBackBean>> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getUserGameData(long uid, String openid) {
        // TextUtils.isEmpty treats null and "" alike, so the visitor path's null openid takes the
        // visitor branch.
        mAccountApi.queryAllThing(uid, "goodmetal", "user_info").enqueue(new Callback<Result<PropBackBean>>() {
            @Override
            public void onResponse(Call<Result<PropBackBean>> call, Response<Result<PropBackBean>> response) {
                if (response.isSuccessful()) {
                    Result<PropBackBean> body = response.body();
                    if (body != null) {
                        if (body.code == 200) {
                            /* 判断本次登录属于 微信登录还是游客登录 */
                            if (!TextUtils.isEmpty(openid)) {
                                //转型成微信登录
                                InitUtil.getInstance().initWxUserInfo(openid, uid);
                                GetBindAccountUtil.getBindAccount();
                            } else {
                                //游客登录
                                InitUtil.getInstance().initVisitorUserInfo(uid);
                            }
                            // value is null when the reply has no data. The later (int) cast keeps
                            // only the low 32 bits of uid, so 4294967297 would reach native code
                            // as 1.
                            String value = body.data == null ? null : body.data.value;

                            /*登录成功，发消息通知游戏登录，数据交给游戏来拿*/
                            JniCall.loginSuccess((int) uid, value);


                            // The screen closes only after a 200 reply; any other result leaves it
                            // open, and only a transport failure shows a toast.
                            LoginActivity.this.finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<PropBackBean>> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
