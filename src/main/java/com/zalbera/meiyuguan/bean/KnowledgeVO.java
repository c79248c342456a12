/*
 * Describes one knowledge node in a tree: id, name and level, the parent's id, a BigDecimal sort
 * key, a description and the id of its catalog. Accessors only store and return values.
 */
package com.zalbera.meiyuguan.bean;

import java.math.BigDecimal;

public class KnowledgeVO {
	private int knowledgeId;
	private String knowledgeName;
	private int knowledgeLevel;
	/**
	 * This is an int, so a node whose parent was never set reads as 0. The link is by id only, and
	 * no parent object is held.
	 */
	private int parentKnowledgeId;
	/**
	 * Compare with compareTo, because equals treats 2.0 and 2.00 as different.
	 */
	private BigDecimal knowledgeSort;
	private String knowledgeDesc;
	private int catalogId;
	public int getKnowledgeId() {
		return knowledgeId;
	}
	public void setKnowledgeId(int knowledgeId) {
		this.knowledgeId = knowledgeId;
	}
	public String getKnowledgeName() {
		return knowledgeName;
	}
	public void setKnowledgeName(String knowledgeName) {
		this.knowledgeName = knowledgeName;
	}
	public int getKnowledgeLevel() {
		return knowledgeLevel;
	}
	public void setKnowledgeLevel(int knowledgeLevel) {
		this.knowledgeLevel = knowledgeLevel;
	}
	public int getParentKnowledgeId() {
		return parentKnowledgeId;
	}
	public void setParentKnowledgeId(int parentKnowledgeId) {
		this.parentKnowledgeId = parentKnowledgeId;
	}
	public BigDecimal getKnowledgeSort() {
		return knowledgeSort;
	}
	public void setKnowledgeSort(BigDecimal knowledgeSort) {
		this.knowledgeSort = knowledgeSort;
	}
	public String getKnowledgeDesc() {
		return knowledgeDesc;
	}
	public void setKnowledgeDesc(String knowledgeDesc) {
		this.knowledgeDesc = knowledgeDesc;
	}
	public int getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}
	
	
	
}
