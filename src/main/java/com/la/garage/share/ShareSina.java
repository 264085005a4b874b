/*
 * Posts text to Sina Weibo through ShareSDK once the Weibo package is found installed. Text is
 * required. A link is optional and is appended after a space, so text "Hi" with link "u" is sent
 * as "Hi u", and text alone is sent unchanged. The constructor initialises ShareSDK, so it runs
 * before any share.
 */
package com.la.garage.share;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.la.garage.R;
import com.la.garage.util.ToastUtil;

import java.util.List;

public class ShareSina {

	public Context mContext;

	public ShareSina(Context context) {
		mContext = context;
		ShareSDK.initSDK(context);
	}

	/**
	 * 分享新浪
	 * 
	 * @param shareModel
	 */
	public void shareToSina(ShareModel shareModel) {
		// 未安装新浪微博
		if (!checkInstall("com.sina.weibo")) {
			ToastUtil.showTextToast(mContext, mContext
					.getResources().getString(
							R.string.str_not_install_sina));
			return;
		}
		if (shareModel == null) {
			return;
		}

		boolean isText = false;
		Platform.ShareParams sp = new Platform.ShareParams();
		StringBuffer textSbf = new StringBuffer();
		if (shareModel.getText() != null && shareModel.getText().length() > 0) {
			textSbf.append(shareModel.getText());
			isText = true;
		} else {
			isText = false;
		}

		if (isText) {
			if (shareModel.getHttpUrl() != null
					&& shareModel.getHttpUrl().length() > 0) {
				textSbf.append(" ").append(shareModel.getHttpUrl());
			}

			sp.setText(textSbf.toString());
			sp.setShareType(2);

			Platform sina = ShareSDK.getPlatform(mContext,
					SinaWeibo.NAME);
			// No listener is attached, so success or failure is not reported to this class.
			sina.setPlatformActionListener(null);
			sina.share(sp);
		} else {
			ToastUtil.showTextToast(mContext,
					mContext.getString(R.string.str_must_setting_share_content));
		}
	}

	/**
	 * 检测是否安装某个app
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean checkInstall(String packageName) {
		// Linear scan of all installed packages. Only the argument is trimmed before each
		// comparison.
		List<PackageInfo> pinfo = mContext.getPackageManager()
				.getInstalledPackages(0);

		boolean flag = false;
		for (int i = 0; i < pinfo.size(); i++) {
			PackageInfo pi = pinfo.get(i);
			if (pi.packageName.equals(packageName.trim())) {
				flag = true;
				break;
			}
		}
		return flag;
	}
}
