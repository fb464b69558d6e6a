package com.soltarix.master.utils;

import android.content.Context;

import com.soltarix.master.R;

import java.util.Date;

/**
 * Says how long ago a date was, e.g. "5分钟前": time_ago_prefix, then the amount in the largest
 * unit that fits, then time_ago_suffix. The plural strings take the number as %d.
 */
public class TimeAgo {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long MONTH = 30 * DAY;
	private static final long YEAR = 365 * DAY;

	private Context mContext;

	public TimeAgo(Context context) {
		mContext = context;
	}

	/**
	 * "" for a null date; a date in the future counts as just now.
	 */
	public String timeAgo(Date date) {
		if (date == null) {
			return "";
		}
		long ago = Math.max(0, System.currentTimeMillis() - date.getTime());
		String words;
		if (ago < MINUTE) {
			words = mContext.getString(R.string.time_ago_seconds);
		} else if (ago < HOUR) {
			words = amount(ago / MINUTE, R.string.time_ago_minute, R.string.time_ago_minutes);
		} else if (ago < DAY) {
			words = amount(ago / HOUR, R.string.time_ago_hour, R.string.time_ago_hours);
		} else if (ago < MONTH) {
			words = amount(ago / DAY, R.string.time_ago_day, R.string.time_ago_days);
		} else if (ago < YEAR) {
			words = amount(ago / MONTH, R.string.time_ago_month, R.string.time_ago_months);
		} else {
			words = amount(ago / YEAR, R.string.time_ago_year, R.string.time_ago_years);
		}
		return mContext.getString(R.string.time_ago_prefix) + words
				+ mContext.getString(R.string.time_ago_suffix);
	}

	private String amount(long count, int oneRes, int manyRes) {
		return count == 1 ? mContext.getString(oneRes) : mContext.getString(manyRes, count);
	}
}
