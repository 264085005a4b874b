/*
 * Serializable pair of strings, text and httpUrl, set and read through plain accessors and null
 * until set.
 */
package com.la.garage.share;

import java.io.Serializable;

/**
 * Text and link handed to a share platform.
 */
public class ShareModel implements Serializable {
	private String text;
	private String httpUrl;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}
}
