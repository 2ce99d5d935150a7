/*
 * Course subtype with no added fields; it stores exactly what Course stores.
 */
package cn.com.calvonix.mlearn.bean;

public class MoreCourseEntry extends Course {

	public MoreCourseEntry() {
	}
}
