/* Stand-in for ShareSDK: the entry point and its share platforms. Plain: no keys, no network. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static final Platform[] platforms = { new Platform("SinaWeibo"), new Platform("Wechat"), new Platform("QQ") };

	/** 无需应用key，也不联网：没有要初始化的 */
	public static void initSDK(Context context) {
	}

	public static Platform[] getPlatformList() {
		return platforms;
	}

	public static Platform getPlatform(String name) {
		for (Platform platform : platforms) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}
}
