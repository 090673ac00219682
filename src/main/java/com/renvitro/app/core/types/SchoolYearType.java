/*
 * A school year and semester record read from JSON. The annotations map the keys xn, xq and xnxqbm
 * onto its fields. Like CourseType, it parcels itself as one Gson JSON string and is rebuilt from
 * it through ImuJson.
 */
package com.renvitro.app.core.types;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvitro.app.core.utils.ImuJson;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SchoolYearType implements Parcelable {
    @SerializedName("xn")
    private String schoolYear;
    /**
     * Starts at Integer.MIN_VALUE, which stays in place when no xq value is set.
     */
    @SerializedName("xq")
    private int semester = Integer.MIN_VALUE;
    @SerializedName("xnxqbm")
    public String schoolYearDescription;

    private String describe;
    /**
     * Defaults to -1, and no code here changes it.
     */
    public int ret = -1;

    public String getSchoolYear() {
        return schoolYear;
    }

    public int getSemester() {
        return semester;
    }

    public String getDescribe(Context context) {
        // Returns the xnxqbm text as it stands. The context argument is not read.
        return schoolYearDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson uses the SerializedName keys here too, so the parcel holds the same JSON that
        // createFromParcel parses.
        dest.writeString(new Gson().toJson(this, SchoolYearType.class));
    }

    public static final Parcelable.Creator<SchoolYearType> CREATOR = new Parcelable.Creator<SchoolYearType>() {

        public SchoolYearType createFromParcel(Parcel in) {
            return ImuJson.fromJson(in.readString(), SchoolYearType.class);
        }

        public SchoolYearType[] newArray(int size) {
            return new SchoolYearType[size];
        }
    };

}
