/*
 * Reads school news JSON with org.json. The constructor parses once and keeps the raw text, the
 * ret code, the list array and the indexImages array. praserList then turns list into ArticleType
 * objects, pairing entry i with indexImages[i] when one exists. praserMoreList is a static variant
 * that fills a caller's list from name/cont entries and returns ret. Unlike the SuperParser
 * subclasses, this class parses JSON itself.
 */
package com.renvitro.app.core.parser;

import android.util.Log;

import com.renvitro.app.core.types.ArticleType;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNewsParser {
	public static final String TAG = SchoolNewsParser.class.getName();

	private List<ArticleType> resultList = new ArrayList<ArticleType>();

	private String json;

	private JSONArray arrayJson;
	private JSONArray indeximages;

	private Integer code;

	/**
	 * Parse errors are only logged. ret is read first, so a missing "list" or "indexImages" still
	 * leaves code set to the returned value.
	 */
	public SchoolNewsParser(String json) {
		this.json = json;
		try {
			JSONObject dataJson = new JSONObject(json);
			code = dataJson.getInt("ret");
			arrayJson = dataJson.getJSONArray("list");
			indeximages = dataJson.getJSONArray("indexImages");
		} catch (Exception e) {
			Log.e(TAG, "解析json出错!!! Construct");
		}
	}

	/**
	 * 解析更多内容列表，返回 ret 值，出错时为 -1
	 */
	public static int praserMoreList(String info, List<ArticleType> list) {
		int code = -1;
		try {
			JSONObject jResult = new JSONObject(info);
			// getString yields the text of ret even when it is a JSON number, and Integer.valueOf
			// then parses it. Entries are added one at a time, so a failure partway keeps earlier
			// ones in the caller's list.
			code = Integer.valueOf(jResult.getString("ret"));
			JSONArray jList = jResult.getJSONArray("list");
			for (int i = 0; i < jList.length(); i++) {
				ArticleType articleType = new ArticleType();
				articleType.setTitle(jList.getJSONObject(i).getString("name"));
				articleType.setContent(jList.getJSONObject(i).getString("cont"));
				list.add(articleType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("json 解析出错！");
		}
		return code;
	}

	public List<ArticleType> praserList() {
		// Parses again only when the constructor did not obtain list, and re-reads indexImages
		// too.
		if (null == arrayJson) {
			try {
				JSONObject dataJson = new JSONObject(json);
				arrayJson = dataJson.getJSONArray("list");
				indeximages = dataJson.getJSONArray("indexImages");
			} catch (Exception e) {
				Log.e(TAG, "解析json出错 praserList");
			}
		}
		try {
			for (int i = 0; i < arrayJson.length(); i++) {
				JSONObject dJson = arrayJson.getJSONObject(i);
				ArticleType article = new ArticleType();
				article.setArticleId(dJson.getString("articleId"));
				article.setVisitCount(dJson.getInt("visitCount"));
				article.setTitle(dJson.getString("title"));
				article.setWtime(dJson.getString("wtime"));
				article.setTitleImage(dJson.getString("titleImage"));
				// Images match articles by position. If indexImages is absent or shorter, the
				// later articles get no index image.
				if (indeximages != null && i < indeximages.length())
					article.setIndeximage(indeximages.getString(i));
				// Each call appends to the shared resultList and returns it, so calling twice
				// yields every article twice.
				resultList.add(article);
			}
		} catch (Exception e) {
			Log.e(TAG, "解析json出错");
		}

		return resultList;
	}

	/**
	 * code stays null when ret was never read, and that case maps to -1, the same marker
	 * praserMoreList uses.
	 */
	public int getCode() {
		if (null == code)
			return -1;
		else
			return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
