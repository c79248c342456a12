/*
 * One saved search term, with how often and how recently it was searched.
 */
package com.zalbera.meiyuguan.bean;

/**
 * 搜索历史，存于本地数据库（DbUtils）。One row per search term, keyed on id.
 */
public class SearchKey {
	private int id;
	private String key;
	/**
	 * How many times the term was searched.
	 */
	private int count;
	/**
	 * Last search time in milliseconds; history is ordered by it.
	 */
	private long date;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * Incremented when the same term is searched again, so one row counts the repeats.
	 */
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setDate(long date) {
		this.date = date;
	}
}
