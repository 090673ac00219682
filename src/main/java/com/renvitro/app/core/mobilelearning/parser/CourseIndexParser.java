/*
 * Groups course, index, material, current material and teacher data into nested records; every
 * field starts null, so callers must check each one before use.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.List;
import java.util.Map;

/**
 * Extends com.renvitro.app.core.parser.SuperParser, not this package's SuperParser, so it is not
 * assignable to that type.
 */
public class CourseIndexParser extends com.renvitro.app.core.parser.SuperParser {

	public CourseVO courseVO;
	public CourseIndexVO courseInfo;
	public List<Material> materialList;
	/**
	 * Field and type share the name currentMaterial; where an expression is expected the bare name
	 * means the field, and where a type is expected it means the class.
	 */
	public currentMaterial currentMaterial;
	public List<TeacherInfo> teacherInfo;

	public class CourseVO {
		/**
		 * id is a String here, while Course in CourseParser uses an int id.
		 */
		public String id;
		public String courseName;
		public int totalEntity;
		public String learnProgress;
		public String coursePic;
		public String quanId;
	}

	public class CourseIndexVO {
		public int courseId;
		public String courseName;
		public String courseAddress;
		public String coursePeriod;
		public String courseYear;
		public String studentAmount;
		public Map<String, List<Integer>> courseWeek;
	}

	public class Material {
		public long id;
		public String name;
	}

	public class currentMaterial {
		public long id;
		public String name;
	}

    public class TeacherInfo {
        public String id;
        public String name;
        public String imgUrl;

    }

}
