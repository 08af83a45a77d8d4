// Stand-in for the Tencent IM SDK (the real one needs an Android-only native library and its vendor's
// servers): a small IM service in this process, with only what TXIM calls.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
  void onSuccess(T t);

  void onError(int code, String desc);
}
