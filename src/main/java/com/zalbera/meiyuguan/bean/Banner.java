/*
 * Describes one banner: position code, name, linked resource id and jump link, float sort, add
 * time, cover link and an attached ResourceVO. getPositionStr maps the position code to a display
 * label.
 */
package com.zalbera.meiyuguan.bean;

public class Banner {

	private int bannerId;
	private String position;
	private String name;
	private int resourceId;
	/**
	 * 跳转地址
	 */
	private String jumpUrl;
	private float sort;
	private String addTime;
	private ResourceVO resource;
	private String coverUrl;

	/**
	 * Calls equals on the literal, so a null position returns the unknown label instead of
	 * throwing. For example "clientHomePage" gives 客户端首页, while "WebHomePage" falls through to
	 * 未知位置 because the match is case-sensitive.
	 */
	public String getPositionStr() {
		if ("webHomePage".equals(position))
			return "WEB首页";
		else if ("clientHomePage".equals(position))
			return "客户端首页";
		else
			return "未知位置";
	}
	public int getBannerId() {
		return bannerId;
	}
	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getResourceId() {
		return resourceId;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	public String getJumpUrl() {
		return jumpUrl;
	}
	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
	public float getSort() {
		return sort;
	}
	public void setSort(float sort) {
		this.sort = sort;
	}
	/**
	 * setAddTimeStr and setAddTime both write the same addTime field, which this getter returns.
	 */
	public String getAddTimeStr() {
		return addTime;
	}
	public void setAddTimeStr(String addTime) {
		this.addTime = addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public ResourceVO getResource() {
		return resource;
	}
	public void setResource(ResourceVO resource) {
		this.resource = resource;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	
}
