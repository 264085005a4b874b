/*
 * Runs the screen for posting a second-hand accessory listing. It collects a title, description,
 * prices, condition, brand and model, address, category and photos, then publishes them in three
 * stages. Whenever the photo selection changes, message 0 on the handler starts a background
 * compression. Pressing publish validates the form and uploads the compressed files. The upload
 * replies become a JSON path list, and message 1 then calls publish() to post the listing. The
 * checkSubmit flag blocks duplicate submits and lets the compression callback start the upload
 * when publish was pressed before compression finished.
 */
package com.la.garage.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CommonJson;
import com.la.garage.http.json.ImagePathEntity;
import com.la.garage.http.json.UpLoadJson;
import com.la.garage.http.op.AccessoryHttp;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.AccessoryModelType;
import com.la.garage.task.BitmapCompassTask;
import com.la.garage.task.IFileNetIOListener;
import com.la.garage.task.UploadFileTask;
import com.la.garage.util.DateTimeUtil;
import com.la.garage.util.StorageUtil;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.AccessoryClassifyView;
import com.la.garage.view.MyGridView;
import com.la.garage.view.TitleBar;
import com.nortavik.api.vo.BrandModelVo;
import com.nortavik.api.vo.BrandVo;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Date;

/**
 * Description：发布二手配件的页面<br/>
 */
