// Stand-in for the SDK host framework's MViewUtil: a short toast.
package com.torvato.sdk.m.utils;

import android.content.Context;
import android.widget.Toast;

public class MViewUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
