/*
 * Holds the fields of one slide, most of them reached only through plain getters and setters, and
 * builds external-storage paths for the slide's media from ctr and mediaURL. As a Downloadable it
 * names one file to fetch, the iPhone image URL, saved under "slideitem" plus ctr. updateDatabase
 * then stores that same name as imageLocation and saves the whole entity through SlideItemDAO.
 * Because both methods build the name from ctr, ctr must be set before either is called, or
 * getCtr().toString() throws a NullPointerException.
 */
package com.zentemex.acnmobile.common.entity;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zentemex.acnmobile.common.dao.SlideItemDAO;

import java.util.ArrayList;
import java.util.List;

public class SlideItem implements Downloadable{

	/**
	 * Prefix shared by the download file name and the stored imageLocation, so ctr 7 gives
	 * "slideitem7" in both places.
	 */
	public static final String SLIDEITEM = "slideitem";
	/**
	 * Folder under the external storage root that both path methods build on.
	 */
	private static final String MEDIA_FOLDER = "ACN2GO/Media";
	
	/**
	 * Key used in every derived name and path; the download methods need it non-null, while the
	 * path methods concatenate it and would produce "null" instead.
	 */
	private Integer ctr;
	private Integer tabItemId;
	private String version;
	private String mediaURL;
	private String mediaType;
	private String mediaLocation;
	private String smallText;
	private String largeText;
	private Integer mediaFilesize;
	private Integer mediaIsDownloading;
	private Integer mediaUpToDate;
	private Integer upToDate;
	private Integer iPhoneUpToDate;
	private String textColor;
	private String textPosition;
	private String iconURL;
	private String imageURL;
	private String imageURLiPhone;
	private String imageLocationiPhone;
	private Integer textSize;
	private Integer dispOrd;
	private String langStr;
	private String imageLocation;
	private Bitmap image;
	private Integer iconUpToDate;
	private String iconLocation;
	private Integer dispOrdiPhone;
	private Integer isUpperSlide;

	public Integer getCtr() {
		return ctr;
	}
	public void setCtr(Integer ctr) {
		this.ctr = ctr;
	}
	public Integer getDispOrd() {
		return dispOrd;
	}
	public void setDispOrd(Integer dispOrd) {
		this.dispOrd = dispOrd;
	}
	public Integer getDispOrdiPhone() {
		return dispOrdiPhone;
	}
	public void setDispOrdiPhone(Integer dispOrdiPhone) {
		this.dispOrdiPhone = dispOrdiPhone;
	}
	public String getIconLocation() {
		return iconLocation;
	}
	public void setIconLocation(String iconLocation) {
		this.iconLocation = iconLocation;
	}
	public Integer getIconUpToDate() {
		return iconUpToDate;
	}
	public void setIconUpToDate(Integer iconUpToDate) {
		this.iconUpToDate = iconUpToDate;
	}
	public String getIconURL() {
		return iconURL;
	}
	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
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
	public String getImageURLiPhone() {
		return imageURLiPhone;
	}
	public void setImageURLiPhone(String imageURLiPhone) {
		this.imageURLiPhone = imageURLiPhone;
	}
	public String getImageLocationiPhone() {
		return imageLocationiPhone;
	}
	public void setImageLocationiPhone(String imageLocationiPhone) {
		this.imageLocationiPhone = imageLocationiPhone;
	}
	public Integer getIsUpperSlide() {
		return isUpperSlide;
	}
	public void setIsUpperSlide(Integer isUpperSlide) {
		this.isUpperSlide = isUpperSlide;
	}
	public String getLangStr() {
		return langStr;
	}
	public void setLangStr(String langStr) {
		this.langStr = langStr;
	}
	public String getLargeText() {
		return largeText;
	}
	public void setLargeText(String largeText) {
		this.largeText = largeText;
	}
	public Integer getMediaFilesize() {
		return mediaFilesize;
	}
	public void setMediaFilesize(Integer mediaFilesize) {
		this.mediaFilesize = mediaFilesize;
	}
	public Integer getMediaIsDownloading() {
		return mediaIsDownloading;
	}
	public void setMediaIsDownloading(Integer mediaIsDownloading) {
		this.mediaIsDownloading = mediaIsDownloading;
	}
	public String getMediaLocation() {
		return mediaLocation;
	}
	public void setMediaLocation(String mediaLocation) {
		this.mediaLocation = mediaLocation;
	}
	public String getMediaType() {
		return mediaType;
	}
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	public Integer getMediaUpToDate() {
		return mediaUpToDate;
	}
	public void setMediaUpToDate(Integer mediaUpToDate) {
		this.mediaUpToDate = mediaUpToDate;
	}
	public String getMediaURL() {
		return mediaURL;
	}
	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}
	public String getSmallText() {
		return smallText;
	}
	public void setSmallText(String smallText) {
		this.smallText = smallText;
	}
	public Integer getTabItemId() {
		return tabItemId;
	}
	public void setTabItemId(Integer tabItemId) {
		this.tabItemId = tabItemId;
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
	
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	
	public String getSDCardMediaPath()
	{
		String photoFullPath;
		photoFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MEDIA_FOLDER + "/" + this.getCtr() + "." + this.getMediaURL().substring(this.getMediaURL().length() - 3);
		return photoFullPath;
	}
	
	/**
	 * Same root and folder as getSDCardMediaPath but without the extension, so ctr 12 gives
	 * ".../ACN2GO/Media/12".
	 */
	public String getSDCardFolderPath()
	{
		String photoFullPath;
		photoFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MEDIA_FOLDER + "/" + this.getCtr();
		return photoFullPath;
	}
	
	// implement the interface method
	@Override
	public List<FileToDownload> getFilesToDownload() {
		// Always returns exactly one entry. mediaURL, iconURL and imageURL are not fetched here;
		// only imageURLiPhone is.
		List<FileToDownload> list = new ArrayList<FileToDownload>();
		
		FileToDownload fileDownload = new FileToDownload();
		// This name must match the value updateDatabase writes to imageLocation, so the saved row
		// points at the downloaded file.
		fileDownload.setFileName(SLIDEITEM + this.getCtr().toString());
		fileDownload.setUrl(this.getImageURLiPhone());
		fileDownload.setLarge(false);
		list.add(fileDownload);
		
		return list;
	}
	
	// implement the interface method
	@Override
	public void updateDatabase() {
		// Rebuilds the download file name rather than reading it back, relying on ctr being
		// unchanged since getFilesToDownload.
		this.setImageLocation(SLIDEITEM + this.getCtr().toString() );
		// Saves the entire entity, so any other field changed on this object is written as well.
		SlideItemDAO.updateSlideItem(this);
	}
}
