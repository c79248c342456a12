/*
 * Data holder for one resource category of a stadium, with an id, a name, an image path and an
 * HTML description.
 */
package com.zalbera.meiyuguan.bean;

/**
 * 资源分类（场馆下的子分类）。catalogImg is a path appended to SERVICE_URL; catalogDesc is HTML.
 */
public class CatalogVO {
	private int catalogId;
	private String catalogName;
	private String catalogImg;
	private String catalogDesc;
	@Override
	public String toString() {
		// Includes every field, the whole HTML description too, so the text can be long.
		return "CatalogVO [catalogId=" + catalogId + ", catalogName="
				+ catalogName + ", catalogImg=" + catalogImg
				+ ", catalogDesc=" + catalogDesc + "]";
	}
	public int getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}
	public String getCatalogName() {
		return catalogName;
	}
	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}
	public String getCatalogImg() {
		return catalogImg;
	}
	public void setCatalogImg(String catalogImg) {
		this.catalogImg = catalogImg;
	}
	public String getCatalogDesc() {
		return catalogDesc;
	}
	public void setCatalogDesc(String catalogDesc) {
		this.catalogDesc = catalogDesc;
	}
}
