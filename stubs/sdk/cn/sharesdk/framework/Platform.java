// Stand-in for ShareSDK (social share): share hands its params on to the listener (and ShareSDK keeps the last).
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		ShareSDK.lastShared = name;
		ShareSDK.lastParams = new HashMap<String, Object>(params.values);
		if (listener != null) {
			// action 0: share
			listener.onComplete(this, 0, new HashMap<String, Object>(params.values));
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
