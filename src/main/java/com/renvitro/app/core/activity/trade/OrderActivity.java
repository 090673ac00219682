/*
 * Confirms and places a purchase order, then lets the user pay for it. onCreate reads the item,
 * quantity, payment and order options from the launching intent and shows price, total and account
 * balance. The order button sends the order over the network, and the pay button opens a PayDialog
 * for the resulting order id. Listeners, network callbacks and the dialog all share the count,
 * sum, payType, orderStatus and orderId fields, and each change is redrawn through initView. The
 * caller receives a result code, with the shared result Intent carrying orderId or info.
 */
package com.renvitro.app.core.activity.trade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.LoginActivity;
import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.activity.setting.OtherOrder;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.dialog.PayDialog;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.net.TradeNetRequest;
import com.renvitro.app.core.parser.AccountParser;
import com.renvitro.app.core.parser.OrderParser;
import com.renvitro.app.core.utils.trade.PayFactory;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class OrderActivity extends ReturnActivity {

	/**
	 * Order states read by initView: ORDER_WAIT shows only the order button; ORDER_TOPAY, set
	 * after a successful order, shows the pay and detail buttons and locks editing.
	 */
	public final static int ORDER_WAIT = 0;
	public final static int ORDER_TOPAY = 2;

	public final static int REQUEST_LOGIN = 0;

	/**
	 * Codes handed back to the caller: negative values are failures, 1 means ordered but unpaid, 2
	 * means paid.
	 */
	public final static int RESULT_CANCELED = 0;
	public final static int RESULT_OK_NOPAY = 1;
	public final static int RESULT_FAIL_PARM = -1;
	public final static int RESULT_OK_PAY = 2;
	public final static int RESULT_FAIL_SERVER = -2;

	String destId;
	String title;
	String note;
	String attr;
	int orderType;
	long price;
	int payType;
	int count;
	long sum;
	int orderStatus;
	String orderId;

	boolean countChangeable;
	boolean typeChangeable;

	ProgressBar balancePB;
	Button orderBtn;
	Button payBtn;
	Button orderDetialBtn;
	Button rechargeBtn;

	TextView titleTV;
	TextView priceTV;
	TextView priceTVs;
	EditText countET;
	TextView sumTV;
	TextView sumTVs;
	TextView orderTypeTV;
	TextView payTypeTV;
	TextView balanceTV;

	ImageButton addBtn;
	ImageButton reduceBtn;
	ImageView enterIV;

	LinearLayout payTypeLL;

	PayDialog payDialog;

	Intent result;

	/**
	 * initVar must run before getData, because getData writes into result and shows balancePB. A
	 * malformed intent ends the screen with RESULT_FAIL_PARM and an "info" extra; otherwise
	 * RESULT_CANCELED stays the default until an order or payment replaces it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		setTitle("订单详情");

		initVar();
		setListener();

		try {
			getData();
		} catch (Exception e) {
			e.printStackTrace();
			result.putExtra("info", "参数错误");
			setResult(RESULT_FAIL_PARM, result);
			finish();
			return;
		}

		initView();

		setResult(RESULT_CANCELED, result);
	}

	/**
	 * Runs on every return to the screen, so the login prompt reappears until a session exists;
	 * cancelling the login is handled in onActivityResult.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!Service.getInstance().isLanding()) {
			Toast.makeText(OrderActivity.this, "请先登录IMU平台", Toast.LENGTH_LONG)
					.show();
			Intent i = new Intent(getApplicationContext(), LoginActivity.class);
			startActivityForResult(i, REQUEST_LOGIN);
		}
	}

	private void initVar() {
		orderBtn = (Button) findViewById(R.id.btn1);
		payBtn = (Button) findViewById(R.id.btn2);
		orderDetialBtn = (Button) findViewById(R.id.btn3);
		rechargeBtn = (Button) findViewById(R.id.btn4);

		titleTV = (TextView) findViewById(R.id.R1);
		priceTV = (TextView) findViewById(R.id.R2);
		priceTVs = (TextView) findViewById(R.id.R2s);
		countET = (EditText) findViewById(R.id.R3);
		sumTV = (TextView) findViewById(R.id.R4);
		sumTVs = (TextView) findViewById(R.id.R4s);
		orderTypeTV = (TextView) findViewById(R.id.R5);
		payTypeTV = (TextView) findViewById(R.id.R6);
		balanceTV = (TextView) findViewById(R.id.R7);

		addBtn = (ImageButton) findViewById(R.id.ib1);
		reduceBtn = (ImageButton) findViewById(R.id.ib2);
		enterIV = (ImageView) findViewById(R.id.iv1);
		payTypeLL = (LinearLayout) findViewById(R.id.ll1);
		balancePB = (ProgressBar) findViewById(R.id.pb1);

		// The dialog is built while orderId is still unset; payBtn passes the real id through
		// setOrderId before each show. Success finishes with RESULT_OK_PAY. Cancel finishes with
		// whatever result was set last, for example RESULT_OK_NOPAY after an order. Fail keeps the
		// screen open.
		payDialog = new PayDialog(OrderActivity.this, orderId,
				new PayDialog.ResultAction() {

					@Override
					public void success() {
						Toast.makeText(OrderActivity.this, "支付成功",
								Toast.LENGTH_SHORT).show();
						result.putExtra("orderId", orderId);
						setResult(RESULT_OK_PAY, result);
						finish();
					}

					@Override
					public void fail(int code, String info) {
						Toast.makeText(OrderActivity.this, info,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void cancel() {
						Toast.makeText(OrderActivity.this, "已取消支付",
								Toast.LENGTH_SHORT).show();
						finish();
					}

				});

		result = new Intent();

	}

	/**
	 * Any exception here, including a missing key, a non-numeric value or a missing extras bundle,
	 * is turned by onCreate into RESULT_FAIL_PARM.
	 */
	private void getData() throws Exception {
		Bundle bundle = getIntent().getExtras();

		// destId, title and price are required; destId and several option keys are accepted in
		// either camelCase or lowercase spelling.
		if ((!bundle.containsKey("destId") && !bundle.containsKey("destid"))
				|| !bundle.containsKey("title")
				|| !bundle.containsKey("price"))
			throw new Exception();

		// Each consumed key is removed, so only the caller's extra keys are echoed back through
		// result.putExtras further down.
		if (bundle.containsKey("destid")) {
			destId = String.valueOf(bundle.get("destid"));
			bundle.remove("destid");
		} else {
			destId = String.valueOf(bundle.get("destId"));
			bundle.remove("destId");
		}
		title = String.valueOf(bundle.get("title"));
		bundle.remove("title");
		price = Long.valueOf(String.valueOf(bundle.get("price")));
		bundle.remove("price");

		if (bundle.containsKey("note")) {
			note = String.valueOf(bundle.get("note"));
			bundle.remove("note");
		}

		// A positive count fixes the quantity and locks the editor. A missing, zero or negative
		// count becomes 1 and stays editable, so count=0 yields 1.
		if (bundle.containsKey("count")) {
			count = Integer.valueOf(String.valueOf(bundle.get("count")));
			bundle.remove("count");
			if (count > 0)
				countChangeable = false;
			else {
				count = 1;
				countChangeable = true;
			}
		} else {
			count = 1;
			countChangeable = true;
		}

		// Only pay types 1 to 3 are accepted as given and locked. Any other value, for example 7,
		// becomes 1 and stays user-selectable.
		if (bundle.containsKey("payType")) {
			payType = Integer.valueOf(String.valueOf(bundle.get("payType")));
			bundle.remove("payType");
			switch (payType) {
			case 1:
			case 2:
			case 3:
				typeChangeable = false;
				break;
			default:
				payType = 1;
				typeChangeable = true;
				break;
			}
		} else if (bundle.containsKey("paytype")) {
			payType = Integer.valueOf(String.valueOf(bundle.get("paytype")));
			bundle.remove("paytype");
			switch (payType) {
			case 1:
			case 2:
			case 3:
				typeChangeable = false;
				break;
			default:
				payType = 1;
				typeChangeable = true;
				break;
			}
		} else {
			payType = 1;
			typeChangeable = true;
		}

		if (bundle.containsKey("attr")) {
			attr = String.valueOf(bundle.get("attr"));
			bundle.remove("attr");
		}
		// Only order types 1 and 2 are kept; anything else, or no key, becomes 1.
		if (bundle.containsKey("orderType")) {
			orderType = Integer.valueOf(String.valueOf(bundle
					.get("orderType")));
			bundle.remove("orderType");
			switch (orderType) {
			case 1:
			case 2:
				break;
			default:
				orderType = 1;
				break;
			}
		} else if (bundle.containsKey("ordertype")) {
			orderType = Integer.valueOf(String.valueOf(bundle
					.get("ordertype")));
			bundle.remove("ordertype");
			switch (orderType) {
			case 1:
			case 2:
				break;
			default:
				orderType = 1;
				break;
			}
		} else {
			orderType = 1;
		}

		result.putExtras(bundle);

		// Initial total in the smallest unit, for example price 150 and count 3 give sum 450.
		sum = price * count;

		// The spinner is hidden only when the balance arrives successfully; on failure it stays
		// visible and a toast is shown.
		balancePB.setVisibility(View.VISIBLE);
		TradeNetRequest.getAccount(true, new accountListener(
				getApplicationContext()), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(OrderActivity.this, R.string.refresh_fail,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Redraws everything from the current fields, so it is called again after a pay-type change
	 * and after an order succeeds.
	 */
	private void initView() {
		titleTV.setText(title);
		countET.setText(String.valueOf(count));

		// Type 2 prices are formatted by PayFactory.cashLong2String with the yuan label. Other
		// types show the raw number with the U label.
		switch (payType) {
		case 1:
			priceTVs.setText("U");
			sumTVs.setText("U");
			payTypeTV.setText("U币账户");
			priceTV.setText(String.valueOf(price));
			sumTV.setText(String.valueOf(price * count));
			break;
		case 2:
			priceTVs.setText("元");
			sumTVs.setText("元");
			payTypeTV.setText("现金账户");
			priceTV.setText(PayFactory.cashLong2String(price));
			sumTV.setText(PayFactory.cashLong2String(price * count));
			break;
		default:
			priceTVs.setText("U");
			sumTVs.setText("U");
			payTypeTV.setText("U币账户");
			priceTV.setText(String.valueOf(price));
			sumTV.setText(String.valueOf(price * count));
			break;
		}

		switch (orderType) {
		case 1:
			orderTypeTV.setText("即时到帐");
			break;
		case 2:
			orderTypeTV.setText("货到付款");
			break;
		default:
			payType = 1;
			break;
		}

		// Entering ORDER_TOPAY clears both changeable flags, so once an order exists its quantity
		// and pay type can no longer be edited.
		switch (orderStatus) {
		case ORDER_WAIT:
			orderBtn.setVisibility(View.VISIBLE);
			payBtn.setVisibility(View.GONE);
			orderDetialBtn.setVisibility(View.GONE);
			break;
		case ORDER_TOPAY:
			orderBtn.setVisibility(View.GONE);
			payBtn.setVisibility(View.VISIBLE);
			orderDetialBtn.setVisibility(View.VISIBLE);

			countChangeable = false;
			typeChangeable = false;
			break;
		}

		if (!countChangeable) {
			countET.setEnabled(false);
			addBtn.setEnabled(false);
			reduceBtn.setEnabled(false);
		} else {
			// The add button's hit area grows 20 px up, down and to the right, the reduce button's
			// 20 px up, down and to the left.
			expandViewTouchDelegate(addBtn, 20, 20, 0, 20);
			expandViewTouchDelegate(reduceBtn, 20, 20, 20, 0);
		}
		if (!typeChangeable) {
			enterIV.setVisibility(View.GONE);
			payTypeLL.setEnabled(false);
		}
	}

	private void setListener() {
		orderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rejects an empty or unparsable quantity, which the text watcher stores as 0. The
				// request sends the sum computed by the watcher or getData.
				if (count > 0) {
					inBusy();
					TradeNetRequest.order(destId, attr, title, note, price,
							orderType, count, sum, true, new orderListener(
									getApplicationContext()),
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									error.printStackTrace();
									Toast.makeText(OrderActivity.this,
											R.string.refresh_fail,
											Toast.LENGTH_SHORT).show();
									outBusy();
								}
							});
				} else
					Toast.makeText(OrderActivity.this, "购买数量错误",
							Toast.LENGTH_SHORT).show();

			}
		});

		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both order-dependent buttons act only after orderListener has stored a non-empty
				// orderId.
				if (orderId != null && !orderId.equals("")) {
					payDialog.setOrderId(orderId);
					payDialog.show();
				}
			}
		});
		orderDetialBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderId != null && !orderId.equals("")) {
					Intent i = new Intent(OrderActivity.this,
							OtherOrder.class);
					startActivity(i);
					finish();
				}
			}
		});
		rechargeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderActivity.this,
						RechargeActivity.class);
				startActivity(i);
			}
		});

		// An empty field counts as 0 and becomes 1; a negative number is left unchanged;
		// unparsable text is ignored. Setting the text fires the watcher, which recomputes sum.
		addBtn.setOnClickListener(new View.OnClickListener() {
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
				if (count >= 0)
					count++;
				countET.setText(count + "");
			}
		});
		// Never goes below 1 from a value above 1, so 1 stays 1. Empty text is written back as
		// "0".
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
				if (count > 1)
					count--;
				countET.setText(count + "");
			}
		});
		// The parameter named count shadows the field, which is why the field is reached as
		// OrderActivity.this.count. For example, "4" with price 150 gives sum 600, shown raw for
		// type 1 or cash-formatted for types 2 and 3.
		countET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().equals("")) {
					sumTV.setText("0");
					OrderActivity.this.count = 0;
				} else {
					try {
						OrderActivity.this.count = Integer.valueOf(s
								.toString());
						sum = OrderActivity.this.count * price;
						switch (payType) {
						case 1:
							sumTV.setText(String.valueOf(sum));
							break;
						case 2:
						case 3:
							sumTV.setText(PayFactory.cashLong2String(sum));
							break;
						default:
							sumTV.setText(String.valueOf(sum));
							break;
						}
					} catch (Exception e) {
						// Unparsable text, such as a number too large for an int, blanks the total
						// and makes the order button refuse to send.
						sumTV.setText("");
						OrderActivity.this.count = 0;
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Offers only types 1 and 2, indexed in parallel by names and types; initView then
		// relabels prices and totals for the chosen type.
		payTypeLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] names = { "U币账户", "现金账户" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OrderActivity.this).setTitle("选择支付方式");
				final int[] types = { 1, 2 };
				builder.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						payType = types[which];
						initView();
					}
				}).show();
			}
		});

	}

	/**
	 * Posting to the parent delays the work until after layout, when getHitRect returns real
	 * bounds in the parent's pixel coordinates. The enlarged rectangle is installed as the
	 * parent's touch delegate, replacing any delegate it had. The view is also re-enabled.
	 */
	public static void expandViewTouchDelegate(final View view, final int top,
			final int bottom, final int left, final int right) {

		((View) view.getParent()).post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.setEnabled(true);
				view.getHitRect(bounds);

				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;

				TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

				if (View.class.isInstance(view.getParent())) {
					((View) view.getParent()).setTouchDelegate(touchDelegate);
				}
			}
		});
	}

	/**
	 * On success it stores the server's order id, switches to ORDER_TOPAY and reports
	 * RESULT_OK_NOPAY with orderId, so the caller learns of the order even if payment never
	 * happens. On failure the screen stays open with RESULT_FAIL_SERVER and the server's info.
	 */
	class orderListener extends ImuResponse<OrderParser> {

		public orderListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(OrderParser response) {
			orderId = response.order;
			Toast.makeText(OrderActivity.this, "下单成功", Toast.LENGTH_SHORT)
					.show();
			orderStatus = ORDER_TOPAY;
			result.putExtra("orderId", orderId);
			setResult(RESULT_OK_NOPAY, result);
			initView();
			outBusy();
		}

		@Override
		public void onImuResponseFail(OrderParser response) {
			Toast.makeText(OrderActivity.this, response.info,
					Toast.LENGTH_SHORT).show();
			result.putExtra("info", response.info);
			setResult(RESULT_FAIL_SERVER, result);
			outBusy();
		}

		@Override
		public void onResponseFinally() {

		}

	}

	/**
	 * Shows the balance as response.coin.coin; a failure only shows the server's message.
	 */
	class accountListener extends ImuResponse<AccountParser> {
		public accountListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(AccountParser response) {
			balanceTV.setText(String.valueOf(response.coin.coin));
			balancePB.setVisibility(View.GONE);
		}

		@Override
		public void onImuResponseFail(AccountParser response) {
			Toast.makeText(getApplicationContext(), response.info,
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResponseFinally() {
		}
	}

	/**
	 * Only a cancelled login closes this screen. Any other login result falls through, and
	 * onResume checks the session again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_LOGIN:
			switch (resultCode) {
			case RESULT_CANCELED:
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
			break;
		}
	}

	/**
	 * Every exit path goes through here, so the fade-in and slide-to-right transition always
	 * applies.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in,R.anim.out_to_right);
	}
}
