// Stand-in for the YSDK service's PayRet: ret 0 with a payState (0 paid, 1 not paid), or a flag.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;

    @Override
    public String toString() {
        return "PayRet ret:" + ret + " flag:" + flag + " payState:" + payState;
    }
}
