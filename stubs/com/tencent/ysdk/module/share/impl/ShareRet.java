// Stand-in for the YSDK service's ShareRet: where a share went and how it ended.
package com.tencent.ysdk.module.share.impl;

import com.tencent.ysdk.framework.common.ePlatform;

public class ShareRet {
    public ePlatform shareType = ePlatform.QQ;
    public int retCode;
    public String retMsg = "";
}
