package com.zentemex.acnmobile.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.zentemex.acnmobile.common.entity.UserSession;
import com.zentemex.acnmobile.sqlite.DBAdapter;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Data access for the single Users row per user id, plus the password hashing used for it.
 */
public class UserSessionDAO {

	private UserSessionDAO(){}

	/**
	 * The password is stored only as "salt:hash", a PBKDF2 hash with a random salt (both Base64);
	 * a null salt draws a new one.
	 */
	public static String hashPassword(String password, String salt)
			throws GeneralSecurityException {
		// A null salt means a new hash is being made; checkPassword passes the stored salt back in
		// so the same hash is reproduced.
		if (salt == null) {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
		}
		// 10000 iterations and a 256-bit key; changing either, or the algorithm, makes every
		// stored hash stop matching.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
				Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec)
				.getEncoded();
		// 16 salt bytes give 24 Base64 characters and 32 hash bytes give 44, so the result is 24 +
		// 1 + 44 = 69 characters.
		return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
	}

	/** Whether the password is the one whose hash the session stores */
	public static boolean checkPassword(UserSession userSession, String password)
			throws GeneralSecurityException {
		String stored = userSession.getPassword();
		// indexOf > 0 rules out a null value, one without a colon or one with an empty salt;
		// Base64 never contains ':', so the first colon splits salt from hash.
		return stored != null && stored.indexOf(':') > 0
				&& stored.equals(hashPassword(password, stored.substring(0, stored.indexOf(':'))));
	}
	
	/**
	 * this method has to be called when you are authenticated because
	 * it deletes the previous record and the creates a new user in the database table,
	 * otherwise you will end up having several user records in the database
	 */
	public static void updateUser ( UserSession authenticationResponse ){
		
		String where = "_id=?";
		String[] whereArgs = { authenticationResponse.getUser() };
		
		// Deleting first keeps at most one row for this user id.
		DBAdapter.getDb().delete("Users", where, whereArgs);
		
		ContentValues values = new ContentValues();
		values.put("_id", authenticationResponse.getUser());
		values.put("password", authenticationResponse.getPassword());
		values.put("code", authenticationResponse.getCode());
		values.put("description", authenticationResponse.getDescription());
		values.put("language", authenticationResponse.getLanguage());
		values.put("tmpPwd", authenticationResponse.getTmpPwd());
		values.put("alias", authenticationResponse.getAlias());
		values.put("programId", authenticationResponse.getProgramId());
		values.put("daysAfterLogin", authenticationResponse.getDaysAfterLogin());
		values.put("numberOfLogins", authenticationResponse.getNumberOfLogins());
		values.put("token", authenticationResponse.getToken());
		values.put("millisDayAuthentication", authenticationResponse.getMillisDayAuthentication());
		
		DBAdapter.getDb().insert("Users", null, values);
	}
	
	public static UserSession getUserSession ( String username ) {
		
		String selection = "_id=?";
		String[] args = { username };
		// Selecting all columns means the values come back in the table's own column order.
		Cursor ucursor = DBAdapter.getDb().query("Users", null, selection, args, null, null, null);
		UserSession user = null;
		// No row for this user name gives null; the cursor is closed on both paths.
		if ( !ucursor.moveToFirst() ) {
			ucursor.close();
		} else {
			user = new UserSession();
			// Indexes 0 to 11 follow the table's column order, so adding or moving a column shifts
			// every read below.
			user.setUser(ucursor.getString(0));
			user.setPassword(ucursor.getString(1));
			user.setCode(ucursor.getString(2));
			user.setDescription(ucursor.getString(3));
			user.setLanguage(ucursor.getString(4));
			user.setTmpPwd(ucursor.getString(5));
			user.setAlias(ucursor.getString(6));
			user.setProgramId(ucursor.getString(7));
			user.setDaysAfterLogin(ucursor.getInt(8));
			user.setNumberOfLogins(ucursor.getInt(9));
			user.setToken(ucursor.getString(10));
			user.setMillisDayAuthentication(ucursor.getLong(11));
			ucursor.close();
		}
		
		return user;
	}
}
