/*
 * Builds the home screen: a banner carousel, an artist grid, a hot-resource grid, and a two-page
 * pager that switches between two catalog lists. onCreateView injects the views, sizes the pagers
 * from the screen width, registers `handler` with JsonParseService and calls load(). load() either
 * sends six requests, whose results arrive as Messages at `handler`, or rebuilds the views from
 * the lists already kept in `home`. `handler` stores each result in `home`, writes it to a cache
 * file and fills the matching view; on HTTP_FAILURE it reads those cache files back instead. A
 * second Handler, mHandler, advances the banner pager every DURATION ms once init() or a touch
 * schedules it, and onStop/onDestroyView cancel it.
 */
package com.zalbera.meiyuguan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.AudioPlayerActivity;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.activity.VideoPlayerActivity;
import com.zalbera.meiyuguan.adapter.HomeArtistAdapter;
import com.zalbera.meiyuguan.adapter.HomeCompetitiveAdapter;
import com.zalbera.meiyuguan.adapter.HomeHotAdapter;
import com.zalbera.meiyuguan.adapter.ResourceListAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.AuthorVO;
import com.zalbera.meiyuguan.bean.Banner;
import com.zalbera.meiyuguan.bean.Home;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.DisableMoveGridViewForScrollView;
import com.zalbera.meiyuguan.view.ViewIndex;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页fragment
 * 
 */
public class HomePageFragment extends BaseFragment
{

    /**
     * Passed to both grid adapters as their limit. Both grid click listeners ignore position
     * limitNum - 1 (9 with the value 10), so changing this also moves that cut-off.
     */
    private int limitNum = 10; // 限制显示数量
    /**
     * Applied to both grids in onCreateView.
     */
    private int numColumn = 3; // 显示的列数

    /**
     * Inflated once in onCreateView. load() hides it while requests run, and `handler` makes it
     * visible again as soon as any message arrives.
     */
    View homePageLayout; // 根布局

    @ViewInject(R.id.competitive_pager)
    private ViewPager competitiveViewPager; // 精品推荐ViewPager

    @ViewInject(R.id.home_artist_gridview)
    private DisableMoveGridViewForScrollView homeArtistGridView; // 艺术家GridView

    @ViewInject(R.id.home_hot_gridview)
    private DisableMoveGridViewForScrollView homeHotGridView; // 热门资源GridView

    private BitmapUtils bitmap; // 图片工具

    /**
     * One inflated page per banner, rebuilt by each loadBanner call. mHandler uses its size to
     * wrap the auto-advance; while it is still null, that size counts as 0.
     */
    private ArrayList<View> listViews = null; // 精品推荐

    /**
     * Together with competitiveName, ViewUtils.inject in loadBanner points this field at the
     * matching child of the page being built. Inside that loop it refers to the current page;
     * afterwards it refers to the last page inflated.
     */
    @ViewInject(R.id.img)
    private ImageView competitiveImg;// 精品推荐图片

    @ViewInject(R.id.name)
    private TextView competitiveName;// 精品推荐名称

    @ViewInject(R.id.vpindicator)
    private LinearLayout viewIndicator;// 导航

    /**
     * Set once in onCreateView from the display width. Used for the banner pager and for every
     * banner image.
     */
    private int itemWidth; // 精品推荐图片宽度
    private int itemHeight; // 精品推荐图片高度

    /**
     * The width only feeds the height calculation; the height sets the size of the tiny-video
     * pager.
     */
    private int videoItemWidth;
    private int videoItemHeight;

    /**
     * In-memory holder of the fetched lists. load() checks five of its lists (banners, artists,
     * hot, tiny video, tiny classroom) to choose between refetching and rebuilding from memory.
     */
    private Home home;

    /**
     * Used by loadData and the pager listener as selectors; the requests in load() send the same
     * values as literal strings.
     */
    public static final int TINY_VIDEO_CATALOGID = 64;// 微课堂
    public static final int TINY_CLASSROOM_CATALOGID = 78;// 声画经典
    /**
     * These are the `what` codes passed to commonHttpRequest and matched in handler's switch. Java
     * rejects duplicate case labels, so they must differ from the Constants codes handled in that
     * same switch.
     */
    public static final int TINY_VIDEO_MSG = 1810; // 微课堂view handler id
    public static final int TINY_CLASSROOM_MSG = 1811; // 声画经典view handler id

