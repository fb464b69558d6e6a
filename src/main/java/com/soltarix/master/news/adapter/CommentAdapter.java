/*
 * Binds backend comment objects to comment_list_item rows and turns a tap on a row into a reply.
 * changeDataSet copies the caller's list, and getView reads the author, the parent comment and the
 * type flag from each comment. A tap goes through reply, which checks the saved login state and
 * shows the login dialog if needed, then opens SendCommentDialog through showReplyDialog. The
 * adapter's Context must be a CommentActivity, because showReplyDialog casts it to reach the
 * article and onRefresh.
 */
package com.soltarix.master.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.news.CommentActivity;
import com.soltarix.master.news.view.SendCommentDialog;
import com.soltarix.master.person.LoginActivity;
import com.soltarix.master.person.LoginUtil;
import com.soltarix.master.utils.PreferencesUtil;
import com.soltarix.master.utils.TimeAgo;
import com.soltarix.master.view.BaseDialog;
import com.avos.avoscloud.AVObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows ArticleComment objects: author, the hot mark, text (a reply names the user it answers) and
 * time.
 * Tapping a comment opens SendCommentDialog to answer it; after sending, CommentActivity reloads.
 */
public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private final LayoutInflater mInflater;
	private List<AVObject> mList;

	public CommentAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/** Keeps a copy, because CommentActivity goes on changing its list. */
	public void changeDataSet(List<AVObject> list) {
		// With a copy, later changes to the caller's list do not reach the ListView until
		// changeDataSet is called again; null leaves the list empty, since getCount then returns
		// 0.
		mList = list == null ? null : new ArrayList<AVObject>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.comment_list_item, parent, false);
		}
		// The ListView only asks for positions below getCount, so mList is non-null here. The
		// click listener below is set again on every bind, because a recycled row still holds the
		// previous comment's listener.
		final AVObject comment = mList.get(position);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView content = (TextView) view.findViewById(R.id.content);
		TextView time = (TextView) view.findViewById(R.id.time);

		name.setText(getUserName(comment.getAVObject("from")));
		String text = comment.getString("content");
		AVObject father = comment.getAVObject("father");
		if (father != null) {
			// For a reply, the text is prefixed with the reply marker and the name of the author
			// of the parent comment ("father").
			text = "回复 " + getUserName(father.getAVObject("from")) + "：" + text;
		}
		content.setText(text);
		// Relative time is measured from the comment's server creation time.
		time.setText(new TimeAgo(mContext).timeAgo(comment.getCreatedAt()));
		// CommentActivity marks its hot comments with type 1.
		view.findViewById(R.id.icon).setVisibility(comment.getInt("type") == 1 ? View.VISIBLE : View.GONE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reply(comment);
			}
		});
		return view;
	}

	/**
	 * Falls back from nickname to username to the anonymous label; a missing user object also gets
	 * the anonymous label.
	 */
	private String getUserName(AVObject user) {
		if (user != null) {
			if (user.getString("nickname") != null) {
				return user.getString("nickname");
			}
			if (user.getString("username") != null) {
				return user.getString("username");
			}
		}
		return "匿名用户";
	}

	/** Like the comment box of CommentActivity: a user who is not logged in logs in first. */
	private void reply(final AVObject comment) {
		// The login flag comes from preferences; after a successful login the same comment is
		// answered, so the user does not have to tap again.
		if (PreferencesUtil.getIsLoginedByPreferences()) {
			showReplyDialog(comment);
		} else {
			LoginUtil.showLoginDialog(mContext, new LoginActivity.OnLoginListener() {
				@Override
				public void onLoginSuccess() {
					showReplyDialog(comment);
				}

				@Override
				public void onLoginFalure(String data) {
					((BaseFragmentActivity) mContext).showToast(data);
				}

				@Override
				public void onLoginCancel() {
				}
			}, "需要登录才能发送评论哦");
		}
	}

	private void showReplyDialog(AVObject comment) {
		// After a send, onRefresh reloads the whole comment list, so the new reply shows up in its
		// place.
		final CommentActivity activity = (CommentActivity) mContext;
		new SendCommentDialog(mContext, new BaseDialog.ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String data) {
				activity.onRefresh();
			}
		}, activity.article, comment).show();
	}
}
