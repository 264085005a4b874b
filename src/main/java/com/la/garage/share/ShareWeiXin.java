/*
 * Shares a link to a WeChat chat through ShareSDK's Wechat platform after confirming the WeChat
 * package is installed. Both text and link must be present. Otherwise a toast names what is
 * missing and nothing is sent. The link serves as both url and title url. The bundled logo is
 * decoded and passed as in-memory image data rather than as a file.
 */
package com.la.garage.share;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.la.garage.R;
import com.la.garage.util.BitmapUtil;
import com.la.garage.util.ToastUtil;

import java.util.List;

public class ShareWeiXin {

	public Context mContext;

	public ShareWeiXin(Context context) {
		mContext = context;
		ShareSDK.initSDK(context);
	}

	/**
	 * 分享微信
	 * 
	 * @param shareModel
	 */
	public void shareToWeiXin(ShareModel shareModel) {
		// 未安装weixin
		if (!checkInstall("com.tencent.mm")) {
			ToastUtil.showTextToast(mContext, mContext
					.getResources().getString(
							R.string.str_not_install_weixin));
			return;
		}
		if (shareModel == null) {
			return;
		}

		boolean isText = false;
		Platform.ShareParams sp = new Platform.ShareParams();

		// Null text and empty text are treated alike: both end in the share-content toast.
		if (shareModel.getText() != null && shareModel.getText().length() > 0) {
			sp.setText(shareModel.getText());
			sp.setShareType(4);
			isText = true;
		} else {
			isText = false;
		}

		if (isText) {
			if (shareModel.getHttpUrl() != null
					&& shareModel.getHttpUrl().length() > 0) {
				// 地址
				sp.setUrl(shareModel.getHttpUrl());
				sp.setTitleUrl(shareModel.getHttpUrl());
				sp.setImageData(BitmapUtil.getBitmapByResId(
						mContext, R.drawable.icon_share_logo));
				Platform wechat = ShareSDK.getPlatform(mContext,
						Wechat.NAME);
				// A null listener means the share's outcome is not observed here.
				wechat.setPlatformActionListener(null);
				wechat.share(sp);
			} else {
				ToastUtil.showTextToast(mContext,
						mContext.getString(R.string.str_must_setting_share_link));
			}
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
		// Walks every installed package and returns true at the first name equal to the trimmed
		// argument.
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
