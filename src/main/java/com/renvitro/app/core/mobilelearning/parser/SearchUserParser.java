/*
 * Holds a list of user entries read through getters; users starts null.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;

public class SearchUserParser extends SuperParser {
    public ArrayList<user> users;

    public class user {
        public long uid;// 用户id
        public String uname;// 用户昵称
        public String unit;// 用户学校
        public String uphoto;// 用户头像
        /**
         * Boxed Integer that may be null, so compare it with equals or check for null before
         * unboxing.
         */
        public Integer isfrend; // 是否是好友

        public long getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getUnit() {
            return unit;
        }

        public String getUphoto() {
            return uphoto;
        }

        public Integer getIsfrend() {
            return isfrend;
        }
    }

}
