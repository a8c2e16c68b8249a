/* Stand-in for ShareSDK: a share platform. Plain: share() keeps the last parameters instead of sending them. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	private final String name;
	private ShareParams lastShareParams;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void share(ShareParams params) {
		lastShareParams = params;
	}

	public ShareParams getLastShareParams() {
		return lastShareParams;
	}

	/** 分享参数：title、titleUrl、text、imageUrl、url、comment、site、siteUrl */
	public static class ShareParams {
		private final HashMap<String, String> params;

		public ShareParams(HashMap<String, String> params) {
			this.params = new HashMap<String, String>(params);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public String get(String key) {
			return params.get(key);
		}
	}
}
