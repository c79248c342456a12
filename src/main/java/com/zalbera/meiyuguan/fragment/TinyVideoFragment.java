/*
 * Shows thirteen video categories on one scrolling page, each as a titled section with a small
 * grid and a more button. The three public arrays are parallel by position: the section title, the
 * catalog id sent to the server, and the Handler message code that brings that section's results
 * back. onCreateView binds the views and must run before init, which passes the handler to
 * JsonParseService and sends one request per grid. handleMessage maps each returned code to a grid
 * and fills it through loadTinyVideoResource. Tapping a grid item opens VideoPlayerActivity for
 * that resource, and a more button asks MainActivity to switch to the catalog video view for that
 * section.
 */
package com.zalbera.meiyuguan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.activity.VideoPlayerActivity;
import com.zalbera.meiyuguan.adapter.ResourceListAdapter;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.DisableMoveGridViewForScrollView;
import com.zalbera.meiyuguan.view.ViewIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding the thirteen category sections; all per-section data is looked up by position
 * 0..12 in the parallel arrays below, so adding or reordering a section means editing every array,
 * the layout ids and both switch statements together.
 */
public class TinyVideoFragment extends BaseFragment {
    /**
     * Section titles, shown in the title TextViews and passed as the title to
     * MainActivity.changeView when a more button is pressed; position i belongs to grid i+1.
     */
    public String[] inlandTimelineArr = {"彩笔画", "油画棒", "国画", "简笔画",
            "透视训练", "橡皮泥", "手工制作", "毛笔书法", "硬笔书法", "摄影", "美术鉴赏", "少儿", "成人"};

    //资源
    List<ResourceVO> resourceList;
    /**
     * Holds no value in the shown code; each grid gets its own new ResourceListAdapter in
     * loadTinyVideoResource.
     */
    ResourceListAdapter resourceListAdapter;
    /**
     * Filled by ViewUtils.inject in onCreateView, which scans this annotation; it is null before
     * that call.
     */
    @ViewInject(R.id.linearlayout_add)
    LinearLayout linearLayoutAdd;
    /**
     * Found in onCreateView but not shown or hidden anywhere in this class; an empty result is
     * reported with a toast instead.
     */
    TextView noResourceTextView;

    //GridView
    List<DisableMoveGridViewForScrollView> gridListInland;

    //Title
    TextView title1, title2, title3, title4, title5, title6, title7, title8, title9, title10, title11, title12, title13;

    //按钮
    Button more1, more2, more3, more4, more5, more6, more7, more8, more9, more10, more11, more12, more13;

    //Catalog
    int catalogId = 1;

    /**
     * Not read anywhere in this class.
     */
    int isAbroad = 0;

    /**
     * Not assigned in this class, so it stays null.
     */
    BitmapUtils bitmapUtils;

    /**
     * Not read anywhere in this class; the codes actually used come from sendRequestMsgArr.
     */
    public int sendRequestMsg;

    /**
     * Catalog ids sent as the catalogId query parameter, parallel to inlandTimelineArr; they are
     * not in ascending order, for example position 11 (the twelfth section) uses 66 while position
     * 10 uses 77, so always index by position rather than by value.
     */
    public int[] inlandTimelineArrId = {65, 67, 68, 70, 71, 72, 73, 74, 75, 76, 77, 66, 69};

    /**
     * Handler message codes, one per section; init sends sendRequestMsgArr[i] with the request for
     * inlandTimelineArrId[i], and handleMessage turns code 111+k back into grid index k+1.
     */
    public int[] sendRequestMsgArr = {111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123};

