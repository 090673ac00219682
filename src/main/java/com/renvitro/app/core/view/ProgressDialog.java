/*
 * Builds a non-cancelable loading dialog from the dialog_busy layout, showing the given message.
 */
package com.renvitro.app.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvitro.app.scut.R;

/**
 * 加载等待对话框
 */
public class ProgressDialog {
	/**
	 * 得到自定义的progressDialog
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_busy, null);// 得到加载view
		// The dialog's content is this inner ll1 layout, not the inflated root.
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll1);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.iv1);// 动画图片
		// The image is hidden and the text made visible, so the image never shows and the message
		// always does.
		spaceshipImage.setVisibility(View.GONE);
		TextView tipTextView = (TextView) v.findViewById(R.id.tv1);// 提示文字
		tipTextView.setVisibility(View.VISIBLE);
		tipTextView.setText(msg);// 设置加载信息
		ProgressBar bar = (ProgressBar) v.findViewById(R.id.pb_busy);

		Dialog loadingDialog = new Dialog(context, R.style.MyDialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		// The content is stretched to match the dialog's width and height.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

		return loadingDialog;
	}
}
