/*
 * Carries one episode's playback data as a Serializable bean: its play url, content format, name,
 * length, progress, percent and status. This lets the whole object be passed wherever serialized
 * objects are used. The int id carries the kjframe database @Id marker and is separate from the
 * String episode_id. folderId links the episode to a folder by value only.
 */
package cn.com.calvonix.mlearn.bean;

import java.io.Serializable;

import org.kymjs.kjframe.database.annotate.Id;

public class Episode implements Serializable {
	/**
	 * serialVersionUID is fixed at 1L. Changing it makes earlier serialized Episode instances fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String folderId;

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public double getEpisode_length() {
		return episode_length;
	}

	public void setEpisode_length(double episode_length) {
		this.episode_length = episode_length;
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private int progress;
	private double episode_length;
	private double percent;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Id
	private int id;
	private String episode_id;

	public String getEpisode_id() {
		return episode_id;
	}

	public void setEpisode_id(String episode_id) {
		this.episode_id = episode_id;
	}

	public String getPlay_url() {
		return play_url;
	}

	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}

	public String getContent_format() {
		return content_format;
	}

	public void setContent_format(String content_format) {
		this.content_format = content_format;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String play_url;
	private String content_format;
	private String name;
}
