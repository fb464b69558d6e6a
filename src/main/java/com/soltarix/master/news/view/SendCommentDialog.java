/*
 * Bottom-anchored dialog that lets the current user post a comment on an article, either as a new
 * thread or as a reply to an existing comment passed as father. onCreate inflates the layout,
 * wires the two buttons and sizes the window. Pressing send with text saves an ArticleComment
 * object in the background. A reply inherits the father's commentTreeId and sits one level below
 * it, while a new thread gets a fresh tree id at level 1. On success the optional listener is
 * called with the string "send".
 */
package com.soltarix.master.news.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.soltarix.master.R;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.view.BaseDialog;
import com.soltarix.master.view.BaseToast;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import java.util.UUID;

public class SendCommentDialog extends BaseDialog {
    private EditText mEditText2;
    private Button mSendComment;
    private Button mCancelComment;
    private Article article;
    /**
     * The comment being replied to; null means the new comment starts its own thread.
     */
    private AVObject father;
    private Window window;
    /**
     * Null when the dialog is built with the constructor that takes no listener; the save callback
     * checks for that.
     */
    BaseDialog.ButtonListener listener;
    public SendCommentDialog(Context context,BaseDialog.ButtonListener listener,Article article,AVObject father) {
        super(context, R.style.SendCommentDialog);
        this.article = article;
        this.father = father;
        this.listener = listener;
        if (father!=null) {
            father.getAVUser("from");
        }
    }
    public SendCommentDialog(Context context,Article article,AVObject father) {
        super(context, R.style.SendCommentDialog);
        this.article = article;
        this.father = father;
        if (father!=null) {
            father.getAVUser("from");
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_comment_dialog);
        initView();
        windowDeploy();
        setCanceledOnTouchOutside(true); 
    }
    
    public void windowDeploy() {
        window = getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_ani);
        // The width comes from the default display's pixel metrics, so on a 1080-pixel-wide screen
        // the dialog is 1080 pixels wide.
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager wm = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 宽度为屏幕宽度，贴底显示
        wl.width = dm.widthPixels;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    private void initView(){
        mEditText2 = (EditText) findViewById(R.id.comment_edit2);
        mSendComment = (Button)findViewById(R.id.send_btn);
        mSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = mEditText2.getText().toString();
                // Empty text is ignored, but text made only of spaces is not empty and is sent.
                if (!TextUtils.isEmpty(content)){
                    sendComment();
                }
            }
        });
        mCancelComment  = (Button)findViewById(R.id.cancel_btn);
        mCancelComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
    }
    
    private void sendComment(){
        // Disabled before saving so repeated taps cannot send the same comment twice. It is
        // re-enabled only on failure, because success dismisses the dialog.
        mSendComment.setEnabled(false);
        String content = mEditText2.getText().toString();

        // 保存评论在服务器里
        AVObject comment = new AVObject("ArticleComment");
        comment.put("articleId", article.getId());
        comment.put("commentTreeId", getTreeId());
        comment.put("content", content);
        comment.put("father", father);
        
        // The author is whichever user is current at the moment of sending.
        AVUser meAvUser = AVUser.getCurrentUser();
        comment.put("from", meAvUser);
        comment.put("level", getLevel());
        comment.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    BaseToast.makeText(getContext(), "评论成功", 500).show();
                    dismiss();
                    if (listener!=null)
                        listener.OnPositiveButtonClickListener("send");
                } else {
                    mSendComment.setEnabled(true);
                    BaseToast.makeText(getContext(), "评论失败", 500).show();
                }
            }
        });
    }

    /**
     * A reply shares its father's thread id; a new thread gets a random UUID string, 36 characters
     * with hyphens, in upper case.
     */
    private String getTreeId() {
        String treeId;
        if (father != null) {
            treeId = father.getString("commentTreeId");
        } else {
            UUID uuid = UUID.randomUUID();
            String uniqueId = uuid.toString();
            treeId = uniqueId.toUpperCase();
        }
        return treeId;
    }
    
    /**
     * Depth in the thread: 1 for a new thread, the father's level plus one for a reply, so
     * replying to a level-2 comment gives 3.
     */
    private int getLevel() {
        int level = 1;
        if (father != null) {
            int toLevel = father.getInt("level");
            level = toLevel + 1;
        }
        return level;
    }

}
