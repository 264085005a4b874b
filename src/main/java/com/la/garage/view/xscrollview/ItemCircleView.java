/*
 * Builds one circle list item and fills it from a CircleEntity. Each constructor stores the
 * context and calls initView, which inflates R.layout.item_circle into this layout and keeps the
 * title, explain, content and image children in public fields. setData then binds a model to those
 * children. It loads the image through the shared ImageLoader and sets the title, a theme-count
 * line and the description.
 */
package com.la.garage.view.xscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.la.garage.R;
import com.la.garage.keeper.Keeper;
import com.la.garage.view.CircleImageView;
import com.nortavik.entity.CircleEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ItemCircleView extends LinearLayout {

    public TextView  tv_circle_title;
    public TextView  tv_circle_explain;
    public TextView  tv_circle_content;
    public CircleImageView iv_circle_img;
    private Context     mContext;

    public ItemCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView(context);
    }

    public ItemCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);
    }

    public ItemCircleView(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        //添加子布局
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle, this, true);
        tv_circle_title = (TextView)convertView.findViewById(R.id.tv_circle_title);
        tv_circle_explain = (TextView)convertView.findViewById(R.id.tv_circle_explain);
        tv_circle_content = (TextView)convertView.findViewById(R.id.tv_circle_content);
        iv_circle_img = (CircleImageView)convertView.findViewById(R.id.iv_circle_img);
    }

    /**
     * The model must be non-null, since its getters are called without a check. The image view is
     * handed to ImageLoader on every call, even when no thumbnail path was built.
     */
    public void setData(final CircleEntity model, DisplayImageOptions displayImageOptions) {
        String path = "";
        // Only a non-empty circle path gets a thumbnail path. It is requested from Keeper as a
        // square of circle_head_w_h pixels, with the user id as text and the literal "7".
        if (null!=model.getCirclePath()&&model.getCirclePath().length()>0) {
            int w = mContext.getResources().getDimensionPixelSize(R.dimen.circle_head_w_h);
            int h = w;
            path = Keeper.getThumbnailImagePath(String.valueOf(model.getUserId()),
                                                "7",
                                                model.getCirclePath(),
                                                w,
                                                h
            );
        }
        ImageLoader.getInstance().displayImage(path, iv_circle_img, displayImageOptions);
        tv_circle_title.setText(model.getCircleTitle());
        // A theme count below 1 clears the text, and 1 to 500 shows the count as is. Above 500 a
        // plus is appended, so 620 is formatted as "620+".
        if (model.getThemeNumber()<1 && model.getThemeNumber()<500) {
            tv_circle_explain.setText("");
        } else if (model.getThemeNumber()>=1&& model.getThemeNumber()<=500) {
            tv_circle_explain.setText(String.format(mContext.getString(R.string.str_theme_number),
                                                    String.valueOf(model.getThemeNumber())));
        } else {
            tv_circle_explain.setText(String.format(mContext.getString(R.string.str_theme_number),
                                                    String.valueOf(model.getThemeNumber()+"+")));
        }
        tv_circle_content.setText(model.getCircleDes());
    }

}
