/*
 * Shows a fixed description screen: the layout is inflated and its annotated view bound, init
 * fills the text from a string resource, and onStart applies the TF_SIMHEI typeface.
 */
package com.zalbera.meiyuguan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.common.Constants;

/**
 * 关于
 */
public class AboutFragment extends BaseFragment {
	@ViewInject(R.id.desc)
	TextView desc;
 

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View aboutLayout = inflater.inflate(R.layout.about_fragment, null);
		// Fills the annotated desc field from this layout; desc is null until this runs, so init
		// and onStart depend on it.
		ViewUtils.inject(this, aboutLayout);
		return aboutLayout;
	}
	
	@Override
	public void init() {
		desc.setText(getString(R.string.about));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		desc.setTypeface(Constants.TF_SIMHEI);
	}

}