    /**
     * Builds the view tree and all per-section references; init depends on gridListInland being
     * populated here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so it is attached only when the framework adds
        // the returned view to the container.
        View view = inflater.inflate(R.layout.tinyvideo_page1, null);
        // Must come before any use of the @ViewInject field linearLayoutAdd.
        ViewUtils.inject(this, view);

        // Thirteen grids, one per section, collected into gridListInland further down in the same
        // order.
        DisableMoveGridViewForScrollView timeGridView1 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time1_gridview);
        DisableMoveGridViewForScrollView timeGridView2 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time2_gridview);
        DisableMoveGridViewForScrollView timeGridView3 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time3_gridview);
        DisableMoveGridViewForScrollView timeGridView4 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time4_gridview);
        DisableMoveGridViewForScrollView timeGridView5 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time5_gridview);
        DisableMoveGridViewForScrollView timeGridView6 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time6_gridview);
        DisableMoveGridViewForScrollView timeGridView7 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time7_gridview);
        DisableMoveGridViewForScrollView timeGridView8 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time8_gridview);
        DisableMoveGridViewForScrollView timeGridView9 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time9_gridview);
        DisableMoveGridViewForScrollView timeGridView10 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time10_gridview);
        DisableMoveGridViewForScrollView timeGridView11 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time11_gridview);
        DisableMoveGridViewForScrollView timeGridView12 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time12_gridview);
        DisableMoveGridViewForScrollView timeGridView13 = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time13_gridview);

        // Title views for sections 1 to 13, filled from inlandTimelineArr just below.
        title1 = (TextView) view.findViewById(R.id.time1);
        title2 = (TextView) view.findViewById(R.id.time2);
        title3 = (TextView) view.findViewById(R.id.time3);
        title4 = (TextView) view.findViewById(R.id.time4);
        title5 = (TextView) view.findViewById(R.id.time5);
        title6 = (TextView) view.findViewById(R.id.time6);
        title7 = (TextView) view.findViewById(R.id.time7);
        title8 = (TextView) view.findViewById(R.id.time8);
        title9 = (TextView) view.findViewById(R.id.time9);
        title10 = (TextView) view.findViewById(R.id.time10);
        title11 = (TextView) view.findViewById(R.id.time11);
        title12 = (TextView) view.findViewById(R.id.time12);
        title13 = (TextView) view.findViewById(R.id.time13);

        // Title k shows inlandTimelineArr[k-1]; the 13 fixed indices match the array length, so
        // shortening the array would throw ArrayIndexOutOfBoundsException here.
        title1.setText(inlandTimelineArr[0]);
        title2.setText(inlandTimelineArr[1]);
        title3.setText(inlandTimelineArr[2]);
        title4.setText(inlandTimelineArr[3]);
        title5.setText(inlandTimelineArr[4]);
        title6.setText(inlandTimelineArr[5]);
        title7.setText(inlandTimelineArr[6]);
        title8.setText(inlandTimelineArr[7]);
        title9.setText(inlandTimelineArr[8]);
        title10.setText(inlandTimelineArr[9]);
        title11.setText(inlandTimelineArr[10]);
        title12.setText(inlandTimelineArr[11]);
        title13.setText(inlandTimelineArr[12]);

        // More buttons for sections 1 to 13; ButtonListener tells them apart by their view id.
        more1 = (Button) view.findViewById(R.id.more1_btn);
        more2 = (Button) view.findViewById(R.id.more2_btn);
        more3 = (Button) view.findViewById(R.id.more3_btn);
        more4 = (Button) view.findViewById(R.id.more4_btn);
        more5 = (Button) view.findViewById(R.id.more5_btn);
        more6 = (Button) view.findViewById(R.id.more6_btn);
        more7 = (Button) view.findViewById(R.id.more7_btn);
        more8 = (Button) view.findViewById(R.id.more8_btn);
        more9 = (Button) view.findViewById(R.id.more9_btn);
        more10 = (Button) view.findViewById(R.id.more10_btn);
        more11 = (Button) view.findViewById(R.id.more11_btn);
        more12 = (Button) view.findViewById(R.id.more12_btn);
        more13 = (Button) view.findViewById(R.id.more13_btn);

        noResourceTextView = (TextView) view.findViewById(R.id.no_resource);

        // List order defines the grid index used everywhere else: position 0 is timeGridView1, so
        // loadTinyVideoResource(…, 5) reaches timeGridView5 through get(4).
        gridListInland = new ArrayList<DisableMoveGridViewForScrollView>();
        gridListInland.add(timeGridView1);
        gridListInland.add(timeGridView2);
        gridListInland.add(timeGridView3);
        gridListInland.add(timeGridView4);
        gridListInland.add(timeGridView5);
        gridListInland.add(timeGridView6);
        gridListInland.add(timeGridView7);
        gridListInland.add(timeGridView8);
        gridListInland.add(timeGridView9);
        gridListInland.add(timeGridView10);
        gridListInland.add(timeGridView11);
        gridListInland.add(timeGridView12);
        gridListInland.add(timeGridView13);

        // Each button gets its own listener instance; they all share the same switch on view id,
        // so one instance would behave the same.
        more1.setOnClickListener(new ButtonListener());
        more2.setOnClickListener(new ButtonListener());
        more3.setOnClickListener(new ButtonListener());
        more4.setOnClickListener(new ButtonListener());
        more5.setOnClickListener(new ButtonListener());
        more6.setOnClickListener(new ButtonListener());
        more7.setOnClickListener(new ButtonListener());
        more8.setOnClickListener(new ButtonListener());
        more9.setOnClickListener(new ButtonListener());
        more10.setOnClickListener(new ButtonListener());
        more11.setOnClickListener(new ButtonListener());
        more12.setOnClickListener(new ButtonListener());
        more13.setOnClickListener(new ButtonListener());

        // Runs after all views are found and filled, so the font is applied to the complete tree
        // before it is returned.
        Util.applyFont(appContext, view);

        return view;
    }

    /**
     * Starts loading every section; it reads gridListInland, so calling it before onCreateView
     * would throw NullPointerException.
     */
    @Override
    public void init() {
        // id is inherited from BaseFragment and is only logged here.
        LogUtils.v(">>>>>>>>>> TinyVideoFragment init () id " + id);
        // Hands this fragment's handler to JsonParseService before any request goes out, so
        // responses can be delivered to the switch in handleMessage.
        JsonParseService.getInstance().setHandler(handler);
        // One request per grid: for i = 0 this asks for catalog 65 with code 111, whose reply
        // fills section 1; the loop bound is the grid count, so both arrays must have at least 13
        // entries.
        for (int i = 0; i < gridListInland.size(); i++) {
            loadResourceByCatalogId(inlandTimelineArrId[i], sendRequestMsgArr[i]);
        }
    }

