// Stand-in for the MuPDF viewer (com.artifex.mupdfdemo): plain stand-in written from this project's callers.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF file named by the intent's data (a path or file: URI), page under page, drawn
 * by the platform's PdfRenderer at the screen's width. Without a readable file it says so.
 */
public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout pages = new LinearLayout(this);
		pages.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(pages);
		setContentView(scroll);

		Uri uri = getIntent().getData();
		File file = uri == null || uri.getPath() == null ? null : new File(uri.getPath());
		if (file != null) {
			setTitle(file.getName());
		}
		try {
			if (file == null || !file.isFile()) {
				throw new IOException("no file");
			}
			int width = getResources().getDisplayMetrics().widthPixels;
			PdfRenderer renderer = new PdfRenderer(
					ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
			try {
				for (int i = 0; i < renderer.getPageCount(); i++) {
					PdfRenderer.Page page = renderer.openPage(i);
					Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()),
							Bitmap.Config.ARGB_8888);
					bitmap.eraseColor(Color.WHITE);
					page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
					page.close();
					ImageView image = new ImageView(this);
					image.setAdjustViewBounds(true);
					image.setImageBitmap(bitmap);
					pages.addView(image);
				}
			} finally {
				renderer.close();
			}
		} catch (IOException | RuntimeException e) {
			TextView message = new TextView(this);
			message.setText("无法打开文档");
			pages.addView(message);
		}
	}
}
