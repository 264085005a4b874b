/*
 * Serializable and Parcelable value for one accessory type, holding a numeric id, a title and a
 * drawable icon id; Keeper builds these for its static accessory list.
 */
package com.la.garage.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AccessoryModelType implements Parcelable, Serializable {

	private int accessoryTypeId;
	private String accessoryTypeTitle;
	private int iconResId;

	public int getAccessoryTypeId() {
		return accessoryTypeId;
	}

	public String getAccessoryTypeTitle() {
		return accessoryTypeTitle;
	}

	public int getIconResId() {
		return iconResId;
	}

	public AccessoryModelType() {

	}

	public AccessoryModelType(int accessoryId, String accessoryTitle,
			int iconResId) {
		this.accessoryTypeId = accessoryId;
		this.accessoryTypeTitle = accessoryTitle;
		this.iconResId = iconResId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(accessoryTypeId);
		out.writeString(accessoryTypeTitle);
		out.writeInt(iconResId);
	}

	/**
	 * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays of
	 * them.
	 */
	public static final Parcelable.Creator<AccessoryModelType> CREATOR = new Parcelable.Creator<AccessoryModelType>() {
		public AccessoryModelType createFromParcel(Parcel in) {
			return new AccessoryModelType(in);
		}

		public AccessoryModelType[] newArray(int size) {
			return new AccessoryModelType[size];
		}
	};

	private AccessoryModelType(Parcel in) {
		accessoryTypeId = in.readInt();
		accessoryTypeTitle = in.readString();
		iconResId = in.readInt();
	}

}
