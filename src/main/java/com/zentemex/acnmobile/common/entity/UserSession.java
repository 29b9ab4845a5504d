/*
 * Holds the signed-in team member's record as plain properties, one getter and setter each, with
 * nothing checked or derived, so whatever the sign-in answer or the stored row supplies comes back
 * unchanged. Other screens read it: the store front is built from the alias and language, and the
 * portal address ends with the token.
 */
package com.zentemex.acnmobile.common.entity;

/**
 * The signed-in team member: the answer of the authentication service, kept in the Users table.
 */
public class UserSession {

	private String user;

	private String password;

	private String code;

	private String description;

	private String language;

	private String tmpPwd;

	private String alias;

	private String programId;

	/**
	 * Boxed, so it stays null until set; callers that unbox it must check first.
	 */
	private Integer daysAfterLogin;

	/**
	 * Boxed like daysAfterLogin, so null until set rather than 0.
	 */
	private Integer numberOfLogins;

	/**
	 * The portal address ends with this token and then the language, e.g. the url_web_view string
	 * plus the token plus "&co_la=US_EN".
	 */
	private String token;

	/**
	 * A primitive long, so a new session reads 0 here until the setter runs.
	 */
	private long millisDayAuthentication;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTmpPwd() {
		return tmpPwd;
	}

	public void setTmpPwd(String tmpPwd) {
		this.tmpPwd = tmpPwd;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public Integer getDaysAfterLogin() {
		return daysAfterLogin;
	}

	public void setDaysAfterLogin(Integer daysAfterLogin) {
		this.daysAfterLogin = daysAfterLogin;
	}

	public Integer getNumberOfLogins() {
		return numberOfLogins;
	}

	public void setNumberOfLogins(Integer numberOfLogins) {
		this.numberOfLogins = numberOfLogins;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getMillisDayAuthentication() {
		return millisDayAuthentication;
	}

	public void setMillisDayAuthentication(long millisDayAuthentication) {
		this.millisDayAuthentication = millisDayAuthentication;
	}
}
