/*
 * Shows seven audio sections, each with a title, a "more" button and a small grid of resources,
 * all tied together by three parallel arrays indexed by section position. init() registers this
 * fragment's handler with the shared JsonParseService and sends one catalog request per section,
 * tagging each request with its own message code. The handler turns that code back into a section
 * index and fills the grid through loadTinyAudioResource(). Tapping a grid item opens
 * AudioPlayerActivity for that resource, while a "more" button passes the section's catalog to
 * MainActivity. init() needs onCreateView() to have filled gridListInland first.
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
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.AudioPlayerActivity;
import com.zalbera.meiyuguan.activity.MainActivity;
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
 * appContext, init(), showDialog() and hideDialog() are used below without being declared here, so
 * they come from BaseFragment.
 */
public class TinyAudioFragment extends BaseFragment {
    ResourceListAdapter resourceListAdapter;
    List<ResourceVO> resourceList;
    BitmapUtils bitmapUtils;
    TextView title1, title2, title3, title4, title5, title6,title7;
    Button more1, more2, more3, more4, more5, more6, more7;
    TextView noResourceTextView;
    /**
     * Section titles; position i here pairs with inlandTimelineArrId[i], sendRequestMsgArr[i], the
     * i-th title view and the i-th grid.
     */
    public String[] inlandTimelineArr = {"壁画",
            "水粉水彩", "雕塑", "工艺美术", "建筑", "摄影","书法篆刻"};
    /**
     * Catalog ids, sent as the catalogId query parameter and passed under "id" to the catalog
     * view.
     */
    public int[] inlandTimelineArrId = {79, 80, 81, 82, 83, 84, 85};
    /**
     * Message codes double as request tags; the handler subtracts 110 to get a 1-based section
     * number, so these must stay consecutive from 111 and match the case labels in handler.
     */
    public int[] sendRequestMsgArr={111,112,113,114,115,116,117};
    public int sendRequestMsg;
    List<DisableMoveGridViewForScrollView> gridListInland;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, the layout's own root layout params are not resolved against
        // container.
        View view = inflater.inflate(R.layout.tinyaudio_page1, null);
        ViewUtils.inject(this, view);

