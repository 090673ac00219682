/*
 * Standalone record, not a SuperParser, describing one resource with its chapter, section, course
 * and audit fields.
 */
package com.renvitro.app.core.mobilelearning.parser;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.util.Date;

public class SectionRes {
	@NoAutoIncrement
	public int id;
	public String resName; // 素材名称
	public String resUrl; // 素材链接
	public String resDesc; // 素材描述
	public int resType; // 素材类别
	public int chapterIdx;
	public int sectionIdx;
	public int sectionId;
	public String sectionTitle;
	public int videoPointIdx;
	public String courseName;
	public int courseId;
	public String materialNamer;
	public int courseEntityId;
	public int isDeleted;
	public Date gmtCreated;
	public Date gmtModified;
	public int resSort;

}
