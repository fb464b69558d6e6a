// Local stand-in for the share SDK's one-key share: shares the text and link through Android's own ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ShareUtil {
	/** The image url is not sent: ACTION_SEND with text carries the title, the text and the link. */
	public static void share(Context context, String title, String text, String imageUrl, String url) {
		StringBuilder body = new StringBuilder();
		for (String part : new String[] { text, url }) {
			if (part != null && part.length() > 0) {
				body.append(body.length() > 0 ? " " : "").append(part);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
