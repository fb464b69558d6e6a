/*
 * Renders one row of game search results, either as a tip row or as a tappable game entry, and
 * opens the game's detail screen on tap. Its children are looked up in onFinishInflate, so the
 * view must be created by inflating a layout. bind then stores the item and updates the row.
 */
package com.soltarix.master.news.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarix.master.AppConfig;
import com.soltarix.master.R;
import com.soltarix.master.news.GameDetailActivity;
import com.soltarix.master.news.model.SearchGameItem;
import com.soltarix.master.utils.ApplicationUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchGameItemView extends LinearLayout implements View.OnClickListener{
    private ImageView gameImage;
    private TextView gameName,gameType;
    private SearchGameItem mItem;
    private RelativeLayout relaydata,relaytip;
    private int mPosition;
    private ApplicationUtils.AnimateFirstDisplayListener animateFirstListener 
        = new ApplicationUtils.AnimateFirstDisplayListener();
    private Context mcontext;
    public SearchGameItemView(Context context) {
        super(context);
        mcontext = context;
    }

    public SearchGameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
    }

    public SearchGameItem getSearchGameItem() {
        return mItem;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }


    /**
     * Can be called again on a reused row; each call applies the new item to the existing
     * children.
     */
    public void bind(SearchGameItem item, int position) {
        mItem = item;
        mPosition = position;
        displayData();
    }

    private void displayData() {
        // Type 1 shows only the tip row; type 2 shows only the data row with name, category and
        // thumbnail. Any other type leaves both rows as an earlier bind set them.
        if(mItem.getType() == 1){
            relaydata.setVisibility(View.GONE);
            relaytip.setVisibility(View.VISIBLE);
        } else if(mItem.getType()==2){
            relaydata.setVisibility(View.VISIBLE);
            relaytip.setVisibility(View.GONE);
            gameName.setText(mItem.getName());
            gameType.setText(mItem.getFirstTid());
            ImageLoader.getInstance().displayImage(mItem.getThumb(), 
                    gameImage,AppConfig.getDisplayImageOptionscicle(15),
                    animateFirstListener);
        }
        // The listener is attached for every type, but a row set to GONE receives no taps.
        relaydata.setOnClickListener(this);
    }
    private void initView() {
        gameImage = (ImageView) findViewById(R.id.game_image);
        gameName = (TextView) findViewById(R.id.game_name);
        gameType = (TextView) findViewById(R.id.game_num);
        relaydata = (RelativeLayout)findViewById(R.id.relaydata);
        relaytip = (RelativeLayout)findViewById(R.id.relaytip);
    }

    @Override
    public void onClick(View view) {
        if(view == relaydata){
            // mItem stays null until bind runs, so a tap before that does nothing.
            if (null!=mItem){
                Intent intent = new Intent();
                intent.setClass(mcontext, GameDetailActivity.class);
                // Passing the item as an extra requires SearchGameItem to be Serializable or
                // Parcelable.
                intent.putExtra("game", mItem);
                mcontext.startActivity(intent);
            }
        }
    }
}
