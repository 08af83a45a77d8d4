// Stand-in for React Native's Java bridge, which cannot run here (see README): only what TXIM calls.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/** Keeps what is put, nested maps and arrays included; the host reads it back as a Map. */
public class WritableNativeMap extends LinkedHashMap<String, Object> implements WritableMap {
  public void putString(String key, String value) {
    put(key, value);
  }

  public void putDouble(String key, double value) {
    put(key, value);
  }

  public void putInt(String key, int value) {
    put(key, value);
  }

  public void putBoolean(String key, boolean value) {
    put(key, value);
  }

  public void putMap(String key, WritableMap value) {
    put(key, value);
  }

  public void putArray(String key, WritableArray value) {
    put(key, value);
  }
}
