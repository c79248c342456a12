package com.zalbera.meiyuguan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.common.Constants;

/**
 * 网页：显示参数webviewUrl指向的页面（横幅链接、用户协议）
 */
public class WebViewFragment extends BaseFragment {
	WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View webLayout = inflater.inflate(R.layout.webview_layout, null);
		// 不用ViewUtils注入：它只看运行时类自己的字段，子类VRGalleryFragment会拿不到webView
		webView = (WebView) webLayout.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		return webLayout;
	}

	@Override
	public void init() {
		webView.loadUrl(arguments.getString(Constants.TAG_WEBVIEW_URL));
	}

}