public class AccessoryAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags every HTTP request from this screen so onDestroy can cancel them together.
     */
    private String tag = getClass().getName();

    private TitleBar title_bar;

    private LinearLayout ll_accessory;

    private MyGridView gridview;

    private EditText edit_title, edit_content, edit_cash_sale, edit_original_price;

    private BitmapCompassTask task;

    private GridAdapter adapter;

    private ImageView iv_clear_title, iv_clear_content;

    private TextView tv_brand_model, tv_select_polis;
    private TextView btn_sell_accessory, btn_sell_car;
    private TextView btn_newest, btn_used;

    private FrameLayout fl_publish;

    private ProgressBar progressBar;

    /**
     * Backing list of the photo grid: the selected file paths, followed by the defaultUrl marker
     * while more photos can still be added.
     */
    private ArrayList<String> imagePathList = new ArrayList<String>();
    /**
     * Marker entry that the grid draws as the "add photo" tile; it is never a real path.
     */
    private String defaultUrl = "default";

    /**
     * Directory where BitmapCompassTask writes the compressed images; resolved once in onCreate.
     */
    private String savePath;

    /**
     * Count sent to the image picker as "count"; it is recomputed after each pick or edit from the
     * number of real photos.
     */
    private int selectCount = 0;
    /**
     * The add tile is shown again only while fewer than this many photos are selected.
     */
    private int maxCount = 9;

    /**
     * Compressed file paths, split from the compression result on commas; compassPath() sets it to
     * null while a new compression runs.
     */
    private String[] compassPathArray;

    private AccessoryHttp http = new AccessoryHttp();

    private UploadFileTask mUploadTask;

    String assay_id = "1";// 是否是全新 1是 2否
    String type = "0";// 固定为0
    /**
     * Values sent by publish(): the ids and address come from onActivityResult, the text fields
     * are copied at submit time, path is built from upload replies and messageId is regenerated on
     * each upload.
     */
    String title, description, brand_model_id, brand_id, original_cost, freight, types_id, price, address, path, messageId;

    //标记当前是否正在提交数据
    private boolean checkSubmit = false;
    /**
     * Key of the chosen accessory category, 1-based like the keys that refreshLAaccessoryView
     * assigns; it is sent as types_id while the category rows are visible.
     */
    int selectIndex = 1;

    /**
     * Message codes: 0 compress, 1 build the path JSON and publish, 5 hide progress and show a
     * server error, 6 show progress, 7 hide progress.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    compassPath();
                    break;
                // Each upload reply is parsed as UpLoadJson and numbered by its array index, so
                // two replies give two entities numbered 0 and 1, serialized into the path JSON.
                case 1:
                    String[] publishJson = (String[]) msg.obj;
                    Gson gson = new Gson();
                    // Cleared first so a second publish attempt does not append to the entities of
                    // an earlier one.
                    pathEntity.clear();
                    for (int i = 0; i < publishJson.length; i++) {
                        UpLoadJson json = gson.fromJson(publishJson[i], UpLoadJson.class);
                        ImagePathEntity entity = new ImagePathEntity();
                        entity.setNumber(i);
                        entity.setPath(json.getData().getPath());
                        pathEntity.add(entity);
                    }
                    // pathEntity is never null here; when no replies arrived, path keeps whatever
                    // value it had before.
                    if (pathEntity != null && pathEntity.size() > 0) {
                        path = gson.toJson(pathEntity);
                        Log.d("lzf", "themePath=" + path);
                    }
                    publish();
                    break;
                // Sends message 7 to hide the progress bar, then tells the user the server failed.
                case 5:
                    // 服务器错误
                    handler.sendEmptyMessage(7);
                    ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
                    break;
                case 6:
                    // 上传图片
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    // 隐藏进度条
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The real selected originals, without the marker; these feed the compression and the "at
     * least one photo" check.
     */
    private ArrayList<String> selectPathList = new ArrayList<String>();
    /**
     * Reused list of numbered upload paths, rebuilt on each message 1.
     */
    private ArrayList<ImagePathEntity> pathEntity = new ArrayList<ImagePathEntity>();

    /**
     * Applies the layout, sets the keyboard mode and status-bar padding, resolves the image save
     * directory, then wires the views in init().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_add);
        // Keeps the keyboard closed on entry and resizes the layout when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setActivityPaddingTop(this);
        // 获取sd卡路径
        savePath = StorageUtil.getImageDirPath(mContext);
        // 初始化页面
        init();
    }

    /**
     * Looks up the views, builds the category rows, seeds the grid with a single add tile, and
     * attaches the click and text listeners.
     */
    public void init() {
        title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setTitleText(getString(R.string.str_sell));

        btn_sell_accessory = (TextView) findViewById(R.id.btn_sell_accessory);
        btn_sell_car = (TextView) findViewById(R.id.btn_sell_car);
        btn_sell_accessory.setOnClickListener(this);
        btn_sell_car.setOnClickListener(this);

        ll_accessory = (LinearLayout) findViewById(R.id.ll_accessory);

        gridview = (MyGridView) findViewById(R.id.gridview);
        edit_title = (EditText) findViewById(R.id.edit_title);
        edit_content = (EditText) findViewById(R.id.edit_content);
        edit_cash_sale = (EditText) findViewById(R.id.edit_cash_sale);
        edit_original_price = (EditText) findViewById(R.id.edit_original_price);
        iv_clear_title = (ImageView) findViewById(R.id.iv_clear_title);
        iv_clear_content = (ImageView) findViewById(R.id.iv_clear_content);
        btn_newest = (TextView) findViewById(R.id.btn_newest);
        btn_used = (TextView) findViewById(R.id.btn_used);
        tv_brand_model = (TextView) findViewById(R.id.tv_brand_model);
        tv_select_polis = (TextView) findViewById(R.id.tv_select_polis);
        fl_publish = (FrameLayout) findViewById(R.id.fl_publish);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Gives focus to a hidden view so no input field takes focus and opens the keyboard on
        // start.
        findViewById(R.id.config_hidden).requestFocus();

        refreshLAaccessoryView();

        // The marker goes in first so an empty form shows exactly one add tile.
        imagePathList.add(defaultUrl);
        adapter = new GridAdapter();
        gridview.setAdapter(adapter);

        btn_newest.setOnClickListener(this);
        btn_used.setOnClickListener(this);
        iv_clear_title.setOnClickListener(this);
        iv_clear_content.setOnClickListener(this);
        tv_brand_model.setOnClickListener(this);
        tv_select_polis.setOnClickListener(this);
        fl_publish.setOnClickListener(this);

        // Shows the clear icon only while the trimmed title is non-empty.
        edit_title.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edit_title.getText().toString().trim().length() > 0) {
                    iv_clear_title.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_title.setVisibility(View.GONE);

                }
            }
        });

        // Same clear-icon rule as the title field, applied to the description.
        edit_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edit_content.getText().toString().trim().length() > 0) {
                    iv_clear_content.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_content.setVisibility(View.GONE);

                }
            }
        });

    }
    /**
     * Rebuilds the category rows, four entries per row, from Keeper.listAccessoryModel. The row
     * count is derived from size - 1, and a partial last row is dropped. With 18 entries: 17 / 4 =
     * 4 remainder 1, so pageCount becomes 5 and the loop runs 4 times, showing indices 0..15. With
     * 17 entries: 16 / 4 = 4 remainder 0, so again 4 rows. With an empty list: -1 / 4 = 0 and -1 %
     * 4 = -1, so no rows are built.
     */
    public void refreshLAaccessoryView() {
        ArrayList<AccessoryModelType> listAccessoryModelType = Keeper.listAccessoryModel;
        int pageCount = (listAccessoryModelType.size() - 1) / 4;
        int remainderNum = (listAccessoryModelType.size() - 1) % 4;
        boolean isPageWithNull = remainderNum > 0;
        pageCount = isPageWithNull ? pageCount + 1 : pageCount;
        // Old rows are removed so each click redraws the rows with the new selectIndex instead of
        // adding duplicates.
        ll_accessory.removeAllViews();
        // 只显示满4个的行
        for (int i = 0; i < (isPageWithNull ? pageCount - 1 : pageCount); i++) {
            AccessoryClassifyView acv = new AccessoryClassifyView(mContext,selectIndex);


            acv.setViewText(listAccessoryModelType.get(i * 4).getAccessoryTypeTitle(), listAccessoryModelType
                            .get(i * 4 + 1).getAccessoryTypeTitle(), listAccessoryModelType.get(i * 4 + 2)
                            .getAccessoryTypeTitle(), listAccessoryModelType.get(i * 4 + 3).getAccessoryTypeTitle());
            // Keys are the list index plus one, so the entry at index 5 gets key 6; the click
            // handlers read this key back from the view tag.
            acv.setViewKey(i*4+1, i*4+2, i*4+3,i*4+4);
            ll_accessory.addView(acv);

            // Every cell stores its tag as selectIndex and rebuilds all rows, so each new
            // AccessoryClassifyView is created with the current selection.
            acv.setViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex = (int) v.getTag();
                    refreshLAaccessoryView();

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex = (int) v.getTag();
                    refreshLAaccessoryView();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex = (int) v.getTag();
                    refreshLAaccessoryView();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex = (int) v.getTag();
                    refreshLAaccessoryView();
                }
            });
        }
    }


    /**
     * Cancels this screen's pending HTTP requests and drops queued handler messages, so no
     * compress, publish or progress step runs after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseHttpClient.cancelRequestsByTag(tag, true);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Styles the accessory tab as selected and shows the category rows, which makes publish send
     * selectIndex as types_id.
     */
    private void onClickSellAccessory() {
        btn_sell_accessory.setBackgroundColor(getResources().getColor(R.color.white));
        btn_sell_accessory.setTextColor(getResources().getColor(R.color.title_bar_color));

        btn_sell_car.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        btn_sell_car.setTextColor(getResources().getColor(R.color.white));

        ll_accessory.setVisibility(View.VISIBLE);
    }

    /**
     * Styles the car tab as selected and hides the category rows, which makes publish send
     * types_id "17".
     */
    private void onClickSellCar() {
        btn_sell_car.setBackgroundColor(getResources().getColor(R.color.white));
        btn_sell_car.setTextColor(getResources().getColor(R.color.title_bar_color));

        btn_sell_accessory.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        btn_sell_accessory.setTextColor(getResources().getColor(R.color.white));

        ll_accessory.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sell_accessory:
                onClickSellAccessory();
                break;
            case R.id.btn_sell_car:
                onClickSellCar();
                break;
            case R.id.iv_clear_title:
                edit_title.setText("");
                edit_title.requestFocus();
                break;
            case R.id.iv_clear_content:
                edit_content.setText("");
                edit_content.requestFocus();
                break;

            // Radio-style toggle: assay_id is set and the selected icon is swapped onto this
            // button. Bounds must be set because setCompoundDrawables does not size the drawable.
            case R.id.btn_newest:
                // 全新
                assay_id = "1";
                Drawable drawable = getResources().getDrawable(R.drawable.icon_radio_select);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                btn_newest.setCompoundDrawables(drawable, null, null, null);
                Drawable drawable1 = getResources().getDrawable(R.drawable.icon_radio_not_select);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                btn_used.setCompoundDrawables(drawable1, null, null, null);
                break;
            case R.id.btn_used:
                // 非全新
                assay_id = "2";
                Drawable newdrawable = getResources().getDrawable(R.drawable.icon_radio_select);
                newdrawable.setBounds(0, 0, newdrawable.getMinimumWidth(), newdrawable.getMinimumHeight());
                btn_used.setCompoundDrawables(newdrawable, null, null, null);
                Drawable newdrawable1 = getResources().getDrawable(R.drawable.icon_radio_not_select);
                newdrawable1.setBounds(0, 0, newdrawable1.getMinimumWidth(), newdrawable1.getMinimumHeight());
                btn_newest.setCompoundDrawables(newdrawable1, null, null, null);
                break;
            case R.id.tv_brand_model:
                // 选择车品牌车款型
                Intent intent = new Intent(mContext, SearchCarBrandActivity.class);
                // Request code 2; the brand and model result is read in onActivityResult.
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_select_polis:
                // 选择地址
                Intent intentSelectPolis = new Intent(mContext, ProvinceActivity.class);
                // Request code 3; the chosen address is read in onActivityResult.
                startActivityForResultCheckLogin(intentSelectPolis, 3);
                break;

            // checkSubmit is set before validation so repeated taps are ignored. Each failed check
            // below resets it so the user can try again.
            case R.id.fl_publish:
                if (checkSubmit == true){
                    return;
                }
                // 发布
                checkSubmit = true;
                String title = edit_title.getText().toString().trim();
                String content = edit_content.getText().toString().trim();
                String original_price = edit_original_price.getText().toString().trim();
                String cash_sale = edit_cash_sale.getText().toString().trim();

                if (title.length() < 1) {
                    ToastUtil.showTextToast(mContext, getString(R.string.str_accessory_sell_title_is_not_empty));
                    checkSubmit = false;
                    return;
                }

                if (content.length() < 1) {
                    ToastUtil.showTextToast(mContext,
                            getString(R.string.str_accessory_sell_content_is_not_empty));
                    checkSubmit = false;
                    return;
                }

                // brand_id is set only by a request-2 result, so it stays null until a brand is
                // picked.
                if (brand_id == null) {
                    ToastUtil.showTextToast(mContext, getString(R.string.str_brand_is_empty));
                    checkSubmit = false;
                    return;
                }

                if (brand_id.length() < 1) {
                    ToastUtil.showTextToast(mContext, getString(R.string.str_brand_is_empty));
                    checkSubmit = false;
                    return;
                }

                if (original_price.length() < 1) {
                    ToastUtil.showTextToast(mContext,
                            getString(R.string.str_original_price_is_not_empty));
                    checkSubmit = false;
                    return;
                }

                if (cash_sale.length() < 1) {
                    ToastUtil.showTextToast(mContext,
                            getString(R.string.str_cash_sale_is_not_empty));
                    checkSubmit = false;
                    return;
                }
                if (address == null){
                    ToastUtil.showTextToast(mContext,getString(R.string.str_please_select_polis));
                    checkSubmit = false;
                    return;
                }

                if (address.length() < 1) {
                    ToastUtil.showTextToast(mContext,
                            getString(R.string.str_please_select_polis));
                    checkSubmit = false;
                    return;
                }

                // Checks the real selection, not imagePathList, because the latter still holds the
                // add marker.
                if (selectPathList.size() < 1) {
                    ToastUtil.showTextToast(mContext, getString(R.string.str_please_select_pic));
                    checkSubmit = false;
                    return;
                }
                this.title = title;
                this.description = content;
                this.original_cost = original_price;
                this.price = cash_sale;
                if (ll_accessory.getVisibility() == View.VISIBLE) {
                    this.types_id = String.valueOf(selectIndex);
                }else {
                    this.types_id = "17";
                }
                // 图片压缩未完成时，由压缩完成回调触发上传
                Log.d("lzf", "compassPathArray=" + compassPathArray);
                // If compression has already finished, the upload starts now. Otherwise
                // checkSubmit stays true and the compression callback starts the upload.
                if (compassPathArray != null && compassPathArray.length > 0) {
                    uploadFile();

                }

                break;
            default:
                break;
        }
    }

    /**
     * Posts the listing. An errorcode of "0" hides the progress bar and closes the screen. Any
     * other code hides the progress bar and shows the server's message. A failure goes through
     * message 5. Both callbacks reset checkSubmit.
     */
    @SuppressWarnings("unchecked")
    public void publish() {
        http.httpPostAddAccessory(mContext, new BaseHttpResponseListenerInterface() {


            @Override
            public void onSuccess(Object object) {
                checkSubmit=false;
                if (object instanceof CommonJson) {
                    CommonJson json = ((CommonJson) object);
                    if (json.getErrorcode().equals("0")) {
                        handler.sendEmptyMessage(7);
                        finish();
                        finishAnim();
                    } else {
                        handler.sendEmptyMessage(7);
                        ToastUtil.showTextToast(mContext, json.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Object object) {
                checkSubmit=false;
                handler.sendEmptyMessage(5);
            }
        }, brand_model_id, brand_id, assay_id, title, description, type, original_cost, freight,
                types_id, price, address, path, userId, messageId, tag, CommonJson.class);
    }

    /**
     * Compresses the whole current selection in the background. Message 0 calls it after every
     * pick or edit. The compressed array is cleared first so a publish made meanwhile waits for
     * this run.
     */
    public void compassPath() {
        compassPathArray = null;
        task = new BitmapCompassTask();
        task.setParameters(selectPathList, screenWidth, screenHeight, savePath);
        task.addIBitmapCompassListener(new BitmapCompassTask.IBitmapCompassListener() {
            @Override
            public void onFinish(String result) {
                Log.d("lzf", "result=" + result);
                // The callback takes its own path to the upload when publish was pressed while
                // compression was still running.
                compassPathArray = result.split(",");
                if (checkSubmit ==true){
                    uploadFile();
                }
            }
        });
        task.execute("");
    }

    /**
     * Builds messageId as userId, a yyyyMMddHHmmss timestamp and a random four-digit suffix:
     * random 0.5 gives 0.5 * 8999 + 1000 = 5499.5, which rounds to 5500, and the suffix always
     * falls in 1000..9999. It then shows progress and uploads the compressed files.
     */
    public void uploadFile() {
        messageId = userId + "_" + DateTimeUtil.convertStrByDate(new Date(), "yyyyMMddHHmmss") + "_" + Math.round(Math.random() * 8999 + 1000);
        if (compassPathArray != null && compassPathArray.length > 0) {
            handler.sendEmptyMessage(6);
            mUploadTask = new UploadFileTask();
            mUploadTask.setParameters(compassPathArray, userId, "2", messageId);
            mUploadTask.addFileIOListener(new IFileNetIOListener() {
                @Override
                public void onFileNetTaskDone(String errorCode) {
                    // A non-blank result holds one JSON reply per file, separated by asterisks. A
                    // blank result counts as a failed upload and re-enables the publish button.
                    if (errorCode != null && !errorCode.trim().equals("")) {
                        Log.d("lzf", "===== 保存个人信息  成功拿到 图片返回值  =====errorCode=" + errorCode);
                        // The asterisk is escaped because split takes a regular expression.
                        String[] resultJson = errorCode.split("\\*");

                        // The replies are passed to the handler as message 1, which parses them
                        // and then publishes.
                        Message mes = handler.obtainMessage();
                        mes.what = 1;
                        mes.obj = resultJson;
                        handler.sendMessage(mes);

                    } else {
                        checkSubmit = false;
                        handler.sendEmptyMessage(7);
                        Log.d("lzf", "===== 上传图片失败！   =====errorCode=" + errorCode);
                        ToastUtil.showTextToast(mContext, getString(R.string.str_upload_pic_error));
                    }
                }

                @Override
                public void onFileNetProgress(int progress) {
                }
            });
            mUploadTask.execute("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 添加图片
            case 0:
                // Result 1000 from the picker appends the new images. The marker is removed first
                // so it stays last. For example, 2 photos plus 3 picked gives selectCount 5, and
                // because 5 < 9 the marker is added back. The whole selection is then
                // recompressed.
                if (resultCode == 1000) {
                    ArrayList<String> selectImages = data.getStringArrayListExtra("imgList");
                    imagePathList.remove(defaultUrl);
                    imagePathList.addAll(selectImages);
                    selectPathList.addAll(selectImages);
                    selectCount = imagePathList.size();
                    if (selectPathList.size() < maxCount) {
                        imagePathList.add(defaultUrl);
                    }
                    handler.sendEmptyMessage(0);
                    adapter.notifyDataSetChanged();
                }

                break;
            // 修改或者删除图片
            case 1:
                // Result 1003 from the photo viewer returns the remaining photos, which replace
                // the selection entirely before the marker is re-added and the selection
                // recompressed.
                if (resultCode == 1003) {
                    selectPathList = data.getStringArrayListExtra("imgList");
                    selectCount = selectPathList.size();
                    imagePathList.clear();
                    imagePathList.addAll(selectPathList);
                    if (selectPathList.size() < maxCount) {
                        imagePathList.add(defaultUrl);
                    }
                    handler.sendEmptyMessage(0);
                    adapter.notifyDataSetChanged();
                }
                break;
            // 选择车品牌车系
            case 2:
                // The ids are turned into strings by concatenation because publish() sends every
                // field as a string.
                if (resultCode == Activity.RESULT_OK) {// 品牌车系返回码
                    BrandVo brandVo = (BrandVo) data.getSerializableExtra("brandVo");
                    BrandModelVo brandModelVo = (BrandModelVo) data.getSerializableExtra("brandModelVo");

                    tv_brand_model.setText(brandVo.getName() + "/" + brandModelVo.getName());
                    this.brand_model_id = brandModelVo.getId() + "";
                    this.brand_id = brandVo.getId() + "";

                }
                break;
            // 保存位置
            case 3:
                // Stores the address that the publish check requires and shows it in the field.
                if (resultCode == Activity.RESULT_OK) {
                    String returnAdress = data.getStringExtra("address");
                    tv_select_polis.setText(returnAdress);
                    address = returnAdress;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws imagePathList into the grid. The trailing marker shows the add icon, and a tap on it
     * opens the picker. Each real path loads from a file URI, and a tap on it opens the viewer for
     * editing.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imagePathList.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String model = imagePathList.get(position);
            Holder holder;

            // Standard holder recycling: the image view is looked up once per inflated row and
            // cached in its tag.
            if (convertView == null) {
                holder = new Holder();

                convertView = View.inflate(mContext, R.layout.item_circle_publish_grid, null);

                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            String imgUrl;
            // Only a marker in the last position is drawn as the add icon; every other entry is
            // treated as a local file path.
            if (position == imagePathList.size() - 1 && model.equals(defaultUrl)) {
                imgUrl = (ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_add_img)));
            } else {
                imgUrl = (ImageDownloader.Scheme.FILE.wrap(model));
            }

            imageLoader.displayImage(imgUrl, holder.iv_img);

            // The listener is reattached on every bind because a recycled view may now show a
            // different position.
            holder.iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.equals(defaultUrl)) {
                        /*添加图片*/
                        Intent intent = new Intent(mContext, ImageGridActivity.class);
                        intent.putExtra("count", selectCount);
                        startActivityForResult(intent, 0);
                    } else {
                        ArrayList<String> list = new ArrayList<String>();
                        list.addAll(imagePathList);
                        // remove deletes the marker, which is always last, so the indices of the
                        // photos are unchanged and image_index still points at the tapped photo.
                        list.remove(defaultUrl);
                        Intent mIntent = new Intent(mContext, LookPhotoDetailsActivity.class);
                        mIntent.putExtra("image_index", position);
                        mIntent.putStringArrayListExtra("image_urls", list);
                        startActivityForResult(mIntent, 1);
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches the row's image view so getView does not call findViewById again on recycled
         * rows.
         */
        class Holder {
            private ImageView iv_img;

        }
    }

}
