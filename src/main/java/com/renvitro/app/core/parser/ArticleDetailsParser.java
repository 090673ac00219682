/*
 * Parses an article-detail JSON reply in two steps. The constructor reads the return code from
 * "ret" and keeps the "list" object, and praserList then copies that object's fields into an
 * ArticleType.
 */
package com.renvitro.app.core.parser;

import com.renvitro.app.core.types.ArticleType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大学推广文章详情json解析
 *
 */
public class ArticleDetailsParser {
    /** 返回码 */
    private	int code;
    /** json */
    private String json;

    private JSONObject arrayJson ;

    JSONObject dataJson;

    public ArticleDetailsParser(String json) {
        this.json = json;
        // Any parse failure is only printed; code then stays 0 and the JSON objects stay unset.
        try {
            //将string转成json
            dataJson = new JSONObject(json);
            //取到 code
            code = dataJson.getInt("ret");
            //取到数组对象
            arrayJson = dataJson.getJSONObject("list");

        } catch (Exception e) {
            System.out.println("解析json出错!");
        }
    }
    /**
     * 将数据封装到实体类
     */
    public ArticleType praserList(){
        ArticleType article = new ArticleType();
        // A missing key throws a JSONException that stops the copying, so the returned article
        // keeps only the fields set before it.
        try {
            article.setVisitCount(arrayJson.getInt("visitCount"));
            article.setTitle(arrayJson.getString("title"));
            article.setWtime(arrayJson.getString("wtime"));
            article.setTitleImage(arrayJson.getString("titleImage"));
            article.setContent(arrayJson.getString("content"));
            System.out.println(article);
        } catch (JSONException e) {
            System.out.println("解析json出错!");
        }
        return article;
    }
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
