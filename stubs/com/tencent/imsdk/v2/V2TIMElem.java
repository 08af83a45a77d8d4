// Stand-in for the Tencent IM SDK, which cannot run here (see README): only what TXIM calls.
package com.tencent.imsdk.v2;

import java.io.File;

public class V2TIMElem {
  String path; // the local file that a file or image message sends

  /** Called by sendMessage once the file at path is in the store under uuid. */
  void stored(String uuid, File file) {
  }

  public static class V2ProgressInfo {
  }
}
