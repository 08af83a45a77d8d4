// Stand-in for React Native's Java bridge (the real one needs Android-only native code); only what TXIM calls.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context);
  }
}
