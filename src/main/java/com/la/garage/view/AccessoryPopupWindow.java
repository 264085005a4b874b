/*
 * Shows a drop-down list of ClassifyModel items below an anchor view and reports the tapped item
 * through PopupWindowListener. The constructor stores the list, a type string, and the id of the
 * currently selected item; the type string is returned unchanged with each selection.
 * showPopupWindow builds a new PopupWindow on every call. The inner adapter marks each row whose
 * classify type id equals the stored id.
 */
package com.la.garage.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.model.ClassifyModel;

import java.util.ArrayList;

public class AccessoryPopupWindow {
    private PopupWindow popWindow;
    private View popouWindowView;
    private ListView lv;
    /**
     * Replaced by the constructor's list. The same list backs the adapter and the click lookup, so
     * click positions map to the right items.
     */
    ArrayList<ClassifyModel> arrayList = new ArrayList<ClassifyModel>();

    private PopupWindowListener listener;
    public interface PopupWindowListener {
        /**
         * type is the constructor's type string, passed back unchanged.
         */
        void onClickItemListener(ClassifyModel model,String type);
    }

    /**
     * Compared with each item's classify type id in getView; it must be non-null, since equals is
     * called on it.
     */
    private String selectItem;
    private String selectType;

    public AccessoryPopupWindow(PopupWindowListener listener , String type , String selectId, ArrayList<ClassifyModel> model) {
        this.listener = listener;
        this.arrayList = model;
        this.selectType = type;
        this.selectItem = selectId;
    }

    /**
     * 弹出选择框
     * @param mContext
     * @param v
     */
    public void showPopupWindow(final Context mContext, View v) {
        popouWindowView = LayoutInflater.from(mContext).inflate(R.layout.item_select_classify_dialog, null);
        popWindow = new PopupWindow(popouWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lv = (ListView) popouWindowView.findViewById(R.id.listView);
        lv.setAdapter(new AccessoryAdapter(mContext, arrayList));
        //设置点击每个选项后的操作
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the listener runs, so it is already closing when
                // the selection is reported.
                popWindow.dismiss();
                if (listener != null) {
                    listener.onClickItemListener(arrayList.get(position),selectType);
                }
            }
        });

        // With a background drawable set, touches outside the popup dismiss it; the fill is
        // translucent black.
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0xa0000000));
        // Anchored directly below v with no offset, spanning the full width.
        popWindow.showAsDropDown(v, 0, 0);
    }

    public class AccessoryAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<ClassifyModel> list;

        public AccessoryAdapter(Context context, ArrayList<ClassifyModel> list) {
            mContext = context;

            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so getView is never asked for one.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ClassifyModel model = list.get(position);
            ViewHolder viewHolder;
            // Rows are recycled. Only a newly inflated row gets a fresh ViewHolder tag; reused
            // rows read theirs back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_accessory_popup, null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            // The check mark is set on every bind so recycled rows never keep a stale mark.
            // INVISIBLE keeps its space, so titles stay aligned.
            if (selectItem.equals(model.getClassifyTypeId())) {
                viewHolder.iv_select.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_select.setVisibility(View.INVISIBLE);
            }
            viewHolder.tv_title.setText(model.getClassifyName());

            return convertView;
        }

        class ViewHolder {
            TextView tv_title;
            ImageView iv_select;

        }

    }
}
