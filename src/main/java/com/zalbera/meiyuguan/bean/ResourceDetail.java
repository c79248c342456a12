/*
 * Serializable holder for a resource's detail data: the main ResourceVO, a list of related
 * ResourceVOs, a list of files and an id, each with a getter and setter, and all printed by
 * toString.
 */
package com.zalbera.meiyuguan.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Title: ResourceDetail.java
 * @Package com.zalbera.meiyuguan.bean
 * @Description: 资源详情
 */
public class ResourceDetail implements Serializable {

	/**
	 * A fixed UID keeps stored instances compatible across compatible class changes.
	 */
	private static final long serialVersionUID = -7783848669274146416L;

	// 消息详情页文件列表
	private ArrayList<ResourceFileVO> resourceFileList;
	// 列表id
	private int id;
	// 主要资源
	private ResourceVO resource;
	// 推荐资源列表
	private ArrayList<ResourceVO> relateResources;

	/**
	 * Returns the stored list, not a copy; null until set.
	 */
	public ArrayList<ResourceFileVO> getResourceFileList() {
		return resourceFileList;
	}

	public void setResourceFileList(ArrayList<ResourceFileVO> resourceFileList) {
		this.resourceFileList = resourceFileList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ResourceVO getResource() {
		return resource;
	}

	public void setResource(ResourceVO resource) {
		this.resource = resource;
	}

	public ArrayList<ResourceVO> getRelateResources() {
		return relateResources;
	}

	public void setRelateResources(ArrayList<ResourceVO> relateResources) {
		this.relateResources = relateResources;
	}

	@Override
	public String toString() {
		// Nested resource and relateResources print through their own toString.
		return "ResourceDetail [id=" + id + ", resource=" + resource
				+ ", relateResources=" + relateResources
				+ ", resourceFileList=" + resourceFileList + "]";
	}

}
