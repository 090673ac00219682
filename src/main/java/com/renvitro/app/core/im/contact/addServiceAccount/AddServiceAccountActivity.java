/*
 * Shows the available service accounts in a grid and opens a detail page for the one tapped.
 * onCreate first sets up the grid and its click handler, then requests the service list and shows
 * a busy state until the response or error callback clears it. A successful response stores the
 * list in sps and sets an adapter over it. A tap reads sps at the tapped position and passes that
 * entry's id to ServiceDetailActivity.
 */
package com.renvitro.app.core.im.contact.addServiceAccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.androidpn.model.ServiceList;
import com.renvitro.app.core.im.common.ImNet;
import com.renvitro.app.core.im.serviceAccounts.ServiceDetailActivity;
import com.renvitro.app.core.net.ImuResponse;
import com.renvitro.app.core.utils.SetActionbarColor;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvitro.app.scut.R;

import java.util.List;

public class AddServiceAccountActivity extends ReturnActivity {

	private GridView gridView;
	/**
	 * The response listener writes this field and the click handler reads it. Taps can only reach
	 * a cell after an adapter exists, and the adapter is set only when sps is non-null.
	 */
	private List<ServiceList.Sp> sps;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_gridlayout);
		SetActionbarColor.setColor(this);
		
		setTitle("服务号");
		initView();
		
		// The success path clears the busy state through onResponseFinally and the error path
		// through outBusy; inBusy runs only after the request has been queued.
		ImNet.requestServiceList(true, new RequestServiceListListener(this), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				outBusy();
			}
		});
		
		inBusy();
	}
	
	private class RequestServiceListListener extends ImuResponse<ServiceList> {

		Context context;
		
		private RequestServiceListListener(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void onResponseFinally() {
			outBusy();
		}
		
		@Override
		public void onImuResponseSuccess(final ServiceList result) {
			if (result != null) {
				sps = result.getSp();
				if (sps != null) {
					gridView.setAdapter(new AddServiceAccountAdapter(AddServiceAccountActivity.this, sps));
				}
			}
		}

		@Override
		public void onImuResponseFail(final ServiceList error) {}

	}
	
	private void initView() {
		gridView = (GridView) findViewById(R.id.im_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AddServiceAccountActivity.this, ServiceDetailActivity.class);
				// The id is turned into a String by concatenating it with "", so it is sent as a
				// string extra under the key "userId".
				intent.putExtra("userId", "" + sps.get(position).getSpId());
				startActivity(intent);
			}
		});
	}
	
}
