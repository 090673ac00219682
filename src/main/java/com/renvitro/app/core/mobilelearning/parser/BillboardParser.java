/*
 * Holds a list of User entries whose package-private fields are read through getters; the list
 * starts empty rather than null, so callers can iterate without a null check.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;

/**
 * 排行榜
 */
public class BillboardParser extends SuperParser {

    public ArrayList<User> users = new ArrayList<>();

    public class User{
        long uid;
        String uname;
        String unit;
        String uphoto;
        /**
         * Boxed Double, so score may be null, and unboxing a null score throws
         * NullPointerException.
         */
        Double score;
        Date time;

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

        public Double getScore() {
            return score;
        }

        public Date getTime() {
            return time;
        }
    }
}
