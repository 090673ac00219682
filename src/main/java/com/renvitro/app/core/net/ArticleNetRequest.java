/*
 * Fetches article lists and article details from Config.ARTICLE_SERVER with a synchronous HTTP
 * POST, so the calling thread waits until doHttpPost returns. Both methods sign their request:
 * they join the app key, the current millisecond timestamp, a fixed string and the request fields,
 * then post the lowercase MD5 of the UTF-8 bytes as "sign" beside those fields. Any exception is
 * caught and printed, and an empty string is returned in place of null.
 */
package com.renvitro.app.core.net;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.http.AbstractHttpApi;
import com.renvitro.app.core.http.HttpApiWithBasicAuth;
import com.renvitro.app.core.utils.ImuLog;
import com.renvitro.app.core.utils.MD5;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ArticleNetRequest extends NetRequest {
    public static final String Article = Config.ARTICLE_SERVER + "/ncApp/Article_1_03.html";//文章列表
    public static final String ArticleDetail = Config.ARTICLE_SERVER + "/ncApp/ArticleDetail_1_03.html";//文章详述

    /**
     * The signed text concatenates the key, timestamp, fixed string, subject, pageNo and pageSize
     * with no separators, in that exact order. Reordering them, or changing any value sent below,
     * changes the sign.
     */
    public static String getArticle(String subject, String pageNo, String pageSize) {
        String result = null;

        String stimestamp = String.valueOf(System.currentTimeMillis());
        String is = "YOUR_APP_KEY" + stimestamp + "1SECRET1" + subject + pageNo + pageSize;

        String sign = is;
        // Java requires every platform to support UTF-8, so the default-charset fallback is not
        // expected to run.
        try {
            sign = MD5.getMD5(sign.getBytes("utf-8")).toLowerCase();
        } catch (UnsupportedEncodingException e) {
            sign = MD5.getMD5(sign.getBytes()).toLowerCase();
        }

        NameValuePair[] namevalues = {
                new BasicNameValuePair("appkey", "YOUR_APP_KEY"),
                new BasicNameValuePair("timestamp", stimestamp),
                new BasicNameValuePair("sign", sign),
                new BasicNameValuePair("ver", "1"),
                new BasicNameValuePair("uid", "1"),
                new BasicNameValuePair("subject", subject),
                new BasicNameValuePair("pageNo", pageNo),
                new BasicNameValuePair("pageSize", pageSize)
        };
        // The log line prints the URL and every pair, including the timestamp and the sign.
        ImuLog.d("URL", Article + " >>> " + Arrays.toString(namevalues));
        try {
            result = new HttpApiWithBasicAuth(AbstractHttpApi.createHttpClient(), null)
                    .doHttpPost(Article, namevalues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result means the post threw; it is turned into "" so callers never receive null,
        // though they also cannot tell a failure from an empty body.
        if (result != null) {
            ImuLog.d("返回的JSON", result);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Signs the same way as getArticle, but over articleId alone.
     */
    public static String getArticleDetail(String articleId) {
        String result = null;

        String stimestamp = String.valueOf(System.currentTimeMillis());
        String is = "YOUR_APP_KEY" + stimestamp + "1SECRET1" + articleId;

        String sign = is;
        try {
            sign = MD5.getMD5(sign.getBytes("utf-8")).toLowerCase();
        } catch (UnsupportedEncodingException e) {
            sign = MD5.getMD5(sign.getBytes()).toLowerCase();
        }

        NameValuePair[] namevalues = {
                new BasicNameValuePair("appkey", "YOUR_APP_KEY"),
                new BasicNameValuePair("timestamp", stimestamp),
                new BasicNameValuePair("sign", sign),
                new BasicNameValuePair("ver", "1"),
                new BasicNameValuePair("uid", "1"),
                new BasicNameValuePair("articleId", articleId)
        };
        ImuLog.d("URL", ArticleDetail + " >>> " + Arrays.toString(namevalues));
        try {
            result = new HttpApiWithBasicAuth(AbstractHttpApi.createHttpClient(), null)
                    .doHttpPost(ArticleDetail, namevalues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            ImuLog.d("返回的JSON", result);
        } else {
            result = "";
        }
        return result;
    }
}
