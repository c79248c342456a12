/*
 * Immutable description of one app-update download. The constructor sets every field once and the
 * class offers only getters, so a task read back from the Intent extra carries exactly the values
 * it was built with. The id, name, url, folder and size are what a downloader needs to fetch and
 * save the file.
 */
package com.obretec.utils.entity;

import java.io.Serializable;

/**
 * 下载任务：新版本安装包的地址、大小和更新说明。
 * Serializable, because it travels to DownloadService as the "download" Intent extra.
 */
public class DownloadTask implements Serializable {
	
	private int id;
	private String name;
	private String downloadUrl;
	private String savePath;
	private String desc;
	private int code;
	/**
	 * Kept as a long, so a size above Integer.MAX_VALUE bytes still fits.
	 */
	private long size;
	
	/**
	 * @param id notification id of the download
	 * @param name file name to save as
	 * @param downloadUrl url of the file
	 * @param savePath folder under external storage; null means "Download"
	 * @param desc update description
	 * @param code version code on services
	 * @param size file size in bytes
	 * */ 
	public DownloadTask(int id, String name, String downloadUrl, String savePath,
			String desc, int code, long size) {
		this.id = id;
		this.name = name;
		this.downloadUrl = downloadUrl;
		this.savePath = savePath;
		this.desc = desc;
		this.code = code;
		this.size = size;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getSavePath() {
		return savePath;
	}

	public String getDesc() {
		return desc;
	}

	public long getSize() {
		return size;
	}
}
