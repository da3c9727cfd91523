/*
 * Holds the rating summary for an activity: how many ratings it has and their average as an int.
 * It can be built empty and filled through setters, or filled at once by the two-argument
 * constructor.
 */
package com.calledor.lms.client.entity.course;

import android.enhance.wzlong.dao.IdEntity;

/**
 * 活动评分信息
 */

public class CourseGrade extends IdEntity{
	
	private static final long serialVersionUID = 1L;
	
	private int  gradingCount;
	private int avgGrading;

	public CourseGrade() {
		
	}

	/**
	 * Takes the count first, then the average; both are ints, so any fraction in the average is
	 * already gone.
	 */
	public CourseGrade(int gradingCount, int avgGrading) {
		this.gradingCount = gradingCount;
		this.avgGrading = avgGrading;
	}
	
	
	public int getGradingCount() {
		return gradingCount;
	}

	public void setGradingCount(int gradingCount) {
		this.gradingCount = gradingCount;
	}

	public int getAvgGrading() {
		return avgGrading;
	}

	public void setAvgGrading(int avgGrading) {
		this.avgGrading = avgGrading;
	}
}
