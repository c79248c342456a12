/*
 * Carries the paging and filter values of an artist query: page position and size as ints, and
 * four text filters. Every setter stores its argument unchanged, so unset ints stay 0 and unset
 * strings stay null.
 */
package com.zalbera.meiyuguan.bean;

public class ArtistSelect {

	private int cpage;// 当前页
	private int pageSize;// 页的数量

	
	private String isAbroad; // 判断是否是国外的。
	private String epoch; //历史时期。
	private String field; //人物领域。 
	private String inital;   //首字母
	
	public int getCpage() {
		return cpage;
	}
	public void setCpage(int cpage) {
		this.cpage = cpage;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public String getIsAbroad() {
		return isAbroad;
	}
	public void setIsAbroad(String isAbroad) {
		this.isAbroad = isAbroad;
	}
	public String getEpoch() {
		return epoch;
	}
	public void setEpoch(String epoch) {
		this.epoch = epoch;
	}
	
	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
	public String getInital() {
		return inital;
	}
	public void setInital(String inital) {
		this.inital = inital;
	}
	/**
	 * Prints every field, so the whole query can be seen on one line.
	 */
	@Override
	public String toString() {
		return "ArtistSelect [cpage=" + cpage + ", pageSize=" + pageSize
				+ ", isAbroad=" + isAbroad + ", epoch=" + epoch + ", field="
				+ field + ", inital=" + inital + "]";
	}
	
	
	
}
