/*
 * Example host: the game's Activity, joined to the YSDK channel as the SDK's host framework joins it.
 * It creates the real YSDK, hands it the channel settings (this Activity's launch extras) and the
 * game's callback, which prints and keeps each call, and forwards its lifecycle.
 */
package com.tencent.tmgp.dhfsyt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torvato.channel.ysdk.YSDK;
import com.torvato.sdk.m.controller.PlatformConfig;
import com.torvato.sdk.m.interfaces.PlatformCallBack;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends Activity implements PlatformCallBack {

    public final YSDK ysdk = new YSDK();
    /** Each callback the game received, with its message or Bundle. */
    public final List<String> received = new ArrayList<String>();

    private void receive(String call) {
        System.out.println("game callback: " + call);
        received.add(call);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ysdk.setPlatformConfig(new PlatformConfig(getIntent().getExtras()));
        ysdk.setPlatformCallBack(this);
        ysdk.mInit(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ysdk.mOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ysdk.mOnPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ysdk.mOnRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ysdk.mOnStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ysdk.mOnDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ysdk.mOnNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ysdk.mOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onInitSuccess() {
        receive("onInitSuccess");
        ysdk.mUserLogin(this);
    }

    @Override
    public void onLoginSuccess(Bundle data) {
        receive("onLoginSuccess " + data);
    }

    @Override
    public void onLoginFail(String msg) {
        receive("onLoginFail " + msg);
    }

    @Override
    public void onUserSwitchSuccess(Bundle data) {
        receive("onUserSwitchSuccess " + data);
    }

    @Override
    public void onUserSwitchFail(String msg) {
        receive("onUserSwitchFail " + msg);
    }

    @Override
    public void onPaySuccess(Bundle data) {
        receive("onPaySuccess " + data);
    }

    @Override
    public void onPayFail(String msg) {
        receive("onPayFail " + msg);
    }

    @Override
    public void onLogoutSuccess() {
        receive("onLogoutSuccess");
    }
}
