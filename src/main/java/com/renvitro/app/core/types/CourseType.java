/*
 * A course with its grade text, giving a short grade label and a colour resource picked by score
 * band. Both results are computed on first use and cached in fields. Parcelling writes the whole
 * object as one Gson JSON string and reads it back through ImuJson, so the cached private fields
 * travel with it.
 */
package com.renvitro.app.core.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvitro.app.core.utils.ImuJson;
import com.renvitro.app.scut.R;
import com.google.gson.Gson;

public class CourseType implements Parcelable {

    public String course_id, course_name, teacher_name, gradle;
    private String gradeDescribe;

    /**
     * Integer.MIN_VALUE means not computed yet, since resource ids are never that value.
     */
    private int itemColorId = Integer.MIN_VALUE;

    public String getGradeDescribe() {
        if (gradeDescribe == null) {
            try {
                // A numeric grade is floored, so "87.5" gives "87". "通过" gives "通". A null or any
                // other text gives "未".
                gradeDescribe = "" + (int) Math.floor(Float.valueOf(gradle));
            } catch (NumberFormatException | NullPointerException ex) {
                if ("通过".equals(gradle)) {
                    gradeDescribe = "通";
                } else {
                    gradeDescribe = "未";
                }
            }
        }
        return gradeDescribe;
    }

    private int getColor() {
        if (gradle == null) {
            return R.color.black;
        } else {
            float gradeF = 0.0f;
            try {
                gradeF = Float.valueOf(gradle);
            } catch (NumberFormatException ex) {
                if (gradle.equals("通过")) {
                    gradeF = 90.0f;
                } else {
                    gradeF = 55.0f;
                }
            }
            // Bands are below 60 red, below 70 orange, below 80 green, below 90 blue, otherwise
            // purple. For example "72" is green, "通过" counts as 90 and is purple, other text
            // counts as 55 and is red, and a null grade is black.
            return gradeF < 60 ? R.color.cartoon_red : gradeF < 70 ? R.color.cartoon_orange
                    : gradeF < 80 ? R.color.cartoon_green : gradeF < 90 ? R.color.cartoon_blue
                            : R.color.cartoon_purple;
        }
    }

    public int getItemColorId() {
        if (itemColorId == Integer.MIN_VALUE) {
            itemColorId = getColor();
        }
        return itemColorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CourseType> CREATOR = new Parcelable.Creator<CourseType>() {

        public CourseType createFromParcel(Parcel in) {
            return ImuJson.fromJson(in.readString(), CourseType.class);
        }

        public CourseType[] newArray(int size) {
            return new CourseType[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes out as one JSON string, so createFromParcel reads exactly one
        // string back.
        dest.writeString(new Gson().toJson(this, CourseType.class));
    }
}
