/*
 * One image: its path or URI string, a checkmark flag that AlbumActivity recomputes from the
 * shared selection, and a decoded bitmap that is set only when the image is selected.
 */
package com.allanix.yyst.photocommon;

import android.graphics.Bitmap;

/**
 * 相册中的一张图片：图片地址、选中状态和已解码的图片
 */
public class ImageItem {
  public String imagePath;
  public boolean isSelected = false;
  private Bitmap bitmap;

  public Bitmap getBitmap() {
    return bitmap;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }
}
