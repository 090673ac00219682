/*
 * Shows the user's coin balance and a list of recent trade records, with buttons to recharge and
 * to open the full trade history. Each time the screen resumes, getData fires two network requests
 * together and enters a busy state. Their success and error callbacks share the resultFlag toggle,
 * so only the second callback to finish redraws the views and ends the busy state. initView
 * rebuilds the balance text and the list adapter from whatever account and record hold at that
 * moment.
 */
package com.renvitro.app.core.activity.trade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.TradeNetRequest;
import com.renvitro.app.core.parser.AccountParser;
import com.renvitro.app.core.parser.TradeDetailParser;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class AccountActivity extends ReturnActivity {
    /**
     * Passed as the size argument of the trade-detail request in getData.
     */
    private final int PAGE_SIZE = 10;
    Button rechargeBtn, detailBtn;
    TextView UBalanceTV;
    ListView recordLV;
    AccountParser account;
    TradeDetailParser record;
    /**
     * Shared by the callbacks of both requests: false means neither has finished yet, true means
     * one has. The next one to finish completes the pair and sets it back to false, ready for the
     * next resume.
     */
    boolean resultFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setTitle("我的账户");
        initVar();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the balance after returning from the recharge or
        // detail screen. The initView call right after draws the current, possibly old, parser
        // contents until both requests finish.
        getData();
        initView();
    }

    /**
     * Runs once from onCreate; empty parsers are created so account and record refer to objects
     * before the first responses replace them.
     */
    private void initVar() {
        account = new AccountParser();
        record = new TradeDetailParser();
        resultFlag = false;
        rechargeBtn = (Button) findViewById(R.id.btn1);
        UBalanceTV = (TextView) findViewById(R.id.tv1);
        recordLV = (ListView) findViewById(R.id.lv);
        // The footer holding the detail button is inflated separately and added here, before
        // initView first sets an adapter. Its button has the same id as the recharge button but is
        // looked up inside the footer view.
        View child = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_account_listfoot, null);
        recordLV.addFooterView(child);
        detailBtn = (Button) child.findViewById(R.id.btn1);
    }

    private void getData() {
        // The busy state starts here and is ended by whichever of the two callbacks finishes
        // second.
        inBusy();
        TradeNetRequest.getAccount(true, new accountListener(getApplicationContext()), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(AccountActivity.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                // An error counts toward the pair like a success: if the other request already
                // finished, end busy and reset; otherwise mark this one as done.
                if (resultFlag) {
                    outBusy();
                    resultFlag = false;
                } else {
                    resultFlag = true;
                }
            }
        });
        TradeNetRequest.getTradeDetail(0, 0, 1, PAGE_SIZE, true, new detailListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(AccountActivity.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                if (resultFlag) {
                    outBusy();
                    resultFlag = false;
                } else {
                    resultFlag = true;
                }
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void initView() {
        // One formatter is created per initView call and shared by every row of this adapter.
        final DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
        UBalanceTV.setText(String.valueOf(account.coin.coin));
        // A new adapter is set on each call, so the list is rebuilt from the current record rather
        // than notified of changes.
        recordLV.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return record.coinDetailList.list.size();
            }

            @Override
            public Object getItem(int position) {
                return record.coinDetailList.list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder vh = new ViewHolder();
                // Row views are inflated once and their child views are cached in the tag, so
                // recycled rows skip findViewById.
                if (convertView == null) {
                    convertView = LayoutInflater.from(AccountActivity.this).inflate(R.layout.activity_account_list, null);
                    vh.imgIV = (ImageView) convertView.findViewById(R.id.iv1);
                    vh.noteTV = (TextView) convertView.findViewById(R.id.tv1);
                    vh.timeTV = (TextView) convertView.findViewById(R.id.tv2);
                    vh.sumTV = (TextView) convertView.findViewById(R.id.tv3);
                    convertView.setTag(vh);
                } else vh = (ViewHolder) convertView.getTag();
                vh.noteTV.setText(record.coinDetailList.list.get(position).tradeTitle);
                vh.timeTV.setText(df.format(record.coinDetailList.list.get(position).gmtModified));
                // The amount text is a sign chosen by trade type, followed by the amount and a U
                // suffix. For example, type 1 with amount 50 shows +50U with the incoming icon,
                // and type 2 shows -50U with the outgoing icon.
                if (record.coinDetailList.list.get(position).tradeType == 1) {
                    vh.sumTV.setText("+");
                    vh.imgIV.setImageDrawable(getResources().getDrawable(R.drawable.trade_account_in));
                }
                if (record.coinDetailList.list.get(position).tradeType == 2) {
                    vh.sumTV.setText("-");
                    vh.imgIV.setImageDrawable(getResources().getDrawable(R.drawable.trade_account_out));
                }
                vh.sumTV.append(String.valueOf(record.coinDetailList.list.get(position).amount));
                vh.sumTV.append("U");
                return convertView;
            }
        });
    }

    private void setListener() {
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AccountActivity.this, RechargeActivity.class);
                startActivity(i);
            }
        });
        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AccountActivity.this, TradeDetailActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Receives the account response: success replaces account, failure shows the server's info
     * message, and onResponseFinally does the shared pair bookkeeping.
     */
    class accountListener extends ImuResponse<AccountParser> {
        public accountListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(AccountParser obj) {
            account = obj;
        }

        @Override
        public void onImuResponseFail(AccountParser obj) {
            Toast.makeText(getApplicationContext(), obj.info, Toast.LENGTH_LONG).show();
        }

        public void onResponseFinally() {
            // This is the second of the two requests to finish, so both results are in: redraw,
            // end busy and reset the flag for the next resume.
            if (resultFlag) {
                initView();
                outBusy();
                resultFlag = false;
            } else {
                resultFlag = true;
            }
        }
    }

    class detailListener implements Response.Listener<TradeDetailParser> {
        @Override
        public void onResponse(TradeDetailParser response) {
            // Only a successful response replaces record, so a failed one keeps the previously
            // shown list. The pair bookkeeping runs either way.
            if (response.isSucceed()) record = response;
            if (resultFlag) {
                initView();
                outBusy();
                resultFlag = false;
            } else {
                resultFlag = true;
            }
        }
    }

    /**
     * Holds a row's child views so getView can reuse them from the row's tag.
     */
    private class ViewHolder {
        public ImageView imgIV;
        public TextView noteTV;
        public TextView timeTV;
        public TextView sumTV;
    }
}
