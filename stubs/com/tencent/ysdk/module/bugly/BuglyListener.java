// Stand-in for the YSDK service's BuglyListener: extras attached to a crash report.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {

    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
