// Stand-in for the SDK host framework's PlatformCallBack: the game's callback, which the host hands in.
package com.torvato.sdk.m.interfaces;

import android.os.Bundle;

public interface PlatformCallBack {

    void onInitSuccess();

    void onLoginSuccess(Bundle data);

    void onLoginFail(String msg);

    void onUserSwitchSuccess(Bundle data);

    void onUserSwitchFail(String msg);

    void onPaySuccess(Bundle data);

    void onPayFail(String msg);

    void onLogoutSuccess();
}
