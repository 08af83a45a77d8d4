// Stand-in for React Native's Java bridge, which cannot run here (see README): only what TXIM calls.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  /** The JS side's event emitter: JS hears each emitted event through DeviceEventEmitter. */
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
