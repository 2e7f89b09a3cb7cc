/*
 * Hosts a stack of BaseFragment screens in one container of a single activity. onCreate adds the
 * subclass's first fragment and pushes it, then runs the subclass hooks. Starting a fragment hides
 * the top one and adds the new one. Finishing pops and removes the top, shows the one below and
 * delivers a result when that one saved a request code of 0 or more. Back presses go to the top
 * fragment first, and the activity finishes when only one fragment remains. The activity registers
 * with BaseApp on create and unregisters on destroy.
 */
package cn.com.dordaren.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.com.dordaren.base.app.BaseApp;
import cn.com.dordaren.base.util.LogUtil;
import cn.com.dordaren.base.util.MResource;
import cn.com.dordaren.base.util.Utils;

import java.util.Stack;

/**
 * 一个activity尽量使用一个Fragment来实现界面，防止过度依赖activity
 * <p/>
 * 这个activity需要放置至少一个Fragment
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements
        BaseFragment.OnController {
    /**
     * Holds the added fragments in order; the top is shown and the rest are hidden.
     */
    private Stack<BaseFragment> fragmentStack = new Stack<BaseFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before anything else; onDestroy removes it again.
        BaseApp.getInstance().addActivity(this);
        // Saved fragments are not restored: the first fragment below is added afresh each time,
        // so the stack holds every fragment in the container.
        super.onCreate(null);
        // 辅助activity的样式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName(this, "layout",
                "base_sub_activity"));

        // 布置第一个fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        BaseFragment firstFragment = getFragment();
        ft.add(MResource.getIdByName(this, "id", "base_sub_activity_content"),
                firstFragment);

        // The commit may run after the state is saved, and it is applied later.
        ft.commitAllowingStateLoss();
        // It is pushed at once, even though the commit is applied later, so the stack is never
        // empty after onCreate.
        fragmentStack.add(firstFragment);
        initComponent();
        initData();
        setListener();
    }

    @Override
    public void onBackPressed() {
        // With only the first fragment left, Back goes to onBackPress and finishes the activity.
        if (fragmentStack.size() > 1) {
            // The top fragment can consume Back by returning true; otherwise it is closed with
            // result code -1.
            if (!fragmentStack.peek().onBackPressed()) {
                finishFragment(-1, null, true);
            }
        } else {
            onBackPress();
        }
    }

    /**
     * Subclasses can override this to change what happens when the last fragment would be closed.
     */
    public void onBackPress() {
        finish();
    }

    @Override
    public void startFragmentForResult(BaseFragment to, int requestCode) {
        // A call is dropped when Utils.quickDoubleClick() returns true.
        if (Utils.quickDoubleClick()) {
            return;
        }
        FragmentTransaction ft = getTransaction(true);
        // A fragment that is already added is only pushed and not added again.
        if (!to.isAdded()) {
            if (!fragmentStack.isEmpty()) {
                BaseFragment from = fragmentStack.peek();
                // Saving the code on the hidden fragment lets finishFragment deliver the result.
                // Starting B with code 3 sets A to 3, and B later finishing with 1 calls
                // A.onFragmentResult(3, 1, data); startFragment passes -1, so no callback follows.
                from.setRequestCode(requestCode);
                ft.hide(from);
            }
            ft.add(MResource.getIdByName(this, "id",
                    "base_sub_activity_content"), to);
        } else {
            if (!fragmentStack.isEmpty()) {
                BaseFragment from = fragmentStack.peek();
                from.setRequestCode(requestCode);
                ft.hide(from);
            }
        }
        fragmentStack.add(to);
        ft.commitAllowingStateLoss();

    }

    /**
     * @param show true: push_left_in and push_left_out, false: push_right_in and
     *             push_right_out
     * @return
     */
    private FragmentTransaction getTransaction(boolean show) {
        // true gives the left-push animations used for opening; false gives the right-push
        // animations used for closing.
        FragmentTransaction ft = null;
        if (show) {
            ft = getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            MResource.getIdByName(this, "anim",
                                    "push_left_in"),
                            MResource.getIdByName(this, "anim", "push_left_out"));
        } else {
            ft = getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            MResource.getIdByName(this, "anim", "push_right_in"),
                            MResource.getIdByName(this, "anim", "push_right_out"));
        }
        return ft;
    }

    @Override
    public void finishFragment(int resultCode, Intent data, boolean animation) {
        // Only animated finishes are checked for quick repeats.
        if (animation && Utils.quickDoubleClick()) {
            return;
        }
        // With more than one fragment, the top is popped and the one below is shown; otherwise the
        // result is set on the activity and onBackPress runs.
        if (fragmentStack.size() > 1) {
            if (fragmentStack.size() <= 1) {
                setResult(resultCode, data);
                onBackPress();
            } else {
                FragmentTransaction ft = getTransaction(false);
                BaseFragment from = fragmentStack.pop();
                ft.remove(from);
                BaseFragment to = fragmentStack.peek();
                int requestCode = to.getRequestCode();
                // A fragment that was hidden through startFragment holds -1 and gets no callback.
                if (requestCode >= 0) {
                    to.onFragmentResult(requestCode, resultCode, data);
                }
                ft.show(to);
                ft.commitAllowingStateLoss();
            }
        } else {
            setResult(resultCode, data);
            onBackPress();
        }
    }

    @Override
    public boolean finish(Class<?> fromFragment, Class<?> toFragment,
                          boolean animation) {
        // The search keeps the last stack index whose class equals each argument.
        int fromNum = -1;
        int toNum = -1;
        for (int i = 0; i < fragmentStack.size(); i++) {
            if (fromFragment.equals(fragmentStack.get(i).getClass())) {
                fromNum = i;
            }
            if (toFragment.equals(fragmentStack.get(i).getClass())) {
                toNum = i;
            }
        }
        // If either class is not on the stack, nothing is removed and false is returned.
        if (fromNum == -1 || toNum == -1) {
            LogUtil.e("finish", "fragment未启动");
            return false;
        }
        int i;
        // The indices are swapped so that the argument order does not matter.
        if (fromNum > toNum) {
            i = fromNum;
            fromNum = toNum;
            toNum = i;
        }
        FragmentTransaction ft;
        if (animation) {
            ft = getTransaction(false);
        } else {
            ft = getSupportFragmentManager().beginTransaction();
        }
        // 删除栈中的fragment，两端相同时删除该fragment本身
        BaseFragment fragment;
        // This removes from the higher index down to just above the lower one, or only the one
        // entry when both match it. For [A,B,C,D] with B and D, it removes D and C and shows B.
        for (i = toNum; fromNum == toNum ? i >= fromNum : i > fromNum; i--) {
            fragment = fragmentStack.get(i);
            ft.remove(fragment);
            fragmentStack.remove(i);
        }
        // Entries above the higher index stay, so the new top may not be the lower-index fragment.
        ft.show(fragmentStack.peek());
        ft.commitAllowingStateLoss();
        return true;
    }

    @Override
    protected void onDestroy() {
        BaseApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity's result goes to the visible fragment; the stack always holds at least the
        // first fragment.
        fragmentStack.peek().onFragmentResult(requestCode, resultCode, data);
    }

    /**
     * 实现返回第一个子的fragment
     */
    public abstract BaseFragment getFragment();

    /**
     * 初始化所有的控件
     */
    public abstract void initComponent();

    /**
     * 初始化所有的数据
     */
    public abstract void initData();

    /**
     * 设置所有的监听
     */
    public abstract void setListener();
}
