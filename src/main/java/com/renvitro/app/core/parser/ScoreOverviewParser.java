/*
 * Holds a score summary and derives one-decimal GPA values on first request. Each result is cached
 * in a private field, with Float.MIN_NORMAL marking "not computed yet".
 */
package com.renvitro.app.core.parser;

import com.renvitro.app.core.types.CourseType;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 成绩概要
 */
public class ScoreOverviewParser extends SuperParser{
    public String number; // 学号
    public int hanged_division;
    public ArrayList<CourseType> division;
    public String avatar;
    public float allGrade_point;    //绩点
    public float xqGrade_point; //本学期绩点
    public String name;
    /**
     * Formats with a US NumberFormat capped at one fraction digit and parses the text back, so
     * 3.46 becomes "3.5" and then 3.5f. The cache is not refreshed if allGrade_point changes
     * later.
     */
    public float getShortAllGPA(){
    	if (shortAllGPA == Float.MIN_NORMAL){
    		NumberFormat nf =NumberFormat.getNumberInstance(Locale.US);
        	nf.setMaximumFractionDigits(1);
    		shortAllGPA = Float.valueOf(nf.format(allGrade_point));
    	}    	
    	return shortAllGPA;
    }
    private float shortAllGPA = Float.MIN_NORMAL;
    
    /**
     * Same caching and rounding as getShortAllGPA, applied to xqGrade_point.
     */
    public float getShortThisGPA(){
    	if (shortThisGPA == Float.MIN_NORMAL){
    		NumberFormat nf =NumberFormat.getNumberInstance(Locale.US);
        	nf.setMaximumFractionDigits(1);
    		shortThisGPA = Float.valueOf(nf.format(xqGrade_point));
    	}    	
    	return shortThisGPA;
    }
    private float shortThisGPA = Float.MIN_NORMAL;

    public ScoreOverviewParser(){
	    hanged_division = 0;
    }
}