    // Message codes 111..123 carry the results for grid sections 1..13
    Handler handler = new Handler() {
        // Runs on the thread that owns the handler; each code 111..123 carries a list for one
        // section, and HTTP_FAILURE carries none.
        @Override
        public void handleMessage(Message msg) {
            // Every message, whether success or failure, dismisses the progress dialog first; with
            // thirteen requests in flight, whichever reply arrives first hides it.
            hideDialog();
            switch (msg.what) {
                case 111:
                    // Unchecked cast: msg.obj is expected to be an ArrayList of ResourceVO for
                    // this code; any other list type only fails later when elements are read.
                    ArrayList<ResourceVO> videoResources1 = (ArrayList<ResourceVO>) msg.obj;
                    if (videoResources1 != null && videoResources1.size() > 0) {
                        // If the first item has no resource type, the section is left empty with
                        // no toast; only a null or empty list shows the "no works" toast.
                        if (videoResources1.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources1, 1);
                        }
                    } else {
                        // An empty reply for one section shows this toast once, so several empty
                        // sections show several toasts in a row.
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 112:
                    ArrayList<ResourceVO> videoResources2 = (ArrayList<ResourceVO>) msg.obj;
                    if (videoResources2 != null && videoResources2.size() > 0) {
                        if (videoResources2.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources2, 2);
                        }
                    } else {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 113:
                    ArrayList<ResourceVO> videoResources3 = (ArrayList<ResourceVO>) msg.obj;
                    if (videoResources3 != null && videoResources3.size() > 0) {
                        if (videoResources3.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources3, 3);
                        }
                    } else {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 114:
                    ArrayList<ResourceVO> videoResources4 = (ArrayList<ResourceVO>) msg.obj;
                    if (videoResources4 != null && videoResources4.size() > 0) {
                        if (videoResources4.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources4, 4);
                        }
                    } else {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 115:
                    ArrayList<ResourceVO> videoResources5 = (ArrayList<ResourceVO>) msg.obj;
                    if (videoResources5 != null && videoResources5.size() > 0) {
                        if (videoResources5.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources5, 5);
                        }
                    } else {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 116:
                    ArrayList<ResourceVO> videoResources6 = (ArrayList<ResourceVO>) msg.obj;
                    if (videoResources6 != null && videoResources6.size() > 0) {
                        if (videoResources6.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources6, 6);
                        }
                    } else {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 117:
                    ArrayList<ResourceVO> videoResources7 = (ArrayList<ResourceVO>) msg.obj;
                    if (videoResources7 != null && videoResources7.size() > 0) {
                        if (videoResources7.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources7, 7);
                        }
                    } else {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 118:
                    ArrayList<ResourceVO> videoResources8 = (ArrayList<ResourceVO>) msg.obj;
                    if (videoResources8 != null && videoResources8.size() > 0) {
                        if (videoResources8.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources8, 8);
                        }
                    } else {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 119:
                    ArrayList<ResourceVO> videoResources9 = (ArrayList<ResourceVO>) msg.obj;
                    if (videoResources9 != null && videoResources9.size() > 0) {
                        if (videoResources9.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources9, 9);
                        }
                    } else {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 120:
                    ArrayList<ResourceVO> videoResources10 = (ArrayList<ResourceVO>) msg.obj;
                    // Same handling as the other sections; only these three codes also log the raw
                    // object.
                    LogUtils.v(">>>>>>> case 10 : " + msg.obj);
                    if (videoResources10 != null && videoResources10.size() > 0) {
                        if (videoResources10.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources10, 10);
                        }
                    } else {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 121:
                    ArrayList<ResourceVO> videoResources11 = (ArrayList<ResourceVO>) msg.obj;
                    LogUtils.v(">>>>>>> case 11 : " + msg.obj);
                    if (videoResources11 != null && videoResources11.size() > 0) {
                        if (videoResources11.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources11, 11);
                        }
                    } else {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 122:
                    ArrayList<ResourceVO> videoResources12 = (ArrayList<ResourceVO>) msg.obj;
                    LogUtils.v(">>>>>>> case 12 : " + msg.obj);
                    if (videoResources12 != null && videoResources12.size() > 0) {
                        if (videoResources12.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources12, 12);
                        }
                    } else {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 123:
                    ArrayList<ResourceVO> videoResources13 = (ArrayList<ResourceVO>) msg.obj;
                    if (videoResources13 != null && videoResources13.size() > 0) {
                        if (videoResources13.get(0).getResourceType() != null) {
                            loadTinyVideoResource(videoResources13, 13);
                        }
                    } else {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A failed request is reported with a generic toast; since the message carries no
                // section code, the failed section cannot be identified here and its grid stays
                // empty.
                case Constants.HTTP_FAILURE:
                    Toast.makeText(appContext, R.string.http_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Fills one section's grid; index is 1-based, so valid values are 1..13 and 0 or 14 would
     * throw IndexOutOfBoundsException from gridListInland.get.
     */
    private void loadTinyVideoResource(final ArrayList<ResourceVO> resources, int index) {
        // Converts the 1-based section number to a list position: index 13 reads get(12),
        // timeGridView13.
        GridView timeGridView = gridListInland.get(index - 1);
        // A grid missing from the layout makes findViewById return null; that section is then
        // skipped instead of crashing.
        if (timeGridView != null) {
            // A fresh adapter replaces any earlier one, so a repeated reply for the same code
            // shows only the latest list.
            timeGridView.setAdapter(new ResourceListAdapter(appContext, resources, 3));
            // The listener captures the same resources list the adapter shows, so position maps
            // straight to the tapped item.
            timeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    // The player receives the resource id under the key "id"; with at most three
                    // items per section, position is 0 to 2.
                    intent.putExtra("id", resources.get(position).getResourceId());
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Requests one section's resources from INTERFACE_GET_RESOURCE_BY_CATALOG; what is carried
     * through the request so the reply is tagged with the section's message code.
     */
    private void loadResourceByCatalogId(int catalogId, int what) {
        RequestParams params = new RequestParams();
        // The catalog id goes as a string built by concatenation; cpage 1 and pageSize 3 ask only
        // for the first page of at most three items, and the full list is reached through the
        // section's more button.
        params.addQueryStringParameter("catalogId", "" + catalogId);
        params.addQueryStringParameter("cpage", "1");
        params.addQueryStringParameter("pageSize", "3");

        // The dialog is shown before each of the thirteen calls; hideDialog runs once per reply in
        // handleMessage.
        try {
            showDialog();
            JsonRequestService.commonHttpRequest(appContext, params,
                    Constants.INTERFACE_GET_RESOURCE_BY_CATALOG, what);
        } catch (Exception e) {
            // Exceptions are only printed so that the init loop continues with the remaining
            // sections.
            e.printStackTrace();
        }
    }

    /**
     * Handles all thirteen more buttons by matching the clicked view id to a section position.
     */
    private class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new Bundle per click carries the catalog id under "id" for the catalog video view.
            Bundle arg = new Bundle();

            // A click whose id matches no case does nothing. The cast below requires appContext to
            // be the MainActivity instance; otherwise it throws ClassCastException.
            switch (v.getId()) {
                case R.id.more1_btn:
                    // more1 sends catalog 65 and title inlandTimelineArr[0]; likewise more12 sends
                    // 66 and inlandTimelineArr[11], matching the request made for that section in
                    // init.
                    arg.putInt("id", inlandTimelineArrId[0]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[0], arg);
                    break;
                case R.id.more2_btn:
                    arg.putInt("id", inlandTimelineArrId[1]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[1], arg);
                    break;
                case R.id.more3_btn:
                    arg.putInt("id", inlandTimelineArrId[2]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[2], arg);
                    break;
                case R.id.more4_btn:
                    arg.putInt("id", inlandTimelineArrId[3]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[3], arg);
                    break;
                case R.id.more5_btn:
                    arg.putInt("id", inlandTimelineArrId[4]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[4], arg);
                    break;
                case R.id.more6_btn:
                    arg.putInt("id", inlandTimelineArrId[5]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[5], arg);
                    break;
                case R.id.more7_btn:
                    arg.putInt("id", inlandTimelineArrId[6]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[6], arg);
                    break;
                case R.id.more8_btn:
                    arg.putInt("id", inlandTimelineArrId[7]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[7], arg);
                    break;
                case R.id.more9_btn:
                    arg.putInt("id", inlandTimelineArrId[8]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[8], arg);
                    break;
                case R.id.more10_btn:
                    arg.putInt("id", inlandTimelineArrId[9]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[9], arg);
                    break;
                case R.id.more11_btn:
                    arg.putInt("id", inlandTimelineArrId[10]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[10], arg);
                    break;
                case R.id.more12_btn:
                    arg.putInt("id", inlandTimelineArrId[11]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[11], arg);
                    break;
                case R.id.more13_btn:
                    arg.putInt("id", inlandTimelineArrId[12]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_VIDEO), inlandTimelineArr[12], arg);
                    break;
            }
        }
    }
}
