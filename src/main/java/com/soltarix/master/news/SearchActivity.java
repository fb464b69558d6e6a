/*
 * Search home screen: a keyword box with search and clear buttons, and a two-tab switch between a
 * hot-keyword list fetched from the cloud "HotKeyWord" class and a "my searches" list read from
 * MySearchDbManager. The search button and the keyboard's search action both go through goSearch.
 * goSearch rejects empty text; otherwise it hides the keyboard and starts SearchResultActivity
 * with the text as "keyword". The tabs switch lists only by toggling the two ListViews'
 * visibility. The right tab re-reads the history from the database each time it is chosen, and the
 * list footer clears both the database and the shown list. The SimpleHttpCallback methods are
 * empty.
 */
package com.soltarix.master.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.data.MySearchDbManager;
import com.soltarix.master.net.entity.SimpleHttpEntity;
import com.soltarix.master.net.http.SimpleHttpCallback;
import com.soltarix.master.news.adapter.SearchHotAdapter;
import com.soltarix.master.news.model.SearchHotItem;
import com.soltarix.master.news.model.SearchHotList;
import com.soltarix.master.news.view.MySearchFooterView;
import com.soltarix.master.utils.StringUtils;
import com.soltarix.master.view.BaseToast;
import com.soltarix.master.view.SearchChooseButton;
import com.soltarix.master.view.SearchKeyWordView;
import com.soltarix.master.view.TopBarView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

/**
 * 搜索主页面
 */
public class SearchActivity extends BaseFragmentActivity implements SimpleHttpCallback,View.OnClickListener{
	private TopBarView mTopBarView;
	private ImageView left_btn;
	private SearchKeyWordView mSearchKeyWorldView;
	private SearchChooseButton mSearchChooseBtn;
	private Button mSearchLeftButton,mSearchRightButton;
	private EditText mKeyWorldEditText;
	private ImageButton mSearchBtn;
	private ImageButton mDeleteBtn;
	private ListView list_view_my_search;
	private ListView list_view_hot_key;	
	private SearchHotAdapter mSearchHotAdapter;
	private SearchHotAdapter mySearchHotAdapter;
	/**
	 * Starts empty and only gains items when the hot-keyword query succeeds.
	 */
	private SearchHotList mSearchHotList = new SearchHotList();
	/**
	 * Replaced by a fresh database read at setup and on each right-tab click, and cleared in place
	 * by the footer.
	 */
	private SearchHotList mySearchHotList = new SearchHotList();

