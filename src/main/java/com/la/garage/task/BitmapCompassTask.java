/*
 * Shrinks a list of images on a background thread so each returned path points at a file near or
 * below 100 KB. Call setParameters before execute to give the source paths, the decode width and
 * height, and the cache directory. Small files are returned as they are. Large ones are replaced
 * by a cached or newly compressed JPEG. The listener receives the chosen paths in input order,
 * each followed by a comma, or an empty string if any step throws.
 */
package com.la.garage.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.la.garage.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class BitmapCompassTask extends AsyncTask<String, Integer, String> {

	public interface IBitmapCompassListener {
		public void onFinish(String resultStr);
	}
	
	private IBitmapCompassListener listener;
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private int w;
	private int h;
	private String savePath;
	
	/**
	 * 100 * 1024 = 102400 bytes, the limit for both source and cached files.
	 */
	private static long maxFileSize = 100 * 1024;
	
	public void addIBitmapCompassListener(IBitmapCompassListener listener) {
		this.listener = listener;
	}
	
	public void setParameters(ArrayList<String> imagePaths, int w, int h, String savePath) {
		this.imagePaths = imagePaths;
		this.w = w;
		this.h = h;
		this.savePath = savePath;
	}
	
	@Override
	protected String doInBackground(String... params) {
		StringBuffer sbf = new StringBuffer();
		File file;
		FileInputStream fis = null;
		FileInputStream fis2 = null;
		try {
			if (imagePaths != null && imagePaths.size() > 0) {
				for (int i = 0; i < imagePaths.size(); i++) {
					String path = imagePaths.get(i);
					// The cache name adds the full path's hash to the last path segment, e.g. a/b/p.jpg
					// becomes nortavik_cache_<hex hash of a/b/p.jpg>_p.jpg.
					int lastIndex = path.lastIndexOf("/") + 1;
					String name = path.substring(lastIndex);
					String fileName = getFileName(Integer.toHexString(path.hashCode()) + "_" + name);
					String backPath = path;
					
					file = new File(path);
					File imgFile = new File(savePath, fileName);
					fis = new FileInputStream(file);
					long size = fis.available();
					
					// A size of 102400 bytes or less keeps the original path with no decoding.
					if (size > maxFileSize) {
						// 已有足够小的缓存文件时直接使用
						if (imgFile.exists()) {
							fis2 = new FileInputStream(imgFile);
							size = fis2.available();
							
							// A cached copy still above the limit is ignored, and the image is
							// compressed again, overwriting that file.
							if (size <= maxFileSize) {
								Log.d("cache", "-------get--cache---path------");
								backPath = imgFile.getPath();
								sbf.append(backPath).append(",");
								
								if (fis != null) {
									fis.close();
								}
								
								if (fis2 != null) {
									fis2.close();
								}
								continue;
							}
						}
						
						Bitmap image = null;
						image = BitmapUtil.readBitmapAutoSize(
								path, w, h);
						int options = 100;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						// Integer division ends the loop below 101 × 1024 bytes, so 103000 bytes
						// gives 100 and stops. Quality steps 90, 80 … 10, and the loop exits after
						// 10 even if the data is still large.
						while (baos.toByteArray().length / 1024 > 100) {
							baos.reset();// 重置baos即清空baos
							options -= 10;// 每次都减少10
							image.compress(Bitmap.CompressFormat.JPEG, options,
									baos);// 这里压缩options%，把压缩后的数据存放到baos中
							if (options < 20) {
								break;
							}
						}
						baos.close();
						
						FileOutputStream fos = new FileOutputStream(imgFile);
						// The bitmap is encoded again at the final quality for the cache file;
						// baos only served to find that quality.
						image.compress(Bitmap.CompressFormat.JPEG, options, fos);
						fos.flush();
						fos.close();
						String backPath1 = imgFile.getPath();
						
						sbf.append(backPath1).append(",");
						
						if (fis != null) {
							fis.close();
						}
						
						if (fis2 != null) {
							fis2.close();
						}
					} else {
						sbf.append(backPath).append(",");
						
						if (fis != null) {
							fis.close();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		return sbf.toString();
	}

	public String getFileName(String name) {
		StringBuffer sbf = new StringBuffer();
		sbf.append("nortavik_cache_").append(name);
		return sbf.toString();
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	public void onPostExecute(String result) {
		// onPostExecute runs on the main thread, so the listener can update the UI directly.
		if (listener != null) {
			listener.onFinish(result);
		}
		super.onPostExecute(result);
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
	}
}
