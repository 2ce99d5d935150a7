/*
 * Describes one folder by name, course count, id, image source and a byte mlearn flag. It can also
 * hold the folder's courses and sub-folders as raw JSONArray values. Both arrays start null and
 * are filled only through their setters.
 */
package cn.com.calvonix.mlearn.bean;

import java.io.Serializable;

import org.json.JSONArray;

public class Folder implements Serializable {
	private static final long serialVersionUID = -7972459056793920149L;
	private String folderName;
	private int courseCount;
	private String folderId;
	private String imageSrc;
	private byte mlearn;
	private JSONArray courses = null;
	private JSONArray subFolders = null;

	public Folder() {
		
	}
	
	/**
	 * This constructor always sets mlearn to 1. The four-argument constructor takes mlearn from
	 * the caller, and the no-argument constructor leaves it 0.
	 */
	public Folder(String name, int courseCount, String folderId) {
		this.folderName = name;
		this.courseCount = courseCount;
		this.folderId = folderId;
		mlearn = 1;
	}

	public Folder(String name, int courseCount, String folderId, byte mlearn) {
		this.folderName = name;
		this.courseCount = courseCount;
		this.folderId = folderId;
		this.mlearn = mlearn;
	}

	public void setFolderName(String name) {
		this.folderName = name;
	}

	public String getFolderName() {
		return this.folderName;
	}

	public int getCourseCount() {
		return this.courseCount;
	}

	public void setCourseCount(int count) {
		this.courseCount = count;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getFolderId() {
		return this.folderId;
	}

	/**
	 * mlearn has no setter, so its value is fixed once the object is constructed.
	 */
	public byte getFolderMlearn() {
		return this.mlearn;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String src) {
		this.imageSrc = src;
	}

	public JSONArray getCourses() {
		return courses;
	}

	public void setCourses(JSONArray courses) {
		this.courses = courses;
	}

	public JSONArray getSubFolders() {
		return subFolders;
	}

	public void setSubFolders(JSONArray subFolders) {
		this.subFolders = subFolders;
	}

}
