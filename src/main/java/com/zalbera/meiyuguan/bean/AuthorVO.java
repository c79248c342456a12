/*
 * Describes one author as a Serializable value: an int id, text fields for name, years,
 * description, image link and nationality, and a BigDecimal sort key. Accessors only store and
 * return values as given.
 */
package com.zalbera.meiyuguan.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class AuthorVO  implements Serializable {
	private int authorId;
	private String authorName;
	private String partYear;
	/**
	 * Kept as BigDecimal, so order with compareTo, because equals also compares scale: 1.0 and
	 * 1.00 are not equal.
	 */
	private BigDecimal authorSort;
	private String authorDesc;
	private String authorImgUrl;
	private String nationality;
	/**
	 * Lists all seven fields; ResourceVO.toString and ArtistDetail.toString embed this text when
	 * they print their authors.
	 */
	@Override
	public String toString() {
		return "AuthorVO [authorId=" + authorId + ", authorName=" + authorName
				+ ", partYear=" + partYear + ", authorSort=" + authorSort
				+ ", authorDesc=" + authorDesc + ", authorImgUrl="
				+ authorImgUrl + ", nationality=" + nationality + "]";
	}
	public int getAuthorId() {
		return authorId;
	}
	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public String getPartYear() {
		return partYear;
	}
	public void setPartYear(String partYear) {
		this.partYear = partYear;
	}
	public BigDecimal getAuthorSort() {
		return authorSort;
	}
	public void setAuthorSort(BigDecimal authorSort) {
		this.authorSort = authorSort;
	}
	public String getAuthorDesc() {
		return authorDesc;
	}
	public void setAuthorDesc(String authorDesc) {
		this.authorDesc = authorDesc;
	}
	public String getAuthorImgUrl() {
		return authorImgUrl;
	}
	public void setAuthorImgUrl(String authorImgUrl) {
		this.authorImgUrl = authorImgUrl;
	}
	public String getNationality() {
		return nationality;
	}
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	
}
