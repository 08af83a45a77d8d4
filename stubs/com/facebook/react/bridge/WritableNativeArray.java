// Stand-in for React Native's Java bridge, which cannot run here (see README): only what TXIM calls.
package com.facebook.react.bridge;

import java.util.ArrayList;

/** Keeps what is pushed; the host reads it back as a List. */
public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
  public void pushMap(WritableMap value) {
    add(value);
  }
}
