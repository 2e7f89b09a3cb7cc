/*
 * Scans codes from the camera preview. onResume opens the default camera, registers this activity
 * for preview frames and starts the preview; onPause undoes these in reverse and releases the
 * camera. surfaceCreated hands the preview surface to the camera when it is open. Each frame is
 * read as luminance data by a ZXing MultiFormatReader, and the first decoded text goes to the
 * ZbarListener, after which later frames are skipped.
 */
package cn.com.lansatro.marketing.base.widget.zbar;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import cn.com.lansatro.marketing.R;
import cn.com.dordaren.base.util.LogUtil;
import cn.com.dordaren.base.util.Utils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Shows the back camera's preview and decodes its frames; the first code found goes to the
 * ZbarListener. The camera is held only while the screen is in front.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/**
	 * Null while paused or before the camera opens.
	 */
	private Camera mCamera;
	private ZbarListener mListener;
	/**
	 * Set after the first success so one scan calls the listener once; nothing in this class
	 * resets it.
	 */
	private boolean mDecoded;
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture_activity);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	public void setZbarListener(ZbarListener listener) {
		mListener = listener;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera is missing or in use; the
			// screen then shows a message and closes.
			mCamera = Camera.open();
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (RuntimeException e) {
			LogUtil.e("CaptureActivity", "open camera", e);
			Utils.showToast("相机打开失败");
			finish();
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// Clearing the callback first stops frames from arriving during stop and release.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera != null) {
				// The camera may not be open yet; the null check skips the call then.
				mCamera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			LogUtil.e("CaptureActivity", "preview display", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Without a listener, frames are dropped undecoded.
		if (mDecoded || mListener == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The preview bytes begin with the Y plane, which serves directly as luminance; the crop
		// is the whole frame, not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			mDecoded = true;
			mListener.onScanResult(this, result.getText());
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Clears the reader's state after every attempt, whether a code was found or not.
			mReader.reset();
		}
	}
}
