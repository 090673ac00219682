/*
 * Holds a login reply: the sid string and a User profile record with plain getters. User can be
 * filled field by field through its empty constructor, or all at once through the long
 * constructor.
 */
package com.renvitro.app.core.parser;

/**
 * 登录解析类
 * 
 * 
 */
public class LoginParser extends SuperParser {
	/**
	 * Profile returned with the login; it stays null until assigned, because the parser declares
	 * no constructor.
	 */
	public User user;
	public String sid;

	/**
	 * Profile of the logged-in user; every field is a String, including id, birthday, sex and
	 * status.
	 */
	public class User {
		public String truename;
		public String nickName;//imiId
		public String label;//标签
		public String email;//邮箱
		public String avatar;//头像地址
		public String selfhood;//简介
		public String birthday;//生日
		/** 状态*/
		public String status;
		public String card;
		public String pid;
		public String groupid;
		/** 政治面貌*/
		public String politicsStatus;
		/** 籍贯*/
		public String nativePlace;
		/** 入学年份*/
		public String schoolYear;
		/** 民族*/
		public String nation;
		/** 性别*/
		public String sex;
		/** 学习状态*/
		public String schooltag;
		/** 学号*/
		public String usernumber;
		/** 学校*/
		public String school;
		/** 学院、部 */
		public String college;
		/** 专业 */
		public String major;
		/** 班级 */
		public String klass;
		/** 年级 */
		public String grade;
		public String username;
		public String password;
		/** 手机号码*/
		public String phone;
		/** 用户ID*/
		public String id;
		
		/**
		 * Used when fields are assigned one by one after construction; any field not set stays
		 * null.
		 */
		public User () {}

		/**
		 * Parameter order differs from field order: nation comes before nativePlace and
		 * schoolYear, and id, username, password, phone, sex and usernumber come last. Positional
		 * callers must follow this list, not the field declarations.
		 */
		public User(String truename, String nickName, String label,
				String email, String avatar, String selfhood, String birthday,
				String status, String card, String pid, String groupid,
				String politicsStatus, String nation, String schooltag,
				String nativePlace, String schoolYear, String school,
				String college, String major, String klass, String grade,
				String id, String username, String password, String phone,
				String sex, String usernumber) {
			// Each argument is assigned straight to its field with no validation or trimming, so
			// nulls pass through.
			this.truename = truename;
			this.nickName = nickName;
			this.label = label;
			this.email = email;
			this.avatar = avatar;
			this.selfhood = selfhood;
			this.birthday = birthday;
			this.status = status;
			this.card = card;
			this.pid = pid;
			this.groupid = groupid;
			this.politicsStatus = politicsStatus;
			this.nation = nation;
			this.schooltag = schooltag;
			this.nativePlace = nativePlace;
			this.schoolYear = schoolYear;
			this.school = school;
			this.college = college;
			this.major = major;
			this.klass = klass;
			this.grade = grade;
			this.id = id;
			this.username = username;
			this.password = password;
			this.phone = phone;
			this.sex = sex;
			this.usernumber = usernumber;
		}

		/**
		 * Getters return the stored references with no defaults, so a field never set reads as
		 * null.
		 */
		public String getTruename() {
			return truename;
		}

		public String getNickName() {
			return nickName;
		}

		public String getLabel() {
			return label;
		}

		public String getEmail() {
			return email;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getSelfhood() {
			return selfhood;
		}

		public String getBirthday() {
			return birthday;
		}

		public String getStatus() {
			return status;
		}

		public String getCard() {
			return card;
		}

		public String getPid() {
			return pid;
		}

		public String getGroupid() {
			return groupid;
		}

		public String getPoliticsStatus() {
			return politicsStatus;
		}

		public String getNation() {
			return nation;
		}

		public String getSchooltag() {
			return schooltag;
		}

		public String getNativePlace() {
			return nativePlace;
		}

		public String getSchoolYear() {
			return schoolYear;
		}

		public String getSchool() {
			return school;
		}

		public String getCollege() {
			return college;
		}

		public String getMajor() {
			return major;
		}

		public String getKlass() {
			return klass;
		}

		public String getGrade() {
			return grade;
		}

		public String getId() {
			return id;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public String getPhone() {
			return phone;
		}

		public String getSex() {
			return sex;
		}

		public String getUsernumber() {
			return usernumber;
		}

	}

}
