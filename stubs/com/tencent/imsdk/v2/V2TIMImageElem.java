// Stand-in for the Tencent IM SDK, which cannot run here (see README): only what TXIM calls.
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
  private final List<V2TIMImage> imageList = new ArrayList<>();

  V2TIMImageElem(String path) {
    this.path = path;
  }

  @Override
  void stored(String uuid, File file) {
    imageList.add(new V2TIMImage(uuid, file));
  }

  public List<V2TIMImage> getImageList() {
    return imageList;
  }

  /** The stored original image; the stand-in makes no other sizes. */
  public static class V2TIMImage {
    private final String uuid;
    private final File file;
    private final int width;
    private final int height;

    V2TIMImage(String uuid, File file) {
      this.uuid = uuid;
      this.file = file;
      BitmapFactory.Options bounds = new BitmapFactory.Options();
      bounds.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(file.getPath(), bounds);
      width = bounds.outWidth;
      height = bounds.outHeight;
    }

    public String getUUID() {
      return uuid;
    }

    public String getUrl() {
      return Uri.fromFile(file).toString();
    }

    /** 0: the original image. */
    public int getType() {
      return 0;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }

    /** Copies the image to path, making missing folders. */
    public void downloadImage(String path, V2TIMDownloadCallback callback) {
      try {
        V2TIMMessageManager.copy(file, new File(path), null);
      } catch (IOException e) {
        callback.onError(V2TIMManager.ERR_FILE, "cannot download to " + path + ": " + e.getMessage());
        return;
      }
      callback.onSuccess();
    }
  }
}
