/*
 * Shows one photo full-size in a pager page. newInstance stores the path or URL in the fragment
 * arguments, onCreate reads it back, and onCreateView hands it to the shared Universal Image
 * Loader with options chosen by whether it is remote. The loader fills the ImageView
 * asynchronously and shows the default drawable when the URI is empty or loading fails.
 */
package com.la.garage.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.la.garage.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 单张大图: a local file path (picked photos) or a remote URL (ImagePagerActivity)
 */
public class LookPhotoDetailFragment extends Fragment {

	private String url;
	private ImageView iv_image;

	// The URL is kept in the arguments, since the state pager adapter re-creates its fragments.
	public static LookPhotoDetailFragment newInstance(String url) {
		LookPhotoDetailFragment fragment = new LookPhotoDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fragments not built through newInstance have no arguments, so getArguments() would
		// return null here.
		url = getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_look_photo_detail, container, false);
		iv_image = (ImageView) view.findViewById(R.id.iv_image);
		// A plain path is a local file, which UIL reads as file://; it is not copied to the disc cache.
		boolean remote = url.contains("://");
		String uri = remote ? url : "file://" + url;
		// RGB_565 uses two bytes per pixel instead of four and drops alpha. IN_SAMPLE_INT decodes
		// at a whole-number reduction so a large photo fits the view. EXIF orientation is applied
		// so camera photos show upright.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.icon_zx_default_375x375)
				.showImageOnFail(R.drawable.icon_zx_default_375x375)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(remote)
				.considerExifParams(true)
				.build();
		ImageLoader.getInstance().displayImage(uri, iv_image, options);
		return view;
	}
}
