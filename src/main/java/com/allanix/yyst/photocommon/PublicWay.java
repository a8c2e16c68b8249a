/*
 * Holds app-wide mutable statics: a shared activity list and a number set to 6.
 */
package com.allanix.yyst.photocommon;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
  public static List<Activity> activityList = new ArrayList<Activity>();
  public static int num = 6;
}
