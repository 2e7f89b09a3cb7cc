/*
 * Gives each subclass screen a shared frame. The frame layout is looked up by resource name, the
 * subclass layout from getContentViewResource goes into its content area, and a loading overlay
 * with an optional message sits over it. onCreate registers the activity with BaseApp first, and
 * onDestroy removes it, so exitApp can reach every live screen. Once the layout is in place,
 * onCreate calls the four subclass hooks in a fixed order: beforInit, initComponent, initData,
 * setListener. A request stored in mQueryRequest is cancelled when the screen stops.
 */
package cn.com.dordaren.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.dordaren.base.app.BaseApp;
import cn.com.dordaren.base.util.MResource;
import cn.com.dordaren.base.util.Utils;

import com.android.volley.Request;

/**
 * Puts the subclass layout in the same frame as BaseFragment: a navigation bar and a loading
 * overlay. Registered with BaseApp while it lives.
 */
public abstract class BaseActivity extends Activity implements
        LoadingDialogInterface {
    /**
     * Set by a subclass to its request in flight; onStop cancels it so Volley does not deliver the
     * answer to a screen that is no longer visible.
     */
    public Request<?> mQueryRequest;
    private View loadingView;
    private TextView loadingTxt;
    /**
     * Guards startLoading and endLoading, so repeated calls to either leave the overlay and the
     * flag in step.
     */
    protected boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseApp.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The frame is found by name through MResource, so the library needs no compiled R of the
        // app; a name missing from the app's resources gives id 0.
        setContentView(MResource.getIdByName(this, "layout", "base_fragment"));
        FrameLayout contentLayout = (FrameLayout) findViewById(MResource
                .getIdByName(this, "id", "base_fragment_content"));
        // Inflating with contentLayout as root attaches the subclass layout inside the frame, so
        // findViewById on the activity finds its views.
        getLayoutInflater().inflate(getContentViewResource(), contentLayout);
        loadingView = findViewById(MResource.getIdByName(this, "id",
                "base_fragment_loadingView"));
        loadingTxt = (TextView) findViewById(MResource.getIdByName(this, "id",
                "loading_txt"));
        // The hooks run only after the layout and loading views exist, so initComponent can look
        // up the subclass views.
        beforInit();
        initComponent();
        initData();
        setListener();
    }

    @Override
    public boolean setCanCancel() {
        // False here: the user cannot cancel this activity's loading overlay.
        return false;
    }

    public void startLoading() {
        if (!isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            isLoading = true;
        }
    }

    public void setLoadingMessage(String alert) {
        // A null or blank message hides the text line instead of showing empty text.
        if (Utils.isNull(alert)) {
            loadingTxt.setVisibility(View.GONE);
            return;
        }
        loadingTxt.setText(alert);
        loadingTxt.setVisibility(View.VISIBLE);
    }

    public void endLoading() {
        if (isLoading) {
            loadingView.setVisibility(View.GONE);
            isLoading = false;
        }
    }

    @Override
    protected void onStop() {
        if (mQueryRequest != null) {
            mQueryRequest.cancel();
            // A cancelled request calls no listener, so its loading ends here.
            endLoading();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        BaseApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 界面的布局
     */
    public abstract int getContentViewResource();

    /**
     * 初始化界面之前的处理
     */
    public abstract void beforInit();

    public abstract void initComponent();

    public abstract void initData();

    public abstract void setListener();
}
