/*
 * Stand-in for ShareSDK's one-key share dialog. Plain: show() shows nothing; it hands the parameters set here to each
 * platform in turn, through the customize callback, as if the user had chosen it; no network.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private final HashMap<String, String> params = new HashMap<String, String>();
	private ShareContentCustomizeCallback customizeCallback;

	/** 只用网页授权：没有客户端授权可关 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		for (Platform platform : ShareSDK.getPlatformList()) {
			Platform.ShareParams shareParams = new Platform.ShareParams(params);
			if (customizeCallback != null) {
				customizeCallback.onShare(platform, shareParams);
			}
			platform.share(shareParams);
		}
	}
}
