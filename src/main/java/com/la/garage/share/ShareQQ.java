/*
 * Shares a text post with a link to QQ through ShareSDK, once the QQ package is installed and the
 * model carries both text and a link. The constructor initialises ShareSDK, so an instance must
 * exist before shareToQQ is called. The bundled logo is attached from a file in the app's image
 * directory, written on first use and reused afterwards. Each failed check ends in a toast and
 * nothing is shared.
 */
package com.la.garage.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.la.garage.R;
import com.la.garage.util.BitmapUtil;
import com.la.garage.util.StorageUtil;
import com.la.garage.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ShareQQ {

	public Context mContext;

	public ShareQQ(Context context) {
		mContext = context;
		ShareSDK.initSDK(context);
	}

	/**
	 * 分享QQ
	 * 
	 * @param shareModel
	 */
	public void shareToQQ(ShareModel shareModel) {
		// 未安装QQ
		if (!checkInstall("com.tencent.mobileqq")) {
			// The install check runs before the null check, so a missing app is reported even when
			// the model is null.
			ToastUtil.showTextToast(mContext, mContext
					.getResources().getString(
							R.string.str_not_install_qzone));
			return;
		}
		if (shareModel == null) {
			return;
		}

		boolean isText = false;
		Platform.ShareParams sp = new Platform.ShareParams();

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
				sp.setTitleUrl(shareModel.getHttpUrl());

				Bitmap bitmap = BitmapUtil.getBitmapByResId(
						mContext, R.drawable.icon_share_logo);
				File imgFile = new File(
						StorageUtil.getImageDirPath(mContext),
						"icon_share_logo.png");
				// The file is only written when absent; an existing file is shared as it is,
				// without being rewritten.
				if (!imgFile.exists()) {
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(imgFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.flush();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (fos != null) fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				sp.setImagePath(imgFile.getPath());
				
				Platform qz = ShareSDK.getPlatform(mContext,
						QQ.NAME);
				
				// With no listener attached, the share's result is not reported back here.
				qz.setPlatformActionListener(null);
				qz.share(sp);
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
		// Scans every installed package and stops at the first whose name equals the trimmed
		// argument; returns false if none matches.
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
