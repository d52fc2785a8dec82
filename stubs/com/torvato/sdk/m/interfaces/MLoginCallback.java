// Stand-in for the SDK host framework's MLoginCallback: the outcome of reading the server's login answer.
package com.torvato.sdk.m.interfaces;

import android.os.Bundle;

public interface MLoginCallback {

    void onSuccess(Bundle data);

    void onSwitch();

    void onFail(String msg);
}
