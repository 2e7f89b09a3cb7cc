/*
 * Hosts a WebView that loads the page URL passed in the fragment arguments, adds the current
 * user's id as a query parameter, and bridges the page to native actions. The page reaches native
 * code in two ways: through the JavaScript interface object registered in initWebView, and through
 * navigations whose URL contains the "window.marketing4js." prefix, which shouldOverrideUrlLoading
 * parses into a command and posts to that same object. Load progress and errors drive the progress
 * bar, the reload view and the nav bar. Barcode scans and uploaded image URLs go back to the page
 * by loading a javascript: URL that calls a page function with an escaped string.
 */
package cn.com.lansatro.marketing.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.base.AppInterface;
import cn.com.lansatro.marketing.base.MApp;
import cn.com.lansatro.marketing.base.Setting;
import cn.com.lansatro.marketing.base.activity.BaseMFragment;
import cn.com.lansatro.marketing.base.dialog.PickerImageDialog;
import cn.com.lansatro.marketing.base.entity.BaseResponse;
import cn.com.lansatro.marketing.base.utils.BitmapsUtil;
import cn.com.lansatro.marketing.javascript.BaseJavaScriptInterface;
import cn.com.dordaren.base.activity.BaseFragment;
import cn.com.dordaren.base.util.AppException;
import cn.com.dordaren.base.util.GsonUtils;
import cn.com.dordaren.base.util.LogUtil;
import cn.com.dordaren.base.util.Utils;

