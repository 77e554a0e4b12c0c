/*
 * Holds one home-page recommendation as three strings, image, name and title, each null until set;
 * no getter checks or converts its value.
 */
package com.mirobex.kuaida.bean;

/**
 * Recommendation of the home page.
 */
public class HomeRecommendBean {
	private String image;
	private String name;
	private String title;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
