/*
 * Holds one course record as plain String and int fields with getters and setters, and course_id
 * carries the kjframe database @Id marker as the record's key. Nothing here checks or converts
 * values: percent, thumbsup, seq, start_date and duration stay strings exactly as set, so callers
 * parse them. MoreCourseEntry extends it without adding fields.
 */
package cn.com.calvonix.mlearn.bean;

import org.kymjs.kjframe.database.annotate.Id;

public class Course {

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	private String percent;

	public String getIsforced() {
		return isforced;
	}

	public void setIsforced(String isforced) {
		this.isforced = isforced;
	}

	private String isforced;

	public String getContent_formats() {
		return content_formats;
	}

	public void setContent_formats(String content_formats) {
		this.content_formats = content_formats;
	}

	private String content_formats;
	
	/**
	 * courseJson is a free string slot. No method in this class builds it or reads it.
	 */
	public String getCourseJson() {
		return courseJson;
	}

	public void setCourseJson(String courseJson) {
		this.courseJson = courseJson;
	}

	private String courseJson;

	/**
	 * has_thumbsup is an int, while thumbsup further down is a String. They are separate fields,
	 * and setting one leaves the other unchanged.
	 */
	public int getHas_thumbsup() {
		return has_thumbsup;
	}

	public void setHas_thumbsup(int has_thumbsup) {
		this.has_thumbsup = has_thumbsup;
	}

	private int has_thumbsup;

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	@Id
	private String course_id;
	private String mlearn;
	private String seq;
	private String start_date;
	private String folderid;
	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getFolderid() {
		return folderid;
	}

	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}

	public String getMlearn() {
		return mlearn;
	}

	public void setMlearn(String mlearn) {
		this.mlearn = mlearn;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getThumbsup() {
		return thumbsup;
	}

	public void setThumbsup(String thumbsup) {
		this.thumbsup = thumbsup;
	}

	public String getImage_src() {
		return image_src;
	}

	public void setImage_src(String image_src) {
		this.image_src = image_src;
	}

	private String title;
	private String duration;
	private String thumbsup;
	private String image_src;

}
