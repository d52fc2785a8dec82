// Stand-in for the SDK host framework's HttpCallBack: the answer of a request to the SDK's server.
package com.torvato.sdk.framework.http;

public interface HttpCallBack {

    void onSuccess(String response);

    void onFail(int code, String msg);
}
