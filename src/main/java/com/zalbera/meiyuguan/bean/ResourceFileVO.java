/*
 * Holds one file of a resource, with a main file path and an optional sound path, both relative to
 * SERVICE_URL.
 */
package com.zalbera.meiyuguan.bean;

import java.io.Serializable;

/**
 * 资源文件。Serializable, because it is an element of ResourceVO.resourceFileList.
 */
public class ResourceFileVO implements Serializable {
	/**
	 * The main file (picture, video, or the picture of an audio work), a path appended to
	 * SERVICE_URL.
	 */
	private String fileUrl;
	/**
	 * The narration or sound, a path appended to SERVICE_URL. Null when there is none.
	 */
	private String audioUrl;
	@Override
	public String toString() {
		// Prints both paths; a missing sound shows as "null".
		return "ResourceFileVO [fileUrl=" + fileUrl + ", audioUrl=" + audioUrl
				+ "]";
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
}
