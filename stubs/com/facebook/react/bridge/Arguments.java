// Stand-in for React Native's Java bridge, which cannot run here (see README): only what TXIM calls.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableArray createArray() {
    return new WritableNativeArray();
  }
}
