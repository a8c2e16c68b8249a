/*
 * Saves a bitmap as a JPEG at quality 90 into a folder on external storage, creating the folder
 * first. Any failure is printed and swallowed, so the caller gets no signal.
 */
package com.allanix.yyst.photocommon;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把拍到的照片存到存储卡
 */
public class FileUtils {

  /**
   * Computed once when the class loads. It is public and not final.
   */
  public static String SDPATH = Environment.getExternalStorageDirectory() + "/yyst/photo/";

  public static void saveBitmap(Bitmap bm, String picName) {
    try {
      File dir = new File(SDPATH);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      // ".JPEG" is appended here, so picName must not carry an extension, and an existing file
      // with the same name is overwritten.
      File f = new File(SDPATH, picName + ".JPEG");
      FileOutputStream out = new FileOutputStream(f);
      try {
        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.flush();
      } finally {
        out.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
