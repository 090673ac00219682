/*
 * Confirms a recharge. It reads the chosen package or custom amount from the launching intent,
 * lets the user change how many packages to buy, and shows the U received and the cash to pay. The
 * account balance loads alongside, and the confirm button sends price and count to
 * TradeNetRequest.recharge. On success it opens the returned payment URL in a browser activity and
 * finishes with RESULT_OK, so the caller closes as well. The fields price, gift and count are
 * shared by all handlers; every change to the count text passes through its text watcher, which
 * recomputes sumGet and sumPay.
 */
package com.renvitro.app.core.activity.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.TradeNetRequest;
import com.renvitro.app.core.parser.AccountParser;
import com.renvitro.app.core.parser.RechargeParser;
import com.renvitro.app.core.utils.trade.PayFactory;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class RechargePayActivity extends ReturnActivity {

    // 成员变量
    int combo;
    /**
     * Amount per package from the "key" extra; it is the U charged and also, through
     * PayFactory.cashLong2String, the amount paid.
     */
    long price;
    /**
     * Bonus U per package; it stays at the field default of 0 for a custom amount, because only
     * package launches send "value".
     */
    long gift;
    String desc;
    int type;
    /**
     * Number of packages; 0 while the count field is empty or cannot be parsed.
     */
    int count;
    /**
     * (price + gift) * count, in U.
     */
    long sumGet;
    /**
     * price * count, shown as cash through PayFactory.cashLong2String.
     */
    long sumPay;
    // 成员组件
    RelativeLayout comboRL;
    RelativeLayout countRL;
    RelativeLayout sumRL;
    TextView comboTV;
    TextView descTV;
    TextView priceTV;
    TextView sumTV;
    TextView countET;
    TextView balanceTV;
    TextView typeTV;
    TextView payTV;
    Button okBtn;
    ImageButton addBtn;
    ImageButton reduceBtn;
    ProgressBar balancePB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay);
        
        setTitle("充值");
        
        initVar();
        getData();
        initView();
        setListener();
    }
    
    /**
     * 初始化变量
     */
    private void initVar() {
        comboRL = (RelativeLayout) findViewById(R.id.rl1);
        countRL = (RelativeLayout) findViewById(R.id.rl2);
        sumRL = (RelativeLayout) findViewById(R.id.rl3);
        comboTV = (TextView) findViewById(R.id.tv11);
        descTV = (TextView) findViewById(R.id.tv12);
        priceTV = (TextView) findViewById(R.id.tv14);
        sumTV = (TextView) findViewById(R.id.tv22);
        countET = (EditText) findViewById(R.id.et1);
        balanceTV = (TextView) findViewById(R.id.tv3);
        typeTV = (TextView) findViewById(R.id.tv4);
        payTV = (TextView) findViewById(R.id.tv5);
        okBtn = (Button) findViewById(R.id.btn1);
        addBtn = (ImageButton) findViewById(R.id.ib1);
        reduceBtn = (ImageButton) findViewById(R.id.ib2);
        balancePB = (ProgressBar) findViewById(R.id.pb1);
    }
    
    /**
     * 获取数据
     */
    private void getData() {
        Bundle bundle =this.getIntent().getExtras();
        // Extras may arrive as an int or a String depending on the sender, so each one is read
        // through toString and then parsed; RechargeActivity sends the typed text for a custom
        // amount and the package's own key otherwise.
        combo = Integer.valueOf(bundle.get("combo").toString());
        price = Long.valueOf(bundle.get("key").toString());
        // Only package launches carry "value" and "desc"; with combo -1, gift and desc keep their
        // defaults.
        if (combo >= 0) {
            gift = Long.valueOf(bundle.get("value").toString());
            desc = bundle.get("desc").toString();
        }
        
        count = 1;
        // With price 100, gift 20 and count 1, sumGet is 120 and sumPay is 100.
        sumGet = (price + gift) * count;
        sumPay = price * count;
        
        // 网络加载数据
        TradeNetRequest.getAccount(true, new accountListener(getApplicationContext()), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(RechargePayActivity.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 初始化组件，将数据填充到显示在组件上
     */
    private void initView() {
        // A package fills its info row. A custom amount hides the package and count rows and
        // restyles the sum row as a single item, keeping its side padding but removing the
        // vertical padding.
        if (combo >= 0) {
            comboTV.setText(desc);
            descTV.setText("充 " + price + "U " + "送 " + gift + "U");
            priceTV.setText(PayFactory.cashLong2String(price));
        } else {
            comboRL.setVisibility(View.GONE);
            countRL.setVisibility(View.GONE);
            int l = sumRL.getPaddingLeft();
            int r = sumRL.getPaddingRight();
            sumRL.setBackgroundResource(R.drawable.ic_preference_single_lightgrey_normal);
            sumRL.setPadding(l, 0, r, 0);
        }
        sumTV.setText("" + sumGet);
        sumTV.setFocusable(true);
        sumTV.setFocusableInTouchMode(true);
        // The sum text takes focus so that the count field does not get initial focus.
        sumTV.requestFocus();
        // This text is set before setListener adds the watcher, so it triggers no recalculation;
        // the totals computed in getData stay.
        countET.setText("" + count);
        typeTV.setText("银联");
        payTV.setText(PayFactory.cashLong2String(sumPay));
        // Each stepper button gets 20 px of extra touch area on every side.
        expandViewTouchDelegate(addBtn, 20, 20, 20, 20);
        expandViewTouchDelegate(reduceBtn, 20, 20, 20, 20);
    }
    
    // 响应
    class accountListener extends ImuResponse<AccountParser> {
        public accountListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(AccountParser accountParser) {     // 成功则初始化
            balanceTV.setText(String.valueOf(accountParser.coin.coin));
            // The spinner is hidden only on success; after a failure it keeps showing next to the
            // toast.
            balancePB.setVisibility(View.GONE);
        }

        @Override
        public void onImuResponseFail(AccountParser accountParser) {        // 不成功则提示错误
            Toast.makeText(getApplicationContext(), accountParser.info, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseFinally() {                                   // 均不影响其他
        }
    }
    
    /**
     * 设置监听事件
     */
    private void setListener() {
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The busy state ends in rechargeListener.onResponseFinally after a parsed
                // response, or in the error listener below.
                inBusy();
                // The request carries the per-package price and the count, not the computed
                // totals.
                TradeNetRequest.recharge(price, count, true, new rechargeListener(getApplicationContext()), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(RechargePayActivity.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                        outBusy();
                    }
                });
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0, so "+" turns it into 1; text that cannot be parsed
                // leaves everything unchanged.
                if (countET.getText().toString().equals(""))
                    count = 0;
                else
                    try {
                        count = Integer.valueOf(countET.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                // A negative count is written back unchanged; otherwise it goes up by one, for
                // example 3 becomes 4.
                if (count >= 0)
                    count++;
                // Setting the text fires the watcher, which parses count again and recomputes both
                // totals.
                countET.setText("" + count);
            }
        });
        reduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countET.getText().toString().equals(""))
                    count = 0;
                else
                    try {
                        count = Integer.valueOf(countET.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                // The count stops at 1, so "-" never goes from 1 to 0; an empty field is written
                // back as "0".
                if (count > 1)
                    count--;
                countET.setText("" + count);
            }
        });
        countET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int changedCount) {
                if (s.toString().equals("")) {
                    count = 0;
                    sumTV.setText("0");
                    payTV.setText("0");
                } else {
                    try {
                        // A value beyond the int range also throws NumberFormatException and ends
                        // in the branch that blanks both totals.
                        count = Integer.valueOf(s.toString());
                    } catch (NumberFormatException e) {
                        count = 0;
                        sumTV.setText("");
                        payTV.setText("");
                        return;
                    }
                    // With price 100, gift 20 and count 3, sumGet is 360 U and sumPay is 300.
                    sumGet = (price + gift) * count;
                    sumPay = price * count;
                    sumTV.setText("" + sumGet);
                    payTV.setText(PayFactory.cashLong2String(sumPay));
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    
    // 响应
    class rechargeListener extends ImuResponse<RechargeParser> {
        public rechargeListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(RechargeParser rechargeParser) {   // 成功则跳出新页签
            // An implicit intent whose action is built from Config.IMU_ACTION_PRE; the payment URL
            // is passed as the "url" extra.
            Intent i = new Intent(Config.IMU_ACTION_PRE + ".activity.other.BrowserActivity");
            i.putExtra("url", rechargeParser.payUrl);
            startActivity(i);
            // The result is set before finish so that RechargeActivity sees RESULT_OK and closes
            // as well.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onImuResponseFail(RechargeParser rechargeParser) {        // 不成功则提示错误
            Toast.makeText(getApplicationContext(), rechargeParser.info, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseFinally() {                               // 结束忙状态
            // Runs after either a success or a failure, so the busy state set by the confirm
            // button always ends.
            outBusy();
        }
    }
    
    /**
     * 扩大view的触摸和点击响应范围,最大不超过其父View范围
     */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // This code is posted to the parent's queue so it runs after layout, when
                // getHitRect returns the real bounds in parent coordinates.
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                // Each side grows outward; for example, a hit rect from 100 to 140 grows to 80 to
                // 160 with 20 on both sides.
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // A view holds a single TouchDelegate, so a later call for another child of the
                // same parent replaces this one.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }
}
