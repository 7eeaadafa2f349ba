/*
 * Full-screen account dialog, driven by remote-control keys, that shows the masked bound phone
 * number and the bound WeChat openid. It also lets the user bind WeChat by QR code, open phone
 * binding, log out or deregister. WeChat binding is a callback chain: getWxAccessToken asks the
 * account server for a token, getWxTicket trades it for an SDK ticket, and a signed QR
 * authorization then reports through onAuthGotQrcode and onAuthFinish. bindWxUser finally sends
 * the returned code to the account server. An RxBus subscription refreshes the labels on "bind"
 * events, and logout is passed to the caller through callBack.
 */
package com.calvemex.account.bind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.calvemex.account.R;
import com.calvemex.account.Result;
import com.calvemex.account.net.AccountApi;
import com.calvemex.account.net.wxlogin.TicketBean;
import com.calvemex.account.net.wxlogin.TokenBean;
import com.calvemex.account.net.wxlogin.WxInfoBackBean;
import com.calvemex.account.net.wxlogin.WxLoginApi;
import com.calvemex.account.util.DeviceInfo;
import com.calvemex.account.util.SHA1;
import com.lanritro.libchannel.InitUtil;
import com.lanritro.libchannel.rxbus.RxBus;
import com.lanritro.libchannel.rxbus.event.BusData;
import com.shjc.gui.ImageView2;
import com.shjc.gui.ProgressBar2;
import com.shjc.gui.TextView2;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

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
 * Serves as its own WeChat QR authorization listener and its own dialog key listener; the
 * focus-change method does nothing.
 */
public class BindDialog extends DialogFragment implements OAuthListener, View.OnFocusChangeListener, DialogInterface.OnKeyListener {

    private ImageView2 phone_icon;//手机图标
    private Button back;//返回
    private Button sign_out;//退出账号
    private Button log_off;//注销账号
    private TextView2 phone_num;//已绑定手机号
    private ImageView2 wechat_icon;//微信图标
    private TextView2 wechat_num;//已绑定微信
    private RelativeLayout wxlogin_bg;//微信背景图
    private ProgressBar2 wx_progress;//微信二维码加载进度
    private ImageView wxlogin;//微信二维码
    private TextView promptText;//提示文字

    /**
     * The SHA-1 signature, nonce, timestamp and SDK ticket for the QR authorization are all set
     * together in getWxTicket's success callback.
     */
    private String signature;
    private String noncestr;
    private String timestamp;
    private String ticket;
    /**
     * Null until a ticket arrives, which is why stopWxAuth checks it before stopping.
     */
    private IDiffDevOAuth oAuth;
    private AccountApi mAccountApi;
    /**
     * Built once by myRetrofit, whereas mWxRetrofit and mWxLoginApi are rebuilt on every ticket
     * request.
     */
    private Retrofit mRetrofit;
    private Retrofit mWxRetrofit;
    private WxLoginApi mWxLoginApi;
    /**
     * RxBus subscription made in onViewCreated and disposed in onDestroyView.
     */
    private Disposable subscribe;
    /**
     * The host activity, captured when the dialog is created and used for toasts and network
     * checks.
     */
    private Context context;


    /**
     * Captures the activity and builds the account API here, so mAccountApi exists before any key
     * press or callback uses it. Registering this fragment as the dialog's key listener sends
     * every key to onKey.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        context = getActivity();
        dialog.setCanceledOnTouchOutside(true);
        newNetwork();
        dialog.setOnKeyListener(this);
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
        return dialog;
    }

    /**
     * Stretches the window to fill the screen with no padding and a transparent background, so the
     * inflated layout supplies all of the visuals.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null){
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setPadding(0,0,0,0);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Log.d("blmtTag-BindDialog","onStart");
    }

    //初始化数据的
    private void initPhoneOrWx() {
        // Reads the stored account and openid each time it is called, so it also serves as the
        // refresh for bus events.
        Log.d("Bind","initPhoneOrWx");
        String wxOpenId = InitUtil.getInstance().getWxOpenId();
        String account = InitUtil.getInstance().getAccount();
        // The length check keeps both substring calls in range; "13812345678" keeps "138", drops
        // indexes 3 to 6 and becomes "138****5678". An empty or shorter account leaves the label
        // as the layout set it.
        if(!TextUtils.isEmpty(account) && account.length() >= 7){
            phone_num.setText(account.substring(0,3)+"****"+account.substring(7));
        }
        if(!TextUtils.isEmpty(wxOpenId))
            wechat_num.setText(wxOpenId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the dialog adds the returned view itself.
        return inflater.inflate(R.layout.dialog_bind,container,false);
    }


    /**
     * Finds the views first, then subscribes, so every later BusData of type "bind" re-reads the
     * account and openid into the existing labels.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        subscribe = RxBus.get().subscribe(new Consumer<BusData>() {
            @Override
            public void accept(BusData busData) throws Exception {
                if("bind".equals(busData.getType())){
                    initPhoneOrWx();
                }
            }
        });
    }

    /**
     * Disposing the subscription keeps bus events from touching destroyed views, and clearing
     * callBack stops later logoff responses from reaching the host. Stopping auth ends QR polling
     * for this fragment.
     */
    @Override
    public void onDestroyView() {
        if(subscribe != null && !subscribe.isDisposed()){
            subscribe.dispose();
        }
        if(callBack != null){
            callBack = null;
        }
        stopWxAuth();
        super.onDestroyView();
    }

