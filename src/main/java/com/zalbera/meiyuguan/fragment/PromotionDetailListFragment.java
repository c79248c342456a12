/*
 * Shows one promotion: a header with its image, its title and an intro that can be hidden, then a
 * pull-to-refresh grid of its resources shown nine at a time. onCreateView sizes the thumbnail and
 * binds the grid adapter to resourceList, then load() sends one detail request per resource id on
 * a background thread. Each reply reaches handler, which counts it and, once every id has
 * answered, copies the first page from resourceDetailList into resourceList. Pulling from the end
 * advances page and appends the next nine, and tapping a cell opens DetailImageActivity with that
 * resource.
 */
package com.zalbera.meiyuguan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.DetailImageActivity;
import com.zalbera.meiyuguan.adapter.ResourceListAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.PromotionVO;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 展览内容列表
 * 从展览内容列表进入某一条详细信息展示的Activity页面
 */
public class PromotionDetailListFragment extends BaseFragment {

    @ViewInject(R.id.detail_thumb)
    private ImageView detailThumb;
    @ViewInject(R.id.detail_title)
    private TextView detailTitle;
    @ViewInject(R.id.detail_intro)
    private TextView detailIntro;
    @ViewInject(R.id.arrow_icon)
    private ImageView arrowIcon;
    @ViewInject(R.id.promotion_gridview)
    private PullToRefreshGridView mGridView;
    /**
     * Holds the detail from the latest reply; each message overwrites it.
     */
    ResourceVO resourceDetail;
    private PromotionVO promotion;
    /**
     * Ids to fetch, taken from the promotion; its size is the number of replies the handler waits
     * for before showing anything.
     */
    List<Integer> resourceIdList;
    private int limitNum = -1;
    ResourceListAdapter mAdapter;
    private BitmapUtils bitmap;
    private int itemWidth, itemHeight;
    /**
     * Every detail fetched so far, in the order the replies arrived; resourceList holds only the
     * pages shown from it.
     */
    List<ResourceVO> resourceDetailList;
    /** Detail replies that have come so far, failed and empty ones included. */
    int answered;
    int tempId;
    /**
     * Backing list of the grid adapter; it grows one page at a time through getList.
     */
    List<ResourceVO> resourceList;
    /**
     * Index of the last page appended, reset to 0 on each onCreateView.
     */
    int page=0;
    /**
     * 1 while the intro is hidden and 0 while it is shown; showDetailIntro flips it.
     */
    int flage=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View detailLayout=inflater.inflate(R.layout.promotion_detail_list_layout, container, false);
        ViewUtils.inject(this,detailLayout);
        bitmap= BitmapHelp.getBitmapUtils(appContext);
        bitmap.configDefaultLoadingImage(R.drawable.default_promotion);
        bitmap.configDefaultLoadFailedImage(R.drawable.default_promotion);
        // Half the screen width after a 1dp gap: with a 1080px screen and 1dp = 3px, (1080 - 3) /
        // 2 = 538px.
        itemWidth = (Util.getDisplayWidth(appContext) - Util.dip2px(appContext, 1)) / 2;
        // Keeps a 3:2 ratio with integer truncation: 538 * 200 / 300 = 358px.
        itemHeight = (itemWidth * 200) / 300;
        resourceDetailList=new ArrayList<ResourceVO>();
        answered=0;
        resourceList=new ArrayList<ResourceVO>();
        page=0;
        // The adapter must exist before load() starts requests, because the handler calls mAdapter
        // once the last reply lands.
        loadResourceDetail();
        load();
        return detailLayout;
    }
    @OnClick({R.id.detail_intro})
    public void showDetailIntro(View v){
        // Each click toggles the intro and swaps the arrow icon to match.
        if (flage==1){
        detailIntro.setVisibility(View.VISIBLE);
        arrowIcon.setImageResource(R.drawable.arrow_down_icon);
        flage=0;
        }
        else{
        detailIntro.setVisibility(View.GONE);
        arrowIcon.setImageResource(R.drawable.arrow_up_icon);
        flage=1;
        }
    }
    @Override
    public void onStart(){
        super.onStart();
        // The custom typeface is set again each time the fragment starts.
        detailTitle.setTypeface(Constants.TF_SIMFANG);
    }
    @Override
    public void init() {
        // Fills the header from the serialized PromotionVO in the arguments; load() repeats this
        // step and then starts the detail requests.
        if (arguments != null) {
            promotion = (PromotionVO) arguments.getSerializable("serializeArg");

            if (promotion != null) {
                resourceIdList = promotion.getResourceIdList();
                loadPromotion(promotion);
            }

        }
    }

    private void load() {
        if (arguments != null) {
            promotion = (PromotionVO) arguments.getSerializable("serializeArg");
            if (promotion != null) {
                resourceIdList = promotion.getResourceIdList();
                loadPromotion(promotion);
            }
            // Parse results are routed to this fragment's handler, which must be set before any
            // request goes out.
            JsonParseService.getInstance().setHandler(handler);
            // with no work to ask for, no reply would close the dialog
            if (resourceIdList != null && !resourceIdList.isEmpty()) {
                showDialog();
            }
            // 逐个请求资源详情，结果通过handler返回
            new Thread() {
                public void run() {
                    try {
                        // Requests go out in id order, but resourceDetailList fills in the order
                        // replies arrive.
                        for (int i = 0; i < resourceIdList.size(); i++) {
                            RequestParams params = new RequestParams();
                            // Each id becomes a string query parameter, for example resourceId=42.
                            params.addQueryStringParameter("resourceId", "" + resourceIdList.get(i));
                            JsonRequestService.getResourceDetail(appContext, params);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();


        }

	}
    private void loadPromotion(PromotionVO promotion){
        // The thumbnail is sized and loaded only when the promotion has an image path, which is
        // relative and prefixed with SERVICE_URL.
        if (promotion.getPromotionImgUrl() != null) {
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(itemWidth,itemHeight);
            detailThumb.setLayoutParams(layoutParams);
            bitmap.display(detailThumb, Constants.SERVICE_URL + promotion.getPromotionImgUrl());
        }
        detailTitle.setText(promotion.getPromotionName());
        // Four non-breaking spaces indent the first line, and Html.fromHtml also renders any
        // markup in the description.
        detailIntro.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;"+promotion.getPromotionDesc()));
        // Lets a long intro scroll inside its TextView.
        detailIntro.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Created on the thread that constructs the fragment, so messages run on that thread's looper.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.PARSE_RESOURCE:
                    // A null obj marks an empty reply, such as the one the HTTP_FAILURE branch
                    // sends.
                    resourceDetail = (ResourceVO) msg.obj;
                    // Every reply is counted toward the total; only non-null details are listed.
                    answered++;
                    if (resourceDetail != null) {
                        resourceDetailList.add(resourceDetail);
                    }
                    // 所有资源详情都返回后才显示第一页
                    if (answered != resourceIdList.size()) {
                        return;
                    }
                    // With 20 ids all answered, page 0 shows items 0-8, and later pulls add 9-17
                    // and then 18-19.
                    getList(page,9);

                    mAdapter.notifyDataSetChanged();
                    mGridView.onRefreshComplete();
                    // The grid refresh and the dialog close happen once, after the last reply.
                    hideDialog();
                    break;
                case Constants.HTTP_FAILURE:
                    // One toast appears for each failed request.
                    Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT).show();
                    // a failed detail request counts as an empty reply
                    sendEmptyMessage(Constants.PARSE_RESOURCE);
                    break;
                default:
                    break;
            }
        }
    };

    public void loadResourceDetail() {
        mAdapter = new ResourceListAdapter(appContext, resourceList, limitNum);
        mGridView.setAdapter(mAdapter);


       // Paging is triggered only by pulling up from the bottom of the grid.
       mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {

                // Page is advanced before fetching, so the first pull asks for items 9-17; past
                // the end, getList adds nothing.
                page++;
                getList(page,9);

                mAdapter.notifyDataSetChanged();

                mGridView.onRefreshComplete();

            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 点击Item时，取出对应位置的ResourceVO
			 * 传给DetailImageActivity
			 */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Taps that come too soon after the previous one are ignored, so one tap opens one
                // activity.
                if (!Util.isFastDoubleClick()) {
                    Intent intent = new Intent(getActivity(), DetailImageActivity.class);
                    Bundle bundle = new Bundle();
                    // position indexes resourceList, the list the adapter shows, not
                    // resourceDetailList.
                    bundle.putSerializable("serializeArg", resourceList.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    private void getList(int page, int size) {
       // Copies indices size*page up to (page+1)*size - 1 and stops at the end of the fetched
       // list; for page 2, size 9 and 20 details, only 18 and 19 are copied.
       for (int i = size * page;  i < resourceDetailList.size()  && i < (page+1) * size; i++) {
            resourceList.add(resourceDetailList.get(i));
      }
    }



}
