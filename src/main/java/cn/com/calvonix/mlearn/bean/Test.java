/*
 * Holds one assessment entry as String fields, plus an int database id and two boolean flags for
 * image handling. Every value is stored as the String it was given, including scores, times,
 * length and question count, so comparisons or arithmetic need parsing by the caller. The int id
 * carries the kjframe database @Id marker and is independent of pkid.
 */
package cn.com.calvonix.mlearn.bean;

import org.kymjs.kjframe.database.annotate.Id;

public class Test {

	public String getApp_status() {
		return app_status;
	}
	public void setApp_status(String app_status) {
		this.app_status = app_status;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPkid() {
		return pkid;
	}
	public void setPkid(String pkid) {
		this.pkid = pkid;
	}
	public String getArrange_status() {
		return arrange_status;
	}
	public void setArrange_status(String arrange_status) {
		this.arrange_status = arrange_status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPk_paper() {
		return pk_paper;
	}
	public void setPk_paper(String pk_paper) {
		this.pk_paper = pk_paper;
	}
	public String getPk_subject() {
		return pk_subject;
	}
	public void setPk_subject(String pk_subject) {
		this.pk_subject = pk_subject;
	}
	public String getPublishsocre_time() {
		return publishsocre_time;
	}
	public void setPublishsocre_time(String publishsocre_time) {
		this.publishsocre_time = publishsocre_time;
	}
	public String getExam_type() {
		return exam_type;
	}
	public void setExam_type(String exam_type) {
		this.exam_type = exam_type;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	
	public String getExam_length() {
		return exam_length;
	}
	public void setExam_length(String exam_length) {
		this.exam_length = exam_length;
	}
	public String getIslock() {
		return islock;
	}
	public void setIslock(String islock) {
		this.islock = islock;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSum_score() {
		return sum_score;
	}
	public void setSum_score(String sum_score) {
		this.sum_score = sum_score;
	}
	public String getPass_score() {
		return pass_score;
	}
	public void setPass_score(String pass_score) {
		this.pass_score = pass_score;
	}
	public String getQues_number() {
		return ques_number;
	}
	public void setQues_number(String ques_number) {
		this.ques_number = ques_number;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * needimg and isimgok both default to false. Nothing in this class ties one to the other.
	 */
	public boolean isNeedimg() {
		return needimg;
	}
	public void setNeedimg(boolean needimg) {
		this.needimg = needimg;
	}
	
	/**
	 * The getter is named isImgok and the setter setIsimgok. Both work on the same isimgok field.
	 */
	public boolean isImgok() {
		return isimgok;
	}
	public void setIsimgok(boolean isimgok) {
		this.isimgok = isimgok;
	}
	@Id
	private int id;
	private String pkid;
	private String title;
	private String pk_paper;//试卷ID
	private String pk_subject;
	private String exam_type; //类型
	private String arrange_status;
	private String status;
	private String islock; //是否需要密码
	private String publishsocre_time;//公布成绩时间
	private String start_time; //开始时间
	private String end_time;//结束时间
	/**
	 * exam_length is a String, like the times above, so no duration unit is enforced here.
	 */
	private String exam_length;
	 //总分
	private String sum_score;
	/**
	 * pass_score, sum_score and score sit side by side, but the class never compares them; any
	 * pass or fail decision happens elsewhere.
	 */
	private String pass_score;
	private String ques_number;
	private String score;
	private String url;
	private boolean needimg;
	private boolean isimgok;
	/**
	 * app_status is separate from status and arrange_status. Each has its own accessor pair, and
	 * none of the three is derived from another.
	 */
	private String app_status;
}
