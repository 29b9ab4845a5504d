/*
 * Integer codes that tag app events, each constant with a distinct value.
 */
package com.zentemex.acnmobile.common.eventhandler;

public class EventCodes {
	public static final int LOGIN_CONNECT = 1;
	public static final int SHOW_TABSCREEN = 2;
	public static final int CHANGE_TAB = 3;
	public static final int LOAD_ICONS = 4;
}
