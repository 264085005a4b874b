/*
 * Serializable garage log entry holding an image path, its text, the publish time, like and
 * comment counts and its comments, all reached through plain getters and setters.
 */
package com.la.garage.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GarageLogModel implements Serializable {
	private String garageLogPath;
	private String garageLogContent;
	/**
	 * The publish time is kept as text, and this class enforces no format on it.
	 */
	private String garageLogPublishTime;
	/**
	 * Like the comment count, this is kept as a string, so callers must parse it before doing
	 * arithmetic.
	 */
	private String garageLogThumbUpNumber;
	private String garageLogCommentNumber;
	/**
	 * Null until setListCommentModel is called; the setter keeps the caller's list itself, so
	 * later edits to that list show up here.
	 */
	private ArrayList<GarageLogCommentModel> listCommentModel;

	public String getGarageLogPath() {
		return garageLogPath;
	}

	public void setGarageLogPath(String garageLogPath) {
		this.garageLogPath = garageLogPath;
	}

	public String getGarageLogContent() {
		return garageLogContent;
	}

	public void setGarageLogContent(String garageLogContent) {
		this.garageLogContent = garageLogContent;
	}

	public String getGarageLogPublishTime() {
		return garageLogPublishTime;
	}

	public void setGarageLogPublishTime(String garageLogPublishTime) {
		this.garageLogPublishTime = garageLogPublishTime;
	}

	public String getGarageLogThumbUpNumber() {
		return garageLogThumbUpNumber;
	}

	public void setGarageLogThumbUpNumber(String garageLogThumbUpNumber) {
		this.garageLogThumbUpNumber = garageLogThumbUpNumber;
	}

	public String getGarageLogCommentNumber() {
		return garageLogCommentNumber;
	}

	public void setGarageLogCommentNumber(String garageLogCommentNumber) {
		this.garageLogCommentNumber = garageLogCommentNumber;
	}

	public ArrayList<GarageLogCommentModel> getListCommentModel() {
		return listCommentModel;
	}

	public void setListCommentModel(
			ArrayList<GarageLogCommentModel> listCommentModel) {
		this.listCommentModel = listCommentModel;
	}
}
