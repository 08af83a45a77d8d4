// Stand-in for React Native's Java bridge (the real one needs Android-only native code); only what TXIM calls.
package com.facebook.react.bridge;

public interface WritableArray {
  void pushMap(WritableMap value);
}
