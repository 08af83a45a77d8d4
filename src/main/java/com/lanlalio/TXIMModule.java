/*
 * Connects a React Native JS layer to the V2TIM instant-messaging SDK. JS calls the @ReactMethod
 * methods to start the SDK, log in, join or leave groups, send text, file, image or custom
 * messages and page through group history. The SDK listeners turn incoming messages into
 * WritableMaps and emit them as device events such as "GroupMessage" and "C2CMessage". initSDK has
 * to run first, because it sets the tim field that the login and group methods use and registers
 * the listener that uninitSDK removes. History paging keeps its cursors in a static map shared by
 * every module instance. Timestamps become milliseconds by appending "000" to the SDK value.
 */
package com.lanlalio;

import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exposed to JS as "TXIM". map_last_msg is static, so every instance of this module shares the
 * same history cursors.
 */
@ReactModule(name = TXIMModule.MODULE_NAME)
public class TXIMModule extends ReactContextBaseJavaModule {
  protected static final String MODULE_NAME = "TXIM";
  private static final String TAG = "TXIM";
  private Callback progressCallback = null;
  private Promise snapshotVideoCallback;
  /**
   * Stays null until initSDK runs, so getVersion, checkLoginStatus, login, joinGroup, quitGroup
   * and logout all need initSDK to be called first.
   */
  V2TIMManager tim = null;
  /**
   * Set once in the constructor and used both to emit events to JS and to reach the content
   * resolver and cache directory in toFilePath.
   */
  ReactApplicationContext ctx = null;
  Callback msgCallback = null;
  // oldest message fetched so far, keyed by "userId_groupID", used for paging the group history
  private static Map<String, V2TIMMessage> map_last_msg = new HashMap<>();
  /**
   * Shared by quitGroup and logout. Success is ignored and a failure is only logged, so JS hears
   * nothing back from either call.
   */
  private V2TIMCallback callback = new V2TIMCallback() {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(int code, String desc) {
      Log.i(TAG, "Login Failed:" + code + "=>" + desc);
    }
  };
  /**
   * On success JS gets a "timLoginOK" event with no payload. A failure is only logged and emits no
   * event.
   */
  private V2TIMCallback loginCallback = new V2TIMCallback() {
    @Override
    public void onSuccess() {
      sendEventToReactFromAndroid(ctx, "timLoginOK", null);
    }

    @Override
    public void onError(int code, String desc) {
      Log.i(TAG, "Login Failed:" + code + "=>" + desc);
    }
  };
  /**
   * On success JS gets a "JoinGroupOK" event with no payload. A failed join is only logged.
   */
  private V2TIMCallback joinGroupCallback = new V2TIMCallback() {
    @Override
    public void onSuccess() {
      Log.i(TAG, "Join Group OK");
      sendEventToReactFromAndroid(ctx, "JoinGroupOK", null);
    }

    @Override
    public void onError(int code, String desc) {
      Log.i(TAG, "Join Group Failed:" + code + "=>" + desc);
    }
  };
  private V2TIMValueCallback<V2TIMMessage> valueCallback = new V2TIMValueCallback<V2TIMMessage>() {
    public void onSuccess(V2TIMMessage message) {
    }

    public void onError(int code, String desc) {
      Log.e(TAG, "message send fail, code: " + code + " msg:" + desc);
    }
  };

  /**
   * Each handler puts the text, or the custom bytes, under "message" and the sender's user ID
   * under "sender". The group handlers also add "group".
   */
  private V2TIMSimpleMsgListener msgListener = new V2TIMSimpleMsgListener() {
    @Override
    public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
      Log.i(TAG, "C2C TextMessage:" + text);
      WritableMap map = new WritableNativeMap();
      map.putString("message", text);
      map.putString("sender", sender.getUserID());
      sendEventToReactFromAndroid(ctx, "C2CMessage", map);
    }

