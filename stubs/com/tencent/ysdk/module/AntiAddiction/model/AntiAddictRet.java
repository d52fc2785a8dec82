// Stand-in for the YSDK service's AntiAddictRet: one anti-addiction instruction.
package com.tencent.ysdk.module.AntiAddiction.model;

public class AntiAddictRet {
    public int ret;
    public String ruleFamily = "";
    public int type;
    public int modal;
    public String title = "";
    public String content = "";
    public String url = "";
}
