/*
 * A Button whose enabled state follows a set of text fields. addEditText attaches one shared
 * TextWatcher to each field, and every text change calls verify. verify enables the button only
 * when every trimmed field text passes CommonUtil.StringArrayIsNotNull.
 */
package cn.com.lansatro.marketing.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lansatro.marketing.base.utils.CommonUtil;

public class CTButton extends Button {
	private TextView[] mEditTexts;
	public CTButton(Context context) {
		super(context);
	}
	public CTButton(Context context , AttributeSet attrs) {
		super(context, attrs);
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			verify();
		}

		@Override public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Replaces the tracked array. The button state is not set until the first text change, so call
	 * verify to set it at once.
	 */
	public void addEditText(TextView... editText) {
		mEditTexts = editText;
		for (int i = 0; i < editText.length; i++) {
			editText[i].addTextChangedListener(textWatcher);
		}
	}
	/**
	 * addEditText must have run first, because mEditTexts is null until then.
	 */
	public void verify() {
		String[] str = new String[mEditTexts.length];
		for (int i = 0; i < mEditTexts.length; i++) {
			str[i] = mEditTexts[i].getText().toString().trim();
		}
		if (CommonUtil.StringArrayIsNotNull(str)) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}
}
