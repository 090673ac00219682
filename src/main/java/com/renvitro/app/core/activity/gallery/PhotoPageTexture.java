/*
 * Texture for full-size photo viewing. It draws a chosen source rectangle of a bitmap into a
 * target rectangle at a set alpha and ignores the scroll offset. Each page links to its previous
 * and next page buffers.
 */
package com.renvitro.app.core.activity.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renvitro.app.core.volley.mediacache.ImuBitmap;

/**
 * 大图浏览的texture
 */
public class PhotoPageTexture extends BaseTexture {

    /**
     * bitmapRect selects the source area and canvasRect the destination. canvasRect must be set
     * before drawing.
     */
    public Rect bitmapRect;

    public Rect canvasRect;

    /**
     * Starts at 0, so the page stays invisible until a caller raises it (range 0–255).
     */
    public int alpha;

    /** 上一个buffer */
    public PhotoPageTexture preTexture;

    /** 下一个buffer */
    public PhotoPageTexture nextTexture;

    public static final int NONE = 0;

    public static final int DRAG = 1;

    public static final int ZOOM = 2;

    public static final int CLICK = 10;

    private int status;

    public static final int QUALITY_THUMBNAIL = 58;

    public static final int QUALITY_ORIGINAL = Integer.MAX_VALUE;

    /**
     * Hides the inherited bitmap field inside this class. draw uses its parameter instead.
     */
    private ImuBitmap bitmap;

    public PhotoPageTexture(int x, int y, int width, int height, int screenW, int screemH, int background, Bitmap bitmap, boolean local, String url,
            String thumUrl, PhotoPageTexture preTexture, PhotoPageTexture nextTexture) {
        super(x, y, width, height, screenW, screemH, background, bitmap, local, url, thumUrl);
        this.preTexture = preTexture;
        this.nextTexture = nextTexture;
    }

    /**
     * Goes through BaseTexture's no-argument constructor, so geometry, URLs and bitmap start
     * empty.
     */
    public PhotoPageTexture(PhotoPageTexture preTexture, PhotoPageTexture nextTexture) {
        this.preTexture = preTexture;
        this.nextTexture = nextTexture;
    }

    @Override
    public Canvas draw(Bitmap bitmap, int offset,Canvas canvas, Paint paint) {
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, bitmapRect,canvasRect, paint);
        return canvas;
    }

    public Canvas draw(int xoffset, int yoffset, Canvas canvas, Paint paint) {

        return canvas;
    }
}
