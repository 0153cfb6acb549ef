/*
 * Plain holder. image holds a resource id as text, so a caller parses it to an int before use.
 */
package com.mibevik.nextone.model;

/**
 * 消息：图片资源 id 字符串、标题、内容
 */
public class MessageModel {

	private String image;
	private String title;
	private String content;

	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
