/*
 * Serializable data holder for one resource entry: its ids, author, cover image URL, counters,
 * name, summary and list of attached files. Each field is reached through its own getter and
 * setter, and toString prints all of them.
 */
package com.zalbera.meiyuguan.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Title: Resource.java
 * @Package com.zalbera.meiyuguan.bean
 * @Description: 资源bean
 */
public class Resource implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized Resources readable after compatible
	 * changes. Changing it makes them fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 7418602390812580634L;

	// 列表ID
	private int id;
	// 消息声音数量
	private int audioCount;
	// 消息作者名称
	private String authorName;
	// 封面图片地址
	private String coverImgUrl;
	// 收藏数量
	private int favCount;
	// 点赞数量
	private int praiseCount;
	// 播放ID
	private int playFileId;
	// 阅读数量
	private int readCount;
	// 阅读数量前缀
	private int readCountPrefix;
	// 消息文件列表
	private ArrayList<ResourceFileVO> resourceFileList;
	// 消息ID
	private int resourceId;
	// 消息名称
	private String resourceName;
	// 消息描述
	private String summary;

	/**
	 * id and resourceId are separate fields; this returns id only.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAudioCount() {
		return audioCount;
	}

	public void setAudioCount(int audioCount) {
		this.audioCount = audioCount;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public int getFavCount() {
		return favCount;
	}

	public void setFavCount(int favCount) {
		this.favCount = favCount;
	}

	/**
	 * Stored as a plain int; nothing here ties it to an entry of resourceFileList.
	 */
	public int getPlayFileId() {
		return playFileId;
	}

	public void setPlayFileId(int playFileId) {
		this.playFileId = playFileId;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	/**
	 * Kept apart from readCount; nothing in this class combines the two.
	 */
	public int getReadCountPrefix() {
		return readCountPrefix;
	}

	public void setReadCountPrefix(int readCountPrefix) {
		this.readCountPrefix = readCountPrefix;
	}

	/**
	 * Returns the stored list itself, so a caller's changes alter this Resource. It is null until
	 * a list is set.
	 */
	public ArrayList<ResourceFileVO> getResourceFileList() {
		return resourceFileList;
	}

	/**
	 * Serialization writes every element, so each ResourceFileVO must be Serializable or writing
	 * this Resource fails.
	 */
	public void setResourceFileList(ArrayList<ResourceFileVO> resourceFileList) {
		this.resourceFileList = resourceFileList;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	@Override
	public String toString() {
		// Embeds resourceFileList through its elements' own toString, so the output grows with the
		// list. Unset references print as "null".
		return "Resource [id=" + id + ", audioCount=" + audioCount
				+ ", authorName=" + authorName + ", coverImgUrl=" + coverImgUrl
				+ ", favCount=" + favCount + ", praiseCount=" + praiseCount
				+ ", playFileId=" + playFileId + ", readCount=" + readCount
				+ ", readCountPrefix=" + readCountPrefix + ", resourceFileList="
				+ resourceFileList + ", resourceId=" + resourceId
				+ ", resourceName=" + resourceName + ", summary=" + summary
				+ "]";
	}

}
