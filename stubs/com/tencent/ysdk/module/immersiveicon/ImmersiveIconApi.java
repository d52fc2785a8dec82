// Stand-in for the YSDK service's ImmersiveIconApi: records each feature the game opens.
package com.tencent.ysdk.module.immersiveicon;

import java.util.ArrayList;
import java.util.List;

public class ImmersiveIconApi {

    private static final ImmersiveIconApi instance = new ImmersiveIconApi();
    public final List<String> openedFeatures = new ArrayList<String>();

    public static ImmersiveIconApi getInstance() {
        return instance;
    }

    public void performFeature(String name) {
        openedFeatures.add(name);
    }
}
