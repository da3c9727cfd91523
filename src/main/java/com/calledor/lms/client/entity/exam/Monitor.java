/*
 * Id-bearing result of an exam monitoring call: a flag that forces submission and a number of
 * minutes to add to the exam time.
 */
package com.calledor.lms.client.entity.exam;

import android.enhance.wzlong.dao.IdEntity;

/**
 * 考试相关接口结果。
 */
public class Monitor extends IdEntity {

    private static final long serialVersionUID = 1L;

    private boolean forcesubmit; // 是否强制提交
    /**
     * Defaults to 0 until set, just as forcesubmit defaults to false.
     */
    private int addtimemin; // 需要增加的考试时间

    public boolean isForcesubmit() {
        return forcesubmit;
    }

    public void setForcesubmit(boolean forcesubmit) {
        this.forcesubmit = forcesubmit;
    }

    public int getAddtimemin() {
        return addtimemin;
    }

    public void setAddtimemin(int addtimemin) {
        this.addtimemin = addtimemin;
    }

}
