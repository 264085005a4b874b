/*
 * Lets the owner edit a circle's description and cover picture, then saves the change to the
 * server. The circle arrives as a CircleEntity intent extra and fills the form. A newly picked
 * cover is compressed in the background as soon as it is chosen. On submit it is uploaded, and the
 * returned server path is sent with the description. The checkSubmit flag, the compressed-path
 * array and mHandler's numbered messages tie these asynchronous steps together. On success the
 * activity posts an update event carrying the modified entity and closes.
 */
package com.la.garage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.la.garage.R;
import com.la.garage.base.BaseSwipeActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CommonJson;
import com.la.garage.http.json.UpLoadJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventAddOrUpdateModel;
import com.la.garage.task.BitmapCompassTask;
import com.la.garage.task.IFileNetIOListener;
import com.la.garage.task.UploadFileTask;
import com.la.garage.util.StorageUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.TitleBar;
import com.nortavik.entity.CircleEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CircleEditActivity extends BaseSwipeActivity implements View.OnClickListener, BaseHttpResponseListenerInterface {
    /**
     * Tag attached to the edit request so onDestroy can cancel any request from this screen that
     * is still pending.
     */
    private String tag = getClass().getName();
    private TitleBar titleBar;
    /**
     * Never changed here, so the picker is always told that no images are already selected.
     */
    private int selectCount = 0;
    private ImageView iv_circle_pic;
    private ImageView iv_clear_circle_title;
    private ImageView iv_clear_circle_content;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayImageOptions;
    /**
     * Directory where BitmapCompassTask writes its compressed copies of the picked image.
     */
    private String savePath;
    /**
     * Cover path sent to the server. It starts as the circle's current cover and is replaced by
     * the path the upload returns.
     */
    private String path;
    /**
     * Local file chosen in the picker. While it is empty no new cover was picked, and uploadFile
     * then submits straight away.
     */
    private ArrayList<String> selectPathList;
    private String circlePath = "";

    private EditText edit_circle_title;
    private EditText edit_circle_content;
    private TextView btn_create_circle;
    private CircleHttp http = new CircleHttp();
    private ScrollView scrollView;
    private UploadFileTask mUploadTask;
    /**
     * Trimmed description captured when submit is pressed. It is sent to the server and copied
     * into the entity on success.
     */
    private String circle_content;
    private BitmapCompassTask task;

    /**
     * True from a submit press until the server answers or the upload fails. It blocks double
     * submits and tells the compression callback to go on and upload.
     */
    private boolean checkSubmit = false;
    private ProgressBar progressBar;

    CircleEntity entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_circle);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setActivityPaddingTop(this);

        selectPathList = new ArrayList<String>();

        // The screen cannot work without the circle being edited, so a missing extra closes it at
        // once.
        entity = (CircleEntity) getIntent().getSerializableExtra("circleEntity");
        if (entity != null) {
            initView();
            savePath = StorageUtil.getImageDirPath(mContext);
            // RGB_565 with in-sample scaling keeps cover bitmaps small, and one default cover
            // drawable stands in while loading, on failure and for an empty URI.
            displayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .showImageForEmptyUri(R.drawable.icon_zx_default_1080x550).showImageOnFail(R.drawable.icon_zx_default_1080x550)
                    .showImageOnLoading(R.drawable.icon_zx_default_1080x550).cacheOnDisc(true).considerExifParams(true).build();
        } else {
            finish();
        }

    }

    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.str_edit_circle));

        iv_circle_pic = (ImageView) findViewById(R.id.iv_circle_pic);
        iv_circle_pic.setOnClickListener(this);


        scrollView = (ScrollView) findViewById(R.id.scrollView);
        edit_circle_title = (EditText) findViewById(R.id.edit_circle_title);
        edit_circle_content = (EditText) findViewById(R.id.edit_circle_content);
        iv_clear_circle_title = (ImageView) findViewById(R.id.iv_clear_circle_title);
        iv_clear_circle_content = (ImageView) findViewById(R.id.iv_clear_circle_content);
        btn_create_circle = (TextView) findViewById(R.id.btn_create_circle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        iv_clear_circle_title.setOnClickListener(this);
        iv_clear_circle_content.setOnClickListener(this);
        btn_create_circle.setOnClickListener(this);

        //设置圈子信息
        edit_circle_title.setText(entity.getCircleTitle());
        edit_circle_content.setText(entity.getCircleDes());
        // A thumbnail is requested only when the circle already has a cover. Its URL is built from
        // the owner id, the "7" code also passed to the upload task, the stored path and the
        // screen width by the cover height.
        if (entity.getCirclePath() != null && entity.getCirclePath().length() > 0) {
            int headW = getResources().getDisplayMetrics().widthPixels;
            int headH = getResources().getDimensionPixelSize(R.dimen.circle_cover_h);
            String path = Keeper.getThumbnailImagePath(String.valueOf(entity.getUserId()), "7", entity.getCirclePath(), headW, headH);
            imageLoader.displayImage(path, iv_circle_pic, displayImageOptions);
        }

        // The description is prefilled, so its clear icon starts visible. The watcher below hides
        // it again once the text is empty.
        iv_clear_circle_content.setVisibility(View.VISIBLE);
        // Seeding path with the current cover means an edit without a new picture keeps the old
        // cover.
        path = entity.getCirclePath();

        edit_circle_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only text count as empty, so the clear icon hides.
                String text = edit_circle_content.getText().toString().trim();
                if (text.length() > 0) {
                    iv_clear_circle_content.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_circle_content.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.iv_clear_circle_title:
            edit_circle_title.setText("");
            break;
        case R.id.iv_clear_circle_content:
            edit_circle_content.setText("");
            break;
        case R.id.iv_circle_pic:
            intent = new Intent(mContext, ImageGridActivity.class);
            intent.putExtra("count", selectCount);
            // The picker allows a single image, and its result comes back to onActivityResult
            // under request code 0.
            intent.putExtra("maxCount", 1);
            startActivityForResult(intent, 0);
            break;
        case R.id.btn_create_circle:
            // Ignores further presses while a submit is still in flight.
            if (!checkSubmit) {
                checkSubmit = true;
                circle_content = edit_circle_content.getText().toString().trim();
                // Only the description is checked. An empty one resets the guard, so the user can
                // fix it and press again.
                if (circle_content.length() < 1) {
                    checkSubmit = false;
                    ToastUtil.showTextToast(mContext, getString(R.string.str_circle_content_is_emply));
                    break;
                }

                uploadFile();
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels tagged requests, drops queued handler messages and cancels both tasks, so no
        // late result reaches this finished screen.
        BaseHttpClient.cancelRequestsByTag(tag, true);
        mHandler.removeCallbacksAndMessages(null);
        if (mUploadTask != null) {
            mUploadTask.onCancelled();
        }
        if (task != null) {
            task.onCancelled();
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(Object obj) {
        // Clearing the guard here lets the user resubmit after the server rejects the edit.
        checkSubmit = false;
        if (obj instanceof CommonJson) {
            Message msg = mHandler.obtainMessage();
            msg.what = 2;
            msg.obj = obj;
            // handleMessage is called directly, so case 2 runs at once on the caller's thread
            // instead of being queued.
            mHandler.handleMessage(msg);
        }
    }

    @Override
    public void onFailure(Object obj) {
        checkSubmit = false;
        mHandler.sendEmptyMessage(3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 0:
            // Only result code 1000 from the picker carries a selection. Anything else leaves the
            // current cover in place.
            if (resultCode == 1000) {
                selectPathList = data.getStringArrayListExtra("imgList");
                // The picker returns at most one image, so only the first entry is used.
                circlePath = selectPathList.get(0);
                // Wrapping the path as a file URI makes the image loader read the local file.
                final String img = ImageDownloader.Scheme.FILE.wrap(circlePath);
                imageLoader.displayImage(img, iv_circle_pic, displayImageOptions);
                // Compression starts right after picking, so it is often finished before the user
                // presses submit.
                mHandler.sendEmptyMessage(1);
            }
            break;
        }
    }

    public void submitServer() {
        // Sends the circle id, the cover path (existing or freshly uploaded), the description and
        // the user id. The reply arrives in onSuccess or onFailure.
        http.httpPostEditCircle(mContext, this, String.valueOf(entity.getCircleId()), path, circle_content, userId, tag, CommonJson.class);
    }

    public void compassPath() {
        // Cleared so uploadFile cannot send an older pick's files while the new compression runs.
        // It sees null and waits for onFinish.
        compassPathArray = null;
        task = new BitmapCompassTask();
        task.setParameters(selectPathList, screenWidth, screenHeight, savePath);
        task.addIBitmapCompassListener(new BitmapCompassTask.IBitmapCompassListener() {
            @Override
            public void onFinish(String result) {
                // The task reports its output files as one comma-joined string, which holds a
                // single entry here because only one image is picked.
                compassPathArray = result.split(",");
                // If submit was pressed while compression was still running, the upload continues
                // from here.
                if (checkSubmit) {
                    uploadFile();
                }
            }
        });
        task.execute("");
    }

    private String[] compassPathArray;

    public void uploadFile() {
        // With no new cover picked, the edit is submitted with the existing cover path. A picked
        // cover still compressing is uploaded from the compression callback.
        if (compassPathArray != null && compassPathArray.length > 0) {
            // The progress bar appears only on the upload path and is hidden by message 5 on
            // failure or after the server reply.
            mHandler.sendEmptyMessage(4);
            mUploadTask = new UploadFileTask();
            mUploadTask.setParameters(compassPathArray, userId, "7");
            mUploadTask.addFileIOListener(new IFileNetIOListener() {

                // 1 上传 图片
                @Override
                public void onFileNetTaskDone(String errorCode) {
                    // A null or blank upload result counts as failure: the progress bar hides, the
                    // guard is released and an error toast is shown.
                    if (errorCode == null || errorCode.trim().equals("")) {
                        mHandler.sendEmptyMessage(5);
                        checkSubmit = false;
                        Log.d("lzf", "===== 上传图片失败！   =====errorCode=" + errorCode);
                        ToastUtil.showTextToast(mContext, getString(R.string.str_upload_pic_error));
                    } else {
                        Log.d("lzf", "===== 保存个人信息  成功拿到 图片返回值  =====errorCode=" + errorCode);
                        // Only the text before the first '*' is parsed as JSON. For example,
                        // "{json}*rest" yields "{json}".
                        String jsonStr = errorCode.split("\\*")[0];
                        Gson gson = new Gson();
                        UpLoadJson json = gson.fromJson(jsonStr, UpLoadJson.class);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = json;
                        // Case 0 of the handler stores the returned path and then submits the
                        // edit.
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFileNetProgress(int progress) {

                }
            });
            mUploadTask.execute("");
        } else if (circlePath.length() < 1) {
            submitServer();
        }
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                UpLoadJson json = (UpLoadJson) msg.obj;
                // The uploaded file's server path replaces the old cover, so the success branch
                // saves it into the entity.
                path = json.getData().getPath();
                submitServer();
                break;
            case 1:
                compassPath();
                break;
            case 2:
                CommonJson commonJson = (CommonJson) msg.obj;
                mHandler.sendEmptyMessage(5);
                // An error code of "0" means the server accepted the edit.
                if (commonJson.getErrorcode().equals("0")) {
                    entity.setCircleDes(circle_content);
                    entity.setCirclePath(path);
                    // Other screens receive the edited entity through this event: type 2 with
                    // addOrUpdate 1.
                    EventAddOrUpdateModel event = new EventAddOrUpdateModel();
                    event.setType(2);
                    event.setAddOrUpdate(1);
                    event.setObj(entity);
                    EventBus.getDefault().post(event);

                    finish();
                    finishAnim();
                } else {
                    // The server's own message is shown. The guard was already reset in onSuccess,
                    // so the user can try again.
                    ToastUtil.showTextToast(mContext, commonJson.getMsg());
                }
                break;
            case 3:
                mHandler.sendEmptyMessage(5);
                // 服务器异常
                ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
                break;
            case 4:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 5:
                progressBar.setVisibility(View.GONE);
                break;
            }
        }
    };

}
