/*
 * Base surface for the gallery views: it draws textures straight onto the surface from
 * image-loading callbacks and supplies fling physics for subclasses. Network images go through the
 * ImageLoader, and each result is drawn into a locked canvas at the current vertical scroll. Local
 * images are queued on the LocalRequest worker, whose callbacks either trigger a full redraw or
 * paint an error bitmap into just the tile's rectangle. Scroll position lives in the View's own
 * scrollX and scrollY. The spline helpers turn a fling velocity into a duration and a distance,
 * using the density-scaled deceleration set in every constructor.
 */
package com.renvitro.app.core.activity.gallery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.android.volley.VolleyError;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.renvitro.app.core.volley.toolbox.ImageLoader;

public abstract class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Queue for local loads. Callbacks created here run on its worker thread, not on the UI
     * thread.
     */
    public LocalRequest localRequest;

    public ImageLoader imageLoader;

    public MediaCacheUtil.Cache cache;

    public ValueAnimator animator;

    public boolean draw = true;

    public Paint paint = new Paint();

    public GestureDetector detector;

    public int maxCol = 4;

    public int colGap = 5;

    /**
     * Deceleration in pixels per second squared for this screen's density.
     */
    public float mPhysicalCoeff;

    /**
     * Every constructor sets mPhysicalCoeff. The fling helpers below divide by it.
     */
    public BaseSurfaceView(Context context, ImageLoader loader, LocalRequest localReq, MediaCacheUtil.Cache cachemap) {
        super(context);
        imageLoader = loader;
        localRequest = localReq;
        cache = cachemap;
        Log.e(getClass().getSimpleName(), "created");
        // 计算减速系数
        mPhysicalCoeff = computeDeceleration(0.84f);
    }

    public BaseSurfaceView(Context context, AttributeSet attrs, ImageLoader loader, LocalRequest localReq, MediaCacheUtil.Cache cachemap) {
        super(context, attrs);
        imageLoader = loader;
        localRequest = localReq;
        cache = cachemap;
        mPhysicalCoeff = computeDeceleration(0.84f);
    }

    public BaseSurfaceView(Context context, AttributeSet attrs, int defStyle, ImageLoader loader, LocalRequest localReq, MediaCacheUtil.Cache cachemap) {
        super(context, attrs, defStyle);
        imageLoader = loader;
        localRequest = localReq;
        cache = cachemap;
        mPhysicalCoeff = computeDeceleration(0.84f);

    }

    public abstract void initDetector(Context context);

    /**
     * Full repaint, called when a queued texture load succeeds.
     */
    public abstract void draw();

    /**
     * Called after a network response that carries no usable bitmap, and after a network error.
     */
    public abstract void loadComplete();

    public void addNetRequest(final BaseTexture request) {
        // Requests the image at the tile's own width and height. Each callback locks the whole
        // surface and does nothing if lockCanvas returns null, as it does while no surface exists.
        imageLoader.get(request.url, false, new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Canvas canvas = getHolder().lockCanvas();
                        if (canvas != null) {
                            // A usable bitmap replaces the texture's bitmap before drawing.
                            // Otherwise the tile is drawn with whatever bitmap it already holds,
                            // and loadComplete follows.
                            if (response.getBitmap() != null && !response.getBitmap().isRecycled()) {
                                request.bitmap = response.getBitmap();
                                getHolder().unlockCanvasAndPost(request.draw(getYOffset(), canvas, paint));
                            } else {
                                getHolder().unlockCanvasAndPost(request.draw(getYOffset(), canvas, paint));
                                loadComplete();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error bitmap is stored on the texture even when the surface is
                        // unavailable, so later full redraws show it.
                        request.bitmap = DefaultBitmap.getBitmap(request.errorBitmap);
                        Canvas canvas = getHolder().lockCanvas();
                        if (canvas != null) {
                            getHolder().unlockCanvasAndPost(request.draw(DefaultBitmap.getBitmap(request.errorBitmap), getYOffset(), canvas, paint));
                            loadComplete();
                        }
                    }
                }, request.width, request.height);
    }

    public void addLocalRequest(final BaseTexture texture) {
        // Texture-mode requests report only through the no-argument callbacks, so only success()
        // and fail() do work here. The queue drops a request for a texture that is already queued.
        localRequest.addRequest(new Request(cache, texture, new Request.Response() {

            @Override
            public void success() {
                draw();
            }

            @Override
            public void success(Bitmap bitmap) {

            }

            @Override
            public void fail() {
                // Locks only the tile's layout rectangle shifted by the vertical scroll, leaving
                // the rest of the surface as it was. Request has already put the error bitmap into
                // texture.bitmap.
                Canvas canvas = getHolder().lockCanvas(
                        new Rect(texture.x, texture.y + getYOffset(), texture.x + texture.width, texture.y + texture.height + getYOffset()));
                if (canvas != null) {
                    getHolder().unlockCanvasAndPost(texture.draw(DefaultBitmap.getBitmap(texture.errorBitmap), getYOffset(), canvas, paint));
                }
            }

            @Override
            public void fail(Bitmap bitmap) {

            }
        }));
    }

    public void addLocalRequest(final String url, final Request.Response response) {
        // Decodes at size 256, passing the url as both thumbnail and full URL, and reports through
        // the bitmap-carrying callbacks. A failed load or an unusable bitmap yields the shared
        // message-error bitmap. Unlike the default URL path, this override does not store the
        // result in the media cache.
        localRequest.addRequest(new Request(cache, url, response) {

            @Override
            public void doRequest() {
                if (cache.loadLocalBitmap(url, url, 256)) {
                    Bitmap bitmap = cache.getLocalBitmap(url);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        response.success(bitmap);
                    } else {
                        Bitmap errorBitmap = DefaultBitmap.getBitmap(DefaultBitmap.MESSAGE_ERROR);
                        response.fail(errorBitmap);
                    }
                } else {
                    response.fail(DefaultBitmap.getBitmap(DefaultBitmap.MESSAGE_ERROR));
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(getClass().getSimpleName(), "-->surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e(getClass().getSimpleName(), "-->surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        Log.e(getClass().getSimpleName(), "-->surfaceDestroyed");
    }

    public int getYOffset() {
        return this.getScrollY();
    }

    /**
     * Both update methods add a delta to the current scroll instead of setting an absolute
     * position.
     */
    public void updateYOffset(int offset) {
        this.setScrollY(this.getScrollY() + offset);
    }

    public int getXOffset() {
        return this.getScrollX();
    }

    public void updateXOffset(int offset) {
        this.setScrollX(this.getScrollX() + offset);
    }

    // 计算一个加速度值，friction是一个系数，判断view的减速速度
    private float computeDeceleration(float friction) {
        // Multiplies Earth gravity by inches per metre, by pixels per inch (density × 160) and by
        // friction. With density 2 this gives about 9.807 × 39.37 × 320 × 0.84 ≈ 103,780 px/s².
        return SensorManager.GRAVITY_EARTH // g (m/s^2)
                * 39.37f // inch/meter
                * this.getContext().getResources().getDisplayMetrics().density * 160.0f * friction;
    }

    /**
     * ln(0.78) / ln(0.9), about 2.358. The helpers use it and its value minus one, about 1.358.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));

    private double getSplineDeceleration(float velocity) {
        // Natural log of 0.35·|v| over scroll friction times deceleration. With density 2 and the
        // platform's default friction of 0.015, a 4000 px/s fling gives ln(1400 / 1556.7) ≈
        // −0.106. A velocity of zero gives negative infinity, which makes both the duration and
        // the distance 0.
        return Math.log(INFLEXION * Math.abs(velocity) / (ViewConfiguration.getScrollFriction() * mPhysicalCoeff));
    }

    // 滑动时间
    public int getSplineFlingDuration(float velocity) {
        // Continuing the example, 1000 × exp(−0.106 / 1.358) ≈ 1000 × 0.925, so the fling lasts
        // about 924 ms.
        final double l = getSplineDeceleration(velocity); // 获取减速度
        final double decelMinusOne = DECELERATION_RATE - 1.0; // 系数值减一
        return (int) (1000.0 * Math.exp(l / decelMinusOne)); // 滑动时间
    }

    // 滑动距离
    public double getSplineFlingDistance(float velocity) {
        // Continuing the example, 1556.7 × exp(1.736 × −0.106) ≈ 1556.7 × 0.832 ≈ 1295 px.
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        // mPhysicalCoeff代表减速度值
        return ViewConfiguration.getScrollFriction() * mPhysicalCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);// 滑动的距离
    }

    // 中心值，加速度的最高点决定伸展。越小减速越快
    static final float INFLEXION = 0.35f;
}