    /**
     * Must run before any key or network callback, since they all use these fields; it ends by
     * filling the labels.
     */
    private void initView(View view) {
        phone_icon = view.findViewById(R.id.phone_icon);
        back = view.findViewById(R.id.back);
        sign_out = view.findViewById(R.id.sign_out);
        log_off = view.findViewById(R.id.log_off);
        phone_num = view.findViewById(R.id.phone_num);
        wechat_icon = view.findViewById(R.id.wechat_icon);
        wechat_num = view.findViewById(R.id.wechat_num);
        wxlogin_bg = view.findViewById(R.id.wxlogin_bg);
        wx_progress = view.findViewById(R.id.wx_progress);
        wxlogin = view.findViewById(R.id.wxlogin);
        promptText = view.findViewById(R.id.promptText);
        initPhoneOrWx();
    }

    /**
     * Back has two levels: with the QR panel open it only closes the panel and cancels
     * authorization, otherwise it dismisses the dialog.
     */
    public void back(){
        if(wxlogin_bg.getVisibility() == View.VISIBLE){
            wxlogin_bg.setVisibility(View.GONE);
            stopWxAuth();
        }else{
            this.dismiss();
        }
    }

    /**
     * Removing the listeners stops further QR or finish callbacks from reaching this fragment; it
     * does nothing before the first authorization starts.
     */
    private void stopWxAuth() {
        if(oAuth != null){
            oAuth.stopAuth();
            oAuth.removeAllListeners();
        }
    }

    /**
     * Retrofit must be built before the API, because myApi reads mRetrofit.
     */
    private void newNetwork() {
        myRetrofit();
        myApi();
    }

    private void myApi() {
        if (mAccountApi == null){
            mAccountApi = mRetrofit.create(AccountApi.class);
        }
    }

    /**
     * The base URL comes from a system property with a fallback. Connect, read and write each time
     * out after 2000 ms, and HTTP logging is turned off.
     */
    private void myRetrofit() {
        if (mRetrofit == null){
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("goodmetal.account.url", "https://api.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(2000, TimeUnit.MILLISECONDS)
                            .readTimeout(2000, TimeUnit.MILLISECONDS)
                            .writeTimeout(2000, TimeUnit.MILLISECONDS)
                            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                            .build())
                    .build();
        }
    }

