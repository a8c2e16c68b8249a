/*
 * Looks up string resources by name at runtime. init must run before getString, or the static
 * context is null. Only the application context is stored, so no activity is held. An unknown name
 * gives identifier 0, and getString then throws Resources.NotFoundException.
 */
package com.allanix.yyst.photocommon;

import android.content.Context;

/**
 * 按名称取相册界面的资源
 */
public class Res {

  private static Context context;

  public static void init(Context ctx) {
    context = ctx.getApplicationContext();
  }

  public static String getString(String name) {
    return context.getString(context.getResources().getIdentifier(name, "string",
        context.getPackageName()));
  }
}
