// Stand-in for the Tencent IM SDK, which cannot run here (see README): only what TXIM calls.
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntConsumer;

public class V2TIMMessageManager {
  private final V2TIMManager manager;
  private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
  private final Map<String, List<V2TIMMessage>> history = new HashMap<>(); // by group, oldest first
  private final Map<String, List<V2TIMMessage>> pending = new HashMap<>(); // by user, until they log in here
  private long lastMsgNumber;

  V2TIMMessageManager(V2TIMManager manager) {
    this.manager = manager;
  }

  public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
    listeners.add(listener);
  }

  public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
    listeners.remove(listener);
  }

  public V2TIMMessage createTextMessage(String text) {
    return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, new V2TIMTextElem(text));
  }

  public V2TIMMessage createCustomMessage(byte[] data) {
    return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, new V2TIMCustomElem(data));
  }

  public V2TIMMessage createFileMessage(String filePath, String fileName) {
    return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FILE, new V2TIMFileElem(filePath, fileName));
  }

  public V2TIMMessage createImageMessage(String imagePath) {
    return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, new V2TIMImageElem(imagePath));
  }

  /** Sends to the receiver, or with a group ID to every other member of the group. */
  public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                            boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                            V2TIMSendCallback<V2TIMMessage> callback) {
    // This stub answers at once on the calling thread and copies a file or image into the app's
    // files folder instead of uploading it; the Tencent IM SDK uploads and calls back later.
    String sender = manager.loginUser;
    if (sender == null) {
      callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
      return null;
    }
    if (groupID != null && !manager.isMember(groupID)) {
      callback.onError(V2TIMManager.ERR_NOT_GROUP_MEMBER, "not a member of " + groupID);
      return null;
    }
    V2TIMElem elem = message.elem;
    if (elem.path != null) {
      File source = new File(elem.path);
      String uuid = UUID.randomUUID().toString();
      File stored = new File(new File(manager.context.getFilesDir(), "timstore"), uuid);
      try {
        copy(source, stored, callback::onProgress);
      } catch (IOException e) {
        callback.onError(V2TIMManager.ERR_FILE, "cannot upload " + elem.path + ": " + e.getMessage());
        return null;
      }
      elem.stored(uuid, stored);
    }
    message.msgID = sender + "-" + (++lastMsgNumber);
    message.sender = sender;
    message.groupID = groupID;
    message.timestamp = System.currentTimeMillis() / 1000;
    callback.onSuccess(message);
    if (groupID == null) {
      deliver(receiver, message);
    } else {
      history.computeIfAbsent(groupID, id -> new ArrayList<>()).add(message);
      for (String member : new ArrayList<>(manager.groupMembers.get(groupID))) {
        if (!member.equals(sender)) {
          deliver(member, message);
        }
      }
    }
    return message.msgID;
  }

  /** The group's messages older than lastMsg (from the newest when it is null), newest first. */
  public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
    // Answers at once from messages sent in this process, unlike the Tencent IM SDK, which fetches
    // group history from its server and calls back later.
    if (!manager.isMember(groupID)) {
      callback.onError(V2TIMManager.ERR_NOT_GROUP_MEMBER, "not a member of " + groupID);
      return;
    }
    List<V2TIMMessage> all = history.getOrDefault(groupID, List.of());
    List<V2TIMMessage> page = new ArrayList<>();
    for (int i = (lastMsg == null ? all.size() : all.indexOf(lastMsg)) - 1; i >= 0 && page.size() < count; i--) {
      page.add(all.get(i));
    }
    callback.onSuccess(page);
  }

  private void deliver(String userID, V2TIMMessage message) {
    if (userID.equals(manager.loginUser)) {
      for (V2TIMAdvancedMsgListener listener : listeners) {
        listener.onRecvNewMessage(message);
      }
    } else {
      pending.computeIfAbsent(userID, id -> new ArrayList<>()).add(message);
    }
  }

  void deliverPending(String userID) {
    for (V2TIMMessage message : pending.getOrDefault(userID, List.of())) {
      deliver(userID, message);
    }
    pending.remove(userID);
  }

  /** Copies a file, making missing folders and reporting the percentage done to progress, if given. */
  static void copy(File from, File to, IntConsumer progress) throws IOException {
    to.getParentFile().mkdirs();
    try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
      byte[] buffer = new byte[64 * 1024];
      long done = 0;
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
        done += n;
        if (progress != null) {
          progress.accept((int) (done * 100 / from.length()));
        }
      }
    }
  }
}
