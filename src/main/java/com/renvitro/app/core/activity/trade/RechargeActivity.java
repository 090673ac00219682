/*
 * Shows a recharge screen where the user either picks a preset package from a list loaded over the
 * network or types a custom amount, then opens RechargePayActivity with the chosen values.
 * onCreate looks up the views, sends the package request, builds the adapter and attaches
 * listeners, in that order. The request callback reaches the adapter and progress bar only after
 * onCreate returns, because Volley delivers responses on the main thread. The adapter and the list
 * click handler both read the package map in combo, and both turn a position into a key through
 * the map's key-set iteration order. When the payment screen returns RESULT_OK, this screen
 * finishes too.
 */
package com.renvitro.app.core.activity.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.TradeNetRequest;
import com.renvitro.app.core.parser.ComboParser;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class RechargeActivity extends ReturnActivity {
    
    // 成员变量
    ComboParser combo;      // 套餐信息
    /**
     * Created in initView; the package listener calls notifyDataSetChanged on it, so it has to
     * exist before the first response arrives.
     */
    BaseAdapter adapter;
    
    // 成员组件
    ListView comboLV;
    EditText rechargeUET;
    Button okBtn;
    LinearLayout ll;
    ProgressBar comboPB;
    
    // 容器
    private class ViewHolder {
        public TextView titleTV;
        public TextView noteTV;
    }
    
    // 响应
    class comboListener extends ImuResponse<ComboParser> {
        public comboListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(ComboParser comboParser) {     // 成功则初始化
            // The whole parser is replaced and then the adapter is notified, so the list re-reads
            // promote for both the row count and the row contents.
            combo = comboParser;
            adapter.notifyDataSetChanged();
            // The progress bar is hidden only on success; after a failed response it stays visible
            // next to the error toast.
            comboPB.setVisibility(View.GONE);
        }

        @Override
        public void onImuResponseFail(ComboParser comboParser) {        // 不成功则提示错误
            Toast.makeText(getApplicationContext(), comboParser.info, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseFinally() {                               // 均不影响其他
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // 默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setTitle("充值");
        
        // initVar has to fill the view fields before anything else, and initView creates the
        // adapter that the package callback notifies later.
        initVar();
        getData();
        initView();
        setListener();
    }
    
    /**
     * 初始化变量
     */
    private void initVar() {
        // Placeholder parser for the adapter to read; a successful response replaces it entirely.
        combo = new ComboParser();
        comboLV = (ListView) findViewById(R.id.lv);
        rechargeUET = (EditText) findViewById(R.id.et1);
        okBtn = (Button) findViewById(R.id.btn1);
        ll = (LinearLayout) findViewById(R.id.ll1);
        comboPB = (ProgressBar) findViewById(R.id.pb1);
    }
    
    /**
     * 获取数据
     */
    private void getData() {
     // 网络加载数据
        TradeNetRequest.getCombos(true, new comboListener(getApplicationContext()), new Response.ErrorListener() {
            // A network failure only logs and shows a toast; the package list keeps its current
            // contents and the progress bar keeps showing.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(RechargeActivity.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 初始化组件，将数据填充到显示在组件上
     */
    private void initView() {
        adapter = new BaseAdapter() {
            
            // Filled by getView from the promote key set; getItem indexes into it, so it follows
            // the same order as the rows.
            Object[] key;
            
            @Override
            public int getCount() {
                return combo.promote.size();
            }

            @Override
            public Object getItem(int position) {
                return combo.promote.get(key[position].toString());
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder vh = new ViewHolder();
                if (convertView == null) {
                    convertView = LayoutInflater.from(RechargeActivity.this).inflate(R.layout.activity_recharge_list, null);
                    vh.titleTV = (TextView) convertView.findViewById(R.id.tv1);
                    vh.noteTV = (TextView) convertView.findViewById(R.id.tv2);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                // Rebuilt on every row bind, so a position always maps to the key at that index in
                // the map's current iteration order, which is the same order the item click
                // handler uses.
                key =  combo.promote.keySet().toArray();
                vh.titleTV.setText(combo.promote.get(key[position].toString()).desc);
                // A package entry's key is the U charged and its value the bonus U; for example,
                // key 100 and value 20 show "充 100U 送 20U".
                vh.noteTV.setText("充 " + combo.promote.get(key[position].toString()).key + "U 送 " + combo.promote.get(key[position].toString()).value + "U");
                return convertView;
            }
        };
        comboLV.setAdapter(adapter);
        
        // 设置默认焦点到父组件
        ll.setFocusable(true);
        ll.setFocusableInTouchMode(true);
        // Giving the container focus stops the amount field from taking focus at start, so the
        // field keeps its hint and the keyboard stays hidden.
        ll.requestFocus();
    }
    
    /**
     * 设置监听事件
     */
    private void setListener() {
        rechargeUET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // recharging(1) matches neither case in recharging, so only the focus calls below
                // have any effect on the views.
                recharging(1);
                rechargeUET.setFocusable(true);
                rechargeUET.setFocusableInTouchMode(true);
                rechargeUET.requestFocus();
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the field is cleared, the ready state comes back: field enabled, hint
                // shown, normal icon.
                if (rechargeUET.getText().toString().equals(""))
                    recharging(-1);
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uCount = rechargeUET.getText().toString().trim();
                if (!uCount.equals("")) {
                    Intent i = new Intent(RechargeActivity.this, RechargePayActivity.class);
                    // A combo value of -1 tells RechargePayActivity that the amount is custom, so
                    // it reads only "key" and skips "value" and "desc"; the typed amount is sent
                    // as a string.
                    i.putExtra("combo", -1);
                    i.putExtra("key", uCount);
                    // Request code 0 is the code onActivityResult checks before closing this
                    // screen after a successful payment start.
                    startActivityForResult(i, 0);
                } else
                    Toast.makeText(RechargeActivity.this, "请输入充值数额", Toast.LENGTH_SHORT).show();
            }
        });
        comboLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position maps to a key through the same key-set order that getView
                // uses, so the row shown and the package sent match while the map is unchanged.
                Object[] key = combo.promote.keySet().toArray();
                Intent i = new Intent(RechargeActivity.this, RechargePayActivity.class);
                // A position of 0 or more marks a package, so the pay screen also reads "value"
                // and "desc".
                i.putExtra("combo", position);
                i.putExtra("key", combo.promote.get(key[position].toString()).key);
                i.putExtra("value", combo.promote.get(key[position].toString()).value);
                i.putExtra("desc", combo.promote.get(key[position].toString()).desc);
                startActivityForResult(i, 0);
            }
        });
        rechargeUET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared while the field has focus and restored when focus leaves.
                if (hasFocus) rechargeUET.setHint("");
                else rechargeUET.setHint("输入充值金额");
            }
        });
    }
    
    /**
     * 页面显示动态控制
     */
    private void recharging(int type) {
        // -1 sets the ready state and 2 the busy state; any other value leaves the icon and the
        // field as they are.
        switch (type) {
        case -1:                            // 可输入状态
            findViewById(R.id.iv1s).setBackgroundResource(R.drawable.trade_account_u);
            rechargeUET.setHint("输入充值金额");
            rechargeUET.setEnabled(true);
            break;
        case 2:                             // 忙状态
            findViewById(R.id.iv1s).setBackgroundResource(R.drawable.trade_account_u_dis);
            rechargeUET.setHint("——");
            rechargeUET.setEnabled(false);
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RechargePayActivity sets RESULT_OK once it has opened the payment page, so the user goes
        // back past this screen instead of returning to it.
        if (requestCode == 0 && resultCode == RESULT_OK)
            finish();
    }
}
