/*
 * Two independent static helpers: one reads the whole body of an HTTP request into memory, the
 * other writes a Bitmap to a path as JPEG.
 */
package com.renvitro.app.core.net;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image and saves a bitmap as JPEG.
 */
public class BitmapUtil {

    /** The body of a GET on url, or null when the answer is not 200. */
    public static byte[] getImage(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Five seconds to connect and ten per read; a timeout reaches the caller as an
        // IOException.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4 KB chunks until read returns -1, so the body length need not be known up
            // front.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs on every exit, including the null return and any exception thrown while
            // reading.
            conn.disconnect();
        }
    }

    public static void saveFile(Bitmap bitmap, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            // Quality 100 is the top of the JPEG range; the stream is closed even if compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }
}
