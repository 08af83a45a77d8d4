// Stand-in for the Tencent IM SDK, which cannot run here (see README): only what TXIM calls.
package com.tencent.imsdk.v2;

public interface V2TIMDownloadCallback {
  void onSuccess();

  void onError(int code, String desc);

  void onProgress(V2TIMElem.V2ProgressInfo progressInfo);
}
