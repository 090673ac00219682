// Stand-in for emojicon (com.rockerhieu.emojicon): small working replacement written from this project's callers.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.Iphone;

import java.util.HashSet;
import java.util.Set;

/**
 * Finds the emoji of the Iphone set in text. In a Spannable each one is drawn as a small round
 * badge (a colour of its own, with the character on top for fonts that have it); in plain text
 * for notifications each one becomes "[表情]".
 */
public class EmojiconHandler {
	private static final String EMOJI_TEXT = "[表情]";
	private static final Set<String> EMOJI = new HashSet<String>();

	static {
		for (Emojicon emojicon : Iphone.DATA) {
			EMOJI.add(emojicon.getEmoji());
		}
	}

	private EmojiconHandler() {
	}

	static boolean isEmoji(char ch) {
		return EMOJI.contains(Character.toString(ch));
	}

	/** Replaces the earlier emoji spans of the text with fresh ones of the given size. */
	public static void addEmojis(Context context, Spannable text, int emojiSize) {
		for (EmojiSpan span : text.getSpans(0, text.length(), EmojiSpan.class)) {
			text.removeSpan(span);
		}
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (isEmoji(ch)) {
				text.setSpan(new EmojiSpan(new EmojiDrawable(ch, emojiSize)), i, i + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/** The message as plain text, each emoji written as "[表情]". */
	public static String emojToText(Context context, String text) {
		if (text == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (isEmoji(ch)) {
				builder.append(EMOJI_TEXT);
			} else {
				builder.append(ch);
			}
		}
		return builder.toString();
	}

	private static class EmojiSpan extends ImageSpan {
		EmojiSpan(Drawable drawable) {
			super(drawable, ALIGN_BOTTOM);
		}
	}

	private static class EmojiDrawable extends Drawable {
		private final String text;
		private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint glyph = new Paint(Paint.ANTI_ALIAS_FLAG);

		EmojiDrawable(char ch, int size) {
			text = Character.toString(ch);
			// Neighbouring code points get clearly different hues.
			fill.setColor(Color.HSVToColor(new float[] { (ch * 47) % 360, 0.55f, 0.95f }));
			glyph.setColor(Color.BLACK);
			glyph.setTextAlign(Paint.Align.CENTER);
			glyph.setTextSize(size * 0.7f);
			setBounds(0, 0, size, size);
		}

		@Override
		public void draw(Canvas canvas) {
			float cx = getBounds().exactCenterX();
			float cy = getBounds().exactCenterY();
			canvas.drawCircle(cx, cy, getBounds().width() / 2f, fill);
			canvas.drawText(text, cx, cy - (glyph.ascent() + glyph.descent()) / 2, glyph);
		}

		@Override
		public void setAlpha(int alpha) {
			fill.setAlpha(alpha);
			glyph.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			fill.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
