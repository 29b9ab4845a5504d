/*
 * Holds one icon record and lets it take part in image downloads through Downloadable. Both
 * Downloadable methods build the same name from the prefix ICON and the id. For id 7 the file is
 * requested as "Icon7", and updateDatabase later stores "Icon7" as imageLocation before handing
 * the icon to IconDAO.updateIcon. Both methods call toString on the id, so a null id throws a
 * NullPointerException.
 */
package com.zentemex.acnmobile.common.entity;

import com.zentemex.acnmobile.common.dao.IconDAO;

import java.util.ArrayList;
import java.util.List;

public class Icon implements Downloadable {
	
	/**
	 * Table name exposed through the static getDatabaseTable; the instance methods here do not use
	 * it.
	 */
	private static final String DATABASE_TABLE = "Icons";
	
	private Integer id;
	
	private Integer displayOrder;
	
	private Integer headerOrder;
	
	private String headerTitle;
	
	private String imageURL;
	
	private String imageHTTPLocation;
	
	private String imageLocation;
	
	private String langStr;
	
	private String link;
	
	private Integer parentIconId;
	
	private Integer tabNumber;
	
	private String title;
	
	private Integer upToDate;
	
	private String version;
	
	private String headerLanguage;

	/**
	 * Prefix of the icon's downloaded image file name
	 */
	public static final String ICON = "Icon";
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public Integer getHeaderOrder() {
		return headerOrder;
	}

	public void setHeaderOrder(Integer headerOrder) {
		this.headerOrder = headerOrder;
	}

	public String getHeaderTitle() {
		return headerTitle;
	}

	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageHTTPLocation() {
		return imageHTTPLocation;
	}

	public void setImageHTTPLocation(String imageHTTPLocation) {
		this.imageHTTPLocation = imageHTTPLocation;
	}

	public String getImageLocation() {
		return imageLocation;
	}

	public void setImageLocation(String imageLocation) {
		this.imageLocation = imageLocation;
	}

	public String getLangStr() {
		return langStr;
	}

	public void setLangStr(String langStr) {
		this.langStr = langStr;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Integer getParentIconId() {
		return parentIconId;
	}

	public void setParentIconId(Integer parentIconId) {
		this.parentIconId = parentIconId;
	}

	public Integer getTabNumber() {
		return tabNumber;
	}

	public void setTabNumber(Integer tabNumber) {
		this.tabNumber = tabNumber;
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
	
	/**
	 * Static, so the table name can be read without an Icon instance.
	 */
	public static String getDatabaseTable () {
		return DATABASE_TABLE;
	}

	public String getHeaderLanguage() {
		return headerLanguage;
	}

	public void setHeaderLanguage(String headerLanguage) {
		this.headerLanguage = headerLanguage;
	}

	@Override
	public List<FileToDownload> getFilesToDownload() {
		// Builds a fresh one-element list on each call: the image at imageURL, saved under the
		// prefix plus id, with the large flag off.
		List<FileToDownload> arr = new ArrayList<FileToDownload>();
		FileToDownload file = new FileToDownload();
		file.setFileName(ICON + this.getId().toString());
		file.setUrl(this.getImageURL());
		file.setLarge(false);
		arr.add(file);
		return arr;
	}

	@Override
	public void updateDatabase() {
		// The location is set first so the record IconDAO.updateIcon receives already carries the
		// file name that getFilesToDownload used.
		this.setImageLocation(ICON + this.getId().toString());
		IconDAO.updateIcon(this);
	}
}
