/*
 * Shows one campus article as a title line, an info line and an HTML body in a WebView, with the
 * whole layout built in code. The body comes from the "content" extra when it is present.
 * Otherwise it is fetched in the background by articleId: a loading page shows first, a retry page
 * appears on failure, and on success the server's title replaces the one from the extra.
 */
package com.renvitro.app.core.activity.campus;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitro.app.core.activity.other.ReturnActivity;
import com.renvitro.app.core.net.ArticleNetRequest;
import com.renvitro.app.core.parser.ArticleDetailsParser;
import com.renvitro.app.core.types.ArticleType;

/**
 * 校园门户文章详情。extra "title" 是标题；"更多"栏目直接带来 "content"，
 * 其余栏目带 "articleId"，正文从服务器取。
 */
public class ArticleDetails extends ReturnActivity {
	private TextView titleTV;
	private TextView infoTV;
	private WebView contentWV;
	private String articleId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Converts 12dp to pixels, e.g. 24 px at density 2.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		titleTV = new TextView(this);
		titleTV.setTextSize(18);
		infoTV = new TextView(this);
		contentWV = new WebView(this);
		layout.addView(titleTV);
		layout.addView(infoTV);
		layout.addView(contentWV);
		setContentView(layout);
		setTitle("文章详情");

		titleTV.setText(getIntent().getStringExtra("title"));
		String content = getIntent().getStringExtra("content");
		articleId = getIntent().getStringExtra("articleId");
		// A supplied content takes precedence, and articleId is used only when content is null.
		if (content != null)
			showContent(content);
		else
			load();
	}

	private void showContent(String content) {
		// Loads the HTML string directly as UTF-8 text/html, with no base URL.
		contentWV.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

	private void load() {
		inPage(PAGE_LOADING, "正在加载");
		new AsyncTask<Void, Void, ArticleDetailsParser>() {
			@Override
			protected ArticleDetailsParser doInBackground(Void... params) {
				return new ArticleDetailsParser(ArticleNetRequest.getArticleDetail(articleId));
			}

			@Override
			protected void onPostExecute(ArticleDetailsParser parser) {
				// Any code other than 1 counts as a failure; tapping the retry page calls load
				// again, which shows the loading page once more.
				if (parser.getCode() != 1) {
					inPage(PAGE_FAIL, "加载失败，点击重试", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							load();
						}
					});
					return;
				}
				outPage();
				ArticleType article = parser.praserList();
				titleTV.setText(article.getTitle());
				// The info line reads wtime, then two spaces, then 阅读 and the visit count.
				infoTV.setText(article.getWtime() + "  阅读 " + article.getVisitCount());
				showContent(article.getContent());
			}
		}.execute();
	}
}
