/*
 * Common state for anything drawn onto the gallery surfaces: a layout rectangle, screen size,
 * background, main and thumbnail bitmaps with their URLs, a quality level, and the ids of the
 * placeholder and error bitmaps. Subclasses implement the bitmap-taking draw. The convenience draw
 * passes the texture's own bitmap, which the loaders fill in before redrawing.
 */
package com.renvitro.app.core.activity.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class BaseTexture {

    /**
     * defaultBitmap and errorBitmap are ids handed to DefaultBitmap.getBitmap. The public
     * constructor sets both to 0.
     */
    public int x, y, width, height, background,defaultBitmap,errorBitmap;

    public int screemW,screemH;

    public int quality;

    public String url;

    public Bitmap bitmap, thumBitmap;

    public boolean isLocal;

    public String thumUrl;

    public BaseTexture(int x, int y, int width, int height, int sw, int sh, int background, Bitmap bitmap, boolean local, String url, String thumUrl) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.background = background;
        this.bitmap = bitmap;
        this.isLocal = local;
        this.url = url;
        this.defaultBitmap = 0;
        this.errorBitmap = 0;
        this.thumUrl = thumUrl;
        this.screemH = sh;
        this.screemW = sw;
        this.thumBitmap = null;
        // Starts at the highest quality, the same value as PhotoPageTexture.QUALITY_ORIGINAL.
        this.quality = Integer.MAX_VALUE;
    }

    protected BaseTexture(int x, int y, int width, int height, int screemW,int screemH, int background, Bitmap bitmap, int quality,Bitmap thumBitmap,boolean local,String url,String thumUrl,int defaultBitmap,int errorBitmap) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.screemW=screemW;
        this.screemH=screemH;
        this.background = background;
        this.bitmap = bitmap;
        this.quality = quality;
        this.thumBitmap=thumBitmap;
        this.isLocal=local;
        this.url=url;
        this.thumUrl=thumUrl;
        this.defaultBitmap=defaultBitmap;
        this.errorBitmap=errorBitmap;
    }

    /**
     * 无参构造函数
     */
    public BaseTexture() {
        // Zero-sized at the origin, background -1, marked local, with no URLs and no bitmap.
        this(0, 0, 0, 0, 0,0, -1, null,true,null,null);
    }
    
    public Canvas draw(int offset, Canvas canvas, Paint paint) {
       return draw(bitmap,offset,canvas,paint);
    }
    
    public abstract Canvas draw(Bitmap bitmap,int offset, Canvas canvas, Paint paint) ;

    

}
