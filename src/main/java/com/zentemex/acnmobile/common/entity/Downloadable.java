/*
 * Contract for entities that list files to fetch and then update the database.
 */
package com.zentemex.acnmobile.common.entity;

import java.util.List;

public interface Downloadable {

	public List<FileToDownload> getFilesToDownload ();
	
	public void updateDatabase ();
}
