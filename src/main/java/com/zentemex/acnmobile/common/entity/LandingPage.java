/*
 * Holds one landing page record with its text styling, display index, tab item id and an optional
 * in-memory Bitmap, and takes part in image downloads through Downloadable. The file name is the
 * prefix LANDINGPAGE plus ctr, so ctr 4 gives "landingpage4". getFilesToDownload requests that
 * name, and updateDatabase writes the same name into imageLocation before calling
 * LandingPageDAO.updateLandingPage. A null ctr makes both methods throw a NullPointerException.
 */
package com.zentemex.acnmobile.common.entity;

import android.graphics.Bitmap;

import com.zentemex.acnmobile.common.dao.LandingPageDAO;

import java.util.ArrayList;
import java.util.List;

public class LandingPage implements Downloadable {
	
	/**
	 * Prefix of the downloaded image file name, joined directly to ctr with no separator.
	 */
	public static final String LANDINGPAGE = "landingpage";

	private Integer ctr;
	
	private String headerText;
	
	private String imageLocation;
	
	private String imageURL;
	
	private String imageLocationiPhone;
	
	private String imageURLiPhone;
	
	private Integer dispIndex;
	
	private String textString;
	
	private String textAlignment;
	
	private String textColor;
	
	private String textPosition;
	
	private Integer textSize;
	
	private Integer upToDate;
	
	private Integer iPhoneUpToDate;
	
	private String version;
	
	private String language;
	
	private Integer tabItemId;
	
	/**
	 * Decoded picture kept only on the object; neither Downloadable method reads or writes it.
	 */
	private Bitmap image;

	public Integer getCtr() {
		return ctr;
	}

	public void setCtr(Integer ctr) {
		this.ctr = ctr;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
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

	public String getImageLocationiPhone() {
		return imageLocationiPhone;
	}

	public void setImageLocationiPhone(String imageLocationiPhone) {
		this.imageLocationiPhone = imageLocationiPhone;
	}

	public String getImageURLiPhone() {
		return imageURLiPhone;
	}

	public void setImageURLiPhone(String imageURLiPhone) {
		this.imageURLiPhone = imageURLiPhone;
	}

	public Integer getDispIndex() {
		return dispIndex;
	}

	public void setDispIndex(Integer dispIndex) {
		this.dispIndex = dispIndex;
	}

	public String getTextString() {
		return textString;
	}

	public void setTextString(String textString) {
		this.textString = textString;
	}

	public String getTextAlignment() {
		return textAlignment;
	}

	public void setTextAlignment(String textAlignment) {
		this.textAlignment = textAlignment;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getTextPosition() {
		return textPosition;
	}

	public void setTextPosition(String textPosition) {
		this.textPosition = textPosition;
	}

	public Integer getTextSize() {
		return textSize;
	}

	public void setTextSize(Integer textSize) {
		this.textSize = textSize;
	}

	public Integer getUpToDate() {
		return upToDate;
	}

	public void setUpToDate(Integer upToDate) {
		this.upToDate = upToDate;
	}

	public Integer getiPhoneUpToDate() {
		return iPhoneUpToDate;
	}

	public void setiPhoneUpToDate(Integer iPhoneUpToDate) {
		this.iPhoneUpToDate = iPhoneUpToDate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Integer getTabItemId() {
		return tabItemId;
	}

	public void setTabItemId(Integer tabItemId) {
		this.tabItemId = tabItemId;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	@Override
	public List<FileToDownload> getFilesToDownload() {
		
		// One new list per call holding a single entry, with the large flag off; its URL comes
		// from imageURLiPhone, and imageURL is not read here.
		List<FileToDownload> arr = new ArrayList<FileToDownload>();
		
		FileToDownload file = new FileToDownload();
		file.setFileName(LANDINGPAGE + this.getCtr().toString());
		file.setUrl(this.getImageURLiPhone());
		file.setLarge(false);
		arr.add(file);
		return arr;
	}

	@Override
	public void updateDatabase() {
		// Only imageLocation is set, and imageLocationiPhone is left unchanged; the location is
		// set before the DAO call so the update carries the new file name.
		this.setImageLocation(LANDINGPAGE + this.getCtr().toString());
		LandingPageDAO.updateLandingPage(this);
	}
}
