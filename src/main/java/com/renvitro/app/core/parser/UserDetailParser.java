/*
 * Wraps one user profile in a private UserDetail that is created along with the parser and
 * returned by getUserDetail. UserDetail is a non-static inner class that stores every value as a
 * String. This includes sex, which is documented as 1 or 0, so callers compare text rather than
 * numbers. Its public fields and matching getters give two ways to read the same data, and it has
 * no setters.
 */
package com.renvitro.app.core.parser;

/**
 * 用户信息返回解析类
 */
public class UserDetailParser extends SuperParser{

	/**
	 * Initialized here, so a fresh parser returns an empty UserDetail rather than null.
	 */
	private UserDetail userDetail = new UserDetail();
	public UserDetail getUserDetail(){
		return userDetail;
	}
	
	public class UserDetail {
	
		public String id;
		
		public String truename;
		
		public String nickName;
		
		/**
	    姓别  1男  0女
	     */
		public String sex;
		
		public String birthday;
		
		/**
	    个人说明
	     */
		public String selfhood;
		
		/**
	    邮箱
	     */
		public String email;
		
		public String card;
		
		public String pid;
		
	    public String avatar;
	    /**
	    状态
	     */
		public String status;
		
		public String password;
		
		/**
	    政治状况
	     */
		public String politicsStatus;
		
	    /**
	    学校
	     */
		public String school;
		
		/**
	   院
	     */
		public String college;
		
		/**
	    专业
	     */
		public String major;
		
		/**
	    学历
	     */
		public String schooltag;
		
		public String klass;
		
		public String grade;
		
		public String schoolYear;
		
		/**
	    民族 
	     */
		public String nation;
		
		public String nativePlace;
		
		public String phone;
		
		/**
	    学号
	     */
		public String usernumber;
		
		public String groupid;
		
		public String label;
		
		

		public String getTruename() {
			return truename;
		}

		

		/**
		 * The getter name uses a lowercase n while the field is nickName. Both refer to the same
		 * value.
		 */
		public String getNickname() {
			return nickName;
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



		public String getUsernumber() {
			return usernumber;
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



		public String getLabel() {
			return label;
		}



		@Override
		public String toString() {
			// Joins 25 of the 26 fields, all but label, with single spaces in a fixed order
			// starting at truename. Null fields print as "null".
			return truename+" "+nickName+" "+email+" "+avatar+" "+selfhood+" "+birthday+" "+status+" "+
			card+" "+pid+" "+groupid+" " +politicsStatus+" "+nation+" "+schooltag+" "+nativePlace+
			" "+schoolYear+" "+school+" "+college+" "+major+" "+klass+" "+grade+" "+id+" "+usernumber+
			" "+password+" "+phone+" "+sex;
		}

		
	}
}
