// Stand-in for the Tencent IM SDK, which cannot run here (see README): only what TXIM calls.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
  public static final int V2TIM_LOG_INFO = 4;
  private int logLevel;

  public void setLogLevel(int level) {
    logLevel = level;
  }
}
