/*
 * Lists the user's orders page by page, 8 per page, in a pull-to-refresh list, and lets an unpaid
 * order be paid from a dialog. getData requests one page, and otherOrderListener appends the
 * returned orders to listdata and refreshes the adapter. Both failure paths move pageNo back one
 * and offer a retry. Pulling down clears listdata and starts again at page 1, and pulling up asks
 * for the next page. A successful payment marks that row paid locally without fetching again.
 */
package com.renvitro.app.core.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.dialog.PayDialog;
import com.renvitro.app.core.net.ActivitySettingNetRequest;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.parser.UserOrderListParser;
import com.renvitro.app.core.parser.UserOrderParser;
import com.renvitro.app.core.utils.trade.PayFactory;
import com.renvitro.app.core.view.WipeUpOrDownToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class OtherOrder extends ReturnActivity {
	/**
	 * pageNo is the last page requested. On failure it drops by one, so the next load-more asks
	 * for the same page again.
	 */
	private int pageSize = 8;
	private int pageNo = 1;

	private static String colorNotPaid = "#adadad";
	private static String colorCancel = "#e26e6e";
	private static String colorSuccess = "#25a9fe";

	private static String stringNotPaid = "未支付";
	private static String stringCancel = "已取消";
	private static String stringSuccess = "交易成功";
	/**
	 * Order status codes from the server, compared as strings in getView and onItemClick.
	 */
	private static String statusSuccess = "1";
	private static String statusNotPaid = "2";
	private static String statusCancel = "3";

	private List<UserOrderParser> listdata;
	private WipeUpOrDownToRefreshListView pulltorefreshListView;
	private BaseAdapter listviewAdapter;

	private UserOrderListParser userOrderListParser;
	private OrderViewHolder vh;
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_order);
		inPage(1, "正在获取数据");

		initVar();//初始化变量
		// The request is sent before initView builds listviewAdapter, and the response callback
		// calls notifyDataSetChanged on it. This relies on the reply arriving after onCreate has
		// finished.
		getData(pageNo);//获取订单
		initView();
	}

	private void initVar() {
		userOrderListParser = new UserOrderListParser();
		listdata = new ArrayList<UserOrderParser>();
		pulltorefreshListView = (WipeUpOrDownToRefreshListView) findViewById(R.id.other_order_listview);
		pulltorefreshListView.setRefreshMode(WipeUpOrDownToRefreshListView.Mode.Both);
		pulltorefreshListView.setDividerHeight(0);
	}

	/*
	获得订单
	 */
	private void getData(final int pageNo) {
		ActivitySettingNetRequest.getOtherOrder(pageNo, pageSize, true,
				new otherOrderListener(getApplicationContext()),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						// Example: a load-more for page 3 fails and pageNo becomes 2, so a later
						// pull-up computes ++pageNo = 3 and requests page 3 again.
						OtherOrder.this.pageNo = pageNo - 1;
						inPage(2, "获取数据失败，点击重试", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Retry asks again for the page that failed. The result is appended
								// to listdata like any other response.
								OtherOrder.this.pageNo = pageNo;
								getData(pageNo);
							}
						});
					}
				});
	}

	private void initView() {
		setTitle("订单");
		pulltorefreshListView.setOnLoadingListener(new WipeUpOrDownToRefreshListView.OnLoadingListener() {
			@Override
			public void onLoadNew() {
				// Clearing and notifying first removes the old rows at once, so page 1 is not
				// appended behind stale data.
				listdata.clear();
				listviewAdapter.notifyDataSetChanged();
				pageNo = 1;
				getData(1);
			}

			@Override
			public void onLoadMore() {
				// pageNo is advanced before the request and moved back if the request fails.
				getData(++pageNo);
			}
		});

		listviewAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return listdata.size();
			}

			@Override
			public Object getItem(int position) {
				return listdata.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh holder is made on each call, but for a recycled convertView it is
				// replaced by the holder stored in the view's tag. As a result, findViewById runs
				// only once per inflated row.
				vh = new OrderViewHolder();
				if (convertView == null) {
					convertView = LayoutInflater.from(OtherOrder.this).inflate(R.layout.other_order_detail_list_meta, null);
					vh.vhId = (TextView) convertView.findViewById(R.id.other_order_detail_list_meta_id);
					vh.vhOrdertitle = (TextView) convertView.findViewById(R.id.other_order_detail_list_meta_ordertitle);
					vh.vhOrdernote = (TextView) convertView.findViewById(R.id.other_order_detail_list_meta_ordernote);
					vh.vhMoney = (TextView) convertView.findViewById(R.id.other_order_detail_list_meta_money);
					vh.vhGmtcreated = (TextView) convertView.findViewById(R.id.other_order_detail_list_meta_gmtcreated);
					vh.vhStatus = (TextView) convertView.findViewById(R.id.other_order_detail_list_meta_status);
					vh.vhPayBtn = (TextView) convertView.findViewById(R.id.other_order_detail_list_meta_pay_btn);
					vh.vhStatusRel = (RelativeLayout) convertView.findViewById(R.id.other_order_detail_list_meta_status_rel);
					vh.vhListRel = (RelativeLayout) convertView.findViewById(R.id.other_order_detail_list_meta_rel);
					convertView.setTag(vh);

				} else {
					vh = (OrderViewHolder) convertView.getTag();
				}
				vh.vhId.setText(listdata.get(position).id);
				vh.vhOrdertitle.setText(listdata.get(position).orderTitle);
				if (listdata.get(position).orderNote == null || listdata.get(position).orderNote.equals("")) {
					vh.vhOrdernote.setVisibility(View.GONE);
				} else {
					vh.vhOrdernote.setVisibility(View.VISIBLE);
					vh.vhOrdernote.setText(listdata.get(position).orderNote);
				}

				//按金额类型显示金额：1是人民币，其他显示为U
				if (listdata.get(position).moneyType == 1) {
					vh.vhMoney.setText("￥" + PayFactory.cashLong2String(listdata.get(position).money));
				} else {
					vh.vhMoney.setText(listdata.get(position).money + "U");
				}
				vh.vhGmtcreated.setText(listdata.get(position).gmtCreated);

				// Success and cancelled hide vhStatusRel. Only not-paid shows it, and not-paid is
				// also the only status the item click acts on.
				if (listdata.get(position).orderStatus.equals(statusSuccess)) {
					vh.vhStatus.setText(stringSuccess);
					vh.vhStatus.setTextAppearance(getApplicationContext(), R.style.text_size2_blue);
					vh.vhStatusRel.setVisibility(View.GONE);
				} else if (listdata.get(position).orderStatus.equals(statusNotPaid)) {
					vh.vhStatus.setText(stringNotPaid);
					vh.vhStatus.setTextAppearance(getApplicationContext(), R.style.text_size2_gray1);
					vh.vhStatusRel.setVisibility(View.VISIBLE);
				} else if (listdata.get(position).orderStatus.equals(statusCancel)) {
					vh.vhStatus.setText(stringCancel);
					vh.vhStatus.setTextAppearance(getApplicationContext(), R.style.text_size2_red);
					vh.vhStatusRel.setVisibility(View.GONE);
				}

				return convertView;
			}
		};

		pulltorefreshListView.setAdapter(listviewAdapter);

		pulltorefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The id comes from getItemId, which returns the position. ListView gives header
				// and footer rows the id -1, so clicks on those rows are skipped.
				if (l != -1) {
					// Kept in a field so the success callback below can find the row it updates.
					position = (int) l;
					final UserOrderParser item = listdata.get(position);
					if (item.orderStatus.equals(statusNotPaid)) {
						//点击进行支付
						PayDialog payDialog = new PayDialog(OtherOrder.this, item.id, new PayDialog.ResultAction() {
							@Override
							public void success() {
								// Only the local copy changes. On the next redraw the row shows
								// the success label and hides its pay area.
								listdata.get(position).orderStatus = statusSuccess;
								listviewAdapter.notifyDataSetChanged();
							}

							@Override
							public void fail(int errroCode, String desc) {
								// -3 and -2 show fixed messages, -1 shows the description sent
								// with the failure, and any other code shows nothing.
								switch (errroCode) {
									case -3://网络异常，请检查网络设置
										Toast.makeText(getApplication(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
										break;
									case -2://订单Id错误
										Toast.makeText(getApplication(), "订单Id错误", Toast.LENGTH_SHORT).show();
										break;
									case -1:
										Toast.makeText(getApplication(), desc, Toast.LENGTH_SHORT).show();
										break;
								}
							}

							@Override
							public void cancel() {
							}
						});
						payDialog.show();
					}
				}
			}
		});//订单列表监听点击
	}

	/**
	 * Caches one row's views and is stored as that row view's tag.
	 */
	private class OrderViewHolder {
		public TextView vhId;
		public TextView vhOrdertitle;
		public TextView vhOrdernote;
		public TextView vhMoney;
		public TextView vhGmtcreated;
		public TextView vhStatus;
		public TextView vhPayBtn;
		public RelativeLayout vhStatusRel;
		public RelativeLayout vhListRel;

		public RelativeLayout getVhStatusRel() {
			return vhStatusRel;
		}

		public RelativeLayout getVhListRel() {
			return vhListRel;
		}
	}

	/*
		获取订单的listener
	 */

	class otherOrderListener extends ImuResponse<UserOrderListParser> {

		public otherOrderListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(UserOrderListParser impParser) {
			// Results are appended to the current rows. Example: with 8 rows shown, a page of 5
			// makes listdata 13. If listdata is still empty after the append, the "no orders"
			// message is shown instead of the list.
			userOrderListParser = impParser;
			listdata.addAll(userOrderListParser.getUserOrderList());
			if (listdata.size() == 0) {
				inPage(2, "你暂时没有订单");
			} else {
				outPage();
			}
			listviewAdapter.notifyDataSetChanged();

		}

		@Override
		public void onImuResponseFail(UserOrderListParser userOrderListParser) {
			Toast.makeText(OtherOrder.this.getApplicationContext(), userOrderListParser.info, Toast.LENGTH_LONG).show();
			// Reads the field pageNo, which the caller set before the request, and rolls it back
			// by one like the network error path does. The retry restores that page number and
			// requests the page again.
			final int failedPage = pageNo;
			pageNo = failedPage - 1;
			inPage(2, "获取数据失败，点击重试", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pageNo = failedPage;
					getData(failedPage);
				}
			});
		}

		@Override
		public void onResponseFinally() {
			// Ends the list's loading state once the response has been handled.
			pulltorefreshListView.loadCompleted();
		}
	}

}
