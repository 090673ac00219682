package com.renvitro.app.core.activity.mateGroups.drafts;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvitro.app.core.data.Service;
import com.google.gson.Gson;

/**
 * 草稿箱：每个用户一个 SharedPreferences 文件，键为草稿的 key（写入时的毫秒数），值为 Msg 的 JSON。
 * Writes come from the UI thread and from the publish task's worker thread alike.
 */
public class DraftsUtils {

    private static final String DRAFTS = "drafts-";
    private static final Gson gson = new Gson();

    private SharedPreferences sp;

    public DraftsUtils(Context context) {
        sp = context.getSharedPreferences(DRAFTS + Service.getInstance().getCurrentLoginUserId(), Context.MODE_PRIVATE);
    }

    /**
     * 新的草稿：放在一个未用过的 key 下
     */
    public void writeToDrafts(Msg msg) {
        synchronized (DraftsUtils.class) {
            long key = System.currentTimeMillis();
            while (sp.contains(String.valueOf(key))) {
                key++;
            }
            writeToDrafts(new DraftsInfo(String.valueOf(key), msg));
        }
    }

    /**
     * 替换 info.key 下的草稿
     */
    public void writeToDrafts(DraftsInfo info) {
        sp.edit().putString(info.key, gson.toJson(info.msg)).commit();
    }
}
