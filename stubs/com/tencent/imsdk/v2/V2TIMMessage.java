// Stand-in for the Tencent IM SDK, which cannot run here (see README): only what TXIM calls.
package com.tencent.imsdk.v2;

/**
 * Holds a single element; each typed element getter returns it only when it is an instance of that
 * getter's class, otherwise null.
 */
public class V2TIMMessage {
  public static final int V2TIM_ELEM_TYPE_TEXT = 1;
  public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
  public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
  public static final int V2TIM_ELEM_TYPE_FILE = 6;
  public static final int V2TIM_PRIORITY_DEFAULT = 0;

  private final int elemType;
  final V2TIMElem elem;
  // set by sendMessage
  String msgID;
  String sender;
  String groupID; // null for a one-to-one message
  long timestamp; // seconds

  V2TIMMessage(int elemType, V2TIMElem elem) {
    this.elemType = elemType;
    this.elem = elem;
  }

  public int getElemType() {
    return elemType;
  }

  public V2TIMTextElem getTextElem() {
    return elem(V2TIMTextElem.class);
  }

  public V2TIMCustomElem getCustomElem() {
    return elem(V2TIMCustomElem.class);
  }

  public V2TIMFileElem getFileElem() {
    return elem(V2TIMFileElem.class);
  }

  public V2TIMImageElem getImageElem() {
    return elem(V2TIMImageElem.class);
  }

  private <T extends V2TIMElem> T elem(Class<T> type) {
    return type.isInstance(elem) ? type.cast(elem) : null;
  }

  public String getMsgID() {
    return msgID;
  }

  public String getSender() {
    return sender;
  }

  public String getGroupID() {
    return groupID;
  }

  public long getTimestamp() {
    return timestamp;
  }
}
