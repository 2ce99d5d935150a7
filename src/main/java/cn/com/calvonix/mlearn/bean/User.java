/*
 * Holds a user record: a login flag, the ck string, emplo_id, psnname and counters such as
 * completedcount and credit. The int id carries the kjframe database @Id marker.
 */
package cn.com.calvonix.mlearn.bean;

import org.kymjs.kjframe.database.annotate.Id;

public class User {
	public int getLogin() {
		return login;
	}

	public void setLogin(int login) {
		this.login = login;
	}

	private int login;

	public String getCk() {
		return ck;
	}

	public void setCk(String ck) {
		this.ck = ck;
	}

	/**
	 * The forum and test fragments read their ck from the "setting" preferences, not from this
	 * class.
	 */
	private String ck;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Id
	private int id;
	private String emplo_id;

	public String getEmplo_id() {
		return emplo_id;
	}

	public void setEmplo_id(String emplo_id) {
		this.emplo_id = emplo_id;
	}

	public int getUsername() {
		return username;
	}

	public void setUsername(int username) {
		this.username = username;
	}

	public String getPsnname() {
		return psnname;
	}

	public void setPsnname(String psnname) {
		this.psnname = psnname;
	}

	public int getCompletedcount() {
		return completedcount;
	}

	public void setCompletedcount(int completedcount) {
		this.completedcount = completedcount;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getHaspic() {
		return haspic;
	}

	public void setHaspic(int haspic) {
		this.haspic = haspic;
	}

	/**
	 * username is an int, so only numeric values fit; psnname is the separate String field.
	 */
	private int username;
	private String psnname;
	private int completedcount;
	private int credit;
	private int haspic;
}
