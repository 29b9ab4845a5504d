package com.zentemex.acnmobile.common.entity;

/**
 * One row of the PDF list: the number of its files, and the title and description of its text file.
 */
public class PdfDocument {

	/**
	 * Kept as text: the number shared by the document's files, never parsed to an integer.
	 */
	private String id;

	private String title;

	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
