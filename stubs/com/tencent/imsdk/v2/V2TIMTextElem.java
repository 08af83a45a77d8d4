// Stand-in for the Tencent IM SDK (the real one needs an Android-only native library and its vendor's
// servers): a small IM service in this process, with only what TXIM calls.
package com.tencent.imsdk.v2;

public class V2TIMTextElem extends V2TIMElem {
  private final String text;

  V2TIMTextElem(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
