/*
 * Caches parsed server responses as Gson JSON in one SharedPreferences file per current user, with
 * one entry for each query. Each save/load pair builds the same key from its arguments, so a load
 * finds only what a save with equal arguments wrote, and a missing key yields null. The file name
 * is looked up again on every call, so switching user switches the cache.
 */
package com.renvitro.app.core.mobilelearning.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvitro.app.core.data.Service;
import com.renvitro.app.core.mobilelearning.parser.ChaptersParser;
import com.renvitro.app.core.mobilelearning.parser.CourseParser;
import com.renvitro.app.core.mobilelearning.parser.PointDetailParser;
import com.renvitro.app.core.mobilelearning.parser.PointsParser;
import com.renvitro.app.core.mobilelearning.parser.SectionResPaser;
import com.renvitro.app.core.mobilelearning.parser.SectionsParser;

/**
 * 按用户缓存服务器返回的数据（JSON 存在以用户 id 命名的 SharedPreferences 里），没有缓存时 load 返回 null。
 */
public class KnowledgePointCache {

	/**
	 * Shared by every load and save, so the date pattern matches in both directions.
	 */
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public static CourseParser loadSchedule(Context context) {
		return load(context, "schedule", CourseParser.class);
	}

	public static void saveSchedule(Context context, CourseParser parser) {
		save(context, "schedule", parser);
	}

	/**
	 * The key joins all three ids with underscores, e.g. courseId 12, pid 0 and materialId 5 give
	 * "chapter_12_0_5". saveChapter takes its arguments in a different order but builds the same
	 * key.
	 */
	public static ChaptersParser loadChapter(Context context, int courseId, int pid, long materialId) {
		return load(context, "chapter_" + courseId + "_" + pid + "_" + materialId, ChaptersParser.class);
	}

	public static void saveChapter(Context context, int courseId, int pid, ChaptersParser parser, long materialId) {
		save(context, "chapter_" + courseId + "_" + pid + "_" + materialId, parser);
	}

	public static SectionsParser loadSections(Context context, int courseId, int chapterIndex, long materialId) {
		return load(context, "sections_" + courseId + "_" + chapterIndex + "_" + materialId, SectionsParser.class);
	}

	public static void saveSections(Context context, int courseId, int chapterIndex, SectionsParser parser,
			long materialId) {
		save(context, "sections_" + courseId + "_" + chapterIndex + "_" + materialId, parser);
	}

	public static PointsParser loadPoint(Context context, int sectionId, long materialId) {
		return load(context, "points_" + sectionId + "_" + materialId, PointsParser.class);
	}

	public static void savePoint(Context context, int sectionId, PointsParser parser, long materialId) {
		save(context, "points_" + sectionId + "_" + materialId, parser);
	}

	/**
	 * Keyed by section alone, without a material id, unlike loadPoint and savePoint.
	 */
	public static SectionResPaser loadAllPoint(Context context, int section) {
		return load(context, "res_" + section, SectionResPaser.class);
	}

	public static void saveAllPoint(Context context, int section, SectionResPaser parser) {
		save(context, "res_" + section, parser);
	}

	public static PointDetailParser loadPointDetail(Context context, int pointId) {
		return load(context, "point_" + pointId, PointDetailParser.class);
	}

	public static void savePointDetail(Context context, int pointId, PointDetailParser parser) {
		save(context, "point_" + pointId, parser);
	}

	private static <T> T load(Context context, String key, Class<T> clazz) {
		String json = context.getSharedPreferences(name(), Context.MODE_PRIVATE).getString(key, null);
		return json == null ? null : gson.fromJson(json, clazz);
	}

	private static void save(Context context, String key, Object parser) {
		// commit writes synchronously on the calling thread, and an existing entry under the same
		// key is replaced.
		context.getSharedPreferences(name(), Context.MODE_PRIVATE).edit().putString(key, gson.toJson(parser)).commit();
	}

	private static String name() {
		// Reads the user id from Service on each call, so entries written under one user are not
		// seen after a change to another.
		return "mobilelearning_cache_" + Service.getInstance().getImId();
	}
}
