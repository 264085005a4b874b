// Stand-in for ShareSDK (social share): share keeps its params as the last share and hands them on to the listener.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {

	/** What the last share handed to the share app: its params plus "platform", the platform's name. */
	public static HashMap<String, Object> lastShare;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		HashMap<String, Object> res = new HashMap<String, Object>(params.values);
		res.put("platform", name);
		lastShare = res;
		// Called at once here; ShareSDK calls the listener asynchronously, after the share
		// finishes.
		if (listener != null) {
			// action 0: share
			listener.onComplete(this, 0, res);
		}
	}

	public static class ShareParams {

		private final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setText(String text) {
			values.put("text", text);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setImageData(Bitmap imageData) {
			values.put("imageData", imageData);
		}
	}
}
