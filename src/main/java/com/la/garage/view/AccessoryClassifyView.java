/*
 * A compound view of four selectable options, each a row with a label and a radio-style icon.
 * Construction inflates the layout and caches the rows. Callers then attach one click listener per
 * row, a key per row, and the four labels. setViewKey stores each key as its row's tag and marks
 * the row whose key equals selectIndex. Only the (Context, int) constructor sets selectIndex; the
 * XML constructors leave it at 0.
 */
package com.la.garage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.garage.R;

public class AccessoryClassifyView extends RelativeLayout {

    private Context mContext;
    private LinearLayout ll_first,ll_two,ll_three,ll_four;
    private TextView tv_first,tv_two,tv_three,tv_four;
    private ImageView iv_first,iv_two,iv_three,iv_four;
    /**
     * Holds the key of the option shown as selected, compared against the keys given to setViewKey
     * rather than against a row position.
     */
    private int selectIndex = 0;
    public AccessoryClassifyView(Context context, int selectIndex) {
        super(context);
        mContext = context;
        this.selectIndex = selectIndex;
        initView(context);
    }

    public AccessoryClassifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public AccessoryClassifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.accessory_classify_view, this, true);
        ll_first = (LinearLayout) findViewById(R.id.ll_first);
        ll_two = (LinearLayout) findViewById(R.id.ll_two);
        ll_three = (LinearLayout) findViewById(R.id.ll_three);
        ll_four = (LinearLayout) findViewById(R.id.ll_four);

        tv_first = (TextView) findViewById(R.id.tv_first);
        tv_two =  (TextView) findViewById(R.id.tv_two);
        tv_three =(TextView) findViewById(R.id.tv_three);
        tv_four =(TextView) findViewById(R.id.tv_four);

        iv_first =(ImageView )findViewById(R.id.iv_first);
        iv_two = (ImageView)findViewById(R.id.iv_two);
        iv_three =(ImageView)findViewById(R.id.iv_three);
        iv_four =(ImageView)findViewById(R.id.iv_four);

    }

    /**
     * Each listener is set on a whole row, in the same row order as setViewKey and setViewText.
     * Once setViewKey has run, a listener can read its row's key from the view's tag.
     */
    public void setViewOnClickListener(View.OnClickListener listener_one, View.OnClickListener listener_two, View.OnClickListener listener_three, View.OnClickListener listener_four) {
        ll_first.setOnClickListener(listener_one);
        ll_two.setOnClickListener(listener_two);
        ll_three.setOnClickListener(listener_three);
        ll_four.setOnClickListener(listener_four);

    }

    public void setViewKey(int first,int two,int three,int four) {
        // Keys are stored as boxed Integer tags on the row layouts.
        ll_first.setTag(first);
        ll_two.setTag(two);
        ll_three.setTag(three);
        ll_four.setTag(four);
        // 标记与 selectIndex 相同的选项为选中

        if (selectIndex == first) {
            // The checks run from first to four, so if two keys are equal the earlier row is
            // marked. If no key equals selectIndex, no icon is changed and the layout's default
            // images stay.
            iv_first.setImageResource(R.drawable.icon_radio_select);
            iv_two.setImageResource(R.drawable.icon_radio_not_select);
            iv_three.setImageResource(R.drawable.icon_radio_not_select);
            iv_four.setImageResource(R.drawable.icon_radio_not_select);
        } else if (selectIndex == two) {
            iv_first.setImageResource(R.drawable.icon_radio_not_select);
            iv_two.setImageResource(R.drawable.icon_radio_select);
            iv_three.setImageResource(R.drawable.icon_radio_not_select);
            iv_four.setImageResource(R.drawable.icon_radio_not_select);
        } else if (selectIndex == three) {
            iv_first.setImageResource(R.drawable.icon_radio_not_select);
            iv_two.setImageResource(R.drawable.icon_radio_not_select);
            iv_three.setImageResource(R.drawable.icon_radio_select);
            iv_four.setImageResource(R.drawable.icon_radio_not_select);
        } else if (selectIndex == four) {
            iv_first.setImageResource(R.drawable.icon_radio_not_select);
            iv_two.setImageResource(R.drawable.icon_radio_not_select);
            iv_three.setImageResource(R.drawable.icon_radio_not_select);
            iv_four.setImageResource(R.drawable.icon_radio_select);
        }

    }

    /**
     * Labels are applied in row order, first to four, matching the keys and listeners.
     */
    public void setViewText( CharSequence ch_first, CharSequence ch_two, CharSequence ch_three, CharSequence cs_four) {
        tv_first.setText(ch_first);
        tv_two.setText(ch_two);
        tv_three.setText(ch_three);
        tv_four.setText(cs_four);


    }
}
