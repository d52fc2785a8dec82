// Stand-in for the SDK host framework's MCommonUtil: resource look-up by name.
package com.torvato.sdk.m.utils;

import android.content.Context;

public class MCommonUtil {

    /**
     * The id of the app's resource of that name and type, 0 when there is none.
     */
    public static int getResourcesID(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