    @ViewInject(R.id.tiny_video_page)
    ViewPager tinyVideoViewPager;// 微课堂/声画经典ViewPager
    /**
     * Holds exactly two pages built by initTinyVideo: index 0 shows tinyVideoList, index 1 shows
     * tinyClassroomList. TinyVideoAdapter serves these views.
     */
    ArrayList<View> tinyVideoViewList; // 微课堂/声画经典 viewpages view集合
    /**
     * These two lists are the objects the grid adapters were built on. That is why they are
     * changed in place and then followed by notifyDataSetChanged on the matching adapter.
     */
    List<ResourceVO> tinyVideoList;
    List<ResourceVO> tinyClassroomList;
    /**
     * Index 0 is the adapter for tinyVideoList and index 1 the one for tinyClassroomList; loadData
     * and handler rely on this order.
     */
    List<ResourceListAdapter> adapterList;

    @ViewInject(R.id.classroomBtn)
    RadioButton classroomBtn;
    @ViewInject(R.id.videoBtn)
    RadioButton videoBtn;

    int isClassroom = 0;

    /**
     * Written by the global layout listener in loadBanner and read for the indicator dots' bottom
     * margin. Until a layout pass has stored it, it is 0, so the margin is 6 px.
     */
    private int competiveNameHeight;

    /**
     * 初始化控件
     * 
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        homePageLayout = inflater.inflate(R.layout.home_page_layout, container,
                false);
        // Binds the @ViewInject fields and the @OnClick / @OnRadioGroupCheckedChange methods to
        // this layout. Every field access below depends on this running first.
        ViewUtils.inject(this, homePageLayout);
        bitmap = BitmapHelp.getBitmapUtils(appContext);

        // 艺术家GridView设置
        if (homeArtistGridView != null)
        {
            homeArtistGridView.setNumColumns(numColumn);
            homeArtistGridView.setFocusable(false);
        }
        // 热门资源GridView设置
        if (homeHotGridView != null)
        {
            homeHotGridView.setNumColumns(numColumn);
            homeHotGridView.setFocusable(false);
        }

        // 计算精品图片高度和宽度
        itemWidth = Util.getDisplayWidth(appContext);
        // Integer arithmetic keeps the ratio: a width of 750 gives 382, and a width of 1080 gives
        // 412416 / 750 = 549.
        itemHeight = (itemWidth * 382) / 750;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        // Replaces the pager's layout params with this fixed size, so the carousel height follows
        // the screen width.
        competitiveViewPager.setLayoutParams(layoutParams);

        // 计算微课堂/声画经典图片高度和宽度
        videoItemWidth = (Util.getDisplayWidth(appContext) - Util.dip2px(
                appContext, 50)) / 3;
        videoItemHeight = (videoItemWidth * 148) / 183;
        // The pager height is the item height plus 15 sp and 20 dp of extra space, with the width
        // matching the parent.
        LinearLayout.LayoutParams tinyVideoLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, videoItemHeight
                        + Util.sp2px(appContext, 15)
                        + Util.dip2px(appContext, 20));
        tinyVideoViewPager.setLayoutParams(tinyVideoLayoutParams);

        // The handler is registered before load() sends the requests whose parsed results it
        // processes.
        JsonParseService.getInstance().setHandler(handler);
        load();
        return homePageLayout;
    }

    /**
     * Every call first rebuilds the tiny-video pages and adapters. It then either fetches
     * everything from the network or redraws from `home`.
     */
    public void load()
    {
        initTinyVideo();
        // If any one of the five lists is missing, all six requests are sent again. The boutique
        // list is not part of this check.
        if (home == null || home.getBanners() == null
                || home.getArtists() == null || home.getHotResources() == null
                || home.getTinyVideoResources() == null
                || home.getTinyClassroomResources() == null)
        {
            // A fresh Home replaces the old one, so each handler case fills it as its response
            // arrives.
            home = new Home();
            // The dialog and hidden layout stay until the first message reaches `handler`, which
            // ends both, even though the other responses may still be pending.
            showDialog();
            homePageLayout.setVisibility(View.GONE);
            try
            {
                // The artist request asks for page 1 with 6 items, the competitive request for 5,
                // and the hot request for 9.
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("cpage", "1");
                params.addQueryStringParameter("pageSize", "6");

                RequestParams competiveParams = new RequestParams();
                competiveParams.addQueryStringParameter("cpage", "1");
                competiveParams.addQueryStringParameter("pageSize", "5");

                RequestParams bannerParams = new RequestParams();
                bannerParams.addQueryStringParameter("position",
                        "clientHomePage");

                RequestParams paramsHot = new RequestParams();
                paramsHot.addQueryStringParameter("cpage", "1");
                paramsHot.addQueryStringParameter("pageSize", "9");

                // 获取首页轮播图
                JsonRequestService
                        .commonHttpRequest(
                                appContext,
                                bannerParams,
                                Constants.INTERFACE_GET_BANNERLIST,
                                Constants.GET_BANNERLIST);
                // 获取首页艺术家
                JsonRequestService.getHomeArtist(appContext, params);
                // 获取首页热门资源
                JsonRequestService.getHomeHotResources(appContext, paramsHot);
                // 获取精品推荐
                JsonRequestService.getHomeCompetitive(appContext, competiveParams);

                // The literal "64" here and "78" below match TINY_VIDEO_CATALOGID and
                // TINY_CLASSROOM_CATALOGID. Each request's reply comes back under its own message
                // code.
                RequestParams paramsTinyVideo = new RequestParams();
                paramsTinyVideo.addQueryStringParameter("catalogId", "64");
                paramsTinyVideo.addQueryStringParameter("cpage", "1");
                paramsTinyVideo.addQueryStringParameter("pageSize", "3");
                // 获取微课堂资源
                JsonRequestService
                        .commonHttpRequest(
                                appContext,
                                paramsTinyVideo,
                                Constants.INTERFACE_GET_RESOURCE_BY_CATALOG,
                                TINY_VIDEO_MSG);

                RequestParams paramsTinyClassroom = new RequestParams();
                paramsTinyClassroom.addQueryStringParameter("catalogId", "78");
                paramsTinyClassroom.addQueryStringParameter("cpage", "1");
                paramsTinyClassroom.addQueryStringParameter("pageSize", "3");
                // 获取声画经典资源
                JsonRequestService
                        .commonHttpRequest(
                                appContext,
                                paramsTinyClassroom,
                                Constants.INTERFACE_GET_RESOURCE_BY_CATALOG,
                                TINY_CLASSROOM_MSG);
            }
            catch (Exception e)
            {
                // Any exception while building or sending the requests is only printed.
                e.printStackTrace();
            }

        }
        else
        {
            // Memory path: all five checked lists are non-null here, so both loadData calls below
            // refill their lists.
            loadBanner(home.getBanners(), true);
            loadArtist(home.getArtists());
            loadHotResource(home.getHotResources());
            loadData(TINY_VIDEO_CATALOGID);
            loadData(TINY_CLASSROOM_CATALOGID);
        }
    }