    @Override
    public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
      Log.i(TAG, "C2C Custom Message");
      WritableMap map = new WritableNativeMap();
      // Decoded with the platform default charset, which is UTF-8 on Android.
      map.putString("message", new String(customData));
      map.putString("sender", sender.getUserID());
      sendEventToReactFromAndroid(ctx, "C2CMessage", map);
    }

    @Override
    public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
      Log.i(TAG, "Group TextMessage:" + text);
      WritableMap map = new WritableNativeMap();
      map.putString("group", groupID);
      map.putString("message", text);
      map.putString("sender", sender.getUserID());
      sendEventToReactFromAndroid(ctx, "GroupMessage", map);
    }

    @Override
    public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
      // Group custom data is logged here and never reaches JS.
      Log.i(TAG, "Group CustomMessage");
    }
  };

  /**
   * Registered in initSDK and removed in uninitSDK. Every incoming message type passes through
   * this one branch chain.
   */
  private V2TIMAdvancedMsgListener advancedMsgListener = new V2TIMAdvancedMsgListener() {
    @Override
    public void onRecvNewMessage(V2TIMMessage msg) {
      int msgType = msg.getElemType();
      Log.i(TAG, "-----------------------------------------------");
      Log.i(TAG, msgType + "");

      // only text, custom, file and image messages reach JS; the other types carry no text
      if (msgType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
        V2TIMTextElem msgElem = msg.getTextElem();
        Log.i(TAG, "Group TextMessage:" + msgElem.getText());
        WritableMap map = new WritableNativeMap();
        map.putString("ID", msg.getMsgID());
        map.putString("type", "text");
        map.putString("group", msg.getGroupID());
        map.putString("message", msgElem.getText());
        map.putString("sender", msg.getSender());
        // The SDK timestamp is turned into milliseconds by string concatenation, for example 12
        // becomes "12000" and then 12000.0.
        map.putDouble("timestamp", Double.valueOf(msg.getTimestamp() + "000"));

        // Group text is always forwarded. One-to-one text is forwarded only when it contains both
        // ":" and "command", so "command:x" reaches JS while "hello" is dropped.
        if (msg.getGroupID() != null) {
          sendEventToReactFromAndroid(ctx, "GroupMessage", map);
        } else if (msgElem.getText().contains(":") && msgElem.getText().contains("command")) {
          sendEventToReactFromAndroid(ctx, "C2CMessage", map);
        }
      } else if (msgType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
        V2TIMCustomElem msgElem = msg.getCustomElem();
        // Custom data is decoded as UTF-8 and still sent with "type" set to "text", so JS sees
        // custom and text messages in the same shape.
        String text = new String(msgElem.getData(), StandardCharsets.UTF_8);
        Log.i(TAG, "Group TextMessage:" + text);
        WritableMap map = new WritableNativeMap();
        map.putString("ID", msg.getMsgID());
        map.putString("type", "text");
        map.putString("group", msg.getGroupID());
        map.putString("message", text);
        map.putString("sender", msg.getSender());
        map.putDouble("timestamp", Double.valueOf(msg.getTimestamp() + "000"));

        if (msg.getGroupID() != null) {
          sendEventToReactFromAndroid(ctx, "GroupMessage", map);
        } else if (text.contains(":") && text.contains("command")) {
          sendEventToReactFromAndroid(ctx, "C2CMessage", map);
        }
      } else if (msgType == V2TIMMessage.V2TIM_ELEM_TYPE_FILE) {
        V2TIMFileElem fileElem = msg.getFileElem();
        String uuid = fileElem.getUUID();
        WritableMap params = new WritableNativeMap();
        params.putString("ID", msg.getMsgID());
        params.putString("uuid", uuid);
        params.putString("type", "file");
        params.putString("group", msg.getGroupID());
        params.putString("message", fileElem.getFileName());
        params.putString("sender", msg.getSender());
        params.putDouble("timestamp", Double.valueOf(msg.getTimestamp() + "000"));

        // File messages are always emitted as "GroupMessage", even one-to-one, in which case
        // "group" is null. The SDK answers the URL later, and the event waits for it.
        fileElem.getUrl(
          new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String url) {
              // The "url" key exists only on success. The error branch emits the same map without
              // it.
              params.putString("url", url);
              Log.i(TAG, "111111111111111111111:" + url);
              sendEventToReactFromAndroid(ctx, "GroupMessage", params);
            }

            @Override
            public void onError(int code, String desc) {
              sendEventToReactFromAndroid(ctx, "GroupMessage", params);
            }
          }
        );
      } else if (msgType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
        // Emits one event per entry in the image list. Each event carries its own imageType, size
        // and remote URL, and all of them share the message ID.
        for (V2TIMImageElem.V2TIMImage img : msg.getImageElem().getImageList()) {
          String uuid = img.getUUID();
          String url = img.getUrl();
          int imgType = img.getType();
          int width = img.getWidth();
          int height = img.getHeight();
          Log.i(TAG, "-----------------------------------------------");
          Log.i(TAG, url);
          // The local target path is a fixed prefix followed by the image UUID, so the same image
          // maps to the same file.
          String filename = "/sdcard/im/image/myUserID" + uuid;
          File file = new File(filename);
          WritableMap map = new WritableNativeMap();
          map.putString("type", "img");
          map.putInt("imageType", imgType);
          map.putString("message", url);
          map.putInt("width", width);
          map.putInt("height", height);
          map.putString("sender", msg.getSender());
          map.putString("group", msg.getGroupID());
          map.putString("ID", msg.getMsgID());
          map.putString("uuid", img.getUUID());
          map.putDouble("timestamp", Double.valueOf(msg.getTimestamp() + "000"));
          // The event goes out before any download and carries the remote URL, so JS never waits
          // for or learns about the local copy.
          sendEventToReactFromAndroid(ctx, "GroupMessage", map);
          // A download starts only when no file exists at that path yet, and its outcome and
          // progress are ignored.
          if (!file.exists()) {
            img.downloadImage(filename, new V2TIMDownloadCallback() {
              @Override
              public void onSuccess() {
              }

              @Override
              public void onError(int code, String desc) {
              }

              @Override
              public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
              }
            });
          } else {
            Log.i(TAG, "图片已存在图片已存在图片已存在图片已存在图片已存在图片已存在");
          }
        }
      }
    }
  };

  public TXIMModule(ReactApplicationContext reactContext) {
    super(reactContext);
    ctx = reactContext;
  }

  @Override
  public Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    return constants;
  }

  /**
   * Emits through RCTDeviceEventEmitter. params may be null, as it is for the login and join
   * events.
   */
  private void sendEventToReactFromAndroid(ReactContext reactContext,
                                           String eventName,
                                           WritableMap params) {

    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
      emit(eventName, params);
  }

  @ReactMethod
  public void initSDK(int sdkAppID) {
    V2TIMSDKConfig config = new V2TIMSDKConfig();
    tim = V2TIMManager.getInstance();
    config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_INFO);
    tim.initSDK(ctx, sdkAppID, config, new V2TIMSDKListener() {
      @Override
      public void onConnecting() {
        Log.i(TAG, "init:onConnecting");
      }

      @Override
      public void onConnectSuccess() {
        Log.i(TAG, "init:onConnected");
      }

      @Override
      public void onConnectFailed(int code, String error) {
        Log.i(TAG, "init:onConnect Failed:" + code + "=>" + error);
      }
    });

    V2TIMManager.getMessageManager().addAdvancedMsgListener(advancedMsgListener);


  }

  @ReactMethod
  public void uninitSDK() {
    V2TIMManager.getMessageManager().removeAdvancedMsgListener(advancedMsgListener);
  }

  @ReactMethod
  public void getVersion() {
    Log.i(TAG, "version:" + tim.getVersion());
  }

  @ReactMethod
  public void checkLoginStatus(Callback callback) {
    Log.i(TAG, "checkLoginStatus");
    // The SDK login status code is passed to the JS callback unchanged.
    int rc = tim.getLoginStatus();
    callback.invoke(rc);
  }

  @ReactMethod
  void setProgressCallback(Callback callback) {
    progressCallback = callback;
  }

  @ReactMethod
  public void login(String userID, String sig) {
    Log.i(TAG, "Login");

    tim.login(userID, sig, loginCallback);
  }

  @ReactMethod
  public void joinGroup(String groupID, String msg) {
    Log.i(TAG, "joinGroup:" + groupID);
    tim.joinGroup(groupID, msg, joinGroupCallback);
  }

  @ReactMethod
  public void quitGroup(String groupID) {
    tim.quitGroup(groupID, callback);
  }

  @ReactMethod
  public void logout() {
    tim.logout(callback);
  }

  @ReactMethod
  public void sendGroupTextMessage(String msg, String groupID, String callbackId) {
    Log.i(TAG, "sendGroupTextMessage:" + groupID);
    V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(msg);
    // A null receiver and a set groupID make this a group send. It uses default priority,
    // onlineUserOnly false and no offline push info, and the result goes to a HYJYSendCallback
    // built from ctx and the JS callbackId.
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, null, groupID, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new HYJYSendCallback(ctx, callbackId));
  }

  @ReactMethod
  public void sendC2CTextMessage(String msg, String userID, String callbackId) {
    Log.i(TAG, "sendC2CTextMessage:" + userID + "=>" + msg);
    V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(msg);
    // Same call as the group send but with userID as the receiver and a null group ID.
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userID, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new HYJYSendCallback(ctx, callbackId));
  }

  @ReactMethod
  public void sendGroupFileMessage(String value, String fileName, String groupID, String callbackId) {

    String filePath = toFilePath(value);
    Log.i(TAG, "sendGroupFileMessage:" + groupID + ":" + fileName + ":" + filePath);
    V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createFileMessage(filePath, fileName);
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, null, groupID, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new HYJYSendCallback(ctx, callbackId));
  }

  @ReactMethod
  public void sendC2CFileMessage(String value, String fileName, String userID, String callbackId) {
    String filePath = toFilePath(value);
    Log.i(TAG, "sendC2CFileMessage:" + userID + ":" + fileName + ":" + filePath);
    V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createFileMessage(filePath, fileName);
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userID, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new HYJYSendCallback(ctx, callbackId));
  }

  @ReactMethod
  public void sendGroupImageMessage(String value, String groupID, String callbackId) {
    String filePath = toFilePath(value);
    Log.i(TAG, "sendGroupFileMessage:" + groupID + "::" + filePath);
    // The image message is built straight from the resolved path, and the SDK reads the file
    // itself.
    V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createImageMessage(filePath);
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, null, groupID, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new HYJYSendCallback(ctx, callbackId));
  }

  @ReactMethod
  public void sendC2CImageMessage(String value, String userID, String callbackId) {
    String filePath = toFilePath(value);
    Log.i(TAG, "sendC2CFileMessage:" + userID + "::" + filePath);
    V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createImageMessage(filePath);
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userID, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new HYJYSendCallback(ctx, callbackId));
  }

  /**
   * A file path, with or without "file://" and %-escapes. A document picker's content URI names no
   * file, so its bytes are copied to a cache file that the SDK can send.
   */
  private String toFilePath(String value) {
    String filePath = Uri.decode(value.replace("file://", "").replace("content:/", ""));
    // A content URI is copied only when its stripped form names no existing file.
    if (value.startsWith("content://") && !new File(filePath).exists()) {
      try (InputStream in = ctx.getContentResolver().openInputStream(Uri.parse(value))) {
        // Each call makes a new cache file with the prefix "txim" and the default ".tmp" suffix,
        // so the copy carries none of the original name or extension.
        File copy = File.createTempFile("txim", null, ctx.getCacheDir());
        try (OutputStream out = new FileOutputStream(copy)) {
          byte[] buffer = new byte[8192];
          // Copies in 8 KB chunks until read returns -1 at end of stream.
          for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
          }
        }
        return copy.getPath();
      } catch (IOException e) {
        Log.e(TAG, "cannot read " + value + ": " + e.getMessage());
      }
    }
    return filePath;
  }

  @ReactMethod
  public void sendC2CCustomMessage(String msg, String userID, String callbackId) {
    Log.i(TAG, "sendC2CCustomMessage:" + userID + "=>" + msg);
    // The bytes come from the platform default charset, which is UTF-8 on Android and matches the
    // UTF-8 decoding on the receiving side.
    V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(msg.getBytes());
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userID, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new HYJYSendCallback(ctx, callbackId));
  }

  @Override
  public String getName() {
    // JS looks the module up by this name.
    return MODULE_NAME;
  }

  /**
   * msgNum is boxed because JS may pass null. The callback is invoked at most once, and only from
   * the SDK's answer.
   */
  @ReactMethod
  public void getGroupHistoryMessageList(String msg_id, String userId, String groupID, Integer msgNum, Callback callback) {
    Log.i(TAG, "getGroupHistoryMessageList 1 --- " + new Date());
    // The saved cursor is the last message of the previous page for this user and group. With no
    // saved cursor the SDK is passed null and starts from the newest messages.
    V2TIMMessage lastMsg = map_last_msg.get(userId + "_" + groupID);
    // An empty msg_id restarts paging by dropping the saved cursor. Any other value keeps paging
    // from where the last page ended.
    if (msg_id.equals("")) {
      map_last_msg.remove(userId + "_" + groupID);
      lastMsg = null;
    }
    // A null msgNum or one above 20 asks for 20. Smaller values, including zero or negatives,
    // pass through unchanged.
    Integer count = 20;
    // For example, a msgNum of 50 asks for 20, a msgNum of 5 asks for 5 and a null msgNum asks for
    // 20.
    if (msgNum != null && msgNum <= 20) {
      count = msgNum;
    }
    Log.i(TAG, "getGroupHistoryMessageList 2 --- " + new Date());
    // A refusal reaches the callback as "code" and "desc".
    V2TIMManager.getMessageManager().getGroupHistoryMessageList(groupID, count, lastMsg, new V2TIMValueCallback<List<V2TIMMessage>>() {
      @Override
      public void onSuccess(List<V2TIMMessage> v2TIMMessageList) {
        Log.i(TAG, "getGroupHistoryMessageList 3 --- " + new Date());
        final WritableMap map = new WritableNativeMap();

        // Recomputes the same cap as count so the page size can be compared with what came back.
        Integer requested = msgNum;
        Integer received = 0;
        if (requested == null) {
          requested = 20;
        } else if (requested > 20) {
          // at most 20 messages are requested at a time
          requested = 20;
        }
        if (v2TIMMessageList != null && v2TIMMessageList.size() > 0) {
          received = v2TIMMessageList.size();
        }
        Log.i(TAG, "getGroupHistoryMessageList 3 --- " + new Date() + " count:" + received);
        // Fewer messages than requested marks the history as finished. With 20 requested, 12
        // received gives true and 20 received gives false.
        if (received < requested) {
          map.putBoolean("isCompleted", true);
          map.putInt("count", received);
        } else {
          map.putBoolean("isCompleted", false);
          map.putInt("count", received);
        }

        // An empty page answers at once without "lastMsgId" or "msgList" and leaves the saved
        // cursor unchanged.
        if (received == 0) {
          callback.invoke(map);
          return;
        }

        // The last element of this page becomes the cursor for the next call with the same user
        // and group.
        final V2TIMMessage lastMsg = v2TIMMessageList.get(v2TIMMessageList.size() - 1);
        map_last_msg.put(userId + "_" + groupID, lastMsg);
        map.putString("lastMsgId", lastMsg.getMsgID());
        final WritableArray array = Arguments.createArray();
        // The SDK answers file URLs later, so the entries are kept in page order and handed on
        // once this loop and every URL request are done.
        final List<WritableMap> entries = new ArrayList<>();
        // The count starts at 1 for the loop itself, and each file message adds one. For a page
        // with two files it rises from 1 to 3, and the two URL answers plus the final run bring it
        // back to 0. The callback is invoked once, even if an answer arrives before the loop ends.
        final int[] pending = {1};
        final Runnable done = new Runnable() {
          @Override
          public void run() {
            if (--pending[0] > 0) {
              return;
            }
            // entries were added in loop order, and file entries were already in the list before
            // their "msg" was filled, so the array keeps the page order.
            for (WritableMap entry : entries) {
              array.pushMap(entry);
            }
            map.putArray("msgList", array);
            Log.i(TAG, "getGroupHistoryMessageList invoke 111: ");
            callback.invoke(map);
            Log.i(TAG, "getGroupHistoryMessageList invoke 222: ");
          }
        };
        // A message that throws is logged and left out of entries, and the rest of the page still
        // goes through.
        for (V2TIMMessage msg : v2TIMMessageList) {
          try {
            Log.i(TAG, "getGroupHistoryMessageList msg_id: " + msg.getMsgID());
            int msgType = msg.getElemType();
            final WritableMap entry = new WritableNativeMap();
            entry.putString("ID", msg.getMsgID());
            entry.putDouble("timestamp", Double.valueOf(msg.getTimestamp() + "000"));
            // every type other than file and image is handled as text; custom data is read as
            // UTF-8, as in the listener, and the types that carry no text are left out
            if (msgType != V2TIMMessage.V2TIM_ELEM_TYPE_FILE && msgType != V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
              entry.putString("type", "text");
              V2TIMTextElem msgElem = msg.getTextElem();

              WritableMap textMsg = new WritableNativeMap();
              textMsg.putString("ID", msg.getMsgID());
              textMsg.putString("type", "text");
              textMsg.putString("group", msg.getGroupID());
              textMsg.putString("message", msgType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM ? new String(msg.getCustomElem().getData(), StandardCharsets.UTF_8) : msgElem.getText());
              textMsg.putString("sender", msg.getSender());
              textMsg.putDouble("timestamp", Double.valueOf(msg.getTimestamp() + "000"));
              entry.putMap("msg", textMsg);
            } else if (msgType == V2TIMMessage.V2TIM_ELEM_TYPE_FILE) {
              entry.putString("type", "file");
              V2TIMFileElem fileElem = msg.getFileElem();

              final WritableMap params = new WritableNativeMap();
              params.putString("ID", msg.getMsgID());
              params.putString("type", "file");
              params.putString("group", msg.getGroupID());
              params.putString("message", fileElem.getFileName());
              params.putString("sender", msg.getSender());
              params.putDouble("timestamp", Double.valueOf(msg.getTimestamp() + "000"));
              // The count is raised before the URL request is issued, so an immediate answer
              // cannot bring it to zero early.
              pending[0]++;
              fileElem.getUrl(
                new V2TIMValueCallback<String>() {
                  @Override
                  public void onSuccess(String url) {
                    params.putString("url", url);
                    entry.putMap("msg", params);
                    done.run();
                  }

                  @Override
                  public void onError(int code, String desc) {
                    // On failure the entry still gets its map, just without "url".
                    entry.putMap("msg", params);
                    done.run();
                  }
                }
              );
            } else {
              // For images "msg" is an array with one map per image in the list, while text and
              // file entries carry a single map.
              entry.putString("type", "img");
              WritableArray images = Arguments.createArray();
              for (V2TIMImageElem.V2TIMImage img : msg.getImageElem().getImageList()) {
                WritableMap image = new WritableNativeMap();
                image.putString("type", "img");
                int imgType = img.getType();
                int width = img.getWidth();
                int height = img.getHeight();
                image.putInt("imageType", imgType);
                image.putString("message", img.getUrl());
                image.putInt("width", width);
                image.putInt("height", height);
                image.putString("sender", msg.getSender());
                image.putString("group", msg.getGroupID());
                image.putString("uuid", img.getUUID());
                image.putString("ID", msg.getMsgID());
                image.putDouble("timestamp", Double.valueOf(msg.getTimestamp() + "000"));
                images.pushMap(image);
              }
              entry.putArray("msg", images);
            }
            entries.add(entry);
          } catch (Exception e) {
            Log.i(TAG, "getGroupHistoryMessageList exception: " + e.getMessage());
          }
        }
        // Releases the initial count. On a page without file messages this invokes the callback
        // right away.
        done.run();
      }

      @Override
      public void onError(int code, String desc) {
        Log.i(TAG, "getGroupHistoryMessageList 4 --- " + new Date() + "  " + desc);
        WritableMap map = new WritableNativeMap();
        map.putInt("code", code);
        map.putString("desc", desc);
        callback.invoke(map);
      }
    });
    // This runs right after the request is handed to the SDK, while the result comes through the
    // callback.
    Log.i(TAG, "getGroupHistoryMessageList 6 --- " + new Date());


  }
}
