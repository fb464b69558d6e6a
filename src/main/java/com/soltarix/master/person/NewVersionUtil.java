/*
 * Checks for a newer app build. doNewVersion posts a VersionHttpEntity, and on a successful reply
 * saveNewVersionInfor stores the download URL, description and version in preferences, then
 * compares that version with the installed versionCode. When the server's version is higher,
 * showNewVersionDialog builds a dialog from the stored text. The dialog's confirm button opens the
 * stored download URL, so the dialog relies on the values being saved first.
 */
package com.soltarix.master.person;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.soltarix.master.MainActivity;
import com.soltarix.master.net.entity.NewVersionResultEntity;
import com.soltarix.master.net.entity.SimpleHttpEntity;
import com.soltarix.master.net.entity.VersionHttpEntity;
import com.soltarix.master.net.http.HttpPostRequest;
import com.soltarix.master.net.http.SimpleHttpCallback;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.utils.PreferencesUtil;
import com.soltarix.master.view.BaseDialog;
import com.soltarix.master.view.HintDialog;

/**
 * 版本更新
 */
public class NewVersionUtil {
	/**
	 * 请求网络判断是否有更新
	 */
	public static void doNewVersion(final Context context) {
		VersionHttpEntity entity = new VersionHttpEntity(context);
		// 网络请求
		HttpPostRequest.request(entity, new SimpleHttpCallback() {
			@Override
			public void onFailue(int httpStatusCode, SimpleHttpEntity entity) {
			}

			@Override
			public void onSuccess(final SimpleHttpEntity entity) {
				// Only version replies are handled, and the context is cast to MainActivity to
				// reach runOnUiThread, so callers must pass a MainActivity.
				if (entity instanceof VersionHttpEntity) {
					((MainActivity) context).runOnUiThread(new Runnable() {
						public void run() {
							VersionHttpEntity versionEntity = (VersionHttpEntity) entity;
							// Preferences are written only when the reply's status equals
							// REQUEST_ENTITY_SUCCESS.
							if (versionEntity.status == HttpPostRequest.REQUEST_ENTITY_SUCCESS) {
								saveNewVersionInfor(versionEntity.result,
										context);
							}
						}
					});
				}
				LogUtils.e("msg", entity.msg);
			}
		});

	}

	/**
	 * 显示新版本提示对话框
	 * 
	 * @param context
	 */
	public static void showNewVersionDialog(final Context context) {
		// The stored description uses <br /> breaks, which are turned into newlines for the dialog
		// text.
		final HintDialog hintDialog = new HintDialog(context, "版本更新",
				PreferencesUtil.getDscriptionByPreferences().replaceAll("<br />", "\n"),
				HintDialog.STYLE_DOUBLE_BUTTON);
		hintDialog.setPositiveButton(new BaseDialog.ButtonListener() {

			@Override
			public void OnPositiveButtonClickListener(String info) {
				// 打开下载地址
				Uri uri = Uri.parse(PreferencesUtil.getDownloadUrlByPreferences());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				LogUtils.e("uri", "uri"+uri);
				context.startActivity(intent);
				hintDialog.dismiss();
			}
		}, "确定");
		hintDialog.show();
	}

	/**
	 * 保存版本信息到本地
	 * 
	 * @param dto
	 */
	static void saveNewVersionInfor(NewVersionResultEntity dto,
			Context context) {

		PreferencesUtil.setDownloadUrlToPreferences(dto.downloadUrl);
		PreferencesUtil.setDscriptionToPreferences(dto.description);
		 PreferencesUtil.setVersionToPreferences(dto.version);
		 LogUtils.e("version", "version"+dto.version);

		// With a server version of 12 against an installed 10, the old flag is set and the dialog
		// is shown; 10 or lower clears the flag. The stored values are written either way.
		if (dto.version > getVersionCode(context)) {
			PreferencesUtil.setIsOldToPreferences(true);
			showNewVersionDialog(context);
		} else {
			PreferencesUtil.setIsOldToPreferences(false);
		}
	}
	/**
	 * 获取当前应用程序的版本
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the package lookup fails, so any positive server version would then count as
		// newer.
		int versionCode = 0;
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	public static String getVersion(Context context){
		// Returns null when the lookup fails.
		String versionName = null;
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