    /**
     * The `what` code for mHandler's self-repeating carousel step. DURATION is the delay between
     * steps, in milliseconds.
     */
    private final int AUTO_MSG = 1; // 自动刷新competitiveViewPager
    // 精品推荐EPG切换时间
    private final int DURATION = 5000;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case AUTO_MSG:
                    int totalcount;
                    if (listViews != null)
                    {
                        totalcount = listViews.size();
                    }
                    else
                    {
                        totalcount = 0;
                    }
                    int currentItem = competitiveViewPager.getCurrentItem();
                    // Moves to the next page and wraps around. With 3 pages, page 2 goes to 0
                    // because 2 + 1 == 3; page 0 goes to 1.
                    currentItem = currentItem + 1 == totalcount ? 0
                            : currentItem + 1;
                    competitiveViewPager.setCurrentItem(currentItem, true);
                    // Each handled message posts the next one, so a single start keeps the
                    // carousel cycling until removeMessages cancels it.
                    sendEmptyMessageDelayed(AUTO_MSG, DURATION);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Rebuilds one carousel page per banner, wires each page's click target, and adds one
     * indicator dot per banner. isConnected is false on the cache path, which clears existing dots
     * first.
     */
    private void loadBanner(final ArrayList<Banner> banners, boolean isConnected)
    {
        // A new list on every call; a new adapter is set from it below.
        listViews = new ArrayList<View>();
        for (int i = 0; i < banners.size(); i++)
        {
            View view = LayoutInflater.from(appContext).inflate(
                    R.layout.item_home_competitive, null);
            Util.applyFont(appContext, view);
            // Points competitiveImg and competitiveName at this page's children. The size, image
            // and text steps below must come after this call.
            ViewUtils.inject(this, view);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            competitiveImg.setLayoutParams(layoutParams);

            // The shared BitmapUtils uses default_banner while loading and on failure. A banner
            // with an empty cover URL skips loading altogether.
            bitmap.configDefaultLoadingImage(R.drawable.default_banner);
            bitmap.configDefaultLoadFailedImage(R.drawable.default_banner);
            if (!TextUtils.isEmpty(banners.get(i).getCoverUrl()))
            {
                // The cover URL is relative and is appended to SERVICE_URL.
                bitmap.display(competitiveImg, Constants.SERVICE_URL
                        + banners.get(i).getCoverUrl());
            }

            competitiveName.setText(banners.get(i).getName());

            ViewTreeObserver vto = competitiveName.getViewTreeObserver();
            // Once layout has run, this listener removes itself and stores the name view's
            // measured height, which later indicator margins use.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout()
                {
                    competitiveName.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                    competiveNameHeight = competitiveName.getMeasuredHeight();
                }
            });

