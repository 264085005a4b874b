/*
 * Serializable comment on a garage log, holding the commenting user's LoginUserInfoModel and the
 * comment text; both start null and are filled only through the setters.
 */
package com.la.garage.model;

import java.io.Serializable;

public class GarageLogCommentModel implements Serializable {
	private LoginUserInfoModel garageLogCommentUserinfo;
	private String garageLogCommentContent;

	public LoginUserInfoModel getGarageLogCommentUserinfo() {
		return garageLogCommentUserinfo;
	}

	public void setGarageLogCommentUserinfo(
			LoginUserInfoModel garageLogCommentUserinfo) {
		this.garageLogCommentUserinfo = garageLogCommentUserinfo;
	}

	public String getGarageLogCommentContent() {
		return garageLogCommentContent;
	}

	public void setGarageLogCommentContent(String garageLogCommentContent) {
		this.garageLogCommentContent = garageLogCommentContent;
	}
}
