/*
 * Serializable, read-only holder of a message's content text and its creation time, both kept as
 * strings.
 */
package com.la.garage.jpush;

import java.io.Serializable;

public class MsgModel implements Serializable {
	private String pushContent;
	private String createTime;

	public String getPushContent() {
		return pushContent;
	}

	public String getCreateTime() {
		return createTime;
	}
}
