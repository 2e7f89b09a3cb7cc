/*
 * Tests bar code scanning asked for by a web page. The page's getBarCode() starts ScanActivity for
 * result; scan() builds that activity from the started intent, feeds the Robolectric camera a
 * blank preview frame and then one holding a QR code, checks that only the second one finishes it
 * and that pausing releases the camera, and hands its result back to the page. The page gets the
 * text through a javascript:onBarCodeResult URL, both on a plain WebActivity and on a tab of
 * MainActivity, and a cancelled scan loads nothing.
 */
package cn.com.lansatro.marketing.main.activity;

import static cn.com.lansatro.marketing.main.activity.WebViewFragmentTest.call;
import static cn.com.lansatro.marketing.main.activity.WebViewFragmentTest.open;
import static cn.com.lansatro.marketing.main.activity.WebViewFragmentTest.top;
import static cn.com.lansatro.marketing.main.activity.WebViewFragmentTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import cn.com.lansatro.marketing.base.MApp;
import cn.com.lansatro.marketing.service.BarService;
import cn.com.lansatro.marketing.table.AppBarDict;
import cn.com.dordaren.base.activity.BaseFragment;
import cn.com.dordaren.base.util.GsonUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

	/** An NV21 preview frame: white, with the QR code of text when given. */
	private static byte[] frame(String text, Camera.Size size) throws Exception {
		// NV21 holds a full-size luminance plane plus a half-size interleaved chroma plane, so a
		// 640 x 480 preview needs 640 * 480 * 3 / 2 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Only the luminance bytes are set to white; the chroma bytes stay zero.
		java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
		if (text != null) {
			// The code is drawn at the full frame size, and each set module pixel becomes a black
			// luminance byte at y * width + x.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					if (code.get(x, y)) {
						frame[y * size.width + x] = 0;
					}
				}
			}
		}
		return frame;
	}

	/** Runs the scan screen that page started, shows it frames, and hands its result back. */
	private static void scan(Activity page, String text) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		// The request code is checked so the result returned below matches what the page asked
		// for.
		assertEquals(4128, started.requestCode);
		ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class,
				started.intent).setup();
		ScanActivity scan = controller.get();
		// The screen keeps its camera in a private field, reached here by reflection to drive its
		// preview callback.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(null, size));
		// A frame without a code must leave the screen scanning.
		assertFalse(scan.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(text, size));
		assertTrue(scan.isFinishing());
		controller.pause();
		// Pausing must release the camera.
		assertTrue(shadowOf(camera).isReleased());
		// The scan screen's result code and intent go back to the page as the system would deliver
		// them.
		shadowOf(page).receiveResult(started.intent, shadowOf(scan).getResultCode(),
				shadowOf(scan).getResultIntent());
	}

	@Test
	public void scannedCodeReachesThePage() throws Exception {
		WebActivity page = open("http://127.0.0.1/page");
		BaseFragment fragment = top(page);
		call(fragment, "getBarCode()");
		scan(page, "No.\"1\"");
		// Quotes in the scanned text arrive escaped inside the JavaScript string literal, so
		// No."1" becomes "No.\"1\"".
		assertEquals("javascript:onBarCodeResult(\"No.\\\"1\\\"\")", shadowOf(webView(fragment)).getLastLoadedUrl());

		call(fragment, "getBarCode()");
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		shadowOf(page).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// A cancelled scan leaves the last loaded URL as it was, so no callback reached the page.
		assertEquals("javascript:onBarCodeResult(\"No.\\\"1\\\"\")", shadowOf(webView(fragment)).getLastLoadedUrl());
	}

	@Test
	public void scannedCodeReachesATabOfTheMainScreen() throws Exception {
		MApp.setting.setCache("orgCode", "org01");
		BarService.newInstance().saveBar(GsonUtils.getSingleBean(
				"{id:'t1',org_code:'org01',type:'1',parent_id:'',name:'首页',url:'http://127.0.0.1/t1'}", AppBarDict.class));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The page is the current tab of the main screen, so the result must be routed through
		// MainActivity to that tab.
		BaseFragment tab = ((MainActivity.MainFragment) top(main)).getCurrentFragment();
		call(tab, "getBarCode()");
		scan(main, "6901234567892");
		assertEquals("javascript:onBarCodeResult(\"6901234567892\")", shadowOf(webView(tab)).getLastLoadedUrl());
		controller.destroy();
	}
}
