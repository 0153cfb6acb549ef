/*
 * Plain holder for one day's totals, read from and written to the sync table through DBUtil. All
 * fields are Strings with no checks, so an unset field stays null.
 */
package com.mibevik.nextone.model;

/**
 * 一天的同步数据：日期(yyyyMMdd)、原始数据、步数、卡路里、距离(km)，都以字符串保存
 */
public class SyncModel {

	private String data;
	private String syncDate;
	/**
	 * The sync tests read this back with thousands separators, such as "69,120", so parse it with
	 * that in mind.
	 */
	private String step;
	private String calorie;
	private String distance;

	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getSyncDate() {
		return syncDate;
	}
	public void setSyncDate(String syncDate) {
		this.syncDate = syncDate;
	}
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public String getCalorie() {
		return calorie;
	}
	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
}
