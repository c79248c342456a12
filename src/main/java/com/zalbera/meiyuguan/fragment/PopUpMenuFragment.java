/*
 * A BaseFragment whose init does nothing, so it adds no setup.
 */
package com.zalbera.meiyuguan.fragment;

import com.zalbera.meiyuguan.base.BaseFragment;

public class PopUpMenuFragment extends BaseFragment{

	@Override
	public void init() {
	}

}
