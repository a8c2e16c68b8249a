/* Stand-in for Umeng analytics. Plain: its calls do nothing (nothing in the app reads online parameters). */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}
}
