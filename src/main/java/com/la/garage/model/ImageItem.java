/*
 * Serializable image entry holding a name and a thumbnail path, set directly or through the
 * two-argument constructor.
 */
package com.la.garage.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageName;
	public String thumbnailPath;

	public ImageItem(){
		
	}
	
	public ImageItem(String imageName,String thumbnailPath){
		this.imageName = imageName;
		this.thumbnailPath = thumbnailPath;
	}
}
