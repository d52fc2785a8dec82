// Stand-in for the YSDK service's ePlatform: the sign-in platforms.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ, WX
}
