/*
 * Bundles the lists shown on a home screen: featured resources, artists, hot resources, banners,
 * tiny video and tiny classroom resources. Setters keep the caller's list references, and the
 * classroom setter also relabels each item as audio.
 */
package com.zalbera.meiyuguan.bean;

import java.util.ArrayList;

public class Home {

	private int id;
	
	private ArrayList<ResourceVO> competitive;//精品专区
	
	private ArrayList<AuthorVO> artists;    //艺术家列表
	
	private ArrayList<ResourceVO> hotResources;
	
	private ArrayList<Banner> banners;
	
	private ArrayList<ResourceVO> tinyVideoResources;
	
	private ArrayList<ResourceVO> tinyClassroomResources;
	
	


	public ArrayList<Banner> getBanners() {
		return banners;
	}

	public void setBanners(ArrayList<Banner> banners) {
		this.banners = banners;
	}

	public ArrayList<ResourceVO> getTinyVideoResources() {
		return tinyVideoResources;
	}

	public void setTinyVideoResources(ArrayList<ResourceVO> tinyVideoResources) {
		this.tinyVideoResources = tinyVideoResources;
	}

	public ArrayList<ResourceVO> getTinyClassroomResources() {
		return tinyClassroomResources;
	}

	/**
	 * Overwrites resourceType with "audio" on every element in place, so the caller's ResourceVO
	 * objects change too. A null list throws NullPointerException at size(), and an empty list is
	 * stored unchanged.
	 */
	public void setTinyClassroomResources(
			ArrayList<ResourceVO> tinyClassroomResources) {
		for (int i = 0; i < tinyClassroomResources.size(); i++) 
			tinyClassroomResources.get(i).setResourceType("audio");
		
		this.tinyClassroomResources = tinyClassroomResources;
	}

	public void setCompetitive(ArrayList<ResourceVO> competitive) {
		this.competitive = competitive;
	}

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<ResourceVO> getCompetitive() {
		return competitive;
	}
	
	/**
	 * Writes the same competitive field as setCompetitive, so whichever is called last wins.
	 */
	public void setBoutique(ArrayList<ResourceVO> competitive) {
		this.competitive = competitive;
	}
	
	public ArrayList<AuthorVO> getArtists() {
		return artists;
	}


	public void setArtists(ArrayList<AuthorVO> artists) {
		this.artists = artists;
	}


	public ArrayList<ResourceVO> getHotResources() {
		return hotResources;
	}


	public void setHotResources(ArrayList<ResourceVO> hotResources) {
		this.hotResources = hotResources;
	}





	/**
	 * Covers only id, competitive, artists and hotResources; banners and the two tiny lists are
	 * left out of the text.
	 */
	@Override
	public String toString() {
		return "Home [id=" + id + ", competitive=" + competitive
				+ ", artists=" + artists + ", hotResources=" + hotResources
				+ "]";
	}


	
}