	private InputMethodManager inputManager;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		
		initView();
	}
	
	/**
	 * 初始化页面
	 */
	private void initView(){
		initTopBar();
		left_btn = (ImageView) findViewById(R.id.left_finish);
		mSearchKeyWorldView = (SearchKeyWordView) findViewById(R.id.search_view);
		mSearchKeyWorldView.setVisibility(View.VISIBLE);
		mKeyWorldEditText = mSearchKeyWorldView.getEditText();
		mSearchBtn = mSearchKeyWorldView.getSearchBtn();
		mDeleteBtn = mSearchKeyWorldView.getDeleteBtn();
		
		mSearchBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		left_btn.setOnClickListener(this);
		// Keeps the clear button's visibility tied to whether the box holds text.
		mKeyWorldEditText.addTextChangedListener(new DeleteTextControl());
		mKeyWorldEditText.setFocusable(true);
		mKeyWorldEditText.setFocusableInTouchMode(true);
		// Focus is taken first so that showSoftInput below can open the keyboard with the cursor
		// already in the box.
		mKeyWorldEditText.requestFocus();
		mKeyWorldEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// The keyboard's search key takes the same path as the search button; returning
				// true consumes it, while other editor actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					goSearch();
					return true;
				}
				return false;
			}
		});
		inputManager = (InputMethodManager) mKeyWorldEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mKeyWorldEditText, 0);
		
		// Clicks on the search bar's own area are taken by this listener and do nothing.
		mSearchKeyWorldView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){

			}
		});	
		
		setSearchChooseButton();
		setMySearchListView();
		setHotListView();
	}
	
	/**
	 * 初始化我的搜索listview
	 */
	private void setMySearchListView() {
		list_view_my_search = (ListView) findViewById(R.id.list_view_my_search);
		list_view_my_search.setCacheColorHint(Color.TRANSPARENT);
		MySearchFooterView footer = new MySearchFooterView(this);
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		list_view_my_search.addFooterView(footer);
		footer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				// Clears the stored history, then empties the shown list in place and refreshes
				// the adapter. mySearchHotAdapter is only assigned further down, but this handler
				// runs on a later click, after setup.
				MySearchDbManager.deleteAll();
				mySearchHotList.clear();
	            mySearchHotAdapter.changeDataSet(mySearchHotList);
			}
		});
		
		mySearchHotAdapter = new SearchHotAdapter(this);	
		list_view_my_search.setAdapter(mySearchHotAdapter);
	    // The initial history comes straight from the database, replacing the empty list built
	    // with the field.
	    mySearchHotList = MySearchDbManager.getSearchHotItemList();
		mySearchHotAdapter.changeDataSet(mySearchHotList);
	
	}
	
	/**
	 * 初始化热门搜索listview
	 */
	private void setHotListView(){
		list_view_hot_key = (ListView) findViewById(R.id.list_view_hot_key);
		mSearchHotAdapter = new SearchHotAdapter(this);
		list_view_hot_key.setCacheColorHint(Color.TRANSPARENT);
		list_view_hot_key.setAdapter(mSearchHotAdapter);
		AVQuery<AVObject> query = new AVQuery<AVObject>("HotKeyWord");
		// Keywords come back oldest update first, and the list shows them in that order.
		query.orderByAscending("updatedAt");
		//CachePolicy.. 先从网络获取最新搜索 如果失败 就从本地获取
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.findInBackground(new FindCallback<AVObject>() {
		    @Override
			public void done(List<AVObject> avObjects, AVException e) {
		        // On any error the callback does nothing, so the hot list stays empty.
		        if (e == null) {
					
		        	for(int i=0;i<avObjects.size();i++){

						// Each returned object's "keyWord" string becomes the game name of one hot
						// item.
						String name = avObjects.get(i).getString("keyWord");
						SearchHotItem searchHotItem = new SearchHotItem();
						searchHotItem.setGameName(name);
						mSearchHotList.add(searchHotItem);
					}	
		        	mSearchHotAdapter.changeDataSet(mSearchHotList);
		            Log.d("成功热门搜索", "查询到" + avObjects.size() + " 条符合条件的数据");
		        }
		    }
		});

	}

	/**
	 * 初始化左右switchButton
	 */
	private void setSearchChooseButton(){
		mSearchChooseBtn = (SearchChooseButton) findViewById(R.id.seearchchoosebutton);
		mSearchLeftButton = mSearchChooseBtn.getLeftButton();
		mSearchRightButton = mSearchChooseBtn.getRightButton();
		mSearchChooseBtn.setLeftButtonTxt("热门搜索");
		mSearchChooseBtn.setRightButtonTxt("我的搜索");
		mSearchLeftButton.setOnClickListener(this);
		mSearchRightButton.setOnClickListener(this);	
		mSearchChooseBtn.setLeftButtonSelect();				
	}
	
	private void goSearch(){
		String key = mKeyWorldEditText.getText().toString();
		// For empty input the only result is a toast asking for a keyword; no screen is started.
		if (StringUtils.isEmpty(key)) {
			BaseToast.makeText(mContext, "请输入关键字", Toast.LENGTH_LONG).show();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the results screen opens.
			imm.hideSoftInputFromWindow(mKeyWorldEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();
			intent.putExtra("keyword", key);
			intent.setClass(getContext(), SearchResultActivity.class);
			getContext().startActivity(intent);
		}		
	}
	
	
	@Override
	public void onClick(View v){
		if(v == mSearchBtn){
			goSearch();
		}else if(v == mDeleteBtn){
			// Clearing the text fires afterTextChanged, which hides this delete button.
			mKeyWorldEditText.setText("");
		}else if(v == mSearchLeftButton){
			mSearchChooseBtn.setLeftButtonSelect();
			list_view_my_search.setVisibility(View.GONE);
			list_view_hot_key.setVisibility(View.VISIBLE);
		}else if(v == mSearchRightButton){
			// Reading the database again here means the list shows what is currently stored, not
			// what was loaded at setup.
			mSearchChooseBtn.setRightButtonSelect();
			list_view_my_search.setVisibility(View.VISIBLE);
			list_view_hot_key.setVisibility(View.GONE);
			// 更新MySearchListView数据
			mySearchHotList = MySearchDbManager.getSearchHotItemList();
			mySearchHotAdapter.changeDataSet(mySearchHotList);
		}else if(v==left_btn){
			finish();
		}
		
	}	
	@Override
	public void onSuccess(SimpleHttpEntity data) {
	
	}

	@Override
	public void onFailue(int errorCode, SimpleHttpEntity data) {
	
	}	
	
	/**
	 * 初始化标题
	 */
	private void initTopBar(){
		mTopBarView = getTopBarView();
		// The shared top bar is hidden; left_finish in this layout closes the screen instead.
		mTopBarView.setVisibility(View.GONE);
	}	
	
	private class DeleteTextControl implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// The delete button is visible only while the box holds text.
			if(TextUtils.isEmpty(s))
				mDeleteBtn.setVisibility(View.GONE);
			else
				mDeleteBtn.setVisibility(View.VISIBLE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}	
}