    /**
     * First step of WeChat binding. It checks connectivity, then fetches a token and passes its
     * accessToken to getWxTicket. A disconnected network hides the QR panel and shows a toast.
     */
    public void getWxAccessToken(){
        if("NONE".equals(DeviceInfo.checkNetworkInfo(context))){
            wxlogin_bg.setVisibility(View.GONE);
            Toast.makeText(context,"网络连接已断开，请检查网络连接",Toast.LENGTH_SHORT).show();
            return;
        }
        mAccountApi.getWxToken("goodmetal").enqueue(new Callback<Result<TokenBean>>() {
            @Override
            public void onResponse(Call<Result<TokenBean>> call, Response<Result<TokenBean>> response) {
                Result<TokenBean> body = response.body();
                if(response.isSuccessful() && body != null && body.code == 200){
                    getWxTicket(body.data.accessToken);
                }else{
                    // A non-2xx reply, a null body or any code other than 200 reuses onFailure
                    // with a null throwable, which hides the panel and shows the busy message.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<Result<TokenBean>> call, Throwable t) {
                wxlogin_bg.setVisibility(View.GONE);
                Toast.makeText(context,"系统繁忙，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getWxTicket(String accessToken) {
        // A new WeChat client is created per call, with an RxJava2 call adapter and no custom
        // timeouts.
        mWxRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("goodmetal.wechat.url", "https://api.weixin.qq.com/cgi-bin/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(new OkHttpClient.Builder()
                        .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                        .build())
                .build();
        mWxLoginApi = mWxRetrofit.create(WxLoginApi.class);
        // Connectivity is rechecked because this step runs asynchronously after the token request.
        if("NONE".equals(DeviceInfo.checkNetworkInfo(context))){
            wxlogin_bg.setVisibility(View.GONE);
            Toast.makeText(context,"网络连接已断开，请检查网络连接",Toast.LENGTH_SHORT).show();
            return;
        }
        mWxLoginApi.getWxCodeTicket(accessToken,"2").enqueue(new Callback<TicketBean>() {
            @Override
            public void onResponse(Call<TicketBean> call, Response<TicketBean> response) {
                TicketBean body = response.body();
                if(response.isSuccessful() && body != null){
                    ticket = body.ticket;
                    // The nonce is a random UUID with its dashes removed, cut to its first 16 hex
                    // characters. The timestamp is the current epoch milliseconds written as
                    // decimal text.
                    noncestr = UUID.randomUUID().toString().replace("-","").substring(0,16);
                    timestamp = System.currentTimeMillis()+"";
                    // The keys appear in alphabetical order and are joined with "&". auth must
                    // receive the same noncestr and timestamp that are hashed here.
                    String signature_string = "appid="+"YOUR_WX_APP_ID"+"&noncestr="+noncestr+"&sdk_ticket="+ticket+"&timestamp="+timestamp;
                    signature = SHA1.encode(signature_string);
                    // A fresh authorization object is made per ticket, with this fragment as its
                    // listener.
                    oAuth = DiffDevOAuthFactory.getDiffDevOAuth();
                    oAuth.auth("YOUR_WX_APP_ID", "snsapi_userinfo", noncestr, timestamp, signature, BindDialog.this);
                }else{
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<TicketBean> call, Throwable t) {
                wxlogin_bg.setVisibility(View.GONE);
                Toast.makeText(context,"系统繁忙，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAuthGotQrcode(String s, byte[] bytes) {
        // Swaps the loading state for the QR image. If the bytes are null, the decoded bitmap is
        // null and the image view is simply cleared.
        wx_progress.setVisibility(View.GONE);
        Bitmap bmp = getPicFromBytes(bytes, new BitmapFactory.Options());
        wxlogin.setVisibility(View.VISIBLE);
        wxlogin.setImageBitmap(bmp);
        promptText.setVisibility(View.GONE);

    }

    /**
     * Returns null for null bytes; otherwise it decodes the whole array, passing the options only
     * when they are given.
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                        opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }

    /**
     * Left empty, so the QR panel stays up until onAuthFinish.
     */
    @Override
    public void onQrcodeScanned() {

    }

    @Override
    public void onAuthFinish(OAuthErrCode oAuthErrCode, String code) {
        // The panel is closed and authorization stopped on every outcome; only an OK result goes
        // on to bind with the code.
        wxlogin_bg.setVisibility(View.GONE);
        stopWxAuth();
        if(oAuthErrCode != OAuthErrCode.WechatAuth_Err_OK){
            Toast.makeText(context,"微信授权失败，请重试",Toast.LENGTH_SHORT).show();
            return;
        }
        bindWxUser(code);
    }

    /**
     * Sends the auth code together with the current uid. With code 200 and newRegister true, it
     * stores the openid and uid in InitUtil and shows the openid. That label text then no longer
     * matches the "bind" string, so later presses on wechat_icon start no new QR flow.
     */
    private void bindWxUser(String code) {
        if("NONE".equals(DeviceInfo.checkNetworkInfo(context))){
            Toast.makeText(context,"网络连接已断开，请检查网络连接",Toast.LENGTH_SHORT).show();
            return;
        }
        mAccountApi.bindWxUser("goodmetal",code, InitUtil.getInstance().getUid()).enqueue(new Callback<Result<WxInfoBackBean>>() {
            @Override
            public void onResponse(Call<Result<WxInfoBackBean>> call, Response<Result<WxInfoBackBean>> response) {
                if(response.isSuccessful()){
                    Result<WxInfoBackBean> body = response.body();
                    if(body != null && body.code == 200){
                        long uid = body.data.uid;
                        String openid = body.data.openid;
                        if(body.data.newRegister){
                            InitUtil.getInstance().initWxUserInfo(openid,uid);
                            Toast.makeText(context,"微信绑定成功",Toast.LENGTH_SHORT).show();
                            wechat_num.setText(openid);
                        }else{
                            // newRegister false means this WeChat account already belongs to
                            // another user, so nothing is stored.
                            Toast.makeText(context,"当前微信已注册，无法继续绑定",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // For a non-200 result the server's msg is shown, or an empty toast if the
                        // body is null; a non-2xx HTTP reply shows nothing.
                        Toast.makeText(context,body == null?"":body.msg,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<WxInfoBackBean>> call, Throwable t) {
                Toast.makeText(context,"系统繁忙，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key-up is handled, so each press acts once; down events and unhandled keys return
        // false so D-pad focus moves keep working.
        if(event.getAction() == KeyEvent.ACTION_UP){
            if(keyCode == KeyEvent.KEYCODE_BACK){
                back();
                return true;
            }
            // Enter and D-pad centre are dispatched on whichever view holds focus.
            View focus = getDialog().getCurrentFocus();
            if(focus == wechat_icon){
                if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // The label still showing the "bind" string resource is the test for "not yet
                    // bound"; the press is consumed either way.
                    if (getResources().getString(R.string.wechat_bind).equals(wechat_num.getText().toString())) {
                        // Resets the panel to its loading state: the old QR is hidden and the
                        // prompt and progress stay until onAuthGotQrcode replaces them.
                        wxlogin_bg.setVisibility(View.VISIBLE);
                        wxlogin.setVisibility(View.GONE);
                        promptText.setVisibility(View.VISIBLE);
                        wx_progress.setVisibility(View.VISIBLE);
                        getWxAccessToken();
                    }
                    return true;
                }
            }else if(focus == phone_icon){
                if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                    // Phone binding opens as a child dialog, and only while the label shows the
                    // unbound text.
                    if(getResources().getString(R.string.phone_bind).equals(phone_num.getText().toString())){
                        DialogShow.showPhoneBind(getChildFragmentManager());
                    }
                    return true;
                }
            }else if(focus == sign_out){
                if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                    // login type 3: guest account
                    if(InitUtil.getInstance().getLoginType() == 3){
                        // For a guest account the warning's negative "继续退出" button logs out, while
                        // its positive "去绑定" button just closes the warning.
                        new AlertDialog.Builder(getDialog().getContext())
                                .setMessage("当前账号仍是游客账号，若退出账号将会无法找到您的游戏数据，请先绑定微信或手机号")
                                .setNegativeButton("继续退出", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        logout();
                                    }
                                })
                                .setPositiveButton("去绑定", null)
                                .show();
                    }else{
                        logout();
                    }
                    return true;
                }
            }else if(focus == log_off){
                if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                    // Deregistration always asks first; only the positive "仍要注销" button calls
                    // logoff.
                    new AlertDialog.Builder(getDialog().getContext())
                            .setMessage("若注销账号将会无法找到您的游戏数据\n是否仍要注销")
                            .setNegativeButton("返回", null)
                            .setPositiveButton("仍要注销", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    logoff();
                                }
                            })
                            .show();
                    return true;
                }
            }else if(focus == back){
                if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                    back();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Notifies the host if a callback is set, then dismisses. dismissAllowingStateLoss also works
     * when called from a network callback after state has been saved.
     */
    private void logout(){
        if(callBack != null)
            callBack.logout();
        dismissAllowingStateLoss();
    }

    /**
     * On code 200 it resets the login type to 0 and then logs out. Other HTTP replies do nothing,
     * and transport failures show the busy message.
     */
    private void logoff() {
        mAccountApi.Log_Off(InitUtil.getInstance().getUid()).enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                if(response.isSuccessful() && response.body() != null && response.body().code == 200){
                    InitUtil.getInstance().setLoginType(0);
                    Toast.makeText(context,"账号注销成功",Toast.LENGTH_SHORT).show();
                    logout();
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                Toast.makeText(context,"系统繁忙，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Set by DialogShow.showBindDialog before show and cleared in onDestroyView; it may be null.
     */
    public BindCallBack callBack;

    /**
     * Single hook that lets the host react to logout and deregistration.
     */
    public interface BindCallBack{
        void logout();
    }
}
