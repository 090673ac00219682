/*
 * Describes one sign-in entry: a sign name, user name, school and two separate UserActivity
 * references. All fields are package-private and are read only through getters.
 */
package com.renvitro.app.core.parser;

public class SignContentParser {
	 String signName;
	 UserActivity userActivity;

	/**
	 * Non-static inner class, so each instance needs an enclosing SignContentParser. It pairs each
	 * field with a plain getter and setter.
	 */
	public class UserActivity {
		  long activityId;  
	      String gmtCreate;
	      long id;
	      int state;
	      String userId;
	      int userType;
	      
		public long getActivityId() {
			return activityId;
		}
		public String getGmtCreate() {
			return gmtCreate;
		}
		public long getId() {
			return id;
		}
		public int getState() {
			return state;
		}
		public String getUserId() {
			return userId;
		}
		public int getUserType() {
			return userType;
		}
		public void setActivityId(long activityId) {
			this.activityId = activityId;
		}
		public void setGmtCreate(String gmtCreate) {
			this.gmtCreate = gmtCreate;
		}
		public void setId(long id) {
			this.id = id;
		}
		public void setState(int state) {
			this.state = state;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public void setUserType(int userType) {
			this.userType = userType;
		}   
	     
	}
	
   /**
    * A second UserActivity reference, distinct from userActivity. getUserActivityId returns this
    * one and getUserActivity returns the other.
    */
   UserActivity userActivityId;
   String userName;
	String school;
	
	public UserActivity getUserActivityId() {
		return userActivityId;
	}
	public String getSchool() {
		return school;
	}
	public String getSignName() {
		return signName;
	}
	public String getUserName() {
		return userName;
	}

	public UserActivity getUserActivity() {
		return userActivity;
	}	
}
