/*
 * Builds Toasts that use the app's own toast layout and always appear centred on screen. Both
 * makeText overloads go through setToast, which takes either a text or a string resource id. The
 * toast is returned unshown, so the caller still has to call show().
 */
package com.soltarix.master.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarix.master.R;

/**
 * <p>
 * Description: Toast弹出样式
 * </p>
 */
public class BaseToast {
	public static float margin = 0.5f;

	/**
	 * 
	 * @param context
	 * @param messgae
	 * @param duration
	 *            时间
	 * @return
	 */
	public static Toast makeText(Context context, CharSequence messgae,
			int duration) {
		// setToast reads the resource id only when the text is null, so text callers pass -1.
		return setToast(context, messgae, -1, duration);
	}

	public static Toast makeText(Context context, int resId, int duration) {

		return setToast(context, null, resId, duration);
	}

	public static Toast setToast(Context context, CharSequence messgae,
			int resId, int duration) {
		Toast toast = new Toast(context);
		try {

			View content = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.toast, null);
			TextView tv = (TextView) content.findViewById(R.id.message);
			if (messgae != null) {
				tv.setText(messgae);
				// Texts under 12 characters are centred and longer ones are left-aligned; a
				// message from a resource id keeps the gravity the layout gives it.
				if (messgae.length() < 12) {
					tv.setGravity(Gravity.CENTER);
				} else {
					tv.setGravity(Gravity.LEFT);
				}
			} else {
				tv.setText(context.getString(resId));
			}
			toast.setView(content);

			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toast;
	}

}
