/*
 * Base class for fragments that puts a subclass's content layout inside a shared frame holding a
 * navigation bar, a status bar spacer and a loading overlay. onCreateView builds the frame and
 * pads it for the system navigation bar. onViewCreated then finds the shared views and calls the
 * subclass hooks in a fixed order. Opening and closing screens are passed to the host activity
 * through OnController, which onAttach requires the host to implement. startLoading, endLoading
 * and errorListener share the isLoading flag so that the overlay is shown and hidden only once per
 * cycle.
 */
package cn.com.dordaren.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.dordaren.base.util.AppException;
import cn.com.dordaren.base.util.MResource;
import cn.com.dordaren.base.util.SystemBarTintManager;
import cn.com.dordaren.base.util.Utils;
import cn.com.dordaren.baselib.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class BaseFragment extends Fragment implements
        LoadingDialogInterface {
    /**
     * -1 means this fragment expects no result; the host stores a code here when it hides this
     * fragment and delivers onFragmentResult on return only if the code is 0 or more.
     */
    protected int requestCode = -1;
    /**
     * Set in onAttach and used by every start and finish call, so those calls need the fragment to
     * be attached.
     */
    protected OnController mController;
    /**
     * Subclasses store their running Volley request here so that onStop can cancel it.
     */
    public Request<?> mQueryRequest;
    /**
     * Filled in onCreateView; fitsSystemWindows reads the top inset from it, so it cannot run
     * before the view is created.
     */
    private SystemBarTintManager.SystemBarConfig config;
    private View loadingView;
    private TextView loadingTxt;
    private View mNavBar;
    private TextView mNavTitle;
    private TextView mBtnBack;
    private TextView mBtnRight;
    protected FrameLayout contentLayout;
    private AlphaAnimation mNavDismissAnim;

    /**
     * Stops startLoading and endLoading from acting twice in a row.
     */
    protected boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The frame is inflated against container for its layout params but not attached; the
        // fragment manager attaches the returned view.
        View view = inflater.inflate(MResource.getIdByName(getActivity(),
                "layout", "base_fragment"), container, false);
        contentLayout = (FrameLayout) view.findViewById(MResource
                .getIdByName(getActivity(), "id", "base_fragment_content"));
        // Inflated with no parent, so the root's layout_ attributes are dropped and addView gives
        // it FrameLayout's default params, which fill the frame.
        View contentView = inflater.inflate(getContentViewResource(), null);
        // 初始化系统栏，设置导航栏的颜色和app主题一致
        SystemBarTintManager tintManager = new SystemBarTintManager(
                getActivity());
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setNavigationBarTintColor(getResources().getColor(
                R.color.topbar));
        // Kept for fitsSystemWindows, which runs later from initNavBar and the status bar methods.
        config = tintManager.getConfig();
        // 为系统导航栏留出空间
        contentLayout.setPadding(0, 0, config.getPixelInsetRight(),
                config.getPixelInsetBottom());
        contentLayout.addView(contentView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared views are looked up before the subclass hooks run, so beforInit,
        // initComponent and the rest can already call setNavTitle, initBackBtn or startLoading.
        initLoadingFragment();
        initNavBar();
        beforInit();
        initComponent();
        initData();
        setListener();
    }

    private void initLoadingFragment() {
        loadingView = getView().findViewById(
                MResource.getIdByName(getActivity(), "id",
                        "base_fragment_loadingView"));
        loadingTxt = (TextView) getView().findViewById(
                MResource.getIdByName(getActivity(), "id", "loading_txt"));
    }

    /**
     * 初始化导航栏
     */
    private void initNavBar() {
        // 获取导航栏部分的view
        mNavBar = getView().findViewById(
                MResource.getIdByName(getActivity(), "id", "base_nav_view"));
        // 获取导航栏标题部分的view
        mNavTitle = (TextView) getView().findViewById(
                MResource.getIdByName(getActivity(), "id", "base_nav_title"));
        // The title is read once here; later changes go through setNavTitle.
        mNavTitle.setText(getNavTitle());
        // 获取导航栏返回按钮
        mBtnBack = (TextView) getView().findViewById(
                MResource.getIdByName(getActivity(), "id",
                        "base_nav_btn_back"));
        View statusBar = getView().findViewById(
                MResource.getIdByName(getActivity(), "id",
                        "base_nav_statusBar"));
        // The spacer grows by the status bar height so the bar's content sits below the system
        // status bar.
        fitsSystemWindows(statusBar, true);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(v);
                // By default Back hides the keyboard and closes this fragment with animation and
                // result code -1.
                finishFragment();
            }
        });
        // 获取导航栏右边按钮
        mBtnRight = (TextView) getView().findViewById(
                MResource.getIdByName(getActivity(), "id",
                        "base_nav_btn_right1"));
        // 导航栏消失时导航栏消失的动画
        mNavDismissAnim = new AlphaAnimation(1.0f, 0.0f);
        // A 500 ms fade from opaque to transparent, used by hideNavBar(true).
        mNavDismissAnim.setDuration(500);
        mNavDismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade does not keep its end state, so the bar is set to GONE when it ends or
                // it would reappear.
                mNavBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Acts only on API 19 and above. The height is changed relative to its current value, so true
     * and false calls must alternate; with a 50 px inset and a 100 px view, true gives padding 50
     * and height 150, and false returns to 0 and 100.
     */
    protected void fitsSystemWindows(View view, boolean fitSystemWindows) {
        if (Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = config.getPixelInsetTop(false);
            if (fitSystemWindows) {
                view.setPadding(0, statusBarHeight, 0, 0);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height += statusBarHeight;
                view.setLayoutParams(params);
            } else {
                view.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height -= statusBarHeight;
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Removes the status bar padding from the spacer inside the nav bar.
     */
    protected void hideStatusBar() {
        fitsSystemWindows(
                getView().findViewById(
                        MResource
                                .getIdByName(getActivity(), "id",
                                        "base_nav_statusBar")), false);
    }

    /**
     * Adds the status bar padding back to the spacer; this pairs with hideStatusBar.
     */
    protected void showStatusBar() {
        fitsSystemWindows(
                getView().findViewById(
                        MResource
                                .getIdByName(getActivity(), "id",
                                        "base_nav_statusBar")), true);
    }

    /**
     * 隐藏基础导航栏，默认样式
     */
    protected void hideNavBar() {
        // Hides the bar at once, with no fade.
        mNavBar.setVisibility(View.GONE);
    }

    /**
     * 隐藏基础导航栏 animation false:没动画，true:有动画
     */
    protected void hideNavBar(boolean animation) {
        // 是否有动画
        if (!animation) {
            hideNavBar();
        } else {
            // A bar that is already hidden is not faded again.
            if (mNavBar.getVisibility() == View.GONE)
                return;
            // A fade that is still running is left alone rather than restarted.
            if (mNavDismissAnim.hasStarted() && !mNavDismissAnim.hasEnded()) {
            } else {
                mNavBar.startAnimation(mNavDismissAnim);
            }
        }
    }

    /**
     * 显示导航栏
     */
    protected void showNavBar() {
        mNavBar.setVisibility(View.VISIBLE);
    }

    protected void hideBackBtn(){
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        mBtnBack.setVisibility(View.INVISIBLE);
    }

    protected void showBackBtn(){
        mBtnBack.setVisibility(View.VISIBLE);
    }

    protected void hideRightBtn(){
        mBtnRight.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化按钮为返回键
     */
    protected void initBackBtn(int leftBackground, String btnText,
                               View.OnClickListener listener) {
        // 设置导航栏左边按钮的背景
        mBtnBack.setBackgroundResource(leftBackground);
        // 设置导航栏左边按钮的文字，右边按钮保持同样宽度
        if (Utils.isNotNull(btnText)) {
            // Only when text is given do both buttons get the WRAP_CONTENT width setting. The
            // right button copies the setting, not the measured width.
            mBtnBack.setText(btnText);
            ViewGroup.LayoutParams params = mBtnBack.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBtnBack.setLayoutParams(params);
            params = mBtnRight.getLayoutParams();
            params.width = mBtnBack.getLayoutParams().width;
            mBtnRight.setLayoutParams(params);
        }
        // This replaces the default listener that finished the fragment, so the caller's listener
        // must close the fragment itself if that is still wanted.
        mBtnBack.setOnClickListener(listener);
        mBtnBack.setVisibility(View.VISIBLE);
    }



    /**
     * 初始化导航栏右边
     */
    protected void initRightBtn(int rightBackground, String btnText,
                                View.OnClickListener listener) {
        // 设置导航栏右边按钮的背景
        mBtnRight.setBackgroundResource(rightBackground);
        // 设置导航栏右边按钮的文字，左边按钮保持同样宽度
        if (Utils.isNotNull(btnText)) {
            // This mirrors initBackBtn: the left button copies the right button's WRAP_CONTENT
            // setting when text is given.
            mBtnRight.setText(btnText);
            ViewGroup.LayoutParams params = mBtnRight.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBtnRight.setLayoutParams(params);
            params = mBtnBack.getLayoutParams();
            params.width = mBtnRight.getLayoutParams().width;
            mBtnBack.setLayoutParams(params);
        }
        mBtnRight.setOnClickListener(listener);
        mBtnRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement OnController fails here with a
            // ClassCastException that names the activity.
            mController = (OnController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implements OnController");
        }
    }

    /**
     * Shared Volley error handler: it ends the loading overlay, then shows the message that
     * AppException builds from the error.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            endLoading();
            Utils.showToast(AppException.getInstance().dealException(error));
        }
    };

    @Override
    public boolean setCanCancel() {
        return false;
    }

    public void startLoading() {
        // A second call while loading does nothing.
        if (!isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            isLoading = true;
        }
    }

    public void setLoadingMessage(String alert) {
        // Null or empty text hides the label and returns at once, even with no activity.
        if (Utils.isNull(alert)) {
            loadingTxt.setVisibility(View.GONE);
            return;
        }
        // When the fragment is detached, the text is left unchanged.
        if (getActivity() != null) {
            loadingTxt.setText(alert);
            loadingTxt.setVisibility(View.VISIBLE);
        }
    }

    public void endLoading() {
        // When detached, this does nothing and isLoading stays true.
        if (getActivity() != null && isLoading) {
            loadingView.setVisibility(View.GONE);
            isLoading = false;
        }
    }

    public void startFragment(BaseFragment to) {
        // Code -1 means the fragment being hidden will get no onFragmentResult.
        startFragmentForResult(to, -1);
    }

    public void startFragmentForResult(BaseFragment to, int requestCode) {
        // The keyboard is hidden before the host switches fragments.
        Utils.hideKeyboard(getView());
        mController.startFragmentForResult(to, requestCode);
    }

    public void finishFragment() {
        finishFragment(true);
    }

    public void finishFragment(boolean animation) {
        mController.finishFragment(-1, null, animation);
    }

    public void finishFragment(int resultCode, boolean animation) {
        mController.finishFragment(resultCode, null, animation);
    }

    public void finishFragment(int resultCode) {
        mController.finishFragment(resultCode, null, true);
    }

    public void finishFragment(int resultCode, Intent data, boolean animation) {
        mController.finishFragment(resultCode, data, animation);
    }

    public void finishFragment(int resultCode, Intent data) {
        mController.finishFragment(resultCode, data, true);
    }

    /**
     * 关闭指定的fragment
     *
     * @param fragment
     * @return
     */
    public boolean finish(BaseFragment fragment) {
        // Passing the same class as both ends makes the host remove only the stack entry of that
        // class, with no animation.
        return finish(fragment.getClass(), fragment.getClass(), false);
    }

    public boolean finish(Class<?> fromFragment, Class<?> toFragment) {
        return mController.finish(fromFragment, toFragment, true);
    }

    public boolean finish(Class<?> fromFragment, Class<?> toFragment,
                          boolean animation) {
        return mController.finish(fromFragment, toFragment, animation);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * 获取fragment的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStop() {
        if (mQueryRequest != null) {
            mQueryRequest.cancel();
            // A cancelled request calls no listener, so its loading ends here.
            endLoading();
        }
        super.onStop();
    }

    public void setNavTitle(String title) {
        mNavTitle.setText(title);
    }

    /**
     * fragment的回退事件，fragment需重写这个函数
     */
    public boolean onBackPressed() {
        // Return true to consume Back; the host calls this only while more than one fragment is on
        // its stack.
        return false;
    }

    /**
     * Implemented by the host activity; BaseFragmentActivity keeps the fragment stack behind these
     * calls.
     */
    public interface OnController {
        /**
         * 打开子页面
         *
         * @param to
         * @param requestCode
         */
        void startFragmentForResult(BaseFragment to, int requestCode);

        /**
         * 关闭子页面
         *
         * @param resultCode
         * @param data
         * @param animation
         */
        void finishFragment(int resultCode, Intent data, boolean animation);

        /**
         * 从from开始将直接销毁Fragment直到to这个Fragment被启用
         *
         * @param fromFragment
         * @param toFragment
         * @param animation
         * @return
         */
        boolean finish(Class<?> fromFragment, Class<?> toFragment,
                       boolean animation);

    }

    /**
     * 设置界面标题
     *
     * @return
     */
    public abstract String getNavTitle();

    /**
     * 这个函数必须让子类来重写
     */
    public abstract int getContentViewResource();

    /**
     * 重写处理界面的初始化
     */
    public abstract void beforInit();

    /**
     * 初始化所有的控件
     */
    public abstract void initComponent();

    /**
     * 初始化所有的数据
     */
    public abstract void initData();

    /**
     * 设置所有的监听器
     */
    public abstract void setListener();



}
