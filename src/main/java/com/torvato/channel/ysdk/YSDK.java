/*
 * Connects the game's platform layer to Tencent's YSDK for login, payment, anti-addiction and
 * sharing, and forwards each PlatformCore lifecycle hook to YSDKApi. Login either reuses the
 * result of the first YSDK login notification or shows a QQ/WeChat chooser dialog. It then
 * exchanges the YSDK token with the game server through MReqPublic.mLogin. Payment reads balance
 * and rate from the order's channel data, recharges through YSDKApi.recharge when needed, and
 * confirms the deduction with paySecond, which retries on non-200 codes. Boolean fields shared by
 * the Handlers, dialog listeners and YSDKCallback decide whether results go to the login or the
 * account-switch callbacks.
 */
package com.torvato.channel.ysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.m.controller.PlatformCore;
import com.torvato.sdk.m.http.MReqPublic;
import com.torvato.sdk.m.interfaces.MLoginCallback;
import com.torvato.sdk.m.utils.MCommonUtil;
import com.torvato.sdk.m.utils.MViewUtil;
import com.tencent.tmgp.dhfsyt.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YSDK extends PlatformCore {

    /**
     * openkey is overwritten with the YSDK access token each time the login record is read.
     * zoneid, moid_tencent, midasPayUrl, vpay_token and ts are filled by mUserPay and read later
     * by paySecond(). my_token holds the server access_token saved by loginToServer.
     */
    private String openkey = "", zoneid, moid_tencent, midasPayUrl, vpay_token, ts, my_token;
    private Context mContext;
    private boolean isBalanceEnough;
    private Dialog tencentLoginDialog;
    /**
     * Index nextTime of PaySecondRetryInterval is used as the retry delay in seconds, so the array
     * needs one more entry than this limit: 16 entries for indexes 0 to 15.
     */
    private final int PaySecondRetryTimesMax = 15;
    private final int[] PaySecondRetryInterval = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    private long ysdkInitBeginTime; // YSDK初始化开始时间
    /**
     * Sent to the server as mtype and mapped to the "QQ" or "WX" loginType in the login result
     * bundle.
     */
    private String tencentType = "1";//1qq，2wx
    private String YSDKopenid = "";
    private YSDKRequest requestManager;
    /**
     * Cleared when a QQ or WeChat login starts and set by OnLoginNotify; mOnResume and
     * loginCheckHandler read it to see whether a launched login was answered.
     */
    private boolean hasLoginCallback = false;//是否收到登录回调
    private Handler loginCheckHandler;
    /**
     * hasWXLogin and hasQQLogin mark a QQ or WeChat login that was launched but not yet checked;
     * both are cleared by mOnResume or loginCheckHandler.
     */
    private boolean hasWXLogin = false;
    private boolean hasQQLogin = false;
    private int balance;
    private int rate;
    private String app_subject;
    /**
     * True while a dismiss comes from hideLoginDialog, so the dismiss listener does not report it
     * as a user cancel; showLoginDialog resets it.
     */
    private boolean isHidingByMethod = false;
    /**
     * Routes results to onUserSwitch* instead of onLogin*; every path that reports a login or
     * switch result resets it to false.
     */
    private boolean isChangeAccount = false;
    /**
     * Combined with isChangeAccount, this blocks the back key in the chooser dialog so the player
     * must log in again.
     */
    private boolean isTencentLogout = false;
    /**
     * True only until the first OnLoginNotify, which is treated as the automatic-login result.
     */
    private boolean isAutoLogin = true;
    /**
     * Set by a successful first notification and consumed once by ysdkLogin, which then skips the
     * chooser.
     */
    private boolean isAutoLoginSuccess = false;
    private boolean isAutoLoginConfig = true;
    private Handler loginHandler;
    /**
     * Set by a successful server login and by role enter or create; while true, a later YSDK login
     * success does not call loginToServer again.
     */
    private boolean isGameLoginSuccess = false;
    /**
     * Order total in yuan from params "money"; paySecond sends it as amt.
     */
    private float dmoney_first = 0;
    /**
     * Yuan still needed when the balance is short; showTencentPayDialog converts it back to coins
     * in costGameCoins_second.
     */
    private float dmoney_second = 0;
    private int costGameCoins_second = 0;
    private ProgressDialog loginWaiting;
    private HashMap<String, String> roleParams;
    private String enterGameServerId = "";
    private String enterGameServerName = "";

    @Override
    public void mInit(Context ctx) {
        super.mInit(ctx);

        mContext = ctx;

        //获取腾讯YSDK自动登录配置
        String tmp_isAutoLogin = getPlatformConfig().getPropOrigialValue("isAutoLogin");
        // A missing or empty config means automatic login; any value other than "1", such as "0",
        // turns it off.
        if (TextUtils.isEmpty(tmp_isAutoLogin)) {
            //默认情况为自动登录
            tmp_isAutoLogin = "1";
        }
        this.isAutoLoginConfig = "1".equals(tmp_isAutoLogin);

        // mUserLogin compares against this time to make sure at least one second has passed since
        // init.
        ysdkInitBeginTime = System.currentTimeMillis();

        this.requestManager = new YSDKRequest(mContext);

        //腾讯YSDK初始化逻辑
        Activity activity = (Activity) mContext;
        // Listeners are registered right after onCreate and before handleIntent, so results for
        // the launch intent can reach YSDKCallback. Each setter gets its own YSDKCallback
        // instance.
        YSDKApi.onCreate(activity);
        YSDKApi.setUserListener(new YSDKCallback());
        YSDKApi.setBuglyListener(new YSDKCallback());
        YSDKApi.setAntiAddictListener(new YSDKCallback());
        Intent intent = activity.getIntent();
        YSDKApi.handleIntent(intent);
        // 注册截屏与分享回调
        this.ysdkIconShare();

        sendLog("腾讯YSDK初始化完成");
        // Init success is reported right away, without waiting for any YSDK notification.
        getPlatformCallBack().onInitSuccess();
    }


    @Override
    public void mUserLogin(Context ctx) {
        super.mUserLogin(ctx);
        isChangeAccount = false;

        //登录前确保初始化耗时满1s钟
        long loginBeginTime = System.currentTimeMillis();
        // If less than 1000 ms have passed, login waits a full second rather than the remainder.
        // Example: distance 300 starts ysdkLogin through loginHandler 1000 ms later, 1300 ms after
        // init.
        long distance = loginBeginTime - ysdkInitBeginTime;
        sendLog("initBeginTime:" + loginBeginTime + " loginTime:" + loginBeginTime + " distance:" + distance);
        if (distance < 1000) {
            loginHandler.sendEmptyMessageDelayed(0, 1000);
        }
        else {
            ysdkLogin();
        }
    }

    @Override
    public void mUserSwitch(Context ctx) {
        super.mUserSwitch(ctx);
        // Marking the switch first sends the coming login outcome to the switch callbacks. The
        // same ysdkLogin flow then runs 500 ms later.
        isChangeAccount = true;
        loginHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void mUserPay(Context ctx, HashMap<String, String> params) {
        super.mUserPay(ctx, params);

        sendLog("YSDK 支付" + params.toString());

        JSONObject jsonobj;
        String order_cch_data = params.get("order_cch_data");// 扩展字段，渠道单独使用的字段存放位置

        // Without channel data no balance or rate is known, so the payment fails right away.
        if (order_cch_data == null) {
            getPlatformCallBack().onPayFail("渠道支付参数获取为空");
            return;
        }

        try {
            jsonobj = new JSONObject(order_cch_data);

            dmoney_first = Float.parseFloat(params.get("money"));

            moid_tencent = params.get("order_no_m");
            balance = jsonobj.getInt("balance");
            rate = jsonobj.getInt("rate");
            ts = jsonobj.getString("ts");
            int cost_game_coins = jsonobj.getInt("cost_game_coins");
            app_subject = jsonobj.getString("app_subject");
            zoneid = jsonobj.getString("zoneid");
            vpay_token = jsonobj.getString("vpay_token");
            midasPayUrl = jsonobj.getString("pay_url");

            // Comparing cost and balance picks one of three paths. If the balance covers the cost,
            // a confirm dialog leads to paySecond. If part of the cost is covered, the dialog asks
            // to recharge the shortfall. If the balance is zero, the full cost is recharged at
            // once.
            isBalanceEnough = (cost_game_coins <= balance);

            if (TextUtils.isEmpty(app_subject)) {
                app_subject = "元宝";
            }
            StringBuilder sb = new StringBuilder();

            if (!isBalanceEnough) {
                if (balance > 0) {
                    sendLog("有余额但是当前金额不够支付，调用米大师");
                    // Rate converts coins to yuan, rounded up to whole yuan so the recharge covers
                    // the shortfall. Example: cost 305, balance 100, rate 10 gives 21.0 yuan.
                    dmoney_second = (cost_game_coins - balance + rate - 1) / rate;
                    sendLog("YSDK 支付金额" + cost_game_coins + "-" + balance + "/" + rate);
                    sb.append("您的账户余额不足，还需要充值:").append(dmoney_second).append("元\n");
                    sb.append("您是否充值?");
                    showTencentPayDialog(true, sb);
                }
                else {
                    // 没有余额，直接调用支付
                    sendLog("zoneid:" + zoneid + " costGameCoins:" + cost_game_coins);
                    // After this recharge, a successful OnPayNotify calls paySecond to deduct the
                    // order.
                    callLauncherPay(zoneid, "" + cost_game_coins);
                }

            }
            else {
                // 有余额，二次扣款
                sendLog("余额足够，直接支付");
                sb.setLength(0);
                sb.append("充值金额：" + dmoney_first).append("\n");
                // With false, the OK button skips the recharge and calls paySecond directly.
                showTencentPayDialog(false, sb);

            }

        }
        catch (JSONException e) {
            e.printStackTrace();
            // Only JSON parsing errors reach this catch and report a failure.
            getPlatformCallBack().onPayFail("渠道支付参数解析失败");
            return;
        }

    }

    @Override
    public void mExitGame(Context ctx) {
        super.mExitGame(ctx);
    }


    @Override
    public void mOnDestroy() {
        super.mOnDestroy();
        YSDKApi.onDestroy((Activity) mContext);
    }

    @Override
    public void mOnResume() {
        super.mOnResume();
        sendLog("YSDK--> onResume");
        YSDKApi.onResume((Activity) mContext);

        // 通过本SDK的login方法回调的时候，不再执行当前的检测逻辑
        if (hasLoginCallback) {
            hasWXLogin = false;
            hasQQLogin = false;
            sendLog("已经收到YSDK登录回调，不再进行检查");
            return;
        }
        // Resuming after a launched QQ or WeChat login that has not answered yet schedules
        // loginCheckHandler to look again after 3 seconds.
        if (hasWXLogin || hasQQLogin) {
            sendLog("开始检查YSDK登录回调,延迟3秒");
            loginCheckHandler.sendEmptyMessageDelayed(0, 3000);
            return;
        }

    }

    @Override
    public void mOnRestart() {
        super.mOnRestart();
        sendLog("YSDK--> onRestart");
        YSDKApi.onRestart((Activity) mContext);
    }

    @Override
    public void mOnPause() {
        super.mOnPause();
        sendLog("YSDK--> onPause");
        YSDKApi.onPause((Activity) mContext);
        // Pausing hides the chooser through hideLoginDialog, which sets isHidingByMethod, so
        // leaving the app is not reported as login_cancel.
        hideLoginDialog();
    }

    @Override
    public void mOnNewIntent(Intent intent) {
        super.mOnNewIntent(intent);
        sendLog("YSDK--> onNewIntent --> tencent callback");
        // New intents are passed on so that results coming back from QQ or WeChat reach YSDK.
        YSDKApi.handleIntent(intent);
    }

    @Override
    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.mOnActivityResult(requestCode, resultCode, data);
        sendLog("YSDK-->onActivityResult");
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void mOnStop() {
        super.mOnStop();
        sendLog("YSDK-->onStop");
        YSDKApi.onStop((Activity) mContext);
    }


    /**
     * Both Handlers are built with no Looper argument, so they bind to the looper of the thread
     * that constructs YSDK; each is triggered with an empty message 0.
     */
    public YSDK() {
        //登录校验的Handler
        this.loginCheckHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // After the delay, the pending QQ/WeChat markers are cleared in both cases,
                // whether or not a callback arrived.
                sendLog("开始检查YSDK登录回调，是否有？" + hasLoginCallback);
                if (hasLoginCallback) {
                    hasWXLogin = false;
                    hasQQLogin = false;
                    return;
                }
                if (hasWXLogin || hasQQLogin) {
                    sendLog("通过微信或者QQ登录，并且没有回调，重新调起登录界面");
                    hasWXLogin = false;
                    hasQQLogin = false;
                }

            }
        };

        //初始化登录界面的Handler
        this.loginHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                sendLog("---------------->调用loginHandler");
                // mUserLogin, mUserSwitch and the expired-session branch of OnPayNotify all send
                // messages here, so every delayed login runs ysdkLogin.
                ysdkLogin();

            }
        };

    }

    private void ysdkLogin() {
        //在UI进程中执行
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendLog("---------------->开始调用YSDK的登录");
                //登录逻辑处理
                if (isAutoLoginSuccess && isAutoLoginConfig) {
                    //自动登录成功 并且 配置允许自动登录
                    isAutoLoginSuccess = false;
                    // Reads the login record first so YSDKopenid and openkey are current before
                    // the server login.
                    recordTencentLogin();
                    sendLog("尝试自动登录..");
                    isTencentLogout = false;
                    loginToServer();
                }
                else {
                    //弹出微信qq登录选择界面
                    showLoginDialog();
                }
            }
        });

    }


    /**
     * YSDK回调
     */
    public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener {

        /**
         * 登陆回调接口
         */
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            sendLog("收到腾讯登录OnLoginNotify的处理回调,-->" + ret.toString());
            // Set before any branch, so every notification, even a failed one, counts as an answer
            // for the onResume check.
            hasLoginCallback = true;

            // Only platforms 1 and 2 change tencentType; any other value keeps the earlier one.
            switch (ret.platform) {
                case 1:
                    tencentType = "1";
                    break;
                case 2:
                    tencentType = "2";
                    break;
            }

            //自动登录处理
            if (isAutoLogin) {
                // The first notification only records whether automatic login worked and returns
                // without telling the platform; ysdkLogin decides later whether to use it.
                isAutoLogin = false;
                if (ret.flag == 0) {
                    sendLog("自动登录，成功");
                    isAutoLoginSuccess = true;
                }
                else {
                    sendLog("自动登录，失败");
                }
                return;
            }

            switch (ret.flag) {
                case 0:
                    // 跳转到游戏界面
                    sendLog("腾讯登录成功:" + ret.platform);

                    postEventPlatformLoginSuccess();


                    recordTencentLogin();

                    // If a server login or role event already succeeded, a repeated YSDK success
                    // is only logged.
                    if (isGameLoginSuccess) {
                        sendLog("玩家已经登录成功了，不在反复登录！");
                    }
                    else {
                        sendLog("玩家还未登录成功过，尝试登录服务器..");
                        isTencentLogout = false;
                        loginToServer();
                    }

                    break;
                // Flags 3101 and 3103 show the real-name verification toast and log out of YSDK
                // without any platform login callback.
                case 3101:
                case 3103:
                    Toast.makeText(mContext, "您的账号没有进行实名认证，请实名认证后重试", Toast.LENGTH_SHORT).show();
                    YSDKApi.logout();
                    hideLoginWaiting();
                    break;
                default:
                    sendLog("腾讯登录失败，回调登录失败方法, msg -> " + ret.msg);
                    // Any other flag is reported as a failure to the switch or login callback,
                    // following isChangeAccount.
                    if (isChangeAccount) {
                        getPlatformCallBack().onUserSwitchFail("tencent login fail. msg -> " + ret.msg);
                        isChangeAccount = false;
                    }
                    else {
                        getPlatformCallBack().onLoginFail("tencent login fail. msg -> " + ret.msg);
                    }
                    hideLoginWaiting();
                    break;
            }
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            sendLog("收到腾讯唤醒OnWakeupNotify处理回调,-->\n flag:" + ret.flag + "\n msg:" + ret.msg + "\n platform:" + ret.platform + "\n openid:" + ret.open_id + "\n");
            // For any flag other than 3302, YSDK is logged out and both isTencentLogout and
            // isChangeAccount are set. The next login outcome then goes to the switch callbacks,
            // and the chooser's back key is blocked.
            if (3302 == ret.flag) {
                // 用拉起的账号登入登录结果在OnLoginNotify()中回调
                sendLog("用拉起的账号登录，登录结果在OnLoginNotify()中回调");
            }
            else {
                // 异账号时，游戏需要弹出提示框让用户选择需要登陆的账号
                sendLog("异账号时，游戏需要弹出提示框让用户选择需要登陆的账号");
                isTencentLogout = true;
                isChangeAccount = true;
                YSDKApi.logout();

            }
        }

        /**
         * crash时附加的信息
         */
        public String OnCrashExtMessageNotify() {
            // 游戏处理crash的过程逻辑，例如上传游戏自己收集的数据
            return "";
        }

        /**
         * Returning null attaches no extra data to crash reports.
         */
        public byte[] OnCrashExtDataNotify() {
            // 游戏需要增加附件来分析crash信息，请返回附件内容
            return null;
        }

        /**
         * 内部,拦截防沉迷指令
         *
         * @param ret
         */
        @Override
        public void onLoginLimitNotify(AntiAddictRet ret) {
            // Only instructions with ret 0 are acted on; the ruleFamily switch has no effect, and
            // executeInstruction chooses the UI by ret.type.
            if (ret.ret == 0) {
                String ruleFamily = ret.ruleFamily;
                switch (ruleFamily) {
                    case "xg_alltime_noplaytime":
                        break;
                    case "xg_holiday_noplay":
                        break;
                    case "xg_work_noplay":
                        break;
                    case "xg_holiday_tip":
                        break;
                    case "xg_work_tip":
                        break;
                }
                executeInstruction(ret);

            }

        }

        @Override
        public void onTimeLimitNotify(AntiAddictRet ret) {
            // Same handling as onLoginLimitNotify for instructions received during play.
            if (ret.ret == 0) {
                String ruleFamily = ret.ruleFamily;
                switch (ruleFamily) {
                    case "xg_alltime_noplaytime":
                        break;
                    case "xg_holiday_noplay":
                        break;
                    case "xg_work_noplay":
                        break;
                    case "xg_holiday_tip":
                        break;
                    case "xg_work_tip":
                        break;
                }
                executeInstruction(ret);
            }
        }


        /**
         * 拉起支付回调
         */
        @Override
        public void OnPayNotify(PayRet ret) {
            sendLog("支付回调：" + ret.toString());

            // When ret is 0, payState decides the outcome; any other ret is decided by flag.
            switch (ret.ret) {
                case 0:
                    switch (ret.payState) {
                        case 1:
                            //用户取消支付：
                            sendLog("用户取消支付：");
                            getPlatformCallBack().onPayFail("pay_cancel");
                            break;
                        case 2:
                            //支付异常：
                            sendLog("支付异常");
                            getPlatformCallBack().onPayFail("支付异常，请重试.");
                            break;
                        case 0:
                            //米大师支付成功：
                            sendLog("米大师支付成功");
                            // Posting to the main looper runs paySecond on the main thread,
                            // whatever thread delivers this notification.
                            Handler handler = new Handler(mContext.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 二次确认扣款
                                    paySecond();
                                }
                            });
                            break;
                        case -1:
                            //支付状态未知：
                            sendLog("用户支付结果未知，建议查询余额：");
                            getPlatformCallBack().onPayFail("用户支付结果未知，请查询余额");
                            break;
                    }
                    break;
                default:
                    switch (ret.flag) {
                        // For flag 3100 the payment fails, both logout and switch flags are set,
                        // and login reopens after 500 ms, so its result goes to the switch
                        // callbacks.
                        case 3100:
                            // 登陆态过期，请重新登陆
                            sendLog("登陆态过期，请重新登陆：");
                            getPlatformCallBack().onPayFail("登陆态过期，请重新登陆");
                            isTencentLogout = true;
                            isChangeAccount = true;
                            loginHandler.sendEmptyMessageDelayed(0, 500);
                            break;
                        case 4001:
                            //支付取消
                            sendLog("用户取消支付");
                            getPlatformCallBack().onPayFail("pay_cancel");
                            break;
                        case 4002:
                            //支付失败，参数错误
                            sendLog("支付失败，参数错误");
                            getPlatformCallBack().onPayFail("支付失败，参数错误");
                            break;
                        default:
                            sendLog("支付异常");
                            getPlatformCallBack().onPayFail("支付异常，请重试.");
                    }
                    break;
            }


        }

    }

    private void showLoginDialog() {
        // From here on, any dismiss counts as a user cancel unless hideLoginDialog runs first.
        isHidingByMethod = false;

        //判断dialog是否初始化，如果没有初始化过，需要初始化
        if (this.tencentLoginDialog == null) {
            sendLog("loginDialog为空，初始化");
            int theme = MCommonUtil.getResourcesID("torvato_ysdk_dialog_theme_main", "style", mContext);
            this.tencentLoginDialog = new Dialog(mContext, theme);
            this.tencentLoginDialog.setCancelable(true);
            // Touching outside does nothing; the back key can still cancel unless the key listener
            // consumes it.
            this.tencentLoginDialog.setCanceledOnTouchOutside(false);
            this.tencentLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismisses from hideLoginDialog set isHidingByMethod first, so only a user
                    // dismiss, such as the back key, reports login_cancel, to the switch callbacks
                    // during an account switch.
                    if (!isHidingByMethod) {
                        if (isChangeAccount) {
                            isChangeAccount = false;
                            getPlatformCallBack().onUserSwitchFail("login_cancel");
                        }
                        else {
                            getPlatformCallBack().onLoginFail("login_cancel");
                        }
                    }
                }
            });
            this.tencentLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // During a forced re-login (switch plus logout), the back key is consumed with
                    // a toast so the dialog stays and no cancel is reported.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        if (isChangeAccount && isTencentLogout) {
                            MViewUtil.showToast(mContext, "您需要重新登录,才能继续游戏");
                            return true;
                        }
                    }
                    return false;
                }
            });

            // Layout and view ids are looked up by resource name at runtime.
            int layoutId = MCommonUtil.getResourcesID("torvato_ysdk_tencent_login", "layout", mContext);
            int weixin_id = MCommonUtil.getResourcesID("login_weixin", "id", mContext);
            int qq_id = MCommonUtil.getResourcesID("login_qq", "id", mContext);

            View layout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
            ImageView weixinButton = layout.findViewById(weixin_id);
            ImageView qqButton = layout.findViewById(qq_id);
            weixinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding through hideLoginDialog before the login keeps the dismiss listener
                    // from reporting login_cancel.
                    hideLoginDialog();
                    WeiXinLogin();
                }
            });

            qqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideLoginDialog();
                    QQLogin();

                }
            });
            this.tencentLoginDialog.setContentView(layout);
        }

        // The dialog is shown only if not already visible, and the waiting spinner is hidden so
        // the two never show together.
        if (this.tencentLoginDialog != null && !this.tencentLoginDialog.isShowing()) {
            this.tencentLoginDialog.show();
            hideLoginWaiting();
        }
    }

    private void hideLoginDialog() {
        // Set before dismissing so the dismiss listener sees it; it stays true until
        // showLoginDialog runs again.
        isHidingByMethod = true;
        if (this.tencentLoginDialog != null && this.tencentLoginDialog.isShowing()) {
            this.tencentLoginDialog.dismiss();
        }
    }

    private void QQLogin() {
        sendLog("使用QQ登录");
        tencentType = "1";
        // A missing QQ app is only logged; the login is still launched.
        if (!YSDKApi.isPlatformInstalled(ePlatform.QQ)) {
            sendLog("用户未安装QQ");
            //todo 可以提示下用户
        }

        // Looper.myLooper() is the caller's looper, which is the UI thread when this runs from the
        // button click.
        Handler handler = new Handler(Looper.myLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Steps in order: mark the login as pending and clear the callback flag, log out
                // the old session, clear isGameLoginSuccess so the coming success reaches
                // loginToServer, then log in and show the spinner.
                sendLog("启动QQ登录");
                hasQQLogin = true;
                hasLoginCallback = false;
                YSDKApi.logout();
                isTencentLogout = true;
                isGameLoginSuccess = false;
                YSDKApi.login(ePlatform.QQ);
                showLoginWaiting();
            }
        });
    }

    private void WeiXinLogin() {
        sendLog("使用微信登录");
        // Same sequence as QQLogin, using the WX platform and the hasWXLogin marker.
        tencentType = "2";
        if (!YSDKApi.isPlatformInstalled(ePlatform.WX)) {
            sendLog("用户未安装微信");
            //todo 可以提示下用户
        }

        Handler handler = new Handler(Looper.myLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendLog("已安装微信，启动微信登录");
                hasWXLogin = true;
                hasLoginCallback = false;
                YSDKApi.logout();
                isTencentLogout = true;
                isGameLoginSuccess = false;
                YSDKApi.login(ePlatform.WX);
                showLoginWaiting();
            }
        });
    }

    /**
     * 退出
     */
    private void logout() {
        // Called when an anti-addiction instruction with modal 1 is acknowledged; the platform
        // hears onLogoutSuccess right away.
        YSDKApi.logout();
        getPlatformCallBack().onLogoutSuccess();
    }

    /**
     * 记录腾讯传过来的参数
     */
    public String recordTencentLogin() {

        // getLoginRecord fills ret in place. getLoginGson also stores the openid and access token
        // in YSDKopenid and openkey.
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        String responses = getLoginGson(ret);
        sendLog("获取YSDK的相关参数, openid:" + ret.open_id);
        return responses;
    }


    /**
     * 登录服务器
     */
    private void loginToServer() {
        // The spinner stays up until the server answers; every success and failure path below
        // hides it.
        showLoginWaiting();
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);

        HashMap<String, String> loginParams = new HashMap<String, String>();
        loginParams.put("openid", ret.open_id);
        loginParams.put("access_token", ret.getAccessToken());
        loginParams.put("mtype", tencentType);
        openkey = ret.getAccessToken();
        String extraStr = mapToJson(loginParams);

        // The server body is JSON of openid, access_token and mtype built from the current login
        // record.
        MReqPublic.mLogin(mContext, extraStr, new HttpCallBack() {

            @Override
            public void onSuccess(final String response) {
                // Set before mLoginSuccess runs, so any YSDK success that arrives later will not
                // log in to the server again.
                isGameLoginSuccess = true;
                mLoginSuccess(response, new MLoginCallback() {
                    @Override
                    public void onSuccess(Bundle data) {
                        sendLog("YSDK登录成功：" + data.toString());

                        //设置游戏开始状态
                        YSDKApi.setAntiAddictGameStart();

                        boolean is_reg = false;

                        // If parsing fails or data is missing, is_reg stays false and my_token
                        // keeps its earlier value. getJsonInt returns 0 for a missing type, so the
                        // player is treated as a returning user.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("data")) {
                                JSONObject dataObject = (JSONObject) jsonObject.get("data");
                                int type = getJsonInt(dataObject, "type");
                                sendLog(" 注册用户类型，type=1登陆 2注册:" + type);
                                my_token = dataObject.getString("access_token");
                                if (type == 2) {
                                    is_reg = true;
                                }

                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Bundle result = new Bundle();
                        result.putString("token", data.getString("token"));
                        // tencentType "1" gives "QQ"; any other value gives "WX".
                        result.putString("loginType", tencentType.equals("1") ? "QQ" : "WX");
                        result.putBoolean("is_reg", is_reg);
                        if (isChangeAccount) {
                            isChangeAccount = false;
                            getPlatformCallBack().onUserSwitchSuccess(result);
                        }
                        else {
                            getPlatformCallBack().onLoginSuccess(result);
                        }
                        hideLoginWaiting();
                    }

                    @Override
                    public void onSwitch() {
                    }

                    @Override
                    public void onFail(String msg) {
                        if (isChangeAccount) {
                            isChangeAccount = false;
                            getPlatformCallBack().onUserSwitchFail(msg);
                        }
                        else {
                            getPlatformCallBack().onLoginFail(msg);
                        }
                        hideLoginWaiting();
                    }
                });

            }

            @Override
            public void onFail(int code, String msg) {
                // A failed server request goes to the switch or login failure callback, again
                // following isChangeAccount.
                hideLoginWaiting();
                if (isChangeAccount) {
                    isChangeAccount = false;
                    getPlatformCallBack().onUserSwitchFail(msg);
                }
                else {
                    getPlatformCallBack().onLoginFail(msg);
                }
            }
        }, false);
    }


    /**
     * 转换成Json
     */
    public String getLoginGson(UserLoginRet ret) {
        // Also used as the pay data in userPay and as partner_pay_data in paySecond, so these keys
        // reach both the platform and the deduction request.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pay_token", ret.getPayToken());
        params.put("access_token", ret.getAccessToken());
        params.put("pf", ret.pf);
        params.put("pfkey", ret.pf_key);
        params.put("openid", ret.open_id);
        params.put("mtype", tencentType);
        YSDKopenid = ret.open_id;
        openkey = ret.getAccessToken();
        return mapToJson(params);
    }

    @Override
    public void userPay(Context context, HashMap<String, String> params) {

        // Only the older SDK path attaches the YSDK login record as the platform pay data before
        // the base payment flow runs.
        if (!isNewSdk()) {
            setPlatformPayData(recordTencentLogin());
            sendLog("YSDK支付需要的额外参数已设置");
        }

        super.userPay(context, params);
    }

    /**
     * 支付确认
     */
    private void showTencentPayDialog(final boolean isCallTencentPay, StringBuilder sb) {
        // The dialog cannot be cancelled, so one of its two buttons always gives the payment an
        // outcome.
        AlertDialog.Builder tencentPayDialog = new AlertDialog.Builder(mContext);
        tencentPayDialog.setTitle("支付提示");
        tencentPayDialog.setMessage(sb.toString());
        tencentPayDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (isCallTencentPay) {
                        // The cast applies to dmoney_second before the multiply. Example: 21.0
                        // yuan at rate 10 recharges 210 coins, covering a shortfall of 205.
                        costGameCoins_second = (int) dmoney_second * rate;
                        sendLog("余额不足,调用腾讯充值,充值金额为:" + dmoney_second + "   \n腾讯充值币:" + costGameCoins_second);
                        // 调用腾讯充值sdk
                        callLauncherPay(zoneid, "" + costGameCoins_second);
                    }
                    else {
                        sendLog("余额足,二次确认充值");
                        paySecond();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        tencentPayDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling either pay dialog reports pay_cancel, the same code the YSDK cancel
                // branches use.
                getPlatformCallBack().onPayFail("pay_cancel");
            }
        });

        tencentPayDialog.setCancelable(false);
        tencentPayDialog.create().show();
    }

    /**
     * 调起腾讯支付sdk
     */
    public void callLauncherPay(String zoneid, String amount) {
        // The product drawable is encoded as a PNG at quality 100 and sent as the recharge icon. A
        // new YSDKCallback receives the OnPayNotify for this recharge.
        int iresource = MCommonUtil.getResourcesID("torvato_ysdk_product", "drawable", mContext);
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), iresource);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, os);

        YSDKApi.recharge(zoneid, amount, false, os.toByteArray(), "ysdkExt", new YSDKCallback());
    }

    /**
     * 二次确认扣款
     *
     */
    public void paySecond() {
        sendLog("腾讯YSDK，调用确认扣款接口。");
        // Sends the order total dmoney_first as amt, such as "6.0", starting at attempt 0.
        paySecond(midasPayUrl, moid_tencent, "" + dmoney_first, vpay_token, ts, 0);
    }

    public void paySecond(final String midasPayUrl, final String app_order_no, final String money, final String vpay_token, final String ts, final int times) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("amt", money);
        mapParams.put("my_order_no", app_order_no);
        mapParams.put("vpay_token", vpay_token);
        mapParams.put("ts", ts);
        // Each attempt reads the current YSDK login record again and sends the server token saved
        // by loginToServer.
        mapParams.put("partner_pay_data", recordTencentLogin());
        mapParams.put("access_token", my_token);

        sendLog("二次提交参数: my_order_no=" + app_order_no + " amt=" + money);
        sendLog("二次提交URL:" + midasPayUrl);

        requestManager.paySecondRequest(midasPayUrl, mapParams, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    sendLog("二次扣款成功----------->" + response);
                    JSONObject jo = new JSONObject(response);
                    int code = jo.getInt("code");
                    // Only code 200 counts as delivered; any other code is retried.
                    if (code == 200) {
                        sendLog("二次扣款成功");
                        getPlatformCallBack().onPaySuccess(new Bundle());

                    }
                    else {
                        // Attempt n waits n seconds, so retries come after 1, 2, ..., 15 seconds,
                        // up to 120 seconds in all. Each retry resends the same order values.
                        final int nextTime = times + 1;
                        if (nextTime <= PaySecondRetryTimesMax) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendLog("客户端请求扣款，正在重试：" + nextTime + "延迟：" + PaySecondRetryInterval[nextTime]);
                                    paySecond(midasPayUrl, app_order_no, money, vpay_token, ts, nextTime);
                                }
                            }, PaySecondRetryInterval[nextTime] * 1000);
                        }
                        else {
                            // Reached after the 15th retry also returns a non-200 code.
                            String msg = jo.getString("msg");
                            sendLog("二次扣款失败, msg:" + msg);
                            getPlatformCallBack().onPayFail("发货失败，请稍后再试，或联系客服。");
                        }
                    }
                }
                catch (Exception e) {
                    // A response that is not JSON or has no code fails at once, with no retry.
                    e.printStackTrace();
                    getPlatformCallBack().onPayFail("发货失败，请稍后再试，或联系客服。");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Transport failures are not retried.
                getPlatformCallBack().onPayFail("网络异常，请稍后重试.");
            }
        }, false);
    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> params) {
        // Marks the game as logged in, so a later YSDK login success skips loginToServer.
        isGameLoginSuccess = true;
        super.mRoleEnterGame(params);
        enterGameServerId = params.get("server_id");
        enterGameServerName = params.get("server_name");
        roleParams = params;
        // Triggers the ImmersiveIconApi "bbs" feature once the role has entered the game.
        ImmersiveIconApi.getInstance().performFeature("bbs");
    }

    @Override
    public void mRoleUpgrade(HashMap<String, String> params) {
        super.mRoleUpgrade(params);
        roleParams = params;
    }

    @Override
    public void mRoleCreate(HashMap<String, String> params) {
        isGameLoginSuccess = true;
        super.mRoleCreate(params);
        roleParams = params;
    }

    private void showLoginWaiting() {
        try {
            if (loginWaiting == null) {
                loginWaiting = new ProgressDialog(mContext);
                loginWaiting.setMessage("登录中...");
            }
            if (loginWaiting != null && !loginWaiting.isShowing()) {
                loginWaiting.show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoginWaiting() {
        if (loginWaiting != null && loginWaiting.isShowing()) {
            loginWaiting.dismiss();
        }
    }

    private int getJsonInt(JSONObject data, String key) {
        // Returns 0 when data is null, the key is missing, or the value is not an int.
        int result = 0;
        if (data != null && data.has(key)) {
            try {
                result = data.getInt(key);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void submitTlog(HashMap<String, String> mapParams) {
        mapParams.put("appid", "");
        mapParams.put("openid", YSDKopenid);
    }

    /**
     * True while an anti-addiction dialog or popup is showing; instructions that arrive meanwhile
     * are dropped, not queued.
     */
    public boolean mAntiAddictExecuteState = false;

    public void executeInstruction(final AntiAddictRet ret) {
        // modal is copied to a final local so the button listeners can read it; a value of 1 logs
        // the player out on acknowledge.
        final int modal = ret.modal;
        //type==1、type==2:弹窗提示消息；
        //type==3:在webview弹窗中打开url。
        switch (ret.type) {
            case 1:
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (modal == 1) {
                                logout();
                            }
                            mAntiAddictExecuteState = false;
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    // Execution is reported when the dialog is shown, not when it is acknowledged.
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            case 2:
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (modal == 1) {
                                logout();
                            }
                            mAntiAddictExecuteState = false;

                        }
                    });

                    builder.setCancelable(false);
                    builder.show();
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            // Type 3 loads ret.url in a 1000 by 1000 pixel popup with JavaScript on. The plain
            // WebViewClient keeps links inside the WebView.
            case 3:
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    View view = View.inflate(mContext, R.layout.pop_window_web_layout, null);
                    WebView webView = view.findViewById(R.id.pop_window_webview);
                    Button close = view.findViewById(R.id.pop_window_close);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(ret.url);
                    final PopupWindow popupWindow = new PopupWindow(view, 1000, 1000);
                    popupWindow.setTouchable(true);
                    // Outside touches do not close the popup, so its close button is the only way
                    // to dismiss it and clear mAntiAddictExecuteState.
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (modal == 1) {
                                logout();
                            }
                            popupWindow.dismiss();
                            mAntiAddictExecuteState = false;
                        }
                    });
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    // Types other than 1 to 3 do nothing and leave mAntiAddictExecuteState
                    // unchanged.
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;

        }
    }


    /**
     * 分享
     */
    private void ysdkIconShare() {
        // YSDK calls this capturer for a screenshot when sharing; it copies the decor view's
        // drawing cache.
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap caputureImage() {
                //截图逻辑，例程如下，具体可自定义
                // 在游戏界面调用下面的例程，可以截图
                sendLog("截屏");
                View view = ((Activity) mContext).getWindow().getDecorView();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Rect frame = new Rect();
                view.getWindowVisibleDisplayFrame(frame);
                // The top of the visible frame is taken as the status bar height and cropped off.
                // Example: a 1080 by 1920 screen with top 72 gives a 1080 by 1848 bitmap starting
                // at y 72.
                int statusBarHeight = frame.top;
                WindowManager wm = ((Activity) mContext).getWindowManager();
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                int height = dm.heightPixels;
                int width = dm.widthPixels;
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(),
                        0, statusBarHeight, width, height - statusBarHeight);

                // The cache is released and turned off once the bitmap has been copied out of it.
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);

                return bitmap;
            }
        });


        // Share results are only logged; the platform callback is never told.
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            /**
             * 分享成功
             */
            @Override
            public void onSuccess(ShareRet ret) {
                sendLog("Share--->分享成功！  分享路径：" + ret.shareType.name());
            }

            /**
             * 分享取消
             */
            @Override
            public void onCancel(ShareRet ret) {
                sendLog("Share--->分享用户取消！  分享路径：" + ret.shareType.name());
            }

            /**
             * 分享异常
             */
            @Override
            public void onError(ShareRet ret) {
                sendLog("Share--->分享失败" + "  分享路径：" + ret.shareType.name() + " 错误码：" + ret.retCode + " 错误信息：" + ret.retMsg);
            }
        });

    }

}
