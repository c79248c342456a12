/*
 * Describes one resource: id, name, type, label, a BigDecimal sort key, cover and banner image
 * links, audio length text, description, era, years and nationality, plus attached file and author
 * lists. It is Serializable, and its accessors store and return values and list references as
 * given.
 */
package com.zalbera.meiyuguan.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ResourceVO  implements Serializable {
	/**
	 * Sits before the field declarations, which Java allows. It prints every field including both
	 * lists, whose elements render through their own toString, so a resource with many files or
	 * authors gives a long line.
	 */
	@Override
	public String toString() {
		return "ResourceVO [resourceId=" + resourceId + ", resourceName="
				+ resourceName + ", resourceType=" + resourceType
				+ ", resourceSort=" + resourceSort + ", label=" + label
				+ ", resourceImgUrl=" + resourceImgUrl + ", bannerImgUrl="
				+ bannerImgUrl + ", audioTime=" + audioTime + ", resourceDesc="
				+ resourceDesc + ", epoch=" + epoch + ", partYear=" + partYear
				+ ", nationality=" + nationality + ", resourceFileList="
				+ resourceFileList + ", authorList=" + authorList + "]";
	}

	private int resourceId;
	private String resourceName;
	/**
	 * Plain text with no fixed set of values here; Home.setTinyClassroomResources overwrites it
	 * with "audio" for every classroom item.
	 */
	private String resourceType;
	/**
	 * Order with compareTo, because equals also compares scale.
	 */
	private BigDecimal resourceSort;
	private String label;
	private String resourceImgUrl;
	private String bannerImgUrl;
	/**
	 * The duration is kept as text, so no arithmetic is done on it here.
	 */
	private String audioTime;
	private String resourceDesc;
	private String epoch;
	private String partYear;
	private String nationality;
	
	public String getBannerImgUrl() {
		return bannerImgUrl;
	}
	public void setBannerImgUrl(String bannerImgUrl) {
		this.bannerImgUrl = bannerImgUrl;
	}

	// 扩展属性
	private List<ResourceFileVO> resourceFileList;
	/**
	 * The file list and this author list are set by their own setters and stay null until then;
	 * the authors are AuthorVO values, which are themselves Serializable.
	 */
	private List<AuthorVO> authorList;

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

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public BigDecimal getResourceSort() {
		return resourceSort;
	}

	public void setResourceSort(BigDecimal resourceSort) {
		this.resourceSort = resourceSort;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getResourceImgUrl() {
		return resourceImgUrl;
	}

	public void setResourceImgUrl(String resourceImgUrl) {
		this.resourceImgUrl = resourceImgUrl;
	}

	public String getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
	}

	public String getResourceDesc() {
		return resourceDesc;
	}

	public void setResourceDesc(String resourceDesc) {
		this.resourceDesc = resourceDesc;
	}

	public List<ResourceFileVO> getResourceFileList() {
		return resourceFileList;
	}

	public void setResourceFileList(List<ResourceFileVO> resourceFileList) {
		this.resourceFileList = resourceFileList;
	}

	public String getEpoch() {
		return epoch;
	}

	public void setEpoch(String epoch) {
		this.epoch = epoch;
	}
	public String getPartYear() {
		return partYear;
	}

	public void setPartYear(String partYear) {
		this.partYear = partYear;
	}
	public List<AuthorVO> getAuthorList() {
		return authorList;
	}

	public void setAuthorList(List<AuthorVO> authorList) {
		this.authorList = authorList;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}
	
}
