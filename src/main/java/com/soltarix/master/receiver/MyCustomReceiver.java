/*
 * Turns push broadcasts into system notifications that open a web page. onReceive acts only while
 * the stored push preference is on and only for the action "com.avos.appgame.master". It parses
 * the JSON in the "com.avos.avoscloud.Data" extra for a url, the alert text inside "aps" and an
 * integer "acme2", then passes them to createNotification. createNotification builds an intent for
 * WebViewActivity carrying url and title, wraps it in a PendingIntent and posts the notification
 * under the given id.
 */
package com.soltarix.master.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.soltarix.master.R;
import com.soltarix.master.subscription.WebViewActivity;
import com.soltarix.master.utils.PreferencesUtil;
import com.avos.avoscloud.AVOSCloud;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {
	private static final String TAG = "AAA";
	private static final int NOTIFY_ID = 13579000;
	private NotificationManager mNotificationManager;
	private Intent notificationIntent;
	private String title;
	private String Url;
	private String key;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "==========Get Broadcat" + intent.getAction());
		try {
			if (PreferencesUtil.getIsPushedByPreferences()) {
				if (intent.getAction().equals("com.avos.appgame.master")) {
					String json = intent.getExtras().getString("com.avos.avoscloud.Data");

					JSONObject object = new JSONObject(json);
					String Url = object.getString("url");
					// The "aps" value is read as a string and parsed a second time, so it must
					// itself be JSON object text that holds "alert".
					JSONObject aboject = new JSONObject(object.getString("aps"));
					title = aboject.getString("alert");
					int id = object.getInt("acme2");
					createNotification(context, Url, title, id);
				}

			} else {
				Log.e(TAG, "==========Get Broadcatbutui" + intent.getAction());
			}
		} catch (JSONException e1) {
			Log.d(TAG, "JSONException: " + e1.getMessage());
		}
	}

	public void createNotification(Context mContext, String url, String title, int id) {
		Intent resultIntent = new Intent();
		resultIntent.setClass(mContext, WebViewActivity.class);
		resultIntent.putExtra("url", url);
		resultIntent.putExtra("title", title);

		// The notification id is the request code, so each notification keeps its own url and title.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(AVOSCloud.applicationContext, id, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The builder uses AVOSCloud.applicationContext rather than mContext; the title is always
		// the app name and the text is the pushed alert.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AVOSCloud.applicationContext).setSmallIcon(R.drawable.push_icon)
				.setContentTitle(AVOSCloud.applicationContext.getResources().getString(R.string.app_name)).setContentText(title);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		mBuilder.setContentIntent(resultPendingIntent);
		// Auto-cancel removes the notification once it is tapped.
		mBuilder.setAutoCancel(true);

		// Posting again with the same id replaces the earlier notification instead of adding a
		// second one.
		int mNotificationId = id;
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(mNotificationId, mBuilder.build());

	}
}
