/*
 * Serializable image folder holding a name, a path, a cover image and the list of images in the
 * folder.
 */
package com.la.garage.model;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable
{
	/**
	 * 目录名称
	 */
	public String name;

	/**
	 * 目录路径
	 */
	public String path;

	/**
	 * 封面图片
	 */
	public ImageItem cover;

	/**
	 * 图片列表
	 */
	public List<ImageItem> images;

	/**
	 * Two buckets are equal when their paths match ignoring case; for any other type the cast
	 * fails, the trace is printed, and Object identity decides.
	 */
	@Override
	public boolean equals(Object o)
	{
		try
		{
			ImageBucket b = (ImageBucket) o;
			return path.equalsIgnoreCase(b.path);
		}
		catch (ClassCastException ex)
		{
			ex.printStackTrace();
		}
		return super.equals(o);
	}
}
