/*
 * Row data pairing a display name and its pyin key with a position and a BrandVo; the name and
 * pyin default to empty strings and the position defaults to 0.
 */
package com.la.garage.model;

import com.nortavik.api.vo.BrandVo;

public class AdapterItem {
	private String mName = "";
	private String mPyin = "";
	private int mPos = 0;
	private BrandVo brandVo;

	public AdapterItem() {

	}

	public AdapterItem(String name, String pyin, int pos, BrandVo brandVo)
	{
		mName = name;
		mPyin = pyin;
		mPos = pos;
		this.brandVo = brandVo;
	}

	public String getName() {
		return mName;
	}

	public String getPyin() {
		return mPyin;
	}

	public BrandVo getBrandVo() {
		return brandVo;
	}
}
