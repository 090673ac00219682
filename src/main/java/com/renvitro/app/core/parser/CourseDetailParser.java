package com.renvitro.app.core.parser;

/**
 * 课程详情
 * 
 *
 */
public class CourseDetailParser extends SuperParser {

    /** 学年 */
    public String xn;
    /** 学期*/
    public String xq;
    /** 课程性质*/
    public String kcxz;
    /** 课程名称 */
    public String kcmc;
    /** 学分 */
    public String xf;
    /** 选课课号 */
    public String xkkh;
    /** 成绩 */
    public String cj;
    /** 教师 */
    public String bz;
    
    /** 平时成绩 */
    public String pscj;
    /** 期末成绩 */
    public String qmcj;
    /** 实训成绩*/
    public String sxcj;
    /** 补考成绩 */
    public String bkcj;
    /** 重修成绩 */
    public String cxcj;
    /** 重修标记 */
    public String cxbj;
    /** 绩点 */
    public float jd = Float.MIN_NORMAL;

    
}
