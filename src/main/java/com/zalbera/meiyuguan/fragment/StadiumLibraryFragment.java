/*
 * Shows the art library as a tabbed pager, with one page per top-level knowledge entry; each page
 * has a grid of that entry's child tags and a description. load asks for the entries under parent
 * 1. The handler's BINDDATA step then requests the children of every entry. Each BINDTAGDATA reply
 * is filtered and stored in tagMap by parent id, and once as many replies as entries have arrived,
 * SHOWDATA builds the pager. index and subindex are shared with the adapter and pick the page and
 * tag whose catalog id equals the fragment's id, so that page opens with that tag checked.
 */
package com.zalbera.meiyuguan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.KnowledgeVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.GridViewForScrollView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 美术图书馆
 *
 */
public class StadiumLibraryFragment extends BaseFragment {
    /**
     * Message codes for the entry request, the per-entry tag requests and the final display step;
     * every reply arrives on handler.
     */
    public static final int BINDDATA = 1;
    public static final int BINDTAGDATA = 2;
    public static final int SHOWDATA = 3;
    @ViewInject(R.id.list_pager)
    ViewPager mPager;
    @ViewInject(R.id.pageindicator)
    TabPageIndicator pageindicator;
    LibraryAdapter libraryAdapter;
    /**
     * Top-level entries in reply order; a position in this list is also the pager position.
     */
    List<KnowledgeVO> knowledgeList;
    /**
     * Child tags keyed by parent knowledge id, filled as tag replies come back; a parent whose
     * reply was empty or failed has no key.
     */
    HashMap<Integer, List<KnowledgeVO>> tagMap;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.stadium_library, null);
    	ViewUtils.inject(this, view);
        load();
        return view;
    }
    
    private void load()
    {
    	// Replies are delivered through the shared parse service, so this handler must be
    	// registered before the request goes out.
    	JsonParseService.getInstance().setHandler(handler);
    	knowledgeList = new ArrayList<KnowledgeVO>();
    	RequestParams params = new RequestParams();
        params.addQueryStringParameter("parentKnowledgeId", "1");
        JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_KNOWLEDGE_LIST, BINDDATA);
        showDialog();
    }
    
    /**
     * Maps a knowledge id to its position in knowledgeList, so a tag's parent id can find its
     * page.
     */
    HashMap<Integer, Integer> knowledgeMap = new HashMap<Integer, Integer>();
    /**
     * Number of tag replies received so far, failures included.
     */
    int count = 0;
    int index, subindex;
    Handler handler = new Handler(){
        @Override
		public void handleMessage(Message msg)
        {
            // Every reply, success or failure, closes the progress dialog.
            hideDialog();
            switch (msg.what)
            {
            case Constants.HTTP_FAILURE:
            	showToast("加载失败 ");
            	// a failed tag request counts as an empty reply
            	if (!knowledgeList.isEmpty()) {
            		handler.sendEmptyMessage(BINDTAGDATA);
            	}
                break;
            case BINDDATA:
            	knowledgeList.clear();
            	knowledgeList.addAll((List<KnowledgeVO>)msg.obj);
            	for(int i=0;i<knowledgeList.size();i++){
            		knowledgeMap.put(knowledgeList.get(i).getKnowledgeId(), i);
            	}
            	//取标签
            	count = 0;
            	index = -1;
            	subindex = -1;
            	tagMap = new HashMap<Integer, List<KnowledgeVO>>();
            	for (int i = 0; i < knowledgeList.size(); i++) {
            		if(index < 0 && id == knowledgeList.get(i).getCatalogId()){
            			index = i;
            		}
            		RequestParams params = new RequestParams();
                    params.addQueryStringParameter("parentKnowledgeId", knowledgeList.get(i).getKnowledgeId() + "");
                    // One request per entry, all in flight at once; replies may arrive in any
                    // order, which is why they are matched by parent id rather than by position.
                    JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_KNOWLEDGE_LIST, BINDTAGDATA);
				}
            	
                break;
            case BINDTAGDATA:
            	// Counted before the null check, so empty and failed replies still move toward
            	// SHOWDATA.
            	count++;
            	List<KnowledgeVO> list = (List<KnowledgeVO>)msg.obj;
            	if(list != null && list.size() > 0){
            		// All tags in one reply share a parent, so the first tag's parent id keys the
            		// whole list.
            		int parentId = list.get(0).getParentKnowledgeId();
            		for(int i=0;i<list.size();i++){
            			// A tag match overrides index with its parent's page, so a tag outranks a
            			// top-level match, and a later matching tag wins.
            			if(id == list.get(i).getCatalogId()){
            				index = knowledgeMap.get(list.get(i).getParentKnowledgeId());
            				subindex = i;
            			}
            			// Drops tags with no description or with the same description as their
            			// parent; i-- re-reads the slot that the next tag slid into.
            			if(TextUtils.isEmpty(list.get(i).getKnowledgeDesc()) || list.get(i).getKnowledgeDesc().equals(knowledgeList.get(knowledgeMap.get(list.get(i).getParentKnowledgeId())).getKnowledgeDesc())){
            				list.remove(i);
                			// only the list that holds the match moves it
                			if(subindex>i && index == knowledgeMap.get(parentId)){
                				subindex--;
                			}else if(subindex == i && index == knowledgeMap.get(parentId)){
                				subindex = -1;
                			}
                			i--;
            			}
            		}
            		tagMap.put(parentId, list);
            	}
            	// With N entries, the Nth reply of any kind triggers the display; if the first
            	// reply held no entries, no tag request is made and this point is never reached.
            	if(count >= knowledgeList.size()){
            		handler.sendEmptyMessage(SHOWDATA);
            	}
                break;
            case SHOWDATA:
            	libraryAdapter = new LibraryAdapter();
            	mPager.setAdapter(libraryAdapter);
            	pageindicator.setViewPager(mPager);
            	pageindicator.setVisibility(View.VISIBLE);
            	// Opens on the matched page.
            	pageindicator.setCurrentItem(index);
            	break;
            default:
                break;
            }
        }
    	
    };
    /**
     * Builds each page on demand from knowledgeList and tagMap, so it is created only after all
     * tag replies are in.
     */
    class LibraryAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return knowledgeList.size();
		}
		@Override
		public CharSequence getPageTitle(int position)
		{
			return knowledgeList.get(position).getKnowledgeName();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) 
		{
			final View view = LayoutInflater.from(appContext).inflate(
					R.layout.item_stadium_library_viewpager, null);
			final TextView desc = (TextView) view.findViewById(R.id.desc);
			GridViewForScrollView tags = (GridViewForScrollView) view.findViewById(R.id.lib_tags);
			
			// tagMap may lack this parent; TagAdapter treats a null list as empty.
			tags.setAdapter(new TagAdapter(tagMap.get(knowledgeList.get(position).getKnowledgeId())));
			tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
					// Looks up the tag list again at click time by page position and replaces the
					// page text with the clicked tag's description.
					String text = tagMap.get(knowledgeList.get(position).getKnowledgeId()).get(index).getKnowledgeDesc();
					if(!TextUtils.isEmpty(text)){
						// Four non-breaking spaces indent the first line; the description is
						// rendered as HTML.
						desc.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + text));
					}
				}
				
			});
			// Checks the matched tag only on its own page; on other pages the call unchecks that
			// slot.
			tags.setItemChecked(subindex, index == position);
			if(index == position && subindex >= 0){
				String text = tagMap.get(knowledgeList.get(position).getKnowledgeId()).get(subindex).getKnowledgeDesc();
				if(!TextUtils.isEmpty(text)){
					desc.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + text));
				}
			}else{
				// Otherwise the page shows its own entry's description.
				if(!TextUtils.isEmpty(knowledgeList.get(position).getKnowledgeDesc())){
					desc.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + knowledgeList.get(position).getKnowledgeDesc()));
				}
			}
			desc.setTypeface(Constants.TF_SIMHEI);
			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
    	
    }
    
	/**
	 * Lists tag names in the grid, reusing row views through a Holder kept in each view's tag.
	 */
	class TagAdapter extends BaseAdapter{

		List<KnowledgeVO> list;
		public TagAdapter(List<KnowledgeVO> list){
			this.list = list;
		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup vg) {
			Holder holder = null;
			if(view == null){
				holder = new Holder();
				view = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_search_history, null);
				
				ViewUtils.inject(holder, view);
				
				view.setTag(holder);
			}else{
				holder = (Holder)view.getTag();
			}
			holder.keyText.setText(list.get(i).getKnowledgeName());
			return view;
		}

		class Holder{
			@ViewInject(R.id.keyText)
			TextView keyText;
		}
	}

	@Override
	public void init() {
		
	}
	@Override
	public void onStart() {
		super.onStart();
		// Applies the shared typeface across the whole view tree once the view exists.
		Util.applyFont(appContext, getView(), Constants.TF_SIMHEI);
	}
}
