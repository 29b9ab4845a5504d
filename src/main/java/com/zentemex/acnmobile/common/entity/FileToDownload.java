package com.zentemex.acnmobile.common.entity;

/**
 * One image of a Downloadable: where it is fetched from and the name it is saved under.
 */
public class FileToDownload {

	private String fileName;

	private String url;

	/**
	 * Marks a large image; ImageDownloader.downloadBitmap takes a flag of the same name that picks
	 * the colour depth.
	 */
	private boolean large;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isLarge() {
		return large;
	}

	public void setLarge(boolean large) {
		this.large = large;
	}
}
