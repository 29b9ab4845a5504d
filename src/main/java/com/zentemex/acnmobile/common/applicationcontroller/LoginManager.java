/*
 * Builds a padded, encrypted credential string and sends it to the authentication web service for
 * online login, or reads the stored UserSession for offline login.
 */
package com.zentemex.acnmobile.common.applicationcontroller;

import android.app.Activity;

import com.zentemex.acnmobile.common.dao.UserSessionDAO;
import com.zentemex.acnmobile.common.entity.UserSession;
import com.zentemex.acnmobile.encryption.AesClass;
import com.zentemex.acnmobile.webservice.authentication.AuthenticationExtService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LoginManager {
	/**
	 * call the authentication web service to get the user session with all its
	 * information
	 * 
	 * @param userName
	 * @param password
	 * @throws Exception 
	 */
	public UserSession authenticateUserOnline(String userName, String password) throws Exception {
		// Stays null when anything in the try block fails, because the catch returns nothing else;
		// callers treat null as a failed login.
		UserSession authenticationResponse = null;
		try {

			// The timestamp is formatted in GMT, so it reads the same whatever the device's time
			// zone is.
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// Set UTC time zone
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(new Date(System.currentTimeMillis()));
			df.setCalendar(cal);

			Date date = new Date();
			String timeAuth = String.valueOf(df.format(date));
			// Fields are joined with pipes and a trailing pipe, then padded with zeros up to 60
			// characters; 45 characters get 15 zeros, and a string of 60 or more gets none because
			// the count is zero or below.
			String authInfo = userName + "|" + password + "|" + timeAuth + "|";
			int ceros = 60 - authInfo.length();

			for (int i = 0; i < ceros; i++) {
				authInfo += "0";
			}
			
			// Retrieves an instance of the AesClass
			AesClass aesC = new AesClass();
			
			// Encrypt the message
			String encrypted = aesC.encrypt(authInfo);
		    
		    AuthenticationExtService authenticationExtService = new AuthenticationExtService();
			authenticationResponse = authenticationExtService.authenticate(encrypted);			
			
		} catch (Throwable t) {
			String message;
			if(t.getCause() != null)
				message = t.getCause().toString();
		}
		
		return authenticationResponse;
	}

	/**
	 * Reads the stored session by user name.
	 */
	public UserSession authenticateUserOffline(String userName, String password,Activity activity) throws Exception {
		UserSession userSession = UserSessionDAO.getUserSession(userName);
		return userSession;
	}	
}
