/*
 * Hosts a row of tab radio buttons over a frame layout and shows one child fragment per tab.
 * Subclasses supply the group, the buttons, the fragments and the container id. initData then
 * gives each index a stack seeded with that tab's fragment, tags each button with its index, and
 * adds the fragment of the initially checked tab. Checking a button shows the top of that tab's
 * stack, hides the others and posts a tab-click event. Activity and fragment results go to the
 * current tab's top fragment.
 */
package cn.com.lansatro.marketing.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.com.lansatro.marketing.base.Contents;
import cn.com.lansatro.marketing.base.widget.FlowRadioGroup;
import cn.com.dordaren.base.activity.BaseFragment;
import cn.com.dordaren.base.event.EventMsg;
import cn.com.dordaren.base.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public abstract class BaseMTabFragment extends BaseFragment {
	/**
	 * Keys are tab indexes 0 to n-1; each stack starts with one fragment, and only the top of a
	 * stack is ever shown.
	 */
	private Map<Integer, Stack<BaseFragment>> fragmentStacks;
	private RadioButton[] mRadioButtons;
	/**
	 * Stays 0 when no button starts checked; if several start checked, the last one in the array
	 * wins.
	 */
	private int mCurrentChecked = 0;

	@Override
	public String getNavTitle() {
		// Hiding the nav bar inside the title getter turns the bar off for every tab host.
		this.hideNavBar();
		return "";
	}

	@Override
	public void beforInit() {
		Utils.setStatusBarTextColor(getActivity(), 1);
		hideStatusBar();
	}

	@Override
	public void initData() {
		initTabView();
	}

	private void initTabView() {
		FlowRadioGroup tab = getRadioGroup();
		// Buttons and fragments are paired by array index, so each button's index must have a
		// matching fragment stack.
		mRadioButtons = getRadioButtons();
		BaseFragment[] fragments = getFragments();
		fragmentStacks = new HashMap<Integer, Stack<BaseFragment>>();
		for (int i = 0; i < fragments.length; i++) {
			fragmentStacks.put(i, new Stack<BaseFragment>());
			fragmentStacks.get(i).add(fragments[i]);
		}

		tab.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
				for (int i = 0; i < mRadioButtons.length; i++) {
					if (checkedId == mRadioButtons[i].getId()) {
						RadioButton radioButton = mRadioButtons[i];
						// 切换 fragment, 获取此 radioButton 对应的 fragment 的栈，并显示栈顶的
						// fragment
						int position = (Integer) radioButton.getTag();
						if (fragmentStacks.get(position).peek() != null) {
							// This must be set before switchFragment, which hides every tab except
							// the one at mCurrentChecked.
							mCurrentChecked = position;
							switchFragment(fragmentStacks.get(position).peek());
							Bundle bundle = new Bundle();
							bundle.putString("text", radioButton.getText()
									.toString());
							// Subscribers receive the button label in the text extra, under the
							// code EVENT_MSG_CLICK_TAB.
							EventMsg eventMsg = new EventMsg(
									Contents.EVENT_MSG_CLICK_TAB, bundle);
							EventBus.getDefault().post(eventMsg);
						}
					}
				}

			}
		});

		for (int i = 0; i < mRadioButtons.length; i++) {
			RadioButton radioButton = mRadioButtons[i];
			if (radioButton.isChecked()) {
				mCurrentChecked = i;
			}
			// The listener reads this index back to find the tab's stack.
			radioButton.setTag(i);
		}
		FragmentTransaction fragmensTransaction = getChildFragmentManager()
				.beginTransaction();
		// Only the checked tab's fragment is added now; the others are added by switchFragment the
		// first time they are selected.
		fragmensTransaction.add(getFrameLayoutResource(), fragmentStacks
				.get(mCurrentChecked).peek());
		fragmensTransaction.commitAllowingStateLoss();
	}

	public abstract FlowRadioGroup getRadioGroup();

	public abstract RadioButton[] getRadioButtons();

	public abstract BaseFragment[] getFragments();

	public abstract int getFrameLayoutResource();

	public void switchFragment(BaseFragment fragment) {
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		for (int i = 0; i < fragmentStacks.size(); i++) {
			if (null != fragmentStacks.get(i)) {
				if ((mCurrentChecked != i)) {
					fragmentTransaction.hide(fragmentStacks.get(i).peek());
				}
			}
		}
		// A fragment that is already added is just shown again, so it keeps its state; a new
		// fragment is added to the container first.
		if (fragment.isAdded()) {
			fragmentTransaction.show(fragment);
		} else {
			fragmentTransaction.add(getFrameLayoutResource(), fragment);
			fragmentTransaction.show(fragment);
		}

		// Lets the switch go through even after the host's state is saved, but the change may then
		// be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();

	}

	public void setOnCheckedChangeListener(int index,
			CompoundButton.OnCheckedChangeListener listener) {
		mRadioButtons[index].setOnCheckedChangeListener(listener);
	}

	public int getCurrentChecked() {
		return mCurrentChecked;
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the top fragment of the current tab; the other tabs never receive
		// them.
		fragmentStacks.get(mCurrentChecked).peek()
				.onFragmentResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		fragmentStacks.get(mCurrentChecked).peek()
				.onFragmentResult(requestCode, resultCode, data);
	}

	public BaseFragment getCurrentFragment() {
		return fragmentStacks.get(mCurrentChecked).peek();
	}

}
