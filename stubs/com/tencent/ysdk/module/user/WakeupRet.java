// Stand-in for the YSDK service's WakeupRet: a wake-up from QQ or WeChat (flag 3302: that account logs in).
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public String msg = "";
    public int platform;
    public String open_id = "";
}
