// Stand-in for the Tencent IM SDK, which cannot run here (see README): only what TXIM calls.
package com.tencent.imsdk.v2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class V2TIMFileElem extends V2TIMElem {
  private final String fileName;
  private String uuid;
  private String url;

  V2TIMFileElem(String path, String fileName) {
    this.path = path;
    this.fileName = fileName;
  }

  @Override
  void stored(String uuid, File file) {
    this.uuid = uuid;
    url = Uri.fromFile(file).toString();
  }

  public String getFileName() {
    return fileName;
  }

  public String getUUID() {
    return uuid;
  }

  /** Answers later on the main thread, as the server's answer would. */
  public void getUrl(V2TIMValueCallback<String> callback) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (url == null) {
        callback.onError(V2TIMManager.ERR_FILE, "file not sent");
      } else {
        callback.onSuccess(url);
      }
    });
  }
}
