/*
 * Lists the files in the download directory, shows each with a thumbnail, opens a file in
 * DetailImageActivity when tapped, and deletes files on request. load fills fileList once, when
 * the view is created. The adapter, its row holders and the click listener all read that same
 * list. Each row's delete button carries its position as a tag, and delete uses that position as
 * the index into fileList.
 */
package com.zalbera.meiyuguan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.DetailImageActivity;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.BitmapHelp;

import java.io.File;
import java.util.ArrayList;

public class MyDownloadFragment extends BaseFragment {

    /**
     * Shared by load, the item-click listener, the adapter and the delete handler. Positions in
     * the list view are indexes into this list.
     */
    ArrayList<File> fileList;
    Myadapter mAdapter;
    @ViewInject(R.id.downloadList)
    ListView downloadList;
    @ViewInject(R.id.lab)
    TextView lab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mydownload, null);
        ViewUtils.inject(this, view);
        load();
        return view;
    }

    private void load() {
        File file = new File(Constants.RESOURCE_DOWNLOAD_PATH);
        fileList = new ArrayList<File>();
        // When the directory does not exist, no adapter is set, so the list stays empty and lab
        // keeps the visibility given in the layout.
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null if the directory cannot be read, and the null check then ends
            // the loop without adding anything.
            for (int i = 0; files != null && i < files.length; i++) {
                // Hidden entries and subdirectories are skipped, so the ".thumbnails" folder never
                // appears as a row.
                if (!files[i].isHidden() && files[i].isFile()) {
                    fileList.add(files[i]);
                }
            }
            mAdapter = new Myadapter();
            downloadList.setAdapter(mAdapter);
            downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Passes the absolute path of the tapped file to the detail screen under the
                    // extra "imgpath".
                    startActivity(new Intent(appContext, DetailImageActivity.class).putExtra("imgpath", fileList.get(position).getAbsolutePath()));
                }
            });
        }
    }

    @Override
    public void init() {

    }

    class Myadapter extends BaseAdapter {

        BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(appContext);

        public Myadapter() {
            super();

        }

        @Override
        public int getCount() {
            // Each time the list asks for the count, this also shows the empty label when the list
            // has no files and hides it otherwise.
            if (fileList.size() > 0) {
                lab.setVisibility(View.GONE);
            } else {
                lab.setVisibility(View.VISIBLE);

            }
            return fileList != null ? fileList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mydownload_listview, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder); //将Holder存储到convertView中
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reset on every bind, so a recycled row's delete button always refers to the row it
            // currently shows.
            holder.delView.setTag(position);
            // The thumbnail sits in a ".thumbnails" folder next to the file, so /dl/a.jpg maps to
            // /dl/.thumbnails/a.jpg. If that file is absent, the full file is loaded instead.
            File file = new File(fileList.get(position).getParent() + "/" + ".thumbnails/" + fileList.get(position).getName());
            String thumimg = fileList.get(position).getAbsolutePath();
            if (file.exists()) {
                thumimg = file.getAbsolutePath();
            }
            bitmapUtils.configDefaultLoadingImage(R.drawable.default_res);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_res);
            bitmapUtils.display(holder.img, thumimg);
            holder.title.setText(fileList.get(position).getName());
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.img)
            ImageView img;
            @ViewInject(R.id.title)
            TextView title;
            @ViewInject(R.id.delete)
            ImageButton delView;

            @OnClick(R.id.delete)
            public void delete(View view) {
                String msg = "";
                try {
                    // The delete succeeds only if the file is gone afterwards. Only then are its
                    // thumbnail and its list entry removed. Removing the entry shifts later
                    // positions down, and notifyDataSetChanged rebinds the rows so their tags
                    // match again.
                    int i = (int) view.getTag();
                    fileList.get(i).delete();
                    if (!fileList.get(i).exists()) {
                        File file = new File(fileList.get(i).getParent() + "/" + ".thumbnails/" + fileList.get(i).getName());
                        file.delete();
                        fileList.remove(i);
                        msg = "删除成功";
                        mAdapter.notifyDataSetChanged();
                    } else {
                        msg = "删除失败";
                    }
                } catch (Exception ex) {
                    // Any exception, such as an index out of range, is reported with the same
                    // "delete failed" toast.
                    msg = "删除失败";
                }

                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
