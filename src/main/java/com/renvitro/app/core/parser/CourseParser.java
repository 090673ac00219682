package com.renvitro.app.core.parser;

import com.renvitro.app.core.types.CourseType;

import java.util.ArrayList;

/**
 * 教务系统课表解析类
 * 
 * 
 */
public class CourseParser extends SuperParser {

    /** 课表列表 */
    public ArrayList<CourseType> list;

}
