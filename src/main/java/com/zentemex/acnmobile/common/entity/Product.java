/*
 * Holds one product record with landscape and portrait image URLs and locations for two device
 * variants, display orders, promotion links and in-memory Bitmaps, plus a large flag fixed at
 * construction and changeable through setLarge. As a Downloadable it produces two files named from
 * ctr, PRODUCT_PORT plus ctr and PRODUCT_LAND plus ctr. updateDatabase writes those same two names
 * into imageLocationPortrait and imageLocation before calling ProductDAO.updateProduct. For ctr 3
 * the names are "productport3" and "productland3". A null ctr makes both methods throw a
 * NullPointerException.
 */
package com.zentemex.acnmobile.common.entity;

import android.graphics.Bitmap;

import com.zentemex.acnmobile.common.dao.ProductDAO;

import java.util.ArrayList;
import java.util.List;

public class Product implements Downloadable {

	/**
	 * Prefixes for the landscape and portrait image files; each is joined directly to ctr.
	 */
	public static final String PRODUCT_LAND = "productland";
	public static final String PRODUCT_PORT = "productport";
	
	private Integer ctr;
	
	private Integer dispOrd;
	
	private Integer dispOrdiPhone;
	
	private Integer portraitUpToDate;
	
	private Integer iPhonePortraitUpToDate;
	
	private String imageLocation;
	
	private String imageLocationPortrait;
	
	private String imageURL;
	
	private String imageURLPortrait;
	
	private String imageLocationiPhone;
	
	private String imageLocationiPhonePortrait;
	
	private String imageURLiPhone;
	
	private String imageURLiPhonePortrait;
	
	private String langStr;
	
	private Integer slideItemId;
	
	private Integer upToDate;
	
	private Integer iPhoneUpToDate;
	
	private String version;
	
	/**
	 * Decoded pictures kept only on the object; the Downloadable methods neither read nor write
	 * them.
	 */
	private Bitmap imagePortrait;
	
	private Bitmap imageLandscape;
	
	/**
	 * Set only by the constructor or by setLarge. The download entries built below do not read it
	 * and always carry false.
	 */
	private boolean large;
	
	private String promotionImageURL;
	
	private String promotionVideoURL;
	
	private String promotionImageURLiPhone;
	
	/**
	 * There is no no-argument constructor, so every Product must be created with its large flag.
	 */
	public Product(boolean large) {
		this.large = large;
	}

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

	public String getImageLocation() {
		return imageLocation;
	}

	public void setImageLocation(String imageLocation) {
		this.imageLocation = imageLocation;
	}

	public String getImageLocationPortrait() {
		return imageLocationPortrait;
	}

	public void setImageLocationPortrait(String imageLocationPortrait) {
		this.imageLocationPortrait = imageLocationPortrait;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageURLPortrait() {
		return imageURLPortrait;
	}

	public void setImageURLPortrait(String imageURLPortrait) {
		this.imageURLPortrait = imageURLPortrait;
	}

	public String getImageLocationiPhone() {
		return imageLocationiPhone;
	}

	public void setImageLocationiPhone(String imageLocationiPhone) {
		this.imageLocationiPhone = imageLocationiPhone;
	}

	public String getImageLocationiPhonePortrait() {
		return imageLocationiPhonePortrait;
	}

	public void setImageLocationiPhonePortrait(String imageLocationiPhonePortrait) {
		this.imageLocationiPhonePortrait = imageLocationiPhonePortrait;
	}

	public String getImageURLiPhone() {
		return imageURLiPhone;
	}

	public void setImageURLiPhone(String imageURLiPhone) {
		this.imageURLiPhone = imageURLiPhone;
	}

	public String getImageURLiPhonePortrait() {
		return imageURLiPhonePortrait;
	}

	public void setImageURLiPhonePortrait(String imageURLiPhonePortrait) {
		this.imageURLiPhonePortrait = imageURLiPhonePortrait;
	}

	public String getLangStr() {
		return langStr;
	}

	public void setLangStr(String langStr) {
		this.langStr = langStr;
	}

	public Integer getPortraitUpToDate() {
		return portraitUpToDate;
	}

	public void setPortraitUpToDate(Integer portraitUpToDate) {
		this.portraitUpToDate = portraitUpToDate;
	}

	public Integer getSlideItemId() {
		return slideItemId;
	}

	public void setSlideItemId(Integer slideItemId) {
		this.slideItemId = slideItemId;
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

	public Integer getiPhonePortraitUpToDate() {
		return iPhonePortraitUpToDate;
	}

	public void setiPhonePortraitUpToDate(Integer iPhonePortraitUpToDate) {
		this.iPhonePortraitUpToDate = iPhonePortraitUpToDate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Bitmap getImagePortrait() {
		return imagePortrait;
	}

	public void setImagePortrait(Bitmap imagePortrait) {
		this.imagePortrait = imagePortrait;
	}

	public Bitmap getImageLandscape() {
		return imageLandscape;
	}

	public void setImageLandscape(Bitmap imageLandscape) {
		this.imageLandscape = imageLandscape;
	}

	@Override
	public List<FileToDownload> getFilesToDownload() {
		
		// Both URLs come from the iPhone fields; imageURL and imageURLPortrait are not read here.
		String urlLand = this.getImageURLiPhone();
		String urlPort = this.getImageURLiPhonePortrait();
		// The order is fixed, with the portrait entry first and the landscape entry second, so
		// callers reading by index get them in that order.
		List<FileToDownload> arr = new ArrayList<FileToDownload>();
		
		FileToDownload portrait = new FileToDownload();
		portrait.setFileName(Product.PRODUCT_PORT + this.getCtr().toString());
		portrait.setUrl(urlPort);
		portrait.setLarge(false);
		arr.add(portrait);

		FileToDownload landscape = new FileToDownload();
		landscape.setFileName(Product.PRODUCT_LAND + this.getCtr().toString());
		landscape.setUrl(urlLand);
		landscape.setLarge(false);
		arr.add(landscape);
		
		return arr;
	}

	@Override
	public void updateDatabase() {
		// The landscape name goes to imageLocation and the portrait name to imageLocationPortrait,
		// matching the entries from getFilesToDownload; the iPhone location fields keep the values
		// they had.
		this.setImageLocation(Product.PRODUCT_LAND + this.getCtr().toString());
		this.setImageLocationPortrait(Product.PRODUCT_PORT + this.getCtr().toString());
		// Called after both fields are set so the DAO receives the new locations.
		ProductDAO.updateProduct(this);
	}

	public boolean isLarge() {
		return large;
	}

	public void setLarge(boolean large) {
		this.large = large;
	}

	public String getPromotionImageURL() {
		return promotionImageURL;
	}

	public void setPromotionImageURL(String promotionImageURL) {
		this.promotionImageURL = promotionImageURL;
	}

	public String getPromotionVideoURL() {
		return promotionVideoURL;
	}

	public void setPromotionVideoURL(String promotionVideoURL) {
		this.promotionVideoURL = promotionVideoURL;
	}

	public String getPromotionImageURLiPhone() {
		return promotionImageURLiPhone;
	}

	public void setPromotionImageURLiPhone(String promotionImageURLiPhone) {
		this.promotionImageURLiPhone = promotionImageURLiPhone;
	}

}
