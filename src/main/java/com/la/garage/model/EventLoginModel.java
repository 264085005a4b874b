/*
 * Event object with one flag; a new instance reads false until setCheckLogin is called.
 */
package com.la.garage.model;

/**
 * Posted on login (true) and logout (false).
 */
public class EventLoginModel {
	private boolean checkLogin;

	public boolean isCheckLogin() {
		return checkLogin;
	}

	public void setCheckLogin(boolean checkLogin) {
		this.checkLogin = checkLogin;
	}
}
