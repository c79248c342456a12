/*
 * Wraps an int id and a list of CatalogVO entries; setProvince writes that list and getStadium
 * reads it.
 */
package com.zalbera.meiyuguan.bean;

import java.util.ArrayList;

public class StadiumList {
	private int id ;
	 private ArrayList<CatalogVO> stadium;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<CatalogVO> getStadium() {
		return stadium;
	}

	public void setProvince(ArrayList<CatalogVO> stadium) {
		this.stadium = stadium;
	}

	@Override
	public String toString() {
		return "StadiumList [id=" + id + ", stadium=" + stadium + "]";
	}
	 
}
