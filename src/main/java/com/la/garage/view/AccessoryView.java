/*
 * A grid of accessory categories. Tapping a cell opens AccessorySearchActivity with that
 * category's AccessoryModelType in the extras under "accessoryModelType". The list comes from the
 * (Context, list) constructor; the XML constructors leave it empty, so the grid shows nothing.
 * initView sets the adapter once, and the adapter reads the list field directly.
 */
package com.la.garage.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.activity.AccessorySearchActivity;
import com.la.garage.model.AccessoryModelType;

import java.util.ArrayList;

public class AccessoryView extends RelativeLayout {
    private MyGridView gridView;
    private ArrayList<AccessoryModelType> accessoryModelList = new ArrayList<AccessoryModelType>();

    private int lineCount = 4;
    private Context mContext;

    public AccessoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public AccessoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);
    }

    /**
     * The list must be non-null, since the adapter calls size on it; the reference is stored as
     * given.
     */
    public AccessoryView(Context context, ArrayList<AccessoryModelType> accessoryModel) {
        super(context);
        mContext = context;
        this.accessoryModelList = accessoryModel;
        initView(context);
    }

    private void initView(Context context) {
        // Inflated into this view with attachToRoot true; the returned view is this layout, so the
        // grid is found among its children.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_accessory, this, true);
        gridView = (MyGridView) view.findViewById(R.id.gridview);
        gridView.setAdapter(new GridAdapter());

    }

    class GridAdapter extends BaseAdapter {
        GridAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return accessoryModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return accessoryModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        class Holder {
            private ImageView iv_left_img;
            private TextView tv_title;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AccessoryModelType model = accessoryModelList.get(position);
            Holder holder ;
            // Only a new cell is inflated and tagged with a Holder; recycled cells reuse theirs.
            if(convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext,R.layout.item_accessory_classify_grid,null);
                holder.iv_left_img = (ImageView) convertView.findViewById(R.id.iv_left_img);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // getIconResId must return a valid drawable resource id.
            holder.iv_left_img.setImageResource(model.getIconResId());
            holder.tv_title.setText(model.getAccessoryTypeTitle());
            // A new listener is set on each bind, so a recycled cell always opens the model at its
            // current position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AccessorySearchActivity.class);
                    Bundle bundle = new Bundle();
                    // putSerializable requires AccessoryModelType to be Serializable; the
                    // receiving activity reads it back under this same key.
                    bundle.putSerializable("accessoryModelType",model);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
            return convertView;
        }

    }
}
