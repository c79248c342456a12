/*
 * Pairs one artist with its related resources under an int id, through plain accessors that store
 * and return the given references without checks or copies.
 */
package com.zalbera.meiyuguan.bean;

import java.util.ArrayList;

public class ArtistDetail {
	private int id;
	private AuthorVO artist;
	private ArrayList<ResourceVO> relateResources;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public AuthorVO getArtist() {
		return artist;
	}
	public void setArtist(AuthorVO artist) {
		this.artist = artist;
	}
	public ArrayList<ResourceVO> getRelateResources() {
		return relateResources;
	}
	public void setRelateResources(ArrayList<ResourceVO> relateResources) {
		this.relateResources = relateResources;
	}
	
	@Override
	public String toString() {
		// The nested artist and list render through their own toString, so an unset one prints as
		// "null".
		return "ArtistDetail [id=" + id + ", artist=" + artist
				+ ", relateResources=" + relateResources + "]";
	}

	
}
