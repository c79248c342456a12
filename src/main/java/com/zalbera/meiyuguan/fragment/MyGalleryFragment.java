/*
 * Shows a two-tab screen that swaps a child container between the gallery list and the gallery
 * upload page. Both child fragments are created once in onCreate and reused, so switching tabs
 * swaps between the same two instances. onViewCreated connects both tabs to onClick and then
 * selects the gallery list tab so the container is never empty.
 */
package com.zalbera.meiyuguan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.base.BaseFragment;

public class MyGalleryFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.tvGallery)
    TextView tvGallery;
    @ViewInject(R.id.tvUploadGallery)
    TextView tvUploadGallery;

    FragmentManager fragmentManager;
    Fragment myGalleryListFragment;
    Fragment uploadGalleryFragment;

    @Override
    public void init() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the child fragment manager, so the two pages are held in this fragment's own
        // R.id.container.
        fragmentManager = getChildFragmentManager();
        myGalleryListFragment = new MyGalleryListFragment();
        uploadGalleryFragment = new UploadGalleryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View detailLayout = inflater.inflate(R.layout.setting_my_gallery_layout, container, false);
        ViewUtils.inject(this, detailLayout);
        return detailLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvGallery.setOnClickListener(this);
        tvUploadGallery.setOnClickListener(this);

        // Simulates a tap on the gallery tab so the list page is shown first.
        onClick(tvGallery);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvGallery:

                // replace removes whichever page is currently in the container and adds this one,
                // reusing the instance created in onCreate.
                fragmentManager.beginTransaction().replace(R.id.container, myGalleryListFragment).commit();

                break;
            case R.id.tvUploadGallery:

                fragmentManager.beginTransaction().replace(R.id.container, uploadGalleryFragment).commit();

                break;
            default:
                break;
        }
    }
}
