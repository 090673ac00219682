/*
 * Plain record of one course's progress: id, name, total knowledge points, points learned and a
 * quanId.
 */
package com.renvitro.app.core.mobilelearning.type;

/**
 * 课程进度类型
 */
public class SchedulesType {
    public int courseId;// 课程Id
    public String courseName;// 课程名
    public int knowledgePointCount;// 总知识点数
    public int learningProgresseCount;// 当前课程进度
    public int quanId;

    @Override
    public String toString() {
        return courseName + "," + courseId + "," + knowledgePointCount + "," + learningProgresseCount;
    }

    /**
     * Compares all five fields; this.courseName must be non-null, though o.courseName may be null.
     */
    public boolean equals(SchedulesType o) {
        return this.courseName.equals(o.courseName) && this.courseId == o.courseId && this.knowledgePointCount == o.knowledgePointCount
                && this.learningProgresseCount == o.learningProgresseCount && this.quanId == o.quanId;
    }
}
