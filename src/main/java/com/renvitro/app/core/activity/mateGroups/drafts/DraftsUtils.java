/*
 * Stores drafts as JSON strings in a preferences file for each user and hands back the newest
 * topic draft of a circle. A new draft gets a fresh millisecond key. take scans every entry, picks
 * the largest matching key and deletes that entry before returning it. Both of these steps hold
 * the same class-wide lock.
 */
package com.renvitro.app.core.activity.mateGroups.drafts;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvitro.app.core.data.Service;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 草稿箱：每个用户一个 SharedPreferences 文件，键为草稿的 key（写入时的毫秒数），值为 Msg 的 JSON。
 * 圈子的“发表”按钮取出该圈子最新的话题草稿，交给发表页（"draft"）。
 * Writes come from the UI thread and from the publish task's worker thread alike.
 */
public class DraftsUtils {

    private static final String DRAFTS = "drafts-";
    private static final Gson gson = new Gson();

    private SharedPreferences sp;

    public DraftsUtils(Context context) {
        // The file name ends with the logged-in user id, so drafts of different users on one
        // device stay apart.
        sp = context.getSharedPreferences(DRAFTS + Service.getInstance().getCurrentLoginUserId(), Context.MODE_PRIVATE);
    }

    /**
     * 新的草稿：放在一个未用过的 key 下
     */
    public void writeToDrafts(Msg msg) {
        synchronized (DraftsUtils.class) {
            long key = System.currentTimeMillis();
            // Two drafts written in the same millisecond, say at 1000, get the keys 1000 and 1001.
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

    /**
     * 取出该圈子最新的话题草稿（从草稿箱移除，再存时仍用它的 key），没有时为 null
     */
    public DraftsInfo take(String quanId) {
        synchronized (DraftsUtils.class) {
            DraftsInfo latest = null;
            for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
                Msg msg = gson.fromJson(String.valueOf(e.getValue()), Msg.class);
                // Only type 1 messages of this circle count, and among them the numerically
                // largest key, which is the latest written, wins; for example, 250 wins over 100.
                if (msg.type == 1 && String.valueOf(quanId).equals(msg.quanId)
                        && (latest == null || Long.parseLong(e.getKey()) > Long.parseLong(latest.key))) {
                    latest = new DraftsInfo(e.getKey(), msg);
                }
            }
            if (latest != null) {
                sp.edit().remove(latest.key).commit();
            }
            return latest;
        }
    }
}
