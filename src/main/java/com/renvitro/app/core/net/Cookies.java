/*
 * Holds the WebView CookieManager as static state tied to the single URL given to init. syn writes
 * entries for that URL, getString and getMap read them back, and removeAll clears the store. init
 * must run first: syn, getString and removeAll throw IllegalStateException without it, while
 * getMap and isEmpty dereference cookieManager directly.
 */
package com.renvitro.app.core.net;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.renvitro.app.core.utils.ImuLog;

import java.util.HashMap;
import java.util.Iterator;

/********************************************************************
 * Cookies,使用前需要先进行{@link #init(Context, String)}操作。 <br>
 */
public class Cookies {

    private static CookieManager cookieManager = null;
    private static String url = null;

    /**
     * createInstance must run before the CookieSyncManager.getInstance().sync() calls in syn and
     * removeAll. Calling init again replaces the stored url.
     */
    public static void init(Context context, String url) {
        CookieSyncManager.createInstance(context);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        Cookies.url = url;
    }

    /**
     * Each entry is set as "key=value;" on the stored url, so {"sid":"abc"} sets "sid=abc;". sync
     * then flushes the whole store once after the loop.
     */
    public static void syn(HashMap<String, String> cookieMap) {
        if (cookieManager == null) {
            throw new IllegalStateException("Cookies not initialized");
        }
        Iterator<?> it = cookieMap.keySet().iterator();
        while (it.hasNext()) {
            String keyString = it.next().toString();

            cookieManager.setCookie(url, keyString + "=" + cookieMap.get(keyString) + ";");
        }
        CookieSyncManager.getInstance().sync();
        ImuLog.w("Cookies", cookieManager.getCookie(url));
    }

    public static String getString() {
        if (cookieManager == null) {
            throw new IllegalStateException("Cookies not initialized");
        }
        return cookieManager.getCookie(url);
    }

    public static HashMap<String, String> getMap() {
        String cookiesString;
        HashMap<String, String> cookies = new HashMap<String, String>();
        cookiesString = cookieManager.getCookie(url);
        if (cookiesString == null) {
            return cookies;
        }
        // Splits on ";" and then on the first "=", so "a=1; b=x=y; c" gives a→"1", b→"x=y" and
        // c→"". A later duplicate name overwrites an earlier one.
        String[] cookieArray = cookiesString.split(";");
        for (int i = 0; i < cookieArray.length; i++) {
            String[] keyAndValue = cookieArray[i].split("=", 2);
            String keyString = keyAndValue[0].trim();
            cookies.put(keyString, (keyAndValue.length > 1) ? keyAndValue[1].trim() : "");
        }
        return cookies;
    }

    public static void removeAll() {
        if (cookieManager == null) {
            throw new IllegalStateException("Cookies not initialized");
        }
        // Removes persistent and session cookies for every site, not just the stored url.
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }

    public static boolean isEmpty() {
        // hasCookies looks at the whole store, so a cookie for any site makes this return false.
        return !cookieManager.hasCookies();
    }
}
