package com.la.garage.widget.wheel.adapter;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class NumberWheelAdapter extends AbstractWheelTextAdapter {

    // Values
    private int minValue;
    private int maxValue;

	/**
	 * Multiplier applied to each value when no format string is given.
	 */
	private int time;
    
    // format
    private String format;
    
    /**
     * Constructor; item text is the value multiplied by time
     */
    public NumberWheelAdapter(Context context, int minValue, int maxValue,final int time,int itemResource) {
        // format is null here, so item text becomes time*value.
        this(context, minValue, maxValue, null,itemResource);
        this.time=time;
    }
    
    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumberWheelAdapter(Context context, int minValue, int maxValue, String format,int itemResourceId) {
        super(context);
        
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.itemResourceId = itemResourceId;
    }

    @Override
    public  CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Index 0 maps to minValue. For example, minValue 0, time 5 and index 3 give "15".
            int value = minValue + index;
            // A format string takes precedence, and time is then ignored.
            return format != null ? String.format(format, value) : Integer.toString(time*value);
        }
        // Indexes outside 0..count-1 give null.
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included. For example, 0..11 gives 12 items.
        return maxValue - minValue + 1;
    }
}
