/*
 * Displays the HTML string from the "parser" extra in a full-screen WebView and closes when the
 * shrink icon is tapped.
 */
package com.renvitro.app.core.mobilelearning.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.renvitro.app.core.mobilelearning.util.ReturnActivity;
import com.renvitro.app.scut.R;

/**
 * 全屏界面
 * */
public class ContentFullScreenActivity extends ReturnActivity {

    private WebView webViewFullScreen;
    private ImageView shortScreen;
    private String parser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_webview);
        parser = getIntent().getStringExtra("parser");

        webViewFullScreen = (WebView) findViewById(R.id.webViewFullScreen);
        shortScreen = (ImageView) findViewById(R.id.shortScreen);

        webViewFullScreen.getSettings().setDefaultTextEncodingName("UTF-8");
        // Text is shown at 140 percent of its normal size.
        webViewFullScreen.getSettings().setTextZoom(140);
        // The markup is passed with a null base URL and a null history URL and is decoded as
        // UTF-8.
        webViewFullScreen.loadDataWithBaseURL(null, parser, "text/html; charset=UTF-8", "UTF-8", null);

        shortScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to the screen that opened this one.
                finish();
            }
        });
    }

}
