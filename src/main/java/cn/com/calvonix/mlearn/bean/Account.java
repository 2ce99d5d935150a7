/*
 * A database row keyed by the @Id field id; ck can only be written here, while json can be read
 * and written.
 */
package cn.com.calvonix.mlearn.bean;

import org.kymjs.kjframe.database.annotate.Id;

/**
 * The my-account reply (json) kept for the user's token (ck).
 */
public class Account {

	@Id
	private int id;
	private String ck;
	private String json;

	public void setCk(String ck) {
		this.ck = ck;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
