/*
 * Shows the device's external images in a three-column grid whose first cell opens the camera,
 * lets the user pick up to maxCount pictures, and returns their paths in the Intent extra
 * "imgList" with result code 1000. A CursorLoader queries MediaStore newest first, and
 * onLoadFinished turns the rows into ImageItems for GridAdapter. On the first load only, it also
 * groups them by parent folder into ImageBucket albums headed by an all-images bucket. The album
 * popup calls back onClickItemListener, which either re-queries everything or shows one bucket
 * from memory. Taps update selectImgList and count, and either finishResult or the camera result
 * ends the activity.
 */
package com.la.garage.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.model.ImageBucket;
import com.la.garage.model.ImageItem;
import com.la.garage.view.GridImageView;
import com.la.garage.view.ImagePopupWindow;
import com.la.garage.view.TitleBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImageGridActivity extends BaseSwipeActivity implements
		View.OnClickListener, ImagePopupWindow.PopupWindowListener {

	private Activity activity;
	private LinkedList<ImageItem> listImageItem = new LinkedList<ImageItem>();
	// 记录已选择的图片
	private Map<String, ImageItem> selectImgList = new LinkedHashMap<String, ImageItem>();
	private GridView gvImgList;
	private GridAdapter gridAdapter;
	/**
	 * A value of 1 switches to single-pick mode: the first tap returns at once and no confirm
	 * button is shown.
	 */
	private int maxCount = 9;
	/**
	 * Starts from the caller's "count" extra, so pictures chosen earlier count against maxCount
	 * together with taps made here.
	 */
	private int count = 0;

	/**
	 * Album list handed to ImagePopupWindow; after the first non-empty load, index 0 is the
	 * all-images bucket.
	 */
	private LinkedList<ImageBucket> listImageBucket = new LinkedList<ImageBucket>();
	/**
	 * Index of the album on show, passed to the popup so it can mark the current choice.
	 */
	private int selectItem = 0;
	private TitleBar titleBar;

	private TextView btn_select_photo_album;

	// 结果List
	private ArrayList<String> resultList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		setActivityPaddingTop(this);
		activity = this;
		if (savedInstanceState != null) {
			// Restores the camera target so onActivityResult can still read its path if the
			// activity was recreated while the camera was in front.
			imgFile = (File) savedInstanceState.getSerializable("imgFile");
		}

		count = getIntent().getIntExtra("count", 0);
		maxCount = getIntent().getIntExtra("maxCount", 9);

		findView();
		init();

		// Loader id 0 loads every image; results arrive in mLoaderCallback.onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, mLoaderCallback);
	}

	private void findView() {
		gvImgList = (GridView) findViewById(R.id.gv_img_list);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.str_select_pic));
		btn_select_photo_album = (TextView) findViewById(R.id.btn_select_photo_album);
		btn_select_photo_album.setOnClickListener(this);
		findViewById(R.id.rl_bottom).setOnClickListener(this);
		// The confirm button exists only in multi-select mode; with maxCount 1 a tap finishes
		// directly.
		if (maxCount > 1) {
			titleBar.setRightText(getString(R.string.str_confirm));
			titleBar.setRightButtonListener(this);
		}

		gridAdapter = new GridAdapter();
		gvImgList.setAdapter(gridAdapter);
	}

	private void init() {

		gvImgList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// Glide loads run while idle or while a finger drags the grid and pause during a
				// fling, so cells that fly past don't queue image requests.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 开启
					Glide.with(activity).resumeRequests();
					break;
				default:
					// 停止
					Glide.with(activity).pauseRequests();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Set after the first non-empty load; later reloads of id 0 skip bucket building, so the
	 * albums are built only once.
	 */
	private boolean hasFolderGened = false;
	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
		private final String[] IMAGE_PROJECTION = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID, };

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			// Id 0 returns all images ordered by DATE_ADDED descending; id 1 keeps only rows whose
			// DATA path contains args' "path" string, so args must be non-null for it.
			if (id == 0) {
				return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_PROJECTION, null, null, IMAGE_PROJECTION[2] + " DESC");
			} else if (id == 1) {
				return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_PROJECTION, IMAGE_PROJECTION[0] + " like ?",
						new String[] { "%" + args.getString("path") + "%" },
						IMAGE_PROJECTION[2] + " DESC");
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (data != null) {
				LinkedList<ImageItem> images = new LinkedList<ImageItem>();
				int count = data.getCount();
				if (count > 0) {
					data.moveToFirst();
					do {
						String path = data.getString(data
								.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
						String name = data.getString(data
								.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
						ImageItem image = new ImageItem(name, path);
						images.add(image);
						// Each image is added to a bucket for its parent folder; because rows come
						// newest first, a bucket's cover is the newest image in that folder.
						if (!hasFolderGened) {
							// 获取文件夹名称
							File imageFile = new File(path);
							File folderFile = imageFile.getParentFile();
							ImageBucket folder = new ImageBucket();
							folder.name = folderFile.getName();
							folder.path = folderFile.getAbsolutePath();
							folder.cover = image;
							if (!listImageBucket.contains(folder)) {
								List<ImageItem> imageList = new ArrayList<ImageItem>();
								imageList.add(image);
								folder.images = imageList;
								listImageBucket.add(folder);
							} else {
								ImageBucket f = listImageBucket
										.get(listImageBucket.indexOf(folder));
								f.images.add(image);
							}
						}
					} while (data.moveToNext());

					// The all-images bucket is recognised by this display name, which keeps it
					// from being added twice.
					String firstName = getString(R.string.str_all_image);
					// 检查是否已添加“全部图片”分组
					if (listImageBucket.getFirst() == null
							|| !listImageBucket.getFirst().name
									.equals(firstName)) {

						ImageBucket allImageBucket = new ImageBucket();
						// a copy: the camera placeholder added to images below is no picture
						allImageBucket.images = new ArrayList<ImageItem>(images);
						// Cover is the newest image, since the query sorts by DATE_ADDED
						// descending.
						allImageBucket.cover = images.get(0);
						allImageBucket.name = firstName;
						listImageBucket.addFirst(allImageBucket);
					}

					// Adapter position 0 is always this empty item, drawn as the camera button.
					images.addFirst(new ImageItem());

					// The adapter keeps this list itself rather than a copy.
					gridAdapter.setData(images);
					if (resultList != null && resultList.size() > 0) {
						gridAdapter.setDefaultSelected(resultList);
					}

					// Set only when the cursor had rows, so an empty first load still lets a later
					// load build the albums.
					hasFolderGened = true;
				} else {
					// 没有图片时仍显示拍照按钮
					images.addFirst(new ImageItem());
					// With no images the grid holds just the camera cell.
					gridAdapter.setData(images);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机在前台时本页可能被回收，保存拍照文件
		outState.putSerializable("imgFile", imgFile);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_photo_album:
			// The popup receives the current album index and reports a choice through
			// onClickItemListener.
			pw = new ImagePopupWindow(this, selectItem, listImageBucket);
			pw.showPopupWindow(activity, findViewById(R.id.rl_bottom));
			break;
		case R.id.tv_right:
			finishResult();
			break;
		}

	}

	/**
	 * Paths come out in the order they were tapped.
	 */
	private void finishResult() {
		Intent intent = new Intent();
		// Keys are file paths, so a selection stays with its file across albums and reloads.
		Iterator<Map.Entry<String, ImageItem>> iterator = selectImgList.entrySet().iterator();
		ArrayList<String> list = new ArrayList<String>();
		while (iterator.hasNext()) {
			Map.Entry<String, ImageItem> entry = iterator.next();
			ImageItem imageItem = entry.getValue();
			// thumbnailPath serves both as the map key and as the path handed back.
			list.add(imageItem.thumbnailPath);
		}

		intent.putStringArrayListExtra("imgList", list);
		// Same result code and extra as the camera path in onActivityResult.
		setResult(1000, intent);
		finish();
		finishAnim();
	}

	/**
	 * 拍摄的照片
	 */
	File imgFile;

	/**
	 * Runs only on devices reporting a camera; the photo is written to DCIM/Camera on external
	 * storage through EXTRA_OUTPUT and comes back in onActivityResult with request code 1001.
	 * Exceptions are printed and the grid stays open.
	 */
	public void btnTakePic() {
		PackageManager pm = getPackageManager();
		boolean flag = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		if (flag) {
			try {
				String path = Environment.getExternalStorageDirectory()
						+ File.separator + "DCIM" + File.separator
						+ "Camera";
				// Stored before launching the camera because the capture result carries no path of
				// its own.
				imgFile = new File(path, getPhotoFileName());
				Uri cameraInUri = Uri.fromFile(imgFile);
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraInUri);
				startActivityForResult(intent, 1001);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String getPhotoFileName() {
		// Names are "IMG_" plus 14 timestamp digits, so they are unique only to the second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return "IMG_" + sdf.format(new Date()) + ".jpg";
	}

	class GridAdapter extends BaseAdapter {
		/**
		 * Holds the list passed to setData, with the camera item at index 0.
		 */
		private List<ImageItem> listImageItem;

		// 实现宫格图片宽高一样
		int mItemSize = mContext.getResources().getDisplayMetrics().widthPixels / 3
				- mContext.getResources().getDimensionPixelSize(R.dimen.select_phone_item_grid_view_space);

		public GridAdapter() {
		}

		/**
		 * A non-empty list replaces the held reference; null or empty input clears the list
		 * already held instead.
		 */
		public void setData(List<ImageItem> images) {
			if (images != null && images.size() > 0) {
				this.listImageItem = images;
			} else {
				this.listImageItem.clear();
			}

			this.notifyDataSetChanged();
		}

		public void setDefaultSelected(ArrayList<String> resultList) {
			for (String path : resultList) {
				ImageItem image = getImageByPath(path);
				if (image != null) {
					listImageItem.add(image);
				}
			}
			if (listImageItem.size() > 0) {
				notifyDataSetChanged();
			}
		}

		private ImageItem getImageByPath(String path) {
			if (listImageItem != null && listImageItem.size() > 0) {
				for (ImageItem image : listImageItem) {
					// Paths are compared ignoring case.
					if (image.thumbnailPath.equalsIgnoreCase(path)) {
						return image;
					}
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			// Reports zero until the first setData.
			return listImageItem != null ? listImageItem.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (listImageItem != null) {
				return listImageItem.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			final ImageItem model = listImageItem.get(position);
			final Holder holder;
			// Recycled views keep their Holder in the tag, so findViewById runs only once per
			// inflated cell.
			if (v == null) {
				holder = new Holder();
				v = View.inflate(mContext, R.layout.item_image_grid, null);
				holder.iv = (GridImageView) v.findViewById(R.id.iv_img);
				holder.selected = (ImageView) v.findViewById(R.id.iv_select_img);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			// Both branches crop to an mItemSize square; for example a 1080-pixel-wide screen with
			// a 4-pixel spacing dimension gives 360 - 4 = 356.
			if (position == 0) {
				Glide.with(activity).load(R.drawable.pat_btn)
						.placeholder(R.drawable.pat_size).override(mItemSize, mItemSize).centerCrop().into(holder.iv);
			} else {
				String path = model.thumbnailPath;
				Glide.with(activity).load(path).placeholder(R.drawable.pat_size)
						.override(mItemSize, mItemSize).centerCrop().into(holder.iv);
			}

			// 如果已经选择过，就显示√
			if (selectImgList.containsKey(model.thumbnailPath)) {
				// The check mark follows selectImgList on every bind, so recycled cells never show
				// a stale selection.
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}

			// 同holder与view绑定，view改变则holder改变。
			final Holder clickHolder = holder;
			// The listener is replaced on each bind so position and model always match the item
			// now shown.
			holder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (position != 0) {
						// Single-pick mode records the tap and returns immediately.
						if (maxCount == 1) {
							selectImgList.put(model.thumbnailPath, model);
							finishResult();
						} else if (selectImgList.containsKey(model.thumbnailPath)) { // 如果已经选中，则取消选择
							// Deselecting frees a slot for another picture.
							selectImgList.remove(model.thumbnailPath);
							count--;
							clickHolder.selected.setVisibility(View.GONE);
						} else if (count < maxCount) {
							// Increments only below the limit; for example with count 7 and
							// maxCount 9, two more taps succeed and the third shows the toast.
							count++;
							selectImgList.put(model.thumbnailPath, model);
							clickHolder.selected.setVisibility(View.VISIBLE);
						} else{
							Toast.makeText(mContext, "最多只能添加" + maxCount + "张", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Position 0 is the camera cell.
						btnTakePic();
					}
				}
			});

			return v;
		}

		class Holder {
			private GridImageView iv;
			private ImageView selected;
		}
	}

	ImagePopupWindow pw;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1001:
			// Other result codes leave the grid open for another choice.
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				ArrayList<String> list = new ArrayList<String>();
				list.add(imgFile.getPath());
				intent.putStringArrayListExtra("imgList", list);
				setResult(1000, intent);
				// The scan registers the new photo with MediaStore; the result is already set, and
				// finishing waits until the scan completes.
				MediaScannerConnection.scanFile(mContext, new String[] {imgFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						ImageGridActivity.this.finish();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickItemListener(ImageBucket imageBucket, int selectItem) {

		// Index 0 re-queries all images, while any other album reuses its bucket's list in memory
		// with a fresh camera item in front, leaving the bucket's own list unchanged.
		if (selectItem == 0) {
			this.selectItem = selectItem;
			getSupportLoaderManager().restartLoader(0, null, mLoaderCallback);
			btn_select_photo_album.setText(R.string.str_all_image);

		} else {

			this.selectItem = selectItem;

			LinkedList<ImageItem> images = new LinkedList<ImageItem>();
			images.addAll(imageBucket.images);
			images.addFirst(new ImageItem());

			btn_select_photo_album.setText(imageBucket.name);

			gridAdapter.setData(images);
			gridAdapter.notifyDataSetChanged();
		}

		// Each album switch starts at the top of the grid.
		gvImgList.smoothScrollToPosition(0);
	}
}