            // A final copy of i for the click listener below.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Chooses the destination by jumpUrl. A non-empty URL containing "/vr.do"
                    // opens the VR gallery and any other non-empty URL opens the web view, both
                    // with the URL. An empty URL opens resource detail with the resourceId.
                    if (!banners.get(index).getJumpUrl().isEmpty())
                    {
                        if (banners.get(index).getJumpUrl().contains("/vr.do"))
                        {
                            MainActivity.changeView(
                                    ViewIndex.getView(ViewIndex.VIEW_VR_GALLERY),
                                    banners.get(index).getName(), banners.get(
                                            index).getJumpUrl());
                        }
                        else
                        {
                            MainActivity.changeView(
                                    ViewIndex
                                            .getView(ViewIndex.VIEW_WEBVIEW),
                                    banners.get(index).getName(), banners.get(
                                            index).getJumpUrl());
                        }
                    }
                    else
                    {
                        MainActivity.changeView(
                                ViewIndex
                                        .getView(ViewIndex.VIEW_RESOURCE_DETAIL),
                                banners.get(index).getName(), banners.get(
                                        index).getResourceId());
                    }
                }
            });
            listViews.add(view);
        }

        // Replacing the adapter shows the newly built pages starting at page 0.
        competitiveViewPager.setAdapter(new HomeCompetitiveAdapter(listViews));

        if (!isConnected)
        {
            // On the cache path the old dots are removed, so only the dots added below remain.
            viewIndicator.removeAllViews();
        }

        // 16×16 px dots with a 6 px right margin. The bottom margin adds the measured name height:
        // a height of 40 gives 46.
        LinearLayout.LayoutParams ind_params = new LinearLayout.LayoutParams(
                16, 16);
        ind_params.setMargins(0, 0, 6, competiveNameHeight + 6);
        for (int i = 0; i < banners.size(); i++)
        {
            ImageView iv = new ImageView(appContext);
            // The first dot starts focused, matching page 0 after setAdapter.
            if (i == 0)
            {
                iv.setBackgroundResource(R.drawable.dot_focused);
            }
            else
            {
                iv.setBackgroundResource(R.drawable.dot_normal);
            }

            iv.setLayoutParams(ind_params);
            viewIndicator.addView(iv);
        }

        competitiveViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageSelected(int position)
                    {
                        // Resets every dot, then focuses the child at the page position. This
                        // relies on the indicator having one child per page, in page order.
                        int len = viewIndicator.getChildCount();
                        for (int i = 0; i < len; i++)
                        {
                            viewIndicator.getChildAt(i).setBackgroundResource(
                                    R.drawable.dot_normal);
                        }
                        viewIndicator.getChildAt(position).setBackgroundResource(
                                R.drawable.dot_focused);
                    }

                    @Override
                    public void onPageScrolled(int position,
                            float positionOffset, int positionOffsetPixels)
                    {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {

                    }
                });
        competitiveViewPager.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Any touch cancels the pending step and restarts the 5-second countdown, so the
                // pager does not jump right after a swipe. Returning false lets the pager still
                // handle the swipe.
                mHandler.removeMessages(AUTO_MSG);
                mHandler.sendEmptyMessageDelayed(AUTO_MSG, DURATION);
                return false;
            }
        });
    }

    /**
     * Builds the two grid pages, their adapters and the pager. The raw List array lets one loop
     * and one click listener serve both lists.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void initTinyVideo()
    {
        tinyVideoViewList = new ArrayList<View>();

        // New lists and adapters on every call. Earlier contents are dropped and come back only
        // through loadData or handler.
        tinyVideoList = new ArrayList<ResourceVO>();
        tinyClassroomList = new ArrayList<ResourceVO>();
        adapterList = new ArrayList<ResourceListAdapter>();
        final List[] lists = { tinyVideoList, tinyClassroomList };

        for (int i = 0; i < 2; i++)
        {
            final int index = i;
            // The adapter is built on the list object itself, so later changes to that list show
            // after notifyDataSetChanged.
            ResourceListAdapter resourceListAdapter = new ResourceListAdapter(
                    appContext, lists[i], 3);

            View view = LayoutInflater.from(appContext).inflate(
                    R.layout.item_tinyvideo_viewpager, null);

            DisableMoveGridViewForScrollView tinyGridView = (DisableMoveGridViewForScrollView) view
                    .findViewById(R.id.home_tinyvideo_gridview);

            tinyGridView.setAdapter(resourceListAdapter);

            tinyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    // A grid item on page 0 opens VideoPlayerActivity and on page 1
                    // AudioPlayerActivity. Either way the item's resource id goes in the "id"
                    // extra, read from the list's contents at click time.
                    if (index == 0)
                    {
                        Intent intent = new Intent(HomePageFragment.this
                                .getActivity(), VideoPlayerActivity.class);
                        intent.putExtra("id",
                                ((List<ResourceVO>) lists[index]).get(position)
                                        .getResourceId());
                        startActivity(intent);
                    }
                    else if (index == 1)
                    {
                        Intent intent = new Intent(HomePageFragment.this
                                .getActivity(), AudioPlayerActivity.class);
                        intent.putExtra("id",
                                ((List<ResourceVO>) lists[index]).get(position)
                                        .getResourceId());
                        startActivity(intent);
                    }
                }
            });
            // Added in loop order, which keeps index 0 for the video list and 1 for the classroom
            // list.
            adapterList.add(resourceListAdapter);
            tinyVideoViewList.add(view);
        }

        // A new adapter on each load() puts the pager back on page 0.
        tinyVideoViewPager.setAdapter(new TinyVideoAdapter());
        tinyVideoViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageSelected(int position)
                    {
                        // Keeps the radio buttons in step with the page and refills the shown list
                        // from `home`.
                        if (position == 0)
                        {
                            videoBtn.setChecked(true);
                            loadData(TINY_VIDEO_CATALOGID);
                        }
                        else
                        {
                            classroomBtn.setChecked(true);
                            loadData(TINY_CLASSROOM_CATALOGID);
                        }
                    }

                    @Override
                    public void onPageScrolled(int position,
                            float positionOffset, int positionOffsetPixels)
                    {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {

                    }
                });
        // On the network path `home` is still incomplete at this point, so these calls add
        // nothing.
        loadData(TINY_VIDEO_CATALOGID);
        loadData(TINY_CLASSROOM_CATALOGID);
    }

    /**
     * Catalog ids other than the two constants are ignored.
     */
    private void loadData(int catalogId)
    {
        // Nothing is added until home holds both resource lists. The list is refilled, so calling
        // this again (load() from memory, a page change) does not show the items twice.
        if (home != null && home.getTinyVideoResources() != null
                && home.getTinyClassroomResources() != null)
        {
            if (TINY_VIDEO_CATALOGID == catalogId)
            {
                tinyVideoList.clear();
                tinyVideoList.addAll(home.getTinyVideoResources());
                adapterList.get(0).notifyDataSetChanged();
            }
            else if (TINY_CLASSROOM_CATALOGID == catalogId)
            {
                tinyClassroomList.clear();
                tinyClassroomList.addAll(home.getTinyClassroomResources());
                adapterList.get(1).notifyDataSetChanged();
            }
        }
    }

    /**
     * 微课堂 & 声画经典 RadioButton切换
     * 
     * @param group
     * @param checkedId
     */
    @OnRadioGroupCheckedChange(R.id.typeRadioGroup)
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Maps each radio button to a pager page. The pager's page listener then refills that
        // page's list.
        switch (checkedId)
        {
            case R.id.videoBtn:
                tinyVideoViewPager.setCurrentItem(0);
                break;
            case R.id.classroomBtn:
                tinyVideoViewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * 更多
     * 
     * @param v
     */
    @OnClick(R.id.moreTinyVideo)
    public void moreVideo(View v)
    {
        // The current pager page decides which list view opens; both get an empty Bundle.
        // appContext must be the MainActivity instance for these casts to work.
        Bundle args = new Bundle();
        if (tinyVideoViewPager.getCurrentItem() == 0)
        {
            ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_RESOURCE_TINY_VIDEO),
                    "\u7f8e\u80b2\u8bb2\u5802", args);
        }
        else
        {
            ((MainActivity) appContext).changeView(ViewIndex
                    .getView(ViewIndex.VIEW_RESOURCE_TINY_AUDIO),
                    "\u58f0\u753b\u7ecf\u5178", args);
        }
    }

    /**
     * 销毁图片viewPager自动播放
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops any pending carousel step so it does not run against a destroyed view.
        mHandler.removeMessages(AUTO_MSG);
    }

    /**
     * App处于后台时销毁图片viewPager自动播放
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // Stops the carousel while the fragment is not visible. Nothing in onStart schedules it
        // again; only init() or a touch does.
        mHandler.removeMessages(AUTO_MSG);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    // 读取本地响应结果
    public Handler handler = new Handler()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            // Every message, whether success or failure, first ends the loading dialog and shows
            // the layout.
            hideDialog();
            homePageLayout.setVisibility(View.VISIBLE);
            switch (msg.what)
            {
                // The cache files are named with the same keys that the success cases pass to
                // writeStringToDisk.
                case Constants.HTTP_FAILURE:
                    ArrayList<AuthorVO> cachedArtists = null;
                    ArrayList<ResourceVO> cachedHotResources = null;
                    ArrayList<Banner> cachedBanners = null;
                    ArrayList<ResourceVO> cachedTinyVideos = null;
                    ArrayList<ResourceVO> cachedTinyClassrooms = null;
                    Toast.makeText(appContext, R.string.http_fail,
                            Toast.LENGTH_SHORT).show();
                    File f1 = new File(Constants.CACHE_PATH + "competitiveLists");
                    File f2 = new File(Constants.CACHE_PATH
                            + "homeArtistLists");
                    File f3 = new File(Constants.CACHE_PATH
                            + "hotResourceLists");
                    File f4 = new File(Constants.CACHE_PATH + "bannerLists");
                    File f5 = new File(Constants.CACHE_PATH
                            + "tinyVideoResourceLists");
                    File f6 = new File(Constants.CACHE_PATH
                            + "tinyClassroomResourceLists");

                    // All four files must exist; if any one is missing, none of the four lists is
                    // read from cache.
                    if (f1.exists() && f2.exists() && f3.exists() && f4.exists())
                    {
                        try
                        {
                            InputStream in1 = new FileInputStream(f1);
                            InputStream in2 = new FileInputStream(f2);
                            InputStream in3 = new FileInputStream(f3);
                            InputStream in4 = new FileInputStream(f4);
                            if (in1 != null)
                            {
                                byte[] data1 = new byte[0];
                                byte[] data2 = new byte[0];
                                byte[] data3 = new byte[0];
                                byte[] data4 = new byte[0];
                                data1 = Util.InputStreamToByte(in1);
                                data2 = Util.InputStreamToByte(in2);
                                data3 = Util.InputStreamToByte(in3);
                                data4 = Util.InputStreamToByte(in4);

                                if (data1 != null || data2 != null
                                        || data3 != null || data4 != null)
                                {
                                    // The cached bytes are decoded as UTF-8 and parsed by fastjson
                                    // into typed lists.
                                    String cacheData1 = new String(data1,
                                            "utf-8");
                                    String cacheData2 = new String(data2,
                                            "utf-8");
                                    String cacheData3 = new String(data3,
                                            "utf-8");
                                    String cacheData4 = new String(data4,
                                            "utf-8");
                                    ArrayList<ResourceVO> cachedCompetitive = (ArrayList<ResourceVO>) JSONArray
                                            .parseArray(cacheData1,
                                                    ResourceVO.class);
                                    cachedArtists = (ArrayList<AuthorVO>) JSONArray
                                            .parseArray(cacheData2,
                                                    AuthorVO.class);
                                    cachedHotResources = (ArrayList<ResourceVO>) JSONArray
                                            .parseArray(cacheData3,
                                                    ResourceVO.class);
                                    cachedBanners = (ArrayList<Banner>) JSONArray
                                            .parseArray(cacheData4,
                                                    Banner.class);

                                }
                            }
                        }
                        catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // The two tiny-video cache files are likewise read only when both exist.
                    if (f5.exists() && f6.exists())
                    {
                        try
                        {
                            InputStream in5 = new FileInputStream(f5);
                            InputStream in6 = new FileInputStream(f6);
                            if (in5 != null)
                            {
                                byte[] data5 = new byte[0];
                                byte[] data6 = new byte[0];
                                data5 = Util.InputStreamToByte(in5);
                                data6 = Util.InputStreamToByte(in6);
                                if (data5 != null || data6 != null)
                                {
                                    String cacheData5 = new String(data5,
                                            "utf-8");
                                    String cacheData6 = new String(data6,
                                            "utf-8");
                                    cachedTinyVideos = (ArrayList<ResourceVO>) JSONArray
                                            .parseArray(cacheData5,
                                                    ResourceVO.class);
                                    cachedTinyClassrooms = (ArrayList<ResourceVO>) JSONArray
                                            .parseArray(cacheData6,
                                                    ResourceVO.class);
                                }
                            }
                        }
                        catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // The redirect happens only when the competitive cache file is absent and
                    // MainActivity's counter is exactly 1. It switches to the stadium navigation
                    // view and checks that tab. The increment means the next such failure no
                    // longer matches 1.
                    if (!f1.exists()
                            && ((MainActivity) appContext).noNetworkAndCacheHomepageCount == 1)
                    {
                        (((MainActivity) appContext)).changeView(
                                ViewIndex.getView(ViewIndex.VIEW_STADIUM_NAVIGATION),
                                "\u573a\u9986", null, true, true);
                        ((MainActivity) appContext).stadiumRadioButton.setChecked(true);
                        ((MainActivity) appContext).noNetworkAndCacheHomepageCount++;

                    }
                    // Each cached list that parsed is shown. Banners pass isConnected false, so
                    // the old indicator dots are cleared.
                    if (cachedArtists != null)
                    {
                        loadArtist(cachedArtists);
                    }
                    if (cachedHotResources != null)
                    {
                        loadHotResource(cachedHotResources);
                    }
                    if (cachedBanners != null)
                    {
                        loadBanner(cachedBanners, false);
                    }
                    if (cachedTinyVideos != null)
                    {
                        // Cached items refill the adapter-backed lists in place so the existing
                        // adapters pick them up, and a second failure does not add them twice.
                        tinyVideoList.clear();
                        tinyVideoList.addAll(cachedTinyVideos);
                        adapterList.get(0).notifyDataSetChanged();
                    }
                    if (cachedTinyClassrooms != null)
                    {
                        tinyClassroomList.clear();
                        tinyClassroomList.addAll(cachedTinyClassrooms);
                        adapterList.get(1).notifyDataSetChanged();
                    }
                    break;
                case Constants.PARSE_HOME_ARTIST:
                    ArrayList<AuthorVO> artistLists = (ArrayList<AuthorVO>) msg.obj;
                    // The list is stored even when it is null, which leaves `home` incomplete so
                    // the next load() refetches. Only a non-null list is cached.
                    home.setArtists(artistLists);
                    if (artistLists != null)
                    {
                        String artistCacheData = JSON.toJSONString(artistLists);
                        Util.writeStringToDisk("homeArtistLists",
                                artistCacheData);
                    }
                    loadArtist(artistLists);
                    break;
                case Constants.PARSE_HOME_HOT:
                    ArrayList<ResourceVO> hotResourceLists = (ArrayList<ResourceVO>) msg.obj;
                    home.setHotResources(hotResourceLists);
                    if (hotResourceLists != null)
                    {
                        String hotResourceCacheData = JSON
                                .toJSONString(hotResourceLists);
                        Util.writeStringToDisk("hotResourceLists",
                                hotResourceCacheData);
                    }
                    loadHotResource(hotResourceLists);
                    break;
                case Constants.PARSE_HOME_COMPETITIVE:
                    ArrayList<ResourceVO> competitiveLists = (ArrayList<ResourceVO>) msg.obj;
                    // The competitive list is only stored and cached here; no view is built from
                    // it. Its cache file gates the HTTP_FAILURE redirect and the four-file cache
                    // read.
                    home.setBoutique(competitiveLists);
                    if (competitiveLists != null)
                    {
                        String competitiveCacheData = JSON
                                .toJSONString(competitiveLists);
                        Util.writeStringToDisk("competitiveLists",
                                competitiveCacheData);
                    }
                    break;
                case Constants.GET_BANNERLIST:
                    ArrayList<Banner> bannerList = (ArrayList<Banner>) msg.obj;
                    home.setBanners(bannerList);
                    if (bannerList != null)
                    {
                        String bannerCacheData = JSON.toJSONString(bannerList);
                        Util.writeStringToDisk("bannerLists", bannerCacheData);
                    }
                    // A null banner list is neither cached nor shown. `home` then lacks banners,
                    // so the next load() refetches.
                    if (bannerList != null)
                    {
                        loadBanner(bannerList, true);
                    }
                    break;
                case TINY_VIDEO_MSG:
                    ArrayList<ResourceVO> tinyVideoResourceList = (ArrayList<ResourceVO>) msg.obj;
                    if (tinyVideoResourceList != null)
                    {
                        // Appends to the adapter-backed list and records the same response in
                        // `home` and in the cache file.
                        tinyVideoList.addAll(tinyVideoResourceList);
                        home.setTinyVideoResources(tinyVideoResourceList);
                        String videoResourceCacheData = JSON
                                .toJSONString(tinyVideoResourceList);
                        Util.writeStringToDisk("tinyVideoResourceLists",
                                videoResourceCacheData);
                    }
                    // Notifies the adapter whether or not the response was null.
                    adapterList.get(0).notifyDataSetChanged();
                    break;
                case TINY_CLASSROOM_MSG:
                    ArrayList<ResourceVO> tinyClassroomResourceList = (ArrayList<ResourceVO>) msg.obj;
                    if (tinyClassroomResourceList != null)
                    {
                        tinyClassroomList.addAll(tinyClassroomResourceList);
                        home.setTinyClassroomResources(tinyClassroomResourceList);
                        String videoResourceCacheData = JSON
                                .toJSONString(tinyClassroomResourceList);
                        Util.writeStringToDisk("tinyClassroomResourceLists",
                                videoResourceCacheData);
                    }
                    adapterList.get(1).notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /*
     * 初始化艺术家GridView
     */
    private void loadArtist(final ArrayList<AuthorVO> artists)
    {
        if (homeArtistGridView != null)
        {
            // A new adapter on each call, limited to limitNum items.
            homeArtistGridView.setAdapter(new HomeArtistAdapter(appContext,
                    artists, limitNum));
            homeArtistGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    // With limitNum 10, position 9 does nothing here. Any other position opens
                    // artist detail with that AuthorVO.
                    if (position != limitNum - 1)
                    {
                        (((MainActivity) appContext)).changeView(
                                ViewIndex.getView(ViewIndex.VIEW_ARTIST_DETAIL),
                                Constants.TITLE_ARTIST, artists.get(position));
                    }
                }
            });
        }
    }

    /*
     * 初始化热门资源GridView
     */
    private void loadHotResource(final ArrayList<ResourceVO> resources)
    {
        if (homeHotGridView != null)
        {
            homeHotGridView.setAdapter(new HomeHotAdapter(appContext,
                    resources, limitNum));
            homeHotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    // Same cut-off as the artist grid. Other positions open resource detail with
                    // the resource's name and id.
                    if (position != limitNum - 1)
                    {
                        (((MainActivity) appContext)).changeView(
                                ViewIndex
                                        .getView(ViewIndex.VIEW_RESOURCE_DETAIL),
                                resources.get(position).getResourceName(),
                                resources.get(position).getResourceId());
                    }
                }
            });
        }
    }

    /**
     * Serves the two prebuilt pages from tinyVideoViewList. Each page View is also its own key
     * object, which is why isViewFromObject compares identity.
     */
    class TinyVideoAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            // Fixed at 2 to match the two pages initTinyVideo builds.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Adds the prebuilt view instead of inflating a new one; destroyItem removes it so it
            // can be added again later.
            container.addView(tinyVideoViewList.get(position));
            return tinyVideoViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {

            container.removeView(tinyVideoViewList.get(position));
        }
    }

    /**
     * 开始图片viewPager自动播放
     */
    @Override
    public void init()
    {
        // Schedules the first carousel step; each handled step then schedules the next.
        mHandler.sendEmptyMessageDelayed(AUTO_MSG, DURATION);
    }

    /**
     * 统计使用时间
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Starts page timing under "HomePageFragment"; onPause ends it with the same name, and the
        // two must match.
        MobclickAgent.onPageStart("HomePageFragment");
    }

    /**
     * 统计使用时间
     */
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("HomePageFragment");
    }
}
