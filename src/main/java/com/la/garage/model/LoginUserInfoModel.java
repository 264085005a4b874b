/*
 * Serializable bean with three string fields, all null until set, so it can be written by Java
 * serialization, for example into a Bundle.
 */
package com.la.garage.model;

import java.io.Serializable;

/**
 * Id, name and avatar path of a user, as shown beside a car-log comment.
 */
public class LoginUserInfoModel implements Serializable {
	/**
	 * Kept as a String, matching the string user ids used by the chat event and chat list models.
	 */
	private String userId;
	private String userName;
	private String userPath;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPath() {
		return userPath;
	}

	public void setUserPath(String userPath) {
		this.userPath = userPath;
	}
}
