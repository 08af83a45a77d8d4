// Stand-in for React Native's Java bridge, which cannot run here (see README): only what TXIM calls.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  private final Map<Class<?>, Object> jsModules = new HashMap<>();

  public ReactContext(Context base) {
    super(base);
  }

  /** The host hands in the JS side of a module, such as the event emitter. */
  public <T> void setJSModule(Class<T> type, T module) {
    jsModules.put(type, module);
  }

  public <T> T getJSModule(Class<T> type) {
    return type.cast(jsModules.get(type));
  }
}
