/*
 * Drives image picking from a web page in WebActivity under Robolectric. The page's getImage()
 * request opens PickerImageDialog, the test answers the album or camera activity that the dialog's
 * button starts, and then runs the main looper while the upload to the stub PlatformServer works
 * on other threads. Results are read back from the web view's last loaded javascript: URL and from
 * the file the server stores. The camera path needs MediaScan registered first, and the server is
 * stopped last to reach the failure path. A second test checks BitmapsUtil.compressBitmap's
 * scaling on its own.
 */
package cn.com.lansatro.marketing.main.activity;

import static cn.com.lansatro.marketing.TestSupport.waitFor;
import static cn.com.lansatro.marketing.main.activity.WebViewFragmentTest.call;
import static cn.com.lansatro.marketing.main.activity.WebViewFragmentTest.open;
import static cn.com.lansatro.marketing.main.activity.WebViewFragmentTest.top;
import static cn.com.lansatro.marketing.main.activity.WebViewFragmentTest.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.base.Setting;
import cn.com.lansatro.marketing.base.dialog.PickerImageDialog;
import cn.com.lansatro.marketing.base.utils.BitmapsUtil;
import cn.com.lansatro.marketing.stub.PlatformServer;
import cn.com.dordaren.base.activity.BaseFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {

	/**
	 * The media provider's file scan, which the platform calls when the camera intent leaves an
	 * app that targets an SDK below 30.
	 */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers any call with a fixed media content URI under EXTRA_STREAM; the other
			// provider methods return empty answers.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes an all-black RGB PNG of the given size at path, replacing any file there, so each
	 * test controls the input dimensions exactly.
	 */
	private static File image(String path, int width, int height) throws Exception {
		File file = new File(path);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Picks through the page's dialog and answers as the album or camera app would. */
	private static void pick(WebActivity page, BaseFragment fragment, int button, Intent answer) {
		// The dialog only exists after the page asks for it, so the request must come before
		// ShadowDialog.getLatestDialog().
		call(fragment, "getImage()");
		PickerImageDialog dialog = (PickerImageDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		// RESULT_OK with the answer intent stands in for the picker's reply; for the album the
		// picked file's URI travels in the intent's data.
		shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, answer);
	}

	/**
	 * Callbacks into the page arrive as javascript: URLs, so the last loaded URL is where the
	 * result shows up.
	 */
	private static String lastUrl(BaseFragment fragment) {
		return shadowOf(webView(fragment)).getLastLoadedUrl();
	}

	@Test
	public void pickedImageIsShrunkUploadedAndHandedToThePage() throws Exception {
		PlatformServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WebActivity page = open("http://127.0.0.1/page");
		BaseFragment fragment = top(page);
		File album = image(Setting.DIR_IMAGE + "album.png", 1000, 800);
		pick(page, fragment, R.id.picker_image_dialog_album, new Intent().setData(Uri.fromFile(album)));
		// The upload runs off the main thread, so the test polls until the callback URL appears
		// instead of asserting at once.
		waitFor(() -> lastUrl(fragment).startsWith("javascript:onImageResult"));
		assertEquals("javascript:onImageResult(\"http://127.0.0.1:18089/uploads/album.png\")", lastUrl(fragment));
		try (InputStream stored = new URL("http://127.0.0.1:18089/uploads/album.png").openStream()) {
			// The server holds exactly the bytes now in the album file, so the picture was
			// rewritten before it was sent.
			assertArrayEquals(Files.readAllBytes(album.toPath()), stored.readAllBytes());
		}
		// The 1000 x 800 album picture was shrunk in place to fit 350 wide; kept in proportion its
		// height would be 800 * 0.35 = 280.
		assertEquals(350, ImageIO.read(album).getWidth());

		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		call(fragment, "getImage()");
		((PickerImageDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.picker_image_dialog_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera returns no data intent, so the photo is written at the path the dialog gave
		// the camera before the result arrives.
		image(PickerImageDialog.capturePath, 400, 300);
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
		String name = new File(PickerImageDialog.capturePath).getName();
		// Only the file name is matched because the camera file's name is not fixed by the test.
		waitFor(() -> lastUrl(fragment).contains(name));

		PlatformServer.stop();
		pick(page, fragment, R.id.picker_image_dialog_album, new Intent().setData(Uri.fromFile(album)));
		// With the server down the upload fails; the test waits for the network failure toast and
		// then checks the loading view was hidden again.
		waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.base_fragment_loadingView).getVisibility());
	}

	@Test
	public void compressBitmapFitsTheBoundsKeepingProportions() throws Exception {
		// 1000 x 500 into 350 x 350: the width limits, scale 0.35, giving 350 x 175.
		Bitmap wide = BitmapsUtil.compressBitmap(image(Setting.DIR_IMAGE + "wide.png", 1000, 500).getPath(), 350, 350);
		assertEquals(350, wide.getWidth());
		assertEquals(175, wide.getHeight());
		Bitmap small = BitmapsUtil.compressBitmap(image(Setting.DIR_IMAGE + "small.png", 200, 100).getPath(), 350, 350);
		// A 200 x 100 picture already fits, so it keeps its width and is not enlarged.
		assertEquals(200, small.getWidth());
	}
}
