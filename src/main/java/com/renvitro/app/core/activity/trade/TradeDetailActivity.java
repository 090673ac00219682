/*
 * Shows the user's U transaction history in a pull-to-refresh list. Each page of PAGE_SIZE records
 * is requested through getData and appended to the list inside tradeDetail, which the adapter
 * reads directly. pageNo is shared state: onLoadMore increments it before a request, and both
 * failure paths decrement it again, so the next attempt asks for the same page. Pulling for new
 * data swaps in an empty parser and restarts at page 1. The recharge button replaces this screen
 * with RechargeActivity.
 */
package com.renvitro.app.core.activity.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.TradeNetRequest;
import com.renvitro.app.core.parser.TradeDetailParser;
import com.renvitro.app.core.view.WipeUpOrDownToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TradeDetailActivity extends ReturnActivity {
    
    // 常量
    private final int PAGE_SIZE = 20;
    // 成员变量
    TradeDetailParser tradeDetail;
    /**
     * Last page requested, starting at 1.
     */
    int pageNo;
    BaseAdapter adapter;
    
    // 成员组件 
    Button rechargeBtn;
    WipeUpOrDownToRefreshListView tradeDetailLV;
    
    // 容器
    private class ViewHolder {
        public ImageView imgIV;
        public TextView sumTV;
        public TextView noteTV;
        public TextView timeTV;
    }
    
    // 响应
    class tradeDetailListener extends ImuResponse<TradeDetailParser> {
        public tradeDetailListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(TradeDetailParser tradeDetailParse) {  // 成功则初始化
            // The paging totals are copied but the rows are appended, so the list grows page by
            // page while tradeDetail stays the same object the adapter reads.
            tradeDetail.coinDetailList.totalCount = tradeDetailParse.coinDetailList.totalCount;
            tradeDetail.coinDetailList.pageNo = tradeDetailParse.coinDetailList.pageNo;
            tradeDetail.coinDetailList.pageSize = tradeDetailParse.coinDetailList.pageSize;
            tradeDetail.coinDetailList.list.addAll(tradeDetailParse.coinDetailList.list);
            adapter.notifyDataSetChanged();
            tradeDetailLV.loadCompleted();
        }

        @Override
        public void onImuResponseFail(TradeDetailParser tradeDetailParse) { // 不成功则提示错误
            Toast.makeText(getApplicationContext(), tradeDetailParse.info, Toast.LENGTH_LONG).show();
            // Undoes the increment made by onLoadMore so a retry asks for the same page; page 1 is
            // never decremented.
            if (pageNo > 1) {
                pageNo--;
            }
            // loadCompleted is called on both outcomes so the list always leaves its loading
            // state.
            tradeDetailLV.loadCompleted();
        }

        @Override
        public void onResponseFinally() {                                   // 结束忙状态
            // Pairs with the inBusy call in getData; the Volley error listener calls outBusy
            // itself.
            outBusy();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);

        setTitle("交易明细");
        
        initVar();
        // initVar has just set pageNo to 1. The response is delivered on the main thread after
        // onCreate returns, so the adapter from initView is in place when the callback runs.
        getData(pageNo);
        initView();
        setListener();
    }
    
    /**
     * 初始化变量
     */
    private void initVar() {
        tradeDetail = new TradeDetailParser();
        pageNo = 1;
        rechargeBtn = (Button) findViewById(R.id.btn1);
        tradeDetailLV = (WipeUpOrDownToRefreshListView) findViewById(R.id.lv);
    }
    
    /**
     * 获取数据
     */
    private void getData(int pn) {
        inBusy();
        // Requests page pn with PAGE_SIZE records per page.
        TradeNetRequest.getTradeDetail(0, 0, pn, PAGE_SIZE, true, new tradeDetailListener(getApplicationContext()), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(TradeDetailActivity.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                if (pageNo > 1) {
                    pageNo--;
                }
                outBusy();
                tradeDetailLV.loadCompleted();
            }
        });
    }
    
    /**
     * 初始化组件，将数据填充到组件上
     */
    private void initView() {
        // One formatter is shared by all rows; it shows month, day and time, with no year.
        final DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return tradeDetail.coinDetailList.list.size();
            }

            @Override
            public Object getItem(int position) {
                return tradeDetail.coinDetailList.list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder vh = new ViewHolder();
                if (convertView == null) {
                    convertView = LayoutInflater.from(TradeDetailActivity.this).inflate(R.layout.activity_account_list, null);
                    vh.imgIV = (ImageView) convertView.findViewById(R.id.iv1);
                    vh.noteTV = (TextView) convertView.findViewById(R.id.tv1);
                    vh.timeTV = (TextView) convertView.findViewById(R.id.tv2);
                    vh.sumTV = (TextView) convertView.findViewById(R.id.tv3);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                vh.noteTV.setText(tradeDetail.coinDetailList.list.get(position).tradeTitle);
                vh.timeTV.setText(df.format(tradeDetail.coinDetailList.list.get(position).gmtModified));
                // The text is cleared first so the appends start from empty. Type 1 gets "+" and
                // the incoming icon, type 2 gets "-" and the outgoing icon, and other types show
                // only the amount; for example, type 2 with amount 50 shows "-50 U".
                vh.sumTV.setText("");
                if (tradeDetail.coinDetailList.list.get(position).tradeType == 1) {
                    vh.sumTV.setText("+");
                    vh.imgIV.setImageDrawable(getResources().getDrawable(R.drawable.trade_account_in));
                }
                if (tradeDetail.coinDetailList.list.get(position).tradeType == 2) {
                    vh.sumTV.setText("-");
                    vh.imgIV.setImageDrawable(getResources().getDrawable(R.drawable.trade_account_out));
                }
                vh.sumTV.append(String.valueOf(tradeDetail.coinDetailList.list.get(position).amount));
                vh.sumTV.append(" U");
                return convertView;
            }
        };
        tradeDetailLV.setAdapter(adapter);
        tradeDetailLV.setOnLoadingListener(new WipeUpOrDownToRefreshListView.OnLoadingListener() {
            @Override
            public void onLoadNew() {
                pageNo = 1;
                // A fresh parser empties the adapter before page 1 is requested again.
                tradeDetail = new TradeDetailParser();
                adapter.notifyDataSetChanged();
                getData(pageNo);
            }

            @Override
            public void onLoadMore() {
                 // With pageNo 2 and 35 records, 40 >= 35 so loading stops; with 45 records, 40 <
                 // 45 so page 3 is requested.
                 if (pageNo * PAGE_SIZE >= tradeDetail.coinDetailList.totalCount){
                     Toast.makeText(TradeDetailActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                     tradeDetailLV.loadCompleted();
                 } else {
                     pageNo++;
                     getData(pageNo);
                 }
            }
        });
    }
    
    /**
     * 设置监听事件
     */
    private void setListener() {
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TradeDetailActivity.this, RechargeActivity.class);
                startActivity(i);
                // This screen is finished, so going back from the recharge screen does not return
                // here.
                finish();
            }
        });
    }
}
