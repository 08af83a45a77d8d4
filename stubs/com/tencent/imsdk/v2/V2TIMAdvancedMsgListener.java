// Stand-in for the Tencent IM SDK (the real one needs an Android-only native library and its vendor's
// servers): a small IM service in this process, with only what TXIM calls.
package com.tencent.imsdk.v2;

public interface V2TIMAdvancedMsgListener {
  void onRecvNewMessage(V2TIMMessage msg);
}
