/*
 * Lets the user report an item, identified by the businessId and type intent extras, by picking
 * one reason from a list loaded from the server. Network callbacks only post messages to mHandler,
 * which updates the list, the progress bar and the toasts. MyAdapter keeps a single-choice
 * selection in the checkSelect flags of listReport. The confirm view submits the first checked
 * entry's id, using progressBar visibility as an in-flight guard.
 */
package com.la.garage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.base.BaseActivity;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CommonJson;
import com.la.garage.http.json.ReportEntity;
import com.la.garage.http.json.ReportEntityJson;
import com.la.garage.http.op.CircleHttp;
import com.la.garage.util.ToastUtil;
import com.la.garage.view.MyListView;
import com.la.garage.view.TitleBar;

import java.util.ArrayList;

/**
 * 举报页面
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag used to cancel this screen's requests in onDestroy.
     */
    private String tag = getClass().getName();
    private String tag_add_report = getClass().getName() + "_add_report";
    private String businessId;//举报的id
    private String type;//举报的类型
    private CircleHttp http = new CircleHttp();
    private MyListView listview;
    private ArrayList<ReportEntity> listReport = new ArrayList<ReportEntity>(); //举报种类数据集
    private TitleBar titleBar;
    private View rl_report;//确定按钮
    private MyAdapter myAdapter;
    /**
     * Set from the checked entry when confirm is pressed. Later presses overwrite it only if an
     * entry is checked, and once an entry is chosen the adapter can move the selection but never
     * clear it.
     */
    private String reportId; //举报的选中的ID
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setActivityPaddingTop(this);

        businessId = getIntent().getStringExtra("businessId");
        type = getIntent().getStringExtra("type");
        // Both extras are required for the submit request; without either one, the screen closes
        // without building any views.
        if (businessId != null && type != null) {
            initView();
        } else {
            finish();
        }
    }

    /**
     * 初始化视图并加载举报种类
     */
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.str_report));
        listview = (MyListView) findViewById(R.id.listview);
        rl_report = findViewById(R.id.rl_report);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);
        rl_report.setOnClickListener(this);
        // Starts loading the reason list as soon as the views exist. The confirm view stays in its
        // layout state until message 0 reports a successful load.
        http.httpPostGetReportList(mContext, new BaseHttpResponseListenerInterface() {

            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof ReportEntityJson) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = obj;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Object obj) {
                // Message 2 is shared by load and submit failures. Hiding the progress bar there
                // is harmless when nothing is being submitted.
                mHandler.sendEmptyMessage(2);
            }
        }, userId, tag, ReportEntityJson.class);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_report:
                // Takes the first checked entry. The adapter's click handler ensures at most one
                // entry is checked.
                for (int i = 0; i < listReport.size(); i++) {
                    ReportEntity model = listReport.get(i);
                    if (model.isCheckSelect()) {
                        reportId = String.valueOf(model.getId());
                        break;
                    }
                }
                if (reportId == null || reportId.length() <= 0) {
                    ToastUtil.showTextToast(mContext, getString(R.string.str_select_report_type));
                } else if (progressBar.getVisibility() != View.VISIBLE) { // 提交中不重复提交
                    progressBar.setVisibility(View.VISIBLE);
                    addReport();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels requests registered under either tag so no callback arrives after the activity
        // is destroyed.
        BaseHttpClient.cancelRequestsByTag(tag, true);
        BaseHttpClient.cancelRequestsByTag(tag_add_report, true);
        super.onDestroy();
    }

    /**
     * All view updates from network results go through this handler, keeping them in one place on
     * the thread that created it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://加载举报种类数据
                    ReportEntityJson reportJson = (ReportEntityJson) msg.obj;
                    // Entries are appended, not replaced, so each successful load adds to what
                    // listReport already holds.
                    if (reportJson.getErrorcode().equals("0")) {
                        listReport.addAll(reportJson.getData());
                        myAdapter.notifyDataSetChanged();
                        // The confirm view is made visible only after reasons exist to choose
                        // from.
                        rl_report.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showTextToast(mContext, reportJson.getMsg());
                    }
                    break;
                case 1://提交举报成功
                    // Hides the progress bar before closing, then finishes with this activity's
                    // exit animation.
                    progressBar.setVisibility(View.GONE);
                    ToastUtil.showTextToast(mContext, getString(R.string.str_report_success));
                    finish();
                    finishAnim();
                    break;
                case 2:
                    progressBar.setVisibility(View.GONE);
                    ToastUtil.showTextToast(mContext, getString(R.string.str_server_error));
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 添加举报
     */
    public void addReport() {
        http.httpPostReport(mContext, new BaseHttpResponseListenerInterface() {

            @Override
            public void onSuccess(Object obj) {
                // Any CommonJson reply is routed to the success message; the reply's error code is
                // not read here.
                if (obj instanceof CommonJson) {
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(Object obj) {
                mHandler.sendEmptyMessage(2);
            }
        }, userId, businessId, reportId, type, tag, CommonJson.class);
    }

    /**
     * Binds listReport rows and keeps the single-choice state in the entries themselves, so the
     * selection survives view recycling.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listReport.size();
        }

        @Override
        public Object getItem(int position) {
            return listReport.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            final ReportEntity model = listReport.get(position);
            // A recycled row reuses the Holder stored in its tag instead of looking up the child
            // views again.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.item_report, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_select_img = (ImageView) convertView.findViewById(R.id.iv_select_img);
                holder.rl_item = convertView.findViewById(R.id.rl_item);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_name.setText(model.getName());
            if (model.isCheckSelect()) {
                holder.iv_select_img.setVisibility(View.VISIBLE);
            } else {
                holder.iv_select_img.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled row always refers to its
            // current position.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears every flag before setting the tapped one, which keeps exactly one
                    // entry selected; for example, tapping row 2 after row 0 leaves only row 2
                    // checked.
                    for (int i = 0; i < listReport.size(); i++) {
                        listReport.get(i).setCheckSelect(false);
                    }
                    listReport.get(position).setCheckSelect(true);
                    myAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class Holder {
            public TextView tv_name;
            public ImageView iv_select_img;
            public View rl_item;
        }
    }
}
