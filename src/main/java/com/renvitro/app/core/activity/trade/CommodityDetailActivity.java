/*
 * Shows a product web page with a price and a pay button that opens the order screen for that
 * product and closes this one. getData sets the page address to a fixed value and the price to a
 * random one, and initView uses both afterwards.
 */
package com.renvitro.app.core.activity.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.utils.trade.PayFactory;

import java.text.DecimalFormat;

public class CommodityDetailActivity extends Activity{
    WebView mainWV;
    Button payBtn;
    TextView priceTV;

    String url;
    Double price;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_detail);
        initVar();
        getData();
        initView();
        setListener();
    }
    private void initVar(){
        mainWV = (WebView) findViewById(R.id.wv1);
        payBtn = (Button) findViewById(R.id.btn1);
        priceTV = (TextView) findViewById(R.id.tv1);
    }
    private void getData(){
        url = "http://h5.m.taobao.com/channel/act/315/shijiebei625.html";
        // Math.random returns a value in [0, 1), so price falls in [0, 1000).
        price = Math.random() * 1000;
    }
    private void initView(){
        mainWV.loadUrl(url);
        mainWV.getSettings().setJavaScriptEnabled(true);
        // Shows at most two decimals and drops trailing zeros, for example 123.456 as 123.46 and
        // 12.50 as 12.5.
        DecimalFormat df = new DecimalFormat("#.##");
        priceTV.setText(df.format(price));
    }
    private void setListener(){
        mainWV.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(CommodityDetailActivity.this,OrderActivity.class);
                i.putExtra("destId", url);
                i.putExtra("title", "商品");
                // Math.round on a double yields a long, so the order screen receives price times
                // PayFactory.RATE as a whole number.
                i.putExtra("price", Math.round(price * PayFactory.RATE));
                startActivity(i);
                // Finishing here means going back from the order screen skips this page.
                finish();
            }
        });
    }
}
