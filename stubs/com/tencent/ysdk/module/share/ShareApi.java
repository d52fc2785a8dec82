// Stand-in for the YSDK service's ShareApi: keeps the registered share callback for the service's side.
package com.tencent.ysdk.module.share;

public class ShareApi {

    private static final ShareApi instance = new ShareApi();
    public ShareCallBack shareCallBack;

    public static ShareApi getInstance() {
        return instance;
    }

    public void regShareCallBack(ShareCallBack callBack) {
        shareCallBack = callBack;
    }
}
