/*
 * Shows the current point's HTML description, point.entityDesc from the host VideoPlayActivity2's
 * parser, in a WebView. onCreateView inflates the layout, sets encoding and zoom, loads the
 * description, then wires the full-screen icon, which opens ContentFullScreenActivity with the
 * same HTML. refreshWebViewData reloads the view for a new parser.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvitro.app.core.mobilelearning.parser.PointDetailParser;
import com.renvitro.app.scut.R;

public class WebViewFragment extends Fragment implements View.OnClickListener{
	
	private WebView webView;
	private Context mContext;
	private View view,webViewW;
	private ProgressBar progressBarW;
	private ImageView imageView;
	private PointDetailParser resourceParser;
	private VideoPlayActivity2 videoPlayActivity2;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initVar runs first because it sets the view, widgets and host activity that the later
		// steps use.
		initVar();
		webViewSetting();
		getInstance();
		setListener();
		return view;
	}

	private void getInstance(){
		if (resourceParser == null) {
			resourceParser = new PointDetailParser();
		}
		// The spinner and cover are made visible and hidden again within this same call.
		progressBarW.setVisibility(View.VISIBLE);
		webViewW.setVisibility(View.VISIBLE);
		resourceParser = videoPlayActivity2.pointDetailParser;
		webView.loadDataWithBaseURL("http://", resourceParser.point.entityDesc, "text/html", "UTF-8",null);
		progressBarW.setVisibility(View.GONE);
		webViewW.setVisibility(View.GONE);
	}
	
	private void webViewSetting() {
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Text renders at 120% of its normal size.
		webView.getSettings().setTextZoom(120);
	}
	
	/**
	 * Replaces the parser as well, so a later full-screen tap shows the new description.
	 */
	public void refreshWebViewData(PointDetailParser courseResourceParser){
		resourceParser = courseResourceParser;
		webView.loadDataWithBaseURL("http://", resourceParser.point.entityDesc, "text/html", "UTF-8", null);
	}
	
	private void initVar() {
		videoPlayActivity2 = (VideoPlayActivity2) getActivity();
		view = View.inflate(mContext, R.layout.webviewfragment, null);
		webView = (WebView) view.findViewById(R.id.webview_new);
		progressBarW = (ProgressBar) view.findViewById(R.id.progressW);
		webViewW = view.findViewById(R.id.webViewW);
		imageView = (ImageView) view.findViewById(R.id.contentFullScreen);
		webView.setAlpha(255f);
		webViewW.setAlpha(255f);
	}
	
	private void setListener() {
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contentFullScreen:
			Intent intent = new Intent(mContext,ContentFullScreenActivity.class);
			// Passes the HTML string itself, not a URL, under the key "parser".
			intent.putExtra("parser", resourceParser.point.entityDesc);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
}
