/*
 * Makes itself the listener of the scanner it extends; on the first decoded code it returns
 * RESULT_OK with the text under the extra "result" and closes.
 */
package cn.com.lansatro.marketing.main.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.com.lansatro.marketing.base.widget.zbar.CaptureActivity;
import cn.com.lansatro.marketing.base.widget.zbar.ZbarListener;

/**
 * Scans one code and returns its text in the extra "result".
 */
public class ScanActivity extends CaptureActivity implements ZbarListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is in place before onResume opens the camera.
		setZbarListener(this);
	}

	@Override
	public void onScanResult(CaptureActivity activity, String result) {
		Intent data = new Intent();
		data.putExtra("result", result);
		activity.setResult(RESULT_OK, data);
		activity.finish();
	}
}
