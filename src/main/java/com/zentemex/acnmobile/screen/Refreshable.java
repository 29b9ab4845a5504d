/*
 * Declares the four methods that each implementing class must provide.
 */
package com.zentemex.acnmobile.screen;

public interface Refreshable {
	
	public int getId();
   
	public void doExceptionMethod(String error);
	
	public boolean isTopScreen();
	
	public void recreateScreen();

	
}
