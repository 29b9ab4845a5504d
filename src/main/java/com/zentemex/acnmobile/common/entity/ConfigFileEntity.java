/*
 * Carries one configuration result: an error message and result code, a version string, and
 * Vectors of Icon, LandingPage, SlideItem, TabItem and Product entries. Every field starts null
 * and is filled only through its setter, and each getter hands back the stored Vector itself, so
 * changes a caller makes to a returned Vector show up here.
 */
package com.zentemex.acnmobile.common.entity;

import java.util.Vector;

public class ConfigFileEntity {
	
	private String errMessage;
	
	private String resultCode;
	
	private String version;
	
	/**
	 * Stored and returned by reference, not copied, and null until setIcons is called.
	 */
	private Vector<Icon> icons;
	
	private Vector<LandingPage> landingPages;
	
	private Vector<SlideItem> slideItems;
	
	private Vector<TabItem> tabItems;
	
	private Vector<Product> products;

	public String getErrMessage() {
		return errMessage;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Vector<Icon> getIcons() {
		return icons;
	}

	public void setIcons(Vector<Icon> icons) {
		this.icons = icons;
	}

	public Vector<LandingPage> getLandingPages() {
		return landingPages;
	}

	public void setLandingPages(Vector<LandingPage> landingPages) {
		this.landingPages = landingPages;
	}

	public Vector<SlideItem> getSlideItems() {
		return slideItems;
	}

	public void setSlideItems(Vector<SlideItem> slideItems) {
		this.slideItems = slideItems;
	}

	public Vector<TabItem> getTabItems() {
		return tabItems;
	}

	public void setTabItems(Vector<TabItem> tabItems) {
		this.tabItems = tabItems;
	}

	public Vector<Product> getProducts() {
		return products;
	}

	public void setProducts(Vector<Product> products) {
		this.products = products;
	}

}
