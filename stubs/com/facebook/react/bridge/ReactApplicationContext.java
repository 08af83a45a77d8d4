// Stand-in for React Native's Java bridge, which cannot run here (see README): only what TXIM calls.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context);
  }
}
