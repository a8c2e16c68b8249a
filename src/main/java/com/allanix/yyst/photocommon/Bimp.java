/*
 * Holds the static selection shared by AlbumActivity and GalleryActivity. Every removal site in
 * those screens caps loadedCount to the list size afterwards.
 */
package com.allanix.yyst.photocommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选择、待上传的图片（相册、预览和个人资料界面共用）
 */
public class Bimp {
  // 已加载到九宫格的图片数
  public static int loadedCount = 0;
  public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
