/*
 * Plain holder for one friend's display data. Every field is a String, including the step count,
 * so callers format or parse it themselves.
 */
package com.mibevik.nextone.model;

/**
 * 好友：名字、头像地址、步数，排行榜的头像图片为资源 id 字符串
 */
public class FriendModel {

	private String name;
	private String url;
	private String step;
	private String image;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}
