/*
 * Plain holder that bundles the activity details and the TestAttInfo record passed together to
 * exam answering calls. Unlike its neighbours, it implements nothing and extends nothing.
 */
package com.calledor.lms.client.entity.exam;

import com.calledor.lms.client.entity.course.ActivityDetailInfo;

/**
 * 用于考试应答相关接口
 */
public class ExamAnsweringInfo {
    private ActivityDetailInfo activityInfo; // 考试所需的课程相关数据
    private TestAttInfo testInfo; // 考试所需的考试相关数据

    public ActivityDetailInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(ActivityDetailInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public TestAttInfo getTestInfo() {
        return testInfo;
    }

    public void setTestInfo(TestAttInfo testInfo) {
        this.testInfo = testInfo;
    }

}
