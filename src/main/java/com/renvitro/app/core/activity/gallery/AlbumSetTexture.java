/*
 * Draws one album tile on a scrolling surface: a gray backing, then the album thumbnail stretched
 * to fill the tile, then a translucent dark strip across the bottom tenth, then the album name
 * followed by its item count. The parent page texture holds the geometry and thumbnail URL, and
 * the caller passes the thumbnail bitmap and the current scroll offset into draw.
 */
package com.renvitro.app.core.activity.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class AlbumSetTexture extends AlbumPageTexture {

    public int count;

    public String name;

    public AlbumSetTexture(int x, int y, int width, int height, int sw, int sh, int background, Bitmap bitmap, boolean local, String url, int count,String name,String thumUrl, Context context) {
        super(x, y, width, height, sw, sh, background, bitmap, local, url, thumUrl, null);
        this.count = count;
        this.name=name;
    }

    public AlbumSetTexture(int count,String name) {
        super();
        this.count = count;
        this.name=name;
    }

    @Override
    public Canvas draw(Bitmap thumBitmap, int offset, Canvas canvas, Paint paint) {
        if (!isVisible(offset, canvas.getHeight())) {
            return canvas;
        }
        paint.setColor(Color.GRAY);
        canvas.drawRect(new RectF(x, y + offset, x + width, y + offset + height), paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        canvas.drawBitmap(thumBitmap, new Rect(0, 0, thumBitmap.getWidth(), thumBitmap.getHeight()),
                new RectF(x, y + offset, x + width, y + offset + height), paint);
        paint.setColor(Color.DKGRAY);
        paint.setAlpha(128);
        canvas.drawRect(x, y + offset + ((float) height * ((float) 0.90)), x + width, y + offset + height, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize((float) 15);
        paint.setAlpha(255);
        canvas.drawText(name+" " + count, x + 1, y + offset + ((float) height * ((float) 0.95)), paint);
        
        return canvas;

    }

    @Override
    public boolean isVisible(int offset, int divH) {
        if (((y + offset) >= 0 && (y + offset) <= divH) || ((y + height + offset) >= 0 && (y + height + offset) <= divH)) {
            return true;
        } else {
            return false;
        }
    }
}
