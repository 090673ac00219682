/*
 * Rewrites a TextView's web links so each shows as an icon followed by the text "网页链接", with a
 * clickable WeiboUrlSpan, and leaves other URL spans in place. It copies the text and clears every
 * span on the copy. It then walks the view's URLSpans, re-adding or rewriting each one at offsets
 * shifted by how much earlier replacements have shortened the text.
 */
package com.renvitro.app.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.renvitro.app.scut.R;

/**
 * 服务器的数据可能只给出链接地址，而没有提供给出链接地址的链接名称，这个时候，我们要使用一个特殊的格式
 * 在客户端先处理一下文本，使之可以在文本中显示链接
 * 
 * 
 */
public class LinkifyUtil {

	public static void addWebLink(Context context, TextView textView) {
		String text = textView.getText().toString();

		// The cast requires the view's current text to be Spannable. Original span positions are
		// read from it throughout, which is why subLength is subtracted.
		Spannable spannable = (Spannable) textView.getText();

		URLSpan[] urls = textView.getUrls();

		// squeeze the url to fit the text
		SpannableStringBuilder style = new SpannableStringBuilder(textView.getText());
		@SuppressWarnings("unused")
		int oldLength = text.length();
		int subLength = 0;

		style.clearSpans();// should clear old spans

		// The offsets assume the spans arrive in text order, since subLength only accounts for
		// links before the current one.
		for (URLSpan url : urls) {
			String webUrl = url.getURL();
			if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://") && !webUrl.startsWith("rtsp://")) {
				style.setSpan(url, spannable.getSpanStart(url) - subLength, spannable.getSpanEnd(url) - subLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				continue;
			}
			// 为了显示图片
			Drawable d = context.getResources().getDrawable(R.drawable.net_link);
			d.setBounds(0, 0, (int) textView.getTextSize(), (int) textView.getTextSize());
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

			// The link's first character carries the icon and the rest is replaced by four
			// characters, so every rewritten link spans five characters.
			style.setSpan(span, spannable.getSpanStart(url) - subLength, spannable.getSpanStart(url) - subLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.replace(spannable.getSpanStart(url) - subLength + 1, spannable.getSpanEnd(url) - subLength, "网页链接");
			style.setSpan(new WeiboUrlSpan(url.getURL()), spannable.getSpanStart(url) - subLength, spannable.getSpanStart(url) - subLength + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A link from 10 to 30 becomes 10 to 15 and adds 15 to subLength, so a later span
			// starting at 40 is placed at 25.
			subLength += spannable.getSpanEnd(url) - spannable.getSpanStart(url) - 5;
		}

		textView.setText(style, TextView.BufferType.SPANNABLE);
		textView.setMovementMethod(LinkMovementMethod.getInstance());// 不加此句则不会对超链接响应 必须添加

	}
}
