/*
 * Holds the fields of one tab, mostly through plain getters and setters, and works as a
 * Downloadable in the same way as SlideItem. getFilesToDownload names one file, imageURL saved
 * under "tabitem" plus ctr. updateDatabase writes that same name to imageLocation and saves the
 * entity through TabItemDAO. Both methods call toString on ctr, so ctr must be non-null before
 * either runs.
 */
package com.zentemex.acnmobile.common.entity;

import android.graphics.Bitmap;

import com.zentemex.acnmobile.common.dao.TabItemDAO;

import java.util.ArrayList;
import java.util.List;

public class TabItem implements Downloadable{
	
	/**
	 * Prefix for both the download file name and the stored imageLocation, so ctr 3 gives
	 * "tabitem3".
	 */
	public static final String TABITEM = "tabitem";
	
	private Integer ctr;
	private Integer hasTwoSlides; 
	private String headerText;
	private String headerTextiPhone;
	private String imageLocation;
	private String imageURL;
	private String langStr;
	private Integer dispOrder;
	private Integer dispOrderiPhone;
	private String title;
	private Integer upToDate;
	private String version;
	private Integer viewStyle;
	private Bitmap image;
	
	public Integer getCtr() {
		return ctr;
	}
	public void setCtr(Integer ctr) {
		this.ctr = ctr;
	}
	public Integer getHasTwoSlides() {
		return hasTwoSlides;
	}
	public void setHasTwoSlides(Integer hasTwoSlides) {
		this.hasTwoSlides = hasTwoSlides;
	}
	public String getHeaderText() {
		return headerText;
	}
	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}
	public String getHeaderTextiPhone() {
		return headerTextiPhone;
	}
	public void setHeaderTextiPhone(String headerTextiPhone) {
		this.headerTextiPhone = headerTextiPhone;
	}
	public String getImageLocation() {
		return imageLocation;
	}
	public void setImageLocation(String imageLocation) {
		this.imageLocation = imageLocation;
	}
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public String getLangStr() {
		return langStr;
	}
	public void setLangStr(String langStr) {
		this.langStr = langStr;
	}

	public Integer getDispOrder() {
		return dispOrder;
	}
	public void setDispOrder(Integer dispOrder) {
		this.dispOrder = dispOrder;
	}
	public Integer getDispOrderiPhone() {
		return dispOrderiPhone;
	}
	public void setDispOrderiPhone(Integer dispOrderiPhone) {
		this.dispOrderiPhone = dispOrderiPhone;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Integer getUpToDate() {
		return upToDate;
	}
	public void setUpToDate(Integer upToDate) {
		this.upToDate = upToDate;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public Integer getViewStyle() {
		return viewStyle;
	}
	public void setViewStyle(Integer viewStyle) {
		this.viewStyle = viewStyle;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}

	// implement the interface method
	@Override
	public List<FileToDownload> getFilesToDownload() {
		// Always a single entry. The general imageURL is used here, not an iPhone variant as in
		// SlideItem.
		List<FileToDownload> list = new ArrayList<FileToDownload>();
		
		FileToDownload fileDownload = new FileToDownload();
		// Must stay identical to the name written in updateDatabase, or the stored location will
		// not match the downloaded file.
		fileDownload.setFileName(TABITEM + this.getCtr().toString() );
		fileDownload.setUrl(this.getImageURL());
		fileDownload.setLarge(false);
		list.add(fileDownload);
		
		return list;
	}
	
	// implement the interface method
	@Override
	public void updateDatabase() {
		// Recomputes the name from ctr instead of taking it from the download step, so both
		// results agree only while ctr is unchanged.
		this.setImageLocation(TABITEM + this.getCtr().toString() );
		// Writes every field of this object, not just imageLocation.
		TabItemDAO.updateTabItem(this);
	}
}
