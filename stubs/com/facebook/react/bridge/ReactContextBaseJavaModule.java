// Stand-in for React Native's Java bridge (the real one needs Android-only native code); only what TXIM calls.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
  }

  public Map<String, Object> getConstants() {
    return null;
  }
}
