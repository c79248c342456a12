/*
 * Lays out search results as a four-column grid of detail cells. Each cell has a thumbnail, a play
 * icon for media and four labelled lines: first author, region, period and tag. The constructor
 * sizes every thumbnail once. getView recycles rows through a ViewHolder and gives every label a
 * fallback text when its field is empty, so a reused row never keeps an old value.
 */
package com.zalbera.meiyuguan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.bean.ResourceVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private List<ResourceVO> list;
    private BitmapUtils bitmapUtils;
    private int itemWidth;
    private int itemHeight;
    
    public SearchResultAdapter(Context context,List<ResourceVO> list){
        this.list = list;
        bitmapUtils = BitmapHelp.getBitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_res);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_res);
        // These defaults apply to every display call on this BitmapUtils instance: 32-bit colour,
        // with the resource drawable as the loading and failure placeholder.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        // Four columns after 20 dp of margins. With a 1080 px screen and 60 px of margins: (1080 -
        // 60) / 4 = 255 px wide and 255 * 210 / 195 = 274 px tall.
        itemWidth = (Util.getDisplayWidth(context) - Util.dip2px(context, 20)) / 4;
        itemHeight = itemWidth * 210 / 195;
    }
    @Override
    public int getCount() {
        return list.size();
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
        ViewHolder mViewHolder;
        if(convertView == null){
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
            // The font is applied only when the row is inflated, and recycled rows keep it.
            Util.applyFont(parent.getContext(), convertView);
            ViewUtils.inject(mViewHolder, convertView);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        String resourceType = list.get(position).getResourceType();
        mViewHolder.name.setText(list.get(position).getResourceName());
        // Only the first author is shown. A null or empty author list shows the anonymous label
        // instead.
        if(list.get(position).getAuthorList()!= null && list.get(position).getAuthorList().size()>0){
            mViewHolder.author.setText("作者: " + list.get(position).getAuthorList().get(0).getAuthorName().trim());
        }else{
            mViewHolder.author.setText("作者: 佚名");
        }
        if(!TextUtils.isEmpty(list.get(position).getNationality())){
            mViewHolder.country.setText("地域: " + list.get(position).getNationality().trim());
        }else{
            mViewHolder.country.setText("地域: ");
        }
        if(!TextUtils.isEmpty(list.get(position).getPartYear())){
            String partYear = list.get(position).getPartYear().trim();
            // A period of just "/" counts as unknown and shows the bare prefix, the same as an
            // empty one.
            if(partYear.equals("/")){
               mViewHolder.time.setText("年代: ");
            }else{
                mViewHolder.time.setText("年代: " + partYear);
            }
        }else{
            mViewHolder.time.setText("年代: ");
        }
        if(!TextUtils.isEmpty(list.get(position).getLabel())){
            mViewHolder.tag.setText("标签: " + list.get(position).getLabel().trim());
        }else{
            mViewHolder.tag.setText("标签: ");
        }
        // 设置ImageView的大小根据Adapter的大小设置
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        mViewHolder.img.setLayoutParams(layoutParams);
        // The type must be non-null here. Video and audio show the play icon, and any other type
        // hides it.
        if (resourceType.equals("video") || resourceType.equals("audio")) {
            mViewHolder.playIcon.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.playIcon.setVisibility(View.GONE);
        }
        // Every ".jpg" in the path is rewritten, so "x/y.jpg" is requested as
        // "x/y_mobile_thumb.jpg" under the server base URL.
        bitmapUtils.display(mViewHolder.img, Constants.SERVICE_URL + list.get(position).getResourceImgUrl().replace(".jpg", "_mobile_thumb.jpg"));
        return convertView;
    }

    /**
     * ViewUtils.inject fills these fields from the matching ids in the inflated row.
     */
    class ViewHolder{
        @ViewInject(R.id.detail_thumb)
        ImageView img;
        @ViewInject(R.id.play_icon_iv)
        ImageView playIcon;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.author)
        TextView author;
        @ViewInject(R.id.country)
        TextView country;
        @ViewInject(R.id.time)
        TextView time;
        @ViewInject(R.id.tag)
        TextView tag;
    }
}
