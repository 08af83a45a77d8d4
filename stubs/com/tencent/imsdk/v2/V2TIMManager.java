// Stand-in for the Tencent IM SDK, which cannot run here (see README): only what TXIM calls.
// An IM service in this process; sign-in signatures are not checked.
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class V2TIMManager {
  public static final int V2TIM_STATUS_LOGINED = 1;
  public static final int V2TIM_STATUS_LOGOUT = 3;
  static final int ERR_INVALID_PARAMETERS = 1;
  static final int ERR_SDK_NOT_INITIALIZED = 2;
  static final int ERR_NOT_LOGGED_IN = 3;
  static final int ERR_NOT_GROUP_MEMBER = 4;
  static final int ERR_FILE = 5;

  private static final V2TIMManager instance = new V2TIMManager();
  private static final V2TIMMessageManager messageManager = new V2TIMMessageManager(instance);

  Context context; // null until initSDK succeeds
  String loginUser; // null while nobody is logged in
  final Map<String, Set<String>> groupMembers = new HashMap<>();

  public static V2TIMManager getInstance() {
    return instance;
  }

  public static V2TIMMessageManager getMessageManager() {
    return messageManager;
  }

  public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
    if (sdkAppID <= 0) {
      listener.onConnectFailed(ERR_INVALID_PARAMETERS, "invalid sdkAppID " + sdkAppID);
      return false;
    }
    listener.onConnecting();
    this.context = context;
    listener.onConnectSuccess();
    return true;
  }

  public String getVersion() {
    // A fixed string in this stub, unlike the Tencent IM SDK, which gives the version of the SDK
    // in use.
    return "1.0.0-standin";
  }

  public int getLoginStatus() {
    return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
  }

  /**
   * Calls back at once on the calling thread, unlike the Tencent IM SDK, which answers only after
   * its server does.
   */
  public void login(String userID, String userSig, V2TIMCallback callback) {
    if (context == null) {
      callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
    } else if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
      callback.onError(ERR_INVALID_PARAMETERS, "userID and userSig are required");
    } else {
      loginUser = userID;
      callback.onSuccess();
      messageManager.deliverPending(userID);
    }
  }

  public void logout(V2TIMCallback callback) {
    if (loginUser == null) {
      callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
    } else {
      loginUser = null;
      callback.onSuccess();
    }
  }

  public void joinGroup(String groupID, String message, V2TIMCallback callback) {
    if (loginUser == null) {
      callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
    } else {
      groupMembers.computeIfAbsent(groupID, id -> new LinkedHashSet<>()).add(loginUser);
      callback.onSuccess();
    }
  }

  public void quitGroup(String groupID, V2TIMCallback callback) {
    if (!isMember(groupID)) {
      callback.onError(ERR_NOT_GROUP_MEMBER, "not a member of " + groupID);
    } else {
      groupMembers.get(groupID).remove(loginUser);
      callback.onSuccess();
    }
  }

  boolean isMember(String groupID) {
    return loginUser != null && groupMembers.getOrDefault(groupID, Set.of()).contains(loginUser);
  }
}
