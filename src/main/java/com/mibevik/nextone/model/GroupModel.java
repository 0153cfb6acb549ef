/*
 * Plain holder with String fields only and no checks, so an unset field stays null.
 */
package com.mibevik.nextone.model;

/**
 * 群组：名字、图片、简介
 */
public class GroupModel {

	private String name;
	private String image;
	private String summary;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
