/*
 * Stand-in for the SDK host framework's PlatformCore, the base through which the host loads a
 * channel plug-in. Not the framework: it keeps the context it is given and the two things the host
 * hands in (the channel settings and the game's callback), logs each entry point, and does the
 * little the plug-in asks of it.
 */
package com.torvato.sdk.m.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torvato.sdk.m.interfaces.MLoginCallback;
import com.torvato.sdk.m.interfaces.PlatformCallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformCore {

    private PlatformConfig platformConfig = new PlatformConfig(null);
    private PlatformCallBack platformCallBack;
    private String platformPayData;
    protected Context context;

    public void setPlatformConfig(PlatformConfig platformConfig) {
        this.platformConfig = platformConfig;
    }

    public void setPlatformCallBack(PlatformCallBack platformCallBack) {
        this.platformCallBack = platformCallBack;
    }

    public PlatformConfig getPlatformConfig() {
        return platformConfig;
    }

    public PlatformCallBack getPlatformCallBack() {
        return platformCallBack;
    }

    public void mInit(Context ctx) {
        context = ctx;
        sendLog("mInit");
    }

    public void mUserLogin(Context ctx) {
        context = ctx;
        sendLog("mUserLogin");
    }

    public void mUserSwitch(Context ctx) {
        context = ctx;
        sendLog("mUserSwitch");
    }

    public void mUserPay(Context ctx, HashMap<String, String> params) {
        context = ctx;
        sendLog("mUserPay");
    }

    public void mExitGame(Context ctx) {
        sendLog("mExitGame");
        ((Activity) ctx).finish();
    }

    public void mOnDestroy() {
        sendLog("mOnDestroy");
    }

    public void mOnResume() {
        sendLog("mOnResume");
    }

    public void mOnRestart() {
        sendLog("mOnRestart");
    }

    public void mOnPause() {
        sendLog("mOnPause");
    }

    public void mOnNewIntent(Intent intent) {
        sendLog("mOnNewIntent");
    }

    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
        sendLog("mOnActivityResult");
    }

    public void mOnStop() {
        sendLog("mOnStop");
    }

    public void mRoleEnterGame(HashMap<String, String> params) {
        sendLog("mRoleEnterGame " + params);
    }

    public void mRoleUpgrade(HashMap<String, String> params) {
        sendLog("mRoleUpgrade " + params);
    }

    public void mRoleCreate(HashMap<String, String> params) {
        sendLog("mRoleCreate " + params);
    }

    /**
     * The game's pay entry: hands on to mUserPay with the platform pay data put into the params.
     */
    public void userPay(Context ctx, HashMap<String, String> params) {
        params.put("platform_pay_data", platformPayData);
        mUserPay(ctx, params);
    }

    public void setPlatformPayData(String platformPayData) {
        this.platformPayData = platformPayData;
    }

    public boolean isNewSdk() {
        return "1".equals(platformConfig.getPropOrigialValue("isNewSdk"));
    }

    public void sendLog(String msg) {
        Log.d("PlatformCore", msg);
    }

    public void postEventPlatformLoginSuccess() {
        sendLog("event: platform login success");
    }

    public String mapToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Reads the SDK server's login answer: code 200 gives the token, anything else the answer's msg.
     */
    public void mLoginSuccess(String response, MLoginCallback callback) {
        try {
            JSONObject answer = new JSONObject(response);
            if (answer.getInt("code") == 200) {
                Bundle data = new Bundle();
                data.putString("token", answer.getJSONObject("data").getString("token"));
                callback.onSuccess(data);
            }
            else {
                callback.onFail(answer.optString("msg"));
            }
        }
        catch (JSONException e) {
            callback.onFail(e.getMessage());
        }
    }
}