        DisableMoveGridViewForScrollView time1_gridview = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time1_gridview);
        DisableMoveGridViewForScrollView time2_gridview = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time2_gridview);
        DisableMoveGridViewForScrollView time3_gridview = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time3_gridview);
        DisableMoveGridViewForScrollView time4_gridview = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time4_gridview);
        DisableMoveGridViewForScrollView time5_gridview = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time5_gridview);
        DisableMoveGridViewForScrollView time6_gridview = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time6_gridview);
        DisableMoveGridViewForScrollView time7_gridview = (DisableMoveGridViewForScrollView) view.findViewById(R.id.time7_gridview);

        title1 = (TextView) view.findViewById(R.id.time1);
        title2 = (TextView) view.findViewById(R.id.time2);
        title3 = (TextView) view.findViewById(R.id.time3);
        title4 = (TextView) view.findViewById(R.id.time4);
        title5 = (TextView) view.findViewById(R.id.time5);
        title6 = (TextView) view.findViewById(R.id.time6);
        title7=(TextView)view.findViewById(R.id.time7);

        title1.setText(inlandTimelineArr[0]);
        title2.setText(inlandTimelineArr[1]);
        title3.setText(inlandTimelineArr[2]);
        title4.setText(inlandTimelineArr[3]);
        title5.setText(inlandTimelineArr[4]);
        title6.setText(inlandTimelineArr[5]);
        title7.setText(inlandTimelineArr[6]);
        more1 = (Button) view.findViewById(R.id.more1_btn);
        more2 = (Button) view.findViewById(R.id.more2_btn);
        more3 = (Button) view.findViewById(R.id.more3_btn);
        more4 = (Button) view.findViewById(R.id.more4_btn);
        more5 = (Button) view.findViewById(R.id.more5_btn);
        more6 = (Button) view.findViewById(R.id.more6_btn);
        more7= (Button) view.findViewById(R.id.more7_btn);
        noResourceTextView=(TextView)view.findViewById(R.id.no_resource);

        // Order must match the arrays above, because init() and loadTinyAudioResource() find grids
        // by position.
        gridListInland = new ArrayList<DisableMoveGridViewForScrollView>();
        gridListInland.add(time1_gridview);
        gridListInland.add(time2_gridview);
        gridListInland.add(time3_gridview);
        gridListInland.add(time4_gridview);
        gridListInland.add(time5_gridview);
        gridListInland.add(time6_gridview);
        gridListInland.add(time7_gridview);
        // Each button gets its own listener instance, but the listener tells the sections apart by
        // view id, not by instance.
        more1.setOnClickListener(new ButtonListener());
        more2.setOnClickListener(new ButtonListener());
        more3.setOnClickListener(new ButtonListener());
        more4.setOnClickListener(new ButtonListener());
        more5.setOnClickListener(new ButtonListener());
        more6.setOnClickListener(new ButtonListener());
        more7.setOnClickListener(new ButtonListener());
        /** 设置字体 */
        Util.applyFont(appContext, view);
        return view;
    }

    /**
     * Each "more" button opens ViewIndex.VIEW_CATALOG_AUDIO in MainActivity, passing that section's title
     * and catalog id. This relies on appContext being a MainActivity.
     */
    private class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // A fresh Bundle per click carries only the "id" key, set to the section's catalog id.
            Bundle arg = new Bundle();

            switch (v.getId()) {
                case R.id.more1_btn:

                    arg.putInt("id", inlandTimelineArrId[0]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_AUDIO),

                            inlandTimelineArr[0], arg);
                    break;

                case R.id.more2_btn:

                    arg.putInt("id", inlandTimelineArrId[1]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_AUDIO),

                            inlandTimelineArr[1], arg);
                    break;

                case R.id.more3_btn:

                    arg.putInt("id", inlandTimelineArrId[2]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_AUDIO),

                            inlandTimelineArr[2], arg);
                    break;

                case R.id.more4_btn:

                    arg.putInt("id", inlandTimelineArrId[3]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_AUDIO),

                            inlandTimelineArr[3], arg);
                    break;

                case R.id.more5_btn:

                    arg.putInt("id", inlandTimelineArrId[4]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_AUDIO),
                            inlandTimelineArr[4], arg);
                    break;

                case R.id.more6_btn:

                    arg.putInt("id", inlandTimelineArrId[5]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_AUDIO),
                            inlandTimelineArr[5], arg);
                    break;

                case R.id.more7_btn:

                    arg.putInt("id", inlandTimelineArrId[6]);
                    ((MainActivity) appContext).changeView(ViewIndex.getView(ViewIndex.VIEW_CATALOG_AUDIO),
                            inlandTimelineArr[6], arg);
                    break;
                // Clicks from any other view id do nothing.
                default:
                    break;
            }

        }
    }

    @Override
    public void init() {
        // Registering here, before any request goes out, routes the parse service's results back
        // to this fragment's handler.
        JsonParseService.getInstance().setHandler(handler);

        // The loop runs over gridListInland's size, so the id and message arrays need at least as
        // many entries as there are grids (seven each here).
        for (int i = 0; i < gridListInland.size(); i++) {
            loadResourceByCatalogId(inlandTimelineArrId[i],sendRequestMsgArr[i]);
        }


    }

    /**
     * Binds one section's grid to a fetched list; index is 1-based, as the handler derives it from
     * the message code.
     */
    private void loadTinyAudioResource(final ArrayList<ResourceVO> resources,int index) {



        // Converts the 1-based index to a list position: message 113 gives index 3 and grid
        // position 2, the third section.
        GridView timlineGridview = gridListInland.get(index-1);

        if (timlineGridview != null) {


            // Every resource is marked "audio" before the list reaches the adapter, overwriting
            // whatever type the response carried.
            for(int i=0;i<resources.size();i++){
                resources.get(i).setResourceType("audio");
            }
            // The adapter and the click listener share the same list, so a grid position maps
            // straight to a list position.
            timlineGridview.setAdapter(new ResourceListAdapter(appContext, resources,3));
            timlineGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(getActivity(),
                            AudioPlayerActivity.class);
                    // The player receives only the resource id under "id"; no other field of the
                    // resource is passed.
                    intent.putExtra("id", resources.get(position).getResourceId());
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment, and
     * its messages are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message hides the loading dialog, whether it is a failure or only the first of
            // the seven responses.
            hideDialog();
            switch (msg.what) {
                case Constants.HTTP_FAILURE:
                    // A failure shows a toast and leaves that section's grid without an adapter.
                    Toast.makeText(appContext, R.string.http_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 111:
                case 112:
                case 113:
                case 114:
                case 115:
                case 116:
                case 117:
                    // For these codes msg.obj is cast to a list of ResourceVO without a type
                    // check.
                    ArrayList<ResourceVO> audioResources = (ArrayList<ResourceVO>) msg.obj;
                    // A null or empty list shows a toast and leaves the grid as it was.
                    if (audioResources == null || audioResources.size() <= 0) {
                        Toast.makeText(appContext, "没有相关作品", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the first item's type is tested; if it is null, the whole list is
                        // dropped without a message.
                        if (audioResources.get(0).getResourceType() != null) {

                            // Subtracting 110 gives the 1-based section number; for example, 117
                            // gives 7, the last grid.
                            loadTinyAudioResource(audioResources,msg.what-110);
                        }
                    }
                    break;

                default:
                    break;

            }

        }
    };

    /**
     * Requests the first page of up to three resources for one catalog; the result arrives later
     * at handler under the given message code.
     */
    private void loadResourceByCatalogId(int id,int sendRequestMsg) {

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("catalogId", id + "");
        // Pages are numbered from 1 here, and a pageSize of 3 limits each section grid to three
        // items.
        params.addQueryStringParameter("cpage", "1");
        params.addQueryStringParameter("pageSize", "3");

        try {
            // The dialog is shown once per request, so init() shows it seven times before any
            // reply arrives.
            showDialog();
            JsonRequestService.commonHttpRequest(appContext, params,
                    Constants.INTERFACE_GET_RESOURCE_BY_CATALOG,sendRequestMsg);
        } catch (Exception e) {
            // A thrown request is only logged and sends no message to the handler, so the dialog
            // stays up unless another response hides it.
            e.printStackTrace();
        }
    }
}
