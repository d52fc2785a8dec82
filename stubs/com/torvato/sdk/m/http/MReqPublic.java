/*
 * Stand-in for the SDK host framework's MReqPublic, the sign-in at the SDK's server. Not the server:
 * it answers in-process, on the main thread, with tokens made fresh for each sign-in, and remembers in
 * the app's SharedPreferences which openids have signed in on this device.
 */
package com.torvato.sdk.m.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvato.sdk.framework.http.HttpCallBack;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MReqPublic {

    public static void mLogin(final Context context, final String extra, final HttpCallBack callBack, boolean showLoading) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject request = new JSONObject(extra);
                    String openid = request.optString("openid");
                    if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(request.optString("access_token"))) {
                        callBack.onFail(401, "登录参数为空");
                        return;
                    }
                    SharedPreferences users = context.getSharedPreferences("torvato_sdk_users", Context.MODE_PRIVATE);
                    // type 2: the first sign-in of this openid on the device, 1 after
                    int type = users.contains(openid) ? 1 : 2;
                    users.edit().putBoolean(openid, true).commit();
                    JSONObject data = new JSONObject();
                    data.put("token", UUID.randomUUID().toString());
                    data.put("access_token", UUID.randomUUID().toString());
                    data.put("type", type);
                    callBack.onSuccess(new JSONObject().put("code", 200).put("msg", "ok").put("data", data).toString());
                }
                catch (JSONException e) {
                    callBack.onFail(400, e.getMessage());
                }
            }
        });
    }
}
