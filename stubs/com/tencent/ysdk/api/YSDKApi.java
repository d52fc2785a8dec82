/*
 * Stand-in for the YSDK service's YSDKApi (QQ / WeChat sign-in, recharge, anti-addiction, share). Not
 * the service: login() stands for the player authorising in QQ or WeChat, the login record is kept in
 * the app's SharedPreferences, answers come on the main looper, a recharge is never paid unless a
 * test's own call says so, and what the game registers is kept where a test can play the service's side.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class YSDKApi {

    /** The extras of an intent that carries a wake-up from QQ or WeChat. */
    public static final String WAKEUP_PLATFORM = "ysdk_wakeup_platform", WAKEUP_OPEN_ID = "ysdk_wakeup_open_id";
    private static final String TAG = "YSDKApi";

    public static UserListener userListener;
    public static BuglyListener buglyListener;
    public static AntiAddictListener antiAddictListener;
    public static IScreenImageCapturer screenCapturer;
    public static final List<AntiAddictRet> antiAddictReports = new ArrayList<AntiAddictRet>();
    public static boolean antiAddictGameStarted;
    private static boolean rechargePaid;
    private static Activity activity;

    /**
     * Answers the user listener once, like the service's auto-login at start: flag 0 with the stored
     * login, else a non-zero flag.
     */
    public static void onCreate(Activity act) {
        activity = act;
        antiAddictReports.clear();
        antiAddictGameStarted = false;
        rechargePaid = false;
        notifyLogin();
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        screenCapturer = capturer;
    }

    /**
     * The player authorised in QQ or WeChat: a fresh login is stored and reported.
     */
    public static void login(ePlatform platform) {
        storeLogin(platform == ePlatform.QQ ? 1 : 2, UUID.randomUUID().toString());
        notifyLogin();
    }

    public static void logout() {
        record().edit().clear().commit();
    }

    public static void getLoginRecord(UserLoginRet ret) {
        SharedPreferences record = record();
        ret.flag = record.contains("open_id") ? 0 : 1001;
        ret.platform = record.getInt("platform", 0);
        ret.open_id = record.getString("open_id", "");
        ret.accessToken = record.getString("access_token", "");
        ret.payToken = record.getString("pay_token", "");
        ret.pf = record.getString("pf", "");
        ret.pf_key = record.getString("pf_key", "");
    }

    /**
     * A wake-up: 3302 when no login is stored or the stored one is the woken account, which then logs
     * in; 3303 when another account is stored.
     */
    public static void handleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(WAKEUP_PLATFORM) || !intent.hasExtra(WAKEUP_OPEN_ID)) {
            return;
        }
        final WakeupRet ret = new WakeupRet();
        ret.platform = intent.getIntExtra(WAKEUP_PLATFORM, 1);
        ret.open_id = intent.getStringExtra(WAKEUP_OPEN_ID);
        ret.flag = ret.open_id.equals(record().getString("open_id", ret.open_id)) ? 3302 : 3303;
        post(new Runnable() {
            @Override
            public void run() {
                userListener.OnWakeupNotify(ret);
            }
        });
        if (ret.flag == 3302) {
            storeLogin(ret.platform, ret.open_id);
            notifyLogin();
        }
    }

    public static boolean isPlatformInstalled(ePlatform platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform == ePlatform.QQ ? "com.tencent.mobileqq" : "com.tencent.mm", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A billing stand-in: no stored login gives flag 3100, bad arguments flag 4002, otherwise not
     * paid (payState 1) unless a test has called setRechargePaid(true).
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt, final PayListener listener) {
        Log.d(TAG, "recharge zoneId:" + zoneId + " saveValue:" + saveValue);
        final PayRet ret = new PayRet();
        if (!record().contains("open_id")) {
            ret.ret = 1;
            ret.flag = 3100;
        }
        else if (TextUtils.isEmpty(zoneId) || saveValue == null || !saveValue.matches("[1-9][0-9]*") || resData == null || resData.length == 0) {
            ret.ret = 1;
            ret.flag = 4002;
        }
        else {
            ret.payState = rechargePaid ? 0 : 1;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    /** For tests only: makes the next recharges paid. */
    public static void setRechargePaid(boolean paid) {
        rechargePaid = paid;
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        antiAddictReports.add(ret);
    }

    public static void setAntiAddictGameStart() {
        antiAddictGameStarted = true;
    }

    public static void onResume(Activity act) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity act) {
        Log.d(TAG, "onPause");
    }

    public static void onRestart(Activity act) {
        Log.d(TAG, "onRestart");
    }

    public static void onStop(Activity act) {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy(Activity act) {
        Log.d(TAG, "onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);
    }

    private static SharedPreferences record() {
        return activity.getSharedPreferences("ysdk_login_record", Context.MODE_PRIVATE);
    }

    private static void storeLogin(int platform, String openId) {
        SharedPreferences.Editor record = record().edit().putInt("platform", platform).putString("open_id", openId);
        for (String key : new String[]{"access_token", "pay_token", "pf", "pf_key"}) {
            record.putString(key, UUID.randomUUID().toString());
        }
        record.commit();
    }

    private static void notifyLogin() {
        final UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        post(new Runnable() {
            @Override
            public void run() {
                userListener.OnLoginNotify(ret);
            }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
