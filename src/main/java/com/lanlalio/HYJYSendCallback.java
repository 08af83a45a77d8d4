package com.lanlalio;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;

/**
 * Tells JS how a send went, as "SendMessageResult" events that carry the send's callbackId: the
 * message's "ID" on success, "code" and "desc" on error, and "progress" while a file or image is
 * uploaded.
 */
public class HYJYSendCallback implements V2TIMSendCallback<V2TIMMessage> {
  private final ReactApplicationContext ctx;
  private final String callbackId;

  public HYJYSendCallback(ReactApplicationContext ctx, String callbackId) {
    this.ctx = ctx;
    this.callbackId = callbackId;
  }

  @Override
  public void onSuccess(V2TIMMessage message) {
    WritableMap map = result();
    map.putString("ID", message.getMsgID());
    send(map);
  }

  @Override
  public void onError(int code, String desc) {
    WritableMap map = result();
    map.putInt("code", code);
    map.putString("desc", desc);
    send(map);
  }

  @Override
  public void onProgress(int progress) {
    WritableMap map = result();
    map.putInt("progress", progress);
    send(map);
  }

  private WritableMap result() {
    WritableMap map = new WritableNativeMap();
    map.putString("callbackId", callbackId);
    return map;
  }

  private void send(WritableMap map) {
    ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("SendMessageResult", map);
  }
}
