/*
 * A bitmap paired with an int quality. It is Parcelable, and it is the type returned by Media's
 * getNetBitmap. compress swaps in a copy that has been through JPEG encoding and decoding.
 * writeToParcel and createFromParcel handle the bitmap and the quality in the same order.
 */
package com.renvitro.app.core.volley.mediacache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

/**
 * A cached bitmap with its quality (NetImg size class).
 */
public class ImuBitmap implements Parcelable {

    public Bitmap bitmap;
    public int quality;

    public ImuBitmap(Bitmap bitmap, int quality) {
        this.bitmap = bitmap;
        this.quality = quality;
    }

    /**
     * Re-encodes the bitmap as JPEG with the given quality (0-100) and keeps the decoded result.
     */
    public void compress(float jpegQuality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fractional part of the quality is dropped, so 75.9 becomes 75. If encoding or
        // decoding fails, the old bitmap is kept.
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, (int) jpegQuality, out)) {
            byte[] data = out.toByteArray();
            Bitmap compressed = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (compressed != null) {
                bitmap = compressed;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel: the bitmap first, then the quality.
        dest.writeParcelable(bitmap, flags);
        dest.writeInt(quality);
    }

    public static final Creator<ImuBitmap> CREATOR = new Creator<ImuBitmap>() {
        @Override
        public ImuBitmap createFromParcel(Parcel source) {
            // The bitmap is read before the quality, matching the order in which they were
            // written.
            Bitmap bitmap = source.readParcelable(Bitmap.class.getClassLoader());
            return new ImuBitmap(bitmap, source.readInt());
        }

        @Override
        public ImuBitmap[] newArray(int size) {
            return new ImuBitmap[size];
        }
    };
}
