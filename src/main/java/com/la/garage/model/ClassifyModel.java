/*
 * Serializable pair of a display name and a string id for one filter option; Keeper gives its 全部
 * entries the id "0".
 */
package com.la.garage.model;

import java.io.Serializable;

public class ClassifyModel implements Serializable {

	private String ClassifyName;
	private String ClassifyTypeId;

	public String getClassifyName() {
		return ClassifyName;
	}

	public void setClassifyName(String classifyName) {
		ClassifyName = classifyName;
	}

	public String getClassifyTypeId() {
		return ClassifyTypeId;
	}

	public void setClassifyTypeId(String classifyTypeId) {
		ClassifyTypeId = classifyTypeId;
	}
}
