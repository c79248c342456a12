/*
 * Lets the user search resources by keyword, showing hot items and the six most recent saved
 * keywords until text is typed, then paged results. Typing switches between the two panels through
 * cutView. The keyboard search action or a tap on a history entry runs searchAction, which records
 * the keyword in the local xUtils database and requests page 1; pulling up fetches further pages.
 * Hot and search requests both go through JsonRequestService, and their parsed lists reach the
 * handler set on JsonParseService, told apart by PARSE_RESOURCE_LIST for hot items and
 * PARSE_RESOURCE_LIST_2 for results. Tapping an item opens the detail view for images, the audio
 * player for audio and the video player otherwise.
 */
package com.zalbera.meiyuguan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.AudioPlayerActivity;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.activity.VideoPlayerActivity;
import com.zalbera.meiyuguan.adapter.ResourceListAdapter;
import com.zalbera.meiyuguan.adapter.SearchResultAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.bean.SearchKey;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.view.ViewIndex;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment{

	@ViewInject(R.id.hotGridView)
	private GridView hotGridView;
	
	@ViewInject(R.id.historyGridView)
	private GridView historyGridView;
	
	
	@ViewInject(R.id.search_result_lv)
	private PullToRefreshListView searchReult;
	

	@ViewInject(R.id.noResult)
	private TextView noResult;
	
	@ViewInject(R.id.search_etv)
	private EditText searchEditText;
	
	@ViewInject(R.id.hot)
	private LinearLayout hotLayout;
	
	@ViewInject(R.id.result)
	private LinearLayout resultLayout;
	
	@ViewInject(R.id.history)
	private LinearLayout historyLayout;

	/**
	 * True while the search box holds text; it decides which panel cutView shows.
	 */
	private boolean showResult = false;
	/**
	 * Keywords behind the history grid; its click listener indexes into this list.
	 */
	List<SearchKey> keyList;
	/**
	 * Current result page: searchAction resets it to 1, and pulling up increments it before
	 * doSearch.
	 */
	int cpage;
	SearchResultAdapter resultAdapter;
	/**
	 * Accumulates result pages; the adapter holds this same list, so it is cleared in place and
	 * never reassigned.
	 */
	List<ResourceVO> resultList=new ArrayList<ResourceVO>();
	/**
	 * Latest hot list from the server, null until the first PARSE_RESOURCE_LIST reply;
	 * cutView(false) binds whatever is held here.
	 */
	ArrayList<ResourceVO> hotList;
	/**
	 * Trimmed keyword from the last searchAction; doSearch reuses it for later pages even if the
	 * box text has changed since.
	 */
	String key;
	DbUtils db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View searchResultLayout = inflater.inflate(R.layout.search_result, container, false);
		ViewUtils.inject(this, searchResultLayout);
		initView();
		return searchResultLayout;
	}
	@OnClick(R.id.search_clear)
	public void clearEditText(View v){
		searchEditText.setText("");
	}
	public void initView() {
		
			// This database holds the SearchKey rows that searchAction writes and
			// loadSearchHistory reads.
			db = DbUtils.create(appContext);
			searchReult.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			searchReult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// The next page uses the same stored key.
					cpage++;
					doSearch(cpage);
				}
			});
			
			resultAdapter = new SearchResultAdapter(appContext, resultList);
			searchReult.setAdapter(resultAdapter);
			searchReult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// positions are shifted by one because of the pull-to-refresh header row
					if(resultList.get(position-1).getResourceType().equals("image")){
						((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_RESOURCE_DETAIL), resultList.get(position-1).getResourceName(), resultList.get(position-1).getResourceId());
					}else{
						// Any non-image type other than "audio" opens VideoPlayerActivity; the
						// resource id goes under "id".
						Intent intent = new Intent(getActivity(), "audio".equals(resultList.get(position-1).getResourceType()) ? AudioPlayerActivity.class : VideoPlayerActivity.class);
						intent.putExtra("id", resultList.get(position-1).getResourceId());
						startActivity(intent);
					}
				}
			});
			searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
				  
				    @Override  
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
				        if(actionId==EditorInfo.IME_ACTION_SEARCH)  
				        {  
				        	InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				        	// The keyboard is hidden before searching; returning false leaves the
				        	// editor's default action handling in place.
				        	if (imm.isActive()) {
				        	    imm.hideSoftInputFromWindow( v.getApplicationWindowToken() , 0);
				        	}
				            searchAction();  
				        }  
				        return false;  
				    }  
				});
			searchEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Any non-empty text switches to the result panel at once, even before a
					// search; clearing the text returns to the hot and history panel, which
					// rebinds the hot list and reloads history.
					showResult = !TextUtils.isEmpty(s.toString());
					cutView(showResult);
				}
			});
			
		
		
		JsonParseService.getInstance().setHandler(handler);
		// Shows the panel matching the current text; the hot list is requested only while the box
		// is empty, with no parameters, and its reply comes as PARSE_RESOURCE_LIST.
		cutView(showResult);
		if(!showResult)
		JsonRequestService.commonHttpRequest(appContext, null, Constants.INTERFACE_HOT_SEARCH_LIST, Constants.PARSE_RESOURCE_LIST);
	}

	private void loadSearchHistory() {
		try {
			 // Takes the six keywords with the newest date first; searchAction refreshes the date,
			 // so a repeated keyword moves to the front.
			 keyList = db.findAll(Selector.from(SearchKey.class).orderBy("date",true).limit(6));
			 historyGridView.setAdapter(new HistoryAdapter(keyList));
			 historyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Filling the box fires afterTextChanged, which switches to the result panel
					// before the search runs.
					searchEditText.setText(keyList.get(position).getKey());
					searchAction();
				}
			});
		} catch (DbException e) {
			// On a database error the history grid keeps its previous adapter.
			e.printStackTrace();
		}

	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			hideDialog();
			
			switch (msg.what) {
			case Constants.PARSE_RESOURCE_LIST:
				 // Storing the hot reply and calling cutView(false) rebinds the hot grid and
				 // reloads history, bringing that panel into view.
				 hotList = (ArrayList<ResourceVO>) msg.obj;
				cutView(false);
				break;
			case Constants.PARSE_RESOURCE_LIST_2:
				// A search reply always switches to the result panel, even when it is empty.
				cutView(true);
				List<ResourceVO> list = (List<ResourceVO>)msg.obj;
				if(list!=null&&list.size()>0){
					noResult.setVisibility(View.GONE);
					searchReult.setVisibility(View.VISIBLE);

					// msg.arg1, set by the sender, caps the row count: a page is appended only
					// while fewer rows are held. Example: with arg1 20, 18 loaded rows take the
					// page, but 20 loaded rows drop it and show the no-more-data toast.
					if(resultList.size()<msg.arg1){
						resultList.addAll(list);
						resultAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(appContext, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
			        searchReult.onRefreshComplete();
				}else{
					// An empty or null page shows the no-result text only when nothing was found,
					// so a later empty page keeps the rows already loaded.
					if(resultList.isEmpty()){
						noResult.setVisibility(View.VISIBLE);
						searchReult.setVisibility(View.INVISIBLE);
					}
					searchReult.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	public void init() {
		// Registers this fragment's handler again on the shared parse service, since
		// ResourceBrowseFragment sets the same handler in its init.
		JsonParseService.getInstance().setHandler(handler);
	}

	private void searchAction() {
		// Empty text only shows a toast; the list and page are left as they were.
		if(!TextUtils.isEmpty(searchEditText.getText())){
			resultList.clear();
			cpage = 1;
			key = searchEditText.getText().toString().trim();

			try {
				// An existing keyword has its count raised by one, and a new one starts at 1; the
				// date is refreshed in both cases so the history order reflects the latest use.
				SearchKey searchKey = db.findFirst(Selector.from(SearchKey.class).where("key","=",key));
				if (searchKey!=null) {
					searchKey.setCount(searchKey.getCount()+1);
				}else{
					searchKey  = new SearchKey();
					searchKey.setKey(key);
					searchKey.setCount(1);
				}
				searchKey.setDate(System.currentTimeMillis());
				db.saveOrUpdate(searchKey);
			} catch (DbException e) {
				e.printStackTrace();
			}

			doSearch(cpage);
		}else{
			Toast.makeText(appContext, "不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	private void doSearch(int cpage) {
		showDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cpage", cpage+"");
		// Example: page 2 requests cpage=2 and pageSize=9 with the stored key, and the reply comes
		// as PARSE_RESOURCE_LIST_2.
		params.addQueryStringParameter("pageSize", "9");
		params.addQueryStringParameter("key", key);
		JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_SEARCH_LIST, Constants.PARSE_RESOURCE_LIST_2);

	}
	
	public void bindHot(final ArrayList<ResourceVO> list){
		// Image items open the detail view, audio the audio player, every other type the video player.
		hotGridView.setAdapter(new ResourceListAdapter(appContext, list,6,true));
		hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(list.get(position).getResourceType().equals("image")){
					((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_RESOURCE_DETAIL), list.get(position).getResourceName(), list.get(position).getResourceId());
				}else{
					Intent intent = new Intent(getActivity(), "audio".equals(list.get(position).getResourceType()) ? AudioPlayerActivity.class : VideoPlayerActivity.class);
					intent.putExtra("id", list.get(position).getResourceId());
					startActivity(intent);
				}
			}
		});

	}
	
	/**
	 * cutView(false) rebinds the hot grid and queries history again each time, including every
	 * time the text becomes empty.
	 */
	private void cutView(boolean isResult ){
		if(isResult){
			historyLayout.setVisibility(View.GONE);
			hotLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
		}else{
			historyLayout.setVisibility(View.VISIBLE);
			hotLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			bindHot(hotList);
			loadSearchHistory();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Backs the history grid; a null list counts as empty.
	 */
	class HistoryAdapter extends BaseAdapter{
		List<SearchKey> list;
		public HistoryAdapter(List<SearchKey> list) {
			this.list= list;
		}
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A row is inflated only when no view is being recycled; its injected holder is kept
			// as the view's tag for reuse.
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			// Keys are trimmed for display; searchAction already stores trimmed keys.
			holder.keyText.setText(list.get(position).getKey().trim());
			return convertView;
		}
		class Holder{
			@ViewInject(R.id.keyText)
			TextView keyText;
		}
	}
}
