package com.zalbera.meiyuguan.fragment;

import android.support.v4.app.Fragment;

/**
 * 关于我们
 */
public class AboutUsFragment extends Fragment {

}
