/*
 * A dialog with a title, a text field and cancel and confirm buttons, built from a layout in
 * onCreate. onCreate reads the title, button texts and listeners once, so they must be set before
 * the dialog is first shown. A button with no listener of its own falls back to onClick, which
 * dismisses the dialog.
 */
package com.la.garage.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.la.garage.R;

public class EmailCheckDialog extends Dialog implements View.OnClickListener
{
    private Context mContext;
    private String title;
    private String cancelBtnText;
    private String okBtnText;

    private TextView tvTitle;
    private EditText editText;
    private TextView btn_cancel;
    private TextView btn_confirm;
    private View.OnClickListener cancelListener;
    private View.OnClickListener okListener;

    public EmailCheckDialog(Context context)
    {
        super(context, R.style.comment_dialog_style);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout view =(LinearLayout) View.inflate(mContext, R.layout.dialog_email_check, null);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        editText = (EditText) view.findViewById(R.id.edit_text);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        btn_confirm = (TextView) view.findViewById(R.id.btn_confirm);
        // A null value keeps the text the layout already has.
        if (title != null)
        {
            tvTitle.setText(title);
        }
        if (cancelBtnText != null)
        {
            btn_cancel.setText(cancelBtnText);
        }
        if (okBtnText != null)
        {
            btn_confirm.setText(okBtnText);
        }
        // A listener supplied here replaces the default dismissal, so it has to close the dialog
        // itself if that is wanted.
        btn_cancel.setOnClickListener(cancelListener == null ? this : cancelListener);
        btn_confirm.setOnClickListener(okListener == null ? this : okListener);
        setContentView(view);
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
        switch (v.getId()){
        	case R.id.btn_cancel:
        		dismiss();
        		break;
        }
    }

  /**
   * Takes effect only if called before the dialog is first shown, because onCreate reads
   * okListener once.
   */
  public void setOkListener(View.OnClickListener okListener){
	  this.okListener = okListener;
  }
}
