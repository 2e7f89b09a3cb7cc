/*
 * Bridge object whose @JavascriptInterface methods are the calls a web page can make into the app.
 * Each method acts through the BaseFragment given at construction, the default EventBus, or
 * CheckAppNewVersionUtil. Together they cover toasts, navigation, barcode scanning, image picking,
 * the update check and logout. refresh assumes the fragment is a WebViewFragment.
 */
package cn.com.lansatro.marketing.javascript;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.com.lansatro.marketing.base.Contents;
import cn.com.lansatro.marketing.base.dialog.PickerImageDialog;
import cn.com.lansatro.marketing.base.utils.CheckAppNewVersionUtil;
import cn.com.lansatro.marketing.main.activity.LoginActivity;
import cn.com.lansatro.marketing.main.activity.ScanActivity;
import cn.com.lansatro.marketing.main.activity.WebViewFragment;
import cn.com.dordaren.base.activity.BaseFragment;
import cn.com.dordaren.base.event.EventMsg;
import cn.com.dordaren.base.util.AppException;
import cn.com.dordaren.base.util.LogUtil;
import cn.com.dordaren.base.util.Utils;

import de.greenrobot.event.EventBus;

public class BaseJavaScriptInterface {
	public static String JS_INVOLVE_ANDROID_NAME = "marketing4js";
	private BaseFragment mFragment;
	
	public BaseJavaScriptInterface(BaseFragment fragment) {
		this.mFragment = fragment;
	}
	
	@JavascriptInterface
	public void showToast(String msg) {
		Utils.showToast(msg);
	}
	
	@JavascriptInterface
	public void showSlideMenu() {
		// Posts an EventMsg carrying the sliding-menu code, and whichever subscriber is registered
		// for it reacts.
		EventBus.getDefault().post(new EventMsg(Contents.EVENT_MSG_SHOW_SLIDING_MENU));
	}
	
	@JavascriptInterface
	public void openWebView(String url, boolean refreshOnResult) {
		// A true flag uses request code 8888 and false uses 0, so the result can be told apart by
		// its code.
		mFragment.startFragmentForResult(WebViewFragment.newInstance(url), refreshOnResult ? 8888 : 0);
	}
	
	@JavascriptInterface
	public void openWebView(String url) {
		this.openWebView(url, false);
	}
	
	@JavascriptInterface
	public void back() {
		mFragment.finishFragment();
	}
	
	@JavascriptInterface
	public void getBarCode() {
		Intent intent = new Intent(mFragment.getActivity(), ScanActivity.class);
		// Started from the activity, so the result with CAPTURE_BARCODE_REQUEST_CODE arrives in the
		// activity's onActivityResult, not the fragment's.
		mFragment.getActivity().startActivityForResult(intent, WebViewFragment.CAPTURE_BARCODE_REQUEST_CODE);
	}
	
	@JavascriptInterface
	public void getImage() {
		PickerImageDialog dialog = new PickerImageDialog(mFragment);
        dialog.show();
	}
	
	@JavascriptInterface
	public void checkNewVersion() {
		// Drives the fragment's loading indicator: startLoading on onStart, and endLoading on
		// success, failure or an up-to-date result. Failures also show the text from
		// AppException.dealException.
		CheckAppNewVersionUtil.checkNewVersion(mFragment.getActivity(), new CheckAppNewVersionUtil.CheckVersionCallback() {
			
			@Override
			public void onSuccess(String value) {
				mFragment.endLoading();
			}
			
			@Override
			public void onStart() {
				mFragment.startLoading();
			}
			
			@Override
			public void onFailure(Exception e) {
				mFragment.endLoading();
				Utils.showToast(AppException.getInstance().dealException(e));
			}
			
			@Override
			public void notNewVersion(String msg) {
				mFragment.endLoading();
				Utils.showToast(msg);
			}
		});
	}
	
	@JavascriptInterface
	public void logOut() {
		// Opens LoginActivity and finishes the host activity, so back does not return to it.
		Intent intent = new Intent(mFragment.getActivity(), LoginActivity.class);
		mFragment.startActivity(intent);
		mFragment.getActivity().finish();
	}
	
	@JavascriptInterface
	public void refresh() {
		// The cast throws ClassCastException when the fragment is not a WebViewFragment. That
		// exception and any error from loadWebData are caught and logged, so the script call
		// returns normally.
		try {
			((WebViewFragment) mFragment).loadWebData();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("BaseJavaScriptInterface", "refresh", e);
		}
	}
}
