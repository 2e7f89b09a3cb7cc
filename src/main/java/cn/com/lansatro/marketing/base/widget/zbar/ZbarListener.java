/*
 * Callback that receives the text decoded by a CaptureActivity scan, together with that activity.
 */
package cn.com.lansatro.marketing.base.widget.zbar;

public interface ZbarListener {

	public void onScanResult(CaptureActivity activity, String result);
}
