/*
 * Binds an ImageView to one URL at a time. setImageUrl records the URL and the loader, but the
 * actual ImageLoader.get() happens in loadImageIfNecessary once the view has a size, and onLayout
 * retries that on every layout. The pending container in mImageContainer tells the view whether
 * the current URL is already loading or shown. It is cancelled when the URL changes, when the URL
 * is cleared, or when the view leaves its window.
 */
package com.renvitro.app.core.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.renvitro.app.core.volley.toolbox.ImageLoader.ImageContainer;
import com.renvitro.app.core.volley.toolbox.ImageLoader.ImageListener;

/**
 * An ImageView that loads its image from a URL through an ImageLoader, once it is laid out.
 * The quality (size class of the image) and the avatar flag are handed to the loader's cache.
 */
public class NetworkImageView extends ImageView {
    private String mUrl;
    private int mDefaultImageId;
    private int mErrorImageId;
    /**
     * Passed unchanged as the quality argument of ImageLoader.get unless setmQuality is called
     * first.
     */
    private int mQuality = Integer.MAX_VALUE;
    private boolean mIsAvatar;
    private ImageLoader mImageLoader;
    private ImageContainer mImageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the URL to load; the image is fetched when the view is laid out. A null url shows the
     * default image.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    public String getImageURL() {
        return mUrl;
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /** Size class of the image (NetImg quality). */
    public void setmQuality(int quality) {
        mQuality = quality;
    }

    public void setIsAvatar(boolean isAvatar) {
        mIsAvatar = isAvatar;
    }

    void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();

        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // With no size yet, and not wrap_content in both directions, there is nothing to bound the
        // image by, so the call is skipped and onLayout tries again. This is the usual path when
        // setImageUrl runs before the first layout.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        if (TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            // The same URL is already loading or loaded, so nothing happens. A changed quality or
            // avatar flag alone does not reload.
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                return;
            } else {
                // A different URL: the old request is dropped and the default is shown, so the old
                // picture does not linger until the new one arrives.
                mImageContainer.cancelRequest();
                setDefaultImageOrNull();
            }
        }

        // A wrap_content side gets bound 0, which ImageRequest treats as no limit on that side.
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;

        mImageContainer = mImageLoader.get(mUrl, mIsAvatar, mQuality, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
            }

            @Override
            public void onResponse(final ImageContainer response, boolean isImmediate) {
                // An immediate answer during onLayout is deferred by a post, because setting the
                // drawable inside a layout pass would ask for layout again. The posted call
                // replays it as non-immediate.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else if (mDefaultImageId != 0) {
                    setImageResource(mDefaultImageId);
                }
            }
        }, maxWidth, maxHeight);
    }

    private void setDefaultImageOrNull() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nulling the container lets the next layout after reattaching start the load again.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