import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WebViewFragment extends BaseMFragment {

	/**
	 * Shared by the addJavascriptInterface bridge and the URL-command dispatch, so both paths call
	 * the same instance.
	 */
	private BaseJavaScriptInterface mJavaScriptInterface;

	private WebView mWebView;
	private View mReload;
	
	private String mUrl;
	private String mTitle;
	private ProgressBar mProgressBar;

	/**
	 * Last value seen by onProgressChanged; onPageFinished treats the load as complete only when
	 * this is 100.
	 */
	private int mProgress;

	/**
	 * Set by onReceivedError and cleared at the start of each loadWebData; while true, finished
	 * loads leave the reload view and nav bar showing.
	 */
	private boolean isLoadFail;

	/**
	 * When true, the content is laid out below the nav bar and the nav bar is not auto-hidden
	 * after a load.
	 */
	private boolean mAllowShowNav;

	/**
	 * Only the URL is stored; the other keys read back as the Bundle defaults, null for "title"
	 * and false for both booleans.
	 */
	public static BaseFragment newInstance(String url){
		BaseFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		return fragment;
	}
	/**
	 * hideNavBack true makes initData hide both the back button and the nav bar.
	 */
	public static BaseFragment newInstance(String url, String title, boolean hideNavBack){
		BaseFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		bundle.putBoolean("hideNavBack", hideNavBack);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static BaseFragment newInstance(String url, boolean allowShowNav) {
		BaseFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("allowShowNav", allowShowNav);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public String getNavTitle() {
		// Caches the argument in mTitle; onReceivedTitle and loadWebData check it to decide
		// whether the page's own title may replace it.
		mTitle = getArguments().getString("title");
		return mTitle;
	}

	@Override
	public int getContentViewResource() {
		return R.layout.webview_fragment;
	}

	@Override
	public void initComponent() {
		// Looks views up through getView(), so the fragment's view must already be inflated.
		mReload = getView().findViewById(R.id.webview_fragment_reloadView);
		mWebView = (WebView) getView().findViewById(R.id.webview_fragment_webview);
		mProgressBar = (ProgressBar) getView().findViewById(R.id.base_nav_progressBar);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		boolean hideNavBack = getArguments().getBoolean("hideNavBack");
		mAllowShowNav = getArguments().getBoolean("allowShowNav");

		if(hideNavBack){
			hideBackBtn();
			hideNavBar();
		}
		// Anchors the content container below the nav bar; this cast relies on the container's
		// params being RelativeLayout params.
		if (mAllowShowNav) {
			View contentView = getView().findViewById(R.id.base_fragment_content);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW, R.id.base_fragment_navBar);
			contentView.setLayoutParams(layoutParams);
		}

		// Adds userId only when the URL lacks "userId=": with id 42, /p becomes /p?userId=42 and
		// /p?a=1 becomes /p?a=1&userId=42. A null url argument throws here.
		mUrl = getArguments().getString("url");
		if(!mUrl.contains("userId=")){
			if (mUrl.contains("?")) {
				mUrl += "&";
			} else {
				mUrl += "?";
			}
			mUrl += "userId=" + MApp.getUserInfo().getUserId();
		}
		LogUtil.d("url", mUrl+"");
		// The WebView is configured before the first load, so the bridge and clients are in place
		// when the page runs.
		initWebView();
		mReload.setVisibility(View.GONE);
		loadWebData();
	}

	@Override
	public void setListener() {
		// Tapping the reload view retries the same mUrl, which also clears isLoadFail.
		mReload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadWebData();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Stops and destroys the WebView and nulls the field; callbacks that test mWebView for
		// null, such as shouldOverrideUrlLoading, then do nothing.
		if(mWebView!=null){
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// The interface receives this fragment, and the same object is exposed to page scripts
		// under JS_INVOLVE_ANDROID_NAME.
		mJavaScriptInterface = new BaseJavaScriptInterface(this);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(mJavaScriptInterface, BaseJavaScriptInterface.JS_INVOLVE_ANDROID_NAME);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(false);

		mWebView.getSettings().setGeolocationEnabled(true);
		// LOAD_NO_CACHE makes every load fetch from the network instead of using cached copies.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 设置定位的数据库路径
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setGeolocationDatabasePath(Setting.DIR_DB);

	    mWebView.getSettings().setNeedInitialFocus(false);
	    mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's title is shown only when no title argument was given.
				if(Utils.isNull(mTitle)){
					setNavTitle(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress = newProgress;
				mProgressBar.setProgress(mProgress);
				// At 100 the bar is reset to 0 and, unless the load failed or mAllowShowNav is
				// set, the nav bar is hidden after a 300 ms delay; onPageFinished repeats this
				// once mProgress has reached 100.
				if(mProgress==100){
					mProgressBar.setProgress(0);
					if(!isLoadFail && mProgress == 100){
						mReload.setVisibility(View.GONE);
						if(!mAllowShowNav){
							if(mWebView!=null){
								mWebView.postDelayed(new Runnable() {

									@Override
									public void run() {
										hideNavBar(true);
									}
								}, 300);
							}
						}
					}
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants geolocation to every requesting origin without prompting; the false third
				// argument means the grant is not retained.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);//注意调用父类的方法
			}
		});
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(!isLoadFail && mProgress == 100){
					mReload.setVisibility(View.GONE);
					if(!mAllowShowNav){
						if(mWebView!=null){
							mWebView.postDelayed(new Runnable() {

								@Override
								public void run() {
									hideNavBar(true);
								}
							}, 300);
						}
					}
					mProgressBar.setProgress(0);
				}

			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Records the failure so later completion callbacks keep the nav bar and reload
				// view visible.
				isLoadFail = true;
				showNavBar();
				mReload.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// After onDestroy the field is null; returning true cancels the navigation.
				if(mWebView==null){
					return true;
				}
				String component = url;

				// Finds the command prefix anywhere in the URL; with index > 0,
				// "x:window.marketing4js.back()" is cut to "window.marketing4js.back()". Index 0
				// needs no cut, and -1 falls through to normal navigation.
				int index = component.indexOf("window.marketing4js.");
				if (index > 0) {
					component = component.substring(index);
				}

				if(component.startsWith("window.marketing4js.")){
					// replaceAll takes a regular expression; once the prefix is removed, component
					// starts with the command name, such as "showToast('hi')".
					component = component.replaceAll("window.marketing4js.", "");
					if(component.startsWith("back")){
						// Each command is posted to run later on the UI thread instead of running
						// inside this callback.
						mWebView.post(new Runnable() {
							public void run() {
								mJavaScriptInterface.back();
							}
						});
					}else if(component.startsWith("showToast")){
						component = component.replaceAll("showToast", "");
						// "showToast('hi')" becomes "('hi')", then formatComponent gives "hi" and
						// the array is ["hi"]; split always returns at least one element.
						final String[] array = formatComponent(component).split(",");

						if(array.length > 0){
							mWebView.post(new Runnable() {
								public void run() {
									mJavaScriptInterface.showToast(array[0]);
								}
							});
						}
					}else if(component.startsWith("showSlideMenu")){
						mWebView.post(new Runnable() {
							public void run() {
								mJavaScriptInterface.showSlideMenu();
							}
						});
					}else if(component.startsWith("openWebView")){
						component = component.replaceAll("openWebView", "");
						// "openWebView('page', true)" becomes "page,true"; the second argument is
						// compared with "true" to choose the two-argument overload.
						final String[] array = formatComponent(component).split(",");

						if(array.length > 0){
							mWebView.post(new Runnable() {
								public void run() {
									if(array.length > 1){
										mJavaScriptInterface.openWebView(array[0], "true".equals(array[1]));
									}else{
										mJavaScriptInterface.openWebView(array[0]);
									}
								}
							});
						}
					}else if(component.startsWith("getBarCode")){
						mWebView.post(new Runnable() {
							public void run() {
								mJavaScriptInterface.getBarCode();
							}
						});
					}else if(component.startsWith("getImage")){
						mWebView.post(new Runnable() {
							public void run() {
								mJavaScriptInterface.getImage();
							}
						});
					}else if(component.startsWith("checkNewVersion")){
						mWebView.post(new Runnable() {
							public void run() {
								mJavaScriptInterface.checkNewVersion();
							}
						});
					}else if(component.startsWith("logOut")){
						mWebView.post(new Runnable() {
							public void run() {
								mJavaScriptInterface.logOut();
							}
						});
					}else if(component.startsWith("refresh")){
						mWebView.post(new Runnable() {
							public void run() {
								mJavaScriptInterface.refresh();
							}
						});
					}
				}else{
					// A URL whose host differs from mUrl's opens in an external viewer through
					// ACTION_VIEW; a same-host or hostless URL loads in this WebView. Every path
					// returns true, so the WebView never handles a navigation by itself.
					Uri uri = Uri.parse(url);
					if(uri.getHost() != null && !uri.getHost().equalsIgnoreCase(Uri.parse(mUrl).getHost())){
						// 其他网站的页面不带 JavaScript 接口, 交给浏览器打开
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}else{
						mWebView.loadUrl(url);
					}
				}
				return true;
			}
		});
	}
	
	public void loadWebData(){
		// Resets the failure flag and sets the title to the argument or to empty, clearing any
		// title a previous page supplied; the load itself runs 250 ms later.
		isLoadFail = false;
		setNavTitle(Utils.isNull(mTitle) ? "" : mTitle);

		if(mWebView!=null){
			mWebView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl(mUrl);		
				}
			}, 250);	
		}
	}
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Request code 8888 reloads the page.
		if(requestCode==8888){
			loadWebData();
		}else if(requestCode==PickerImageDialog.REQUEST_CAMERA){
			// The camera path is read from the static field on PickerImageDialog.
			String imagePath = PickerImageDialog.capturePath;
			handleImage(imagePath);
		}else if(requestCode==PickerImageDialog.REQUEST_ALBUM){
			// The album branch requires external storage to be mounted; exceptions from reading
			// the returned Uri are caught and printed.
			if (!Environment.getExternalStorageState().equals("mounted")) {
				Utils.showToast("SD卡不可用");
			} else {
				try {
					//取得相册资源返回的Uri
					Uri uri = data.getData();
					String imagePath = PickerImageDialog.getPath(getActivity(), uri);
					handleImage(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(requestCode==CAPTURE_BARCODE_REQUEST_CODE){
			// The scan result is passed to the page's onBarCodeResult as a quoted JavaScript
			// string literal.
			if(data!=null){
				String result = data.getStringExtra("result");
				mWebView.loadUrl("javascript:onBarCodeResult(\""+escapeJs(result)+"\")");
			}
		}
	}

	// Escapes a value for use inside a double-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// A null value comes back as null, which concatenation turns into the text null.
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so the backslashes added for quotes and line breaks are
		// not doubled: a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	private String formatComponent(String component) {
		// Removes one outer pair of parentheses and all spaces and quotes: " ('a', 'b') " becomes
		// "a,b".
		String newComponent = component.trim();
		if (newComponent.startsWith("(")) {
			newComponent = newComponent.substring(1);
		}
		if (newComponent.endsWith(")")) {
			newComponent = newComponent.substring(0, newComponent.length() - 1);
		}
		newComponent = newComponent.replaceAll(" ", "").replaceAll("'", "").replaceAll("\"", "");
		// A trailing comma gets a space, so split(",") keeps the empty last argument: "a," becomes
		// "a, " and splits to ["a", " "] instead of ["a"].
		if(newComponent.endsWith(",")){
			newComponent += " ";
		}
		return newComponent;
	}

	/**
	 * Request code that onFragmentResult matches to deliver a barcode scan result.
	 */
	public static final int CAPTURE_BARCODE_REQUEST_CODE = 0x1020;

	/**
	 * Uploads only when compression produced a bitmap.
	 */
	public void handleImage(String imagePath){
		if(imagePath!=null){
			Log.d("图片地址", "path："+imagePath);
			Bitmap bmp = startPhotoZoom(imagePath);
			if(bmp!=null){
				ftpAction(imagePath);
			}
		}
	}
	
	private Bitmap startPhotoZoom(String path) {
		// Compresses within 350 by 350 and saves the result over the source file, so the upload
		// sends the compressed image.
		Bitmap photo = BitmapsUtil.compressBitmap(path, 350, 350);
		if (photo == null) {
			return null;
		}
		BitmapsUtil.saveBitmap(photo, path);
		return photo;
	}
	private void ftpAction(String path) {
		// The loading indicator started here is ended in both onSuccess and onFailure.
		startLoading();
		
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
        try {

			// Sends the file as multipart field "image", named after the text following the last
			// slash, with type image/jpeg.
			params.put("image", new FileInputStream(path), path.substring(path.lastIndexOf("/")+1), "image/jpeg");
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        	Utils.showToast("图片获取失败，请重新选择");
            return;
        }

		fh.post(AppInterface.ftpAction(), params, new AjaxCallBack<String>() {

			@Override
			public Object onSuccessInBackground(String t, Object... o) {
				// Parses the response on the background thread; onSuccess receives this object as
				// t.
				return GsonUtils.getMutileBean(t, new TypeToken<BaseResponse<String>>(){}.getType());
			}
			
			@Override
			public void onSuccess(Object t, Object... o) {
				BaseResponse<String> response = (BaseResponse<String>) t;
				if(response.isSuccess()){
					// The value returned by the server goes to the page's onImageResult as an
					// escaped string literal.
					String url = "javascript:onImageResult(\"" + escapeJs(response.getValue()) + "\")";
					mWebView.loadUrl(url);
				}else{
					Utils.showToast(response.getMsg());
				}
				endLoading();
			}

			@Override
			public void onFailure(Exception e, Object... o) {
				endLoading();
				Utils.showToast(AppException.getInstance().dealException(e));
				super.onFailure(e, o);
			}
		});
	}

	protected ValueCallback<Uri> mUploadMessage;
}
