package com.soltarix.master.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Short fades of a view; onEnd, when not null, runs on the UI thread once the fade is over.
 */
public class AnimUtil {

	private static final long FADE_DURATION = 300;

	public static void startFadeInAnimation(View view, Runnable onEnd) {
		view.setAlpha(0f);
		fadeTo(view, 1f, onEnd);
	}

	public static void startFadeOutAnimation(View view, Runnable onEnd) {
		fadeTo(view, 0f, onEnd);
	}

	private static void fadeTo(View view, float alpha, final Runnable onEnd) {
		// The listener stays on the view's animator, so it is set (or cleared) on every fade.
		view.animate().alpha(alpha).setDuration(FADE_DURATION)
				.setListener(onEnd == null ? null : new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						onEnd.run();
					}
				});
	}
}
