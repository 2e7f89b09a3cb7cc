/*
 * A dialog built from the ct_alert_dialog layout whose title and buttons show only once set. The
 * two button setters share initButton, which makes the button visible. A click then goes either to
 * the caller's listener, which is handed the dialog so it can dismiss it, or straight to dismiss.
 */
package cn.com.lansatro.marketing.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lansatro.marketing.R;

/**
 * Alert with a title, a message and up to two buttons. A button without a listener only closes
 * the dialog.
 */
public class CTAlertDialog extends Dialog {
	private TextView mTitle;
	private TextView mMessage;
	private Button mBtnConfirm;
	private Button mBtnCancel;

	public CTAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ct_alert_dialog);
		mTitle = (TextView) findViewById(R.id.ct_alert_dialog_title);
		mMessage = (TextView) findViewById(R.id.ct_alert_dialog_message);
		mBtnConfirm = (Button) findViewById(R.id.ct_alert_dialog_confirm);
		mBtnCancel = (Button) findViewById(R.id.ct_alert_dialog_cancel);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
		// The title view is made visible only here; if the title is never set, the view keeps the
		// visibility the layout gives it.
		mTitle.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setBtnConfirmTitle(String title, OnClickListener listener) {
		initButton(mBtnConfirm, title, listener);
	}

	public void setBtnCancelTitle(String title, OnClickListener listener) {
		initButton(mBtnCancel, title, listener);
	}

	/**
	 * listener is final so the anonymous handler can use it; calling a setter again replaces the
	 * earlier text and handler.
	 */
	private void initButton(Button button, String title, final OnClickListener listener) {
		button.setText(title);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// With a listener the dialog stays open, and the listener must dismiss it
					// through the dialog argument if it should close.
					listener.onClick(v, CTAlertDialog.this);
				} else {
					dismiss();
				}
			}
		});
	}

	public interface OnClickListener {
		void onClick(View view, DialogInterface dialog);
	}
}
