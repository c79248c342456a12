/*
 * Data holder for one exhibition: its name, HTML description, image url and the ids of its works.
 * The detail page gets it whole as a Serializable argument and loads each work by id.
 */
package com.zalbera.meiyuguan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 展览。Serializable, because it is passed to the detail page as "serializeArg". Every property
 * has a getter and a setter, because the list is also cached as JSON and parsed back.
 */
public class PromotionVO implements Serializable {
	private String promotionName;
	/**
	 * HTML.
	 */
	private String promotionDesc;
	private String promotionImgUrl;
	/**
	 * Ids of the exhibition's works, each loaded with getResource.
	 */
	private List<Integer> resourceIdList;
	@Override
	public String toString() {
		// Prints the whole id list and HTML description.
		return "PromotionVO [promotionName=" + promotionName
				+ ", promotionDesc=" + promotionDesc + ", promotionImgUrl="
				+ promotionImgUrl + ", resourceIdList=" + resourceIdList + "]";
	}
	public String getPromotionName() {
		return promotionName;
	}
	public void setPromotionName(String promotionName) {
		this.promotionName = promotionName;
	}
	public String getPromotionDesc() {
		return promotionDesc;
	}
	public void setPromotionDesc(String promotionDesc) {
		this.promotionDesc = promotionDesc;
	}
	public String getPromotionImgUrl() {
		return promotionImgUrl;
	}
	public void setPromotionImgUrl(String promotionImgUrl) {
		this.promotionImgUrl = promotionImgUrl;
	}
	public List<Integer> getResourceIdList() {
		return resourceIdList;
	}
	public void setResourceIdList(List<Integer> resourceIdList) {
		this.resourceIdList = resourceIdList;
	}
}
