/*
 * Keeps one RadioButton checked among buttons at any depth under this layout. Each added view is
 * walked recursively, and every RadioButton found gets the shared child listener, plus an id if it
 * had none. That listener records the new checked id, unchecks the button found under the old id
 * and tells the group listener.
 */
package cn.com.lansatro.marketing.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit in nested layouts: checking one unchecks the one checked
 * before.
 */
public class FlowRadioGroup extends LinearLayout {
	/**
	 * NO_ID until a button is checked; findViewById finds nothing for it, so the first check
	 * unchecks nothing.
	 */
	private int mCheckedId = View.NO_ID;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Ignores unchecking, including the one done below, and a recheck of the current
			// button, so the callback fired by setChecked(false) does not loop.
			if (!isChecked || buttonView.getId() == mCheckedId) {
				return;
			}
			View checked = findViewById(mCheckedId);
			// The new id is stored before the old button is unchecked, so the nested callback sees
			// the old button as not current.
			mCheckedId = buttonView.getId();
			if (checked instanceof RadioButton) {
				((RadioButton) checked).setChecked(false);
			}
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(FlowRadioGroup.this, mCheckedId);
			}
		}
	};

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		attach(child);
	}

	private void attach(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID) {
				// A button needs an id so it can be found again when it must be unchecked later.
				button.setId(View.generateViewId());
			}
			button.setOnCheckedChangeListener(mChildListener);
			// A button added already checked becomes current at once and unchecks any button
			// checked earlier.
			if (button.isChecked()) {
				mChildListener.onCheckedChanged(button, true);
			}
		} else if (view instanceof ViewGroup) {
			// Only children present when the group is added are walked; views added to a nested
			// group afterwards get no listener.
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attach(group.getChildAt(i));
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(FlowRadioGroup group, int checkedId);
	}
}
