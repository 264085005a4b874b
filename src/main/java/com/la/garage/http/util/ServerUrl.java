/*
 * Holds server URLs, each built by appending a fixed path to BASEURL, which the garage.baseurl
 * system property can override.
 */
package com.la.garage.http.util;

public class ServerUrl {
	public static String BASEURL = System.getProperty("garage.baseurl", "http://carstore.example/nortavik");
	/**
	 * Built once when the class loads, so reassigning BASEURL later leaves this and the other
	 * derived URLs unchanged.
	 */
	public static String Big_IMG_URL = BASEURL+"/img/getImg.do?";
    //文件上传servlet
    public static String UPLOAD_URL =BASEURL+"/servlet/UploadHandleServlet?";
         //根据用户id  返回指定大小的缩略图地址
    public static String THUMBNAIL_IMG_URL=BASEURL+"/img/getCut.do?";
    
    public static String BASE_SHARE_URL = BASEURL+"/share/";

}
