/*
 * Mutable row model for the chat list. Each field is set separately and nothing ties the fields
 * together, so updating a row after a new message means setting lastContent, lastDate and
 * offLineNumber one by one.
 */
package com.la.garage.model;

import java.util.Date;

/**
 * One row of the chat list: the other user, the last message and the unread count.
 */
public class PrivateChatGroup {
	/**
	 * Boxed Long, so it is null until setId is called.
	 */
	private Long id;
	private String userId;
	private String userName;
	private String lastContent;
	/**
	 * Null until set, so sorting or formatting by it needs a null check.
	 */
	private Date lastDate;
	private int offLineNumber;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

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

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}

	public int getOffLineNumber() {
		return offLineNumber;
	}

	public void setOffLineNumber(int offLineNumber) {
		this.offLineNumber = offLineNumber;
	}
}
