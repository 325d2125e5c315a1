/*
 * A centered dialog with a title, a message and cancel and confirm buttons. Both buttons report to
 * the dialog's own onClick, which closes the dialog and then passes the click to the listener
 * registered for that button. The constructor inflates the layout and binds the views, so the
 * setters only work on a fully constructed instance. setArg stores an object as the confirm
 * button's tag, so a confirm listener can read it back from the view it receives.
 */
package com.ralnevio.everydayessays.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralnevio.everydayessays.R;

public class MyAlertDialog extends Dialog implements View.OnClickListener {

	private View.OnClickListener mOnConfirmClickListener;
	private View.OnClickListener mOnCancelClickListener;
	private TextView content,title;
	private View cancel,confirm;
	
	public void setOnConfirmClickListener(View.OnClickListener listener){
		mOnConfirmClickListener = listener;
	}
	
	public void setOnCancelClickListener(View.OnClickListener listener){
		mOnCancelClickListener = listener;
	}
	
	public MyAlertDialog(Context context) {
		super(context, R.style.transparentDialog);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.alert_dialog);
		// initView must run after setContentView; before that, findViewById finds nothing and the
		// button wiring would fail.
		initView();
		
		setCanceledOnTouchOutside(true);
        Window win = getWindow();
        WindowManager.LayoutParams wparams = win.getAttributes();
        int width = win.getWindowManager().getDefaultDisplay().getWidth();
        // The dialog takes five sixths of the display width, so a 1080-pixel-wide display gives a
        // 900-pixel dialog.
        wparams.width = width * 5 / 6;
        wparams.gravity = Gravity.CENTER;
        win.setAttributes(wparams);
	}

	private void initView(){
		cancel = findViewById(R.id.dialog_cancel);
		confirm = findViewById(R.id.dialog_confirm);
		content = (TextView) findViewById(R.id.dialog_content);
		title = (TextView) findViewById(R.id.dialog_title);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		this.title.setText(title);
	}
	
	@Override
	public void setTitle(int title) {
		this.title.setText(title);
	}
	
	public void setContent(CharSequence content){
		this.content.setText(content);
	}
	
	public void setContent(int content){
		this.content.setText(content);
	}
	
	public void setArg(Object arg){
		confirm.setTag(arg);
	}
	
	@Override
	public void onClick(View v) {
		// The dialog closes before any listener runs. A button with no listener set still closes
		// it.
		dismiss();
		if(v == confirm){
			if(mOnConfirmClickListener != null){
				mOnConfirmClickListener.onClick(v);
			}
		}else if(v == cancel){
			if(mOnCancelClickListener != null){
				mOnCancelClickListener.onClick(v);
			}
		}
	}
	
}
