/*
 * Builds and shows a modal confirm dialog from the time_table_del_confirm_dialog layout, with the
 * caller's title and content text. The cancel button only dismisses the dialog. The confirm button
 * runs the caller's listener and does not dismiss anything, so that listener can close the dialog
 * through the static showConfirmDialog field, which each call overwrites with the newest dialog.
 */
package com.renvitro.app.core.timeTable.parser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvitro.app.scut.R;

public class Dialog {
	
	public static android.app.Dialog showConfirmDialog;
	public static void showConfirm(Context mcContext,String title,String content ,View.OnClickListener onClickListener){
		showConfirmDialog = new android.app.Dialog(mcContext,R.style.MyDialog);
		Window dialogWindow = showConfirmDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// lp is the window's own attribute object, so this sets how dark the screen behind the
		// dialog becomes: 0.3 on a scale from 0 (no dimming) to 1 (black).
		lp.dimAmount=0.3f;
		LayoutInflater inflater = (LayoutInflater) mcContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.time_table_del_confirm_dialog, null);
		
		((TextView)viewLayout.findViewById(R.id.time_table_del_confirm_dialog_title)).setText(title);
		((TextView)viewLayout.findViewById(R.id.time_table_del_confirm_dialog_content)).setText(content);
		Button cancel_btn = (Button)viewLayout.findViewById(R.id.time_table_cancel);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog.dismiss();
			}
		});
		
		Button confirm_btn = (Button) viewLayout.findViewById(R.id.time_table_confirm);
		// No dismiss is added for confirm; the caller's listener decides what happens and whether
		// the dialog closes.
		confirm_btn.setOnClickListener(onClickListener);
		showConfirmDialog.setContentView(viewLayout);
		showConfirmDialog.show();
	}
}
