package cn.com.lansatro.marketing.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.base.Setting;
import cn.com.dordaren.base.activity.BaseFragment;

import java.io.File;

/**
 * Take a photo (request 2542) or choose one from the album (request 2254). Both start from the
 * fragment's activity, whose results reach the top fragment.
 */
public class PickerImageDialog extends Dialog implements View.OnClickListener {
	public static final int REQUEST_CAMERA = 2542;
	public static final int REQUEST_ALBUM = 2254;
	/** The file the camera app writes the last photo to */
	public static String capturePath;
	private BaseFragment mFragment;

	public PickerImageDialog(BaseFragment fragment) {
		super(fragment.getActivity());
		mFragment = fragment;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picker_image_dialog);
		findViewById(R.id.picker_image_dialog_camera).setOnClickListener(this);
		findViewById(R.id.picker_image_dialog_album).setOnClickListener(this);
		findViewById(R.id.picker_image_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.picker_image_dialog_camera) {
			File file = new File(Setting.DIR_IMAGE, System.currentTimeMillis() + ".jpg");
			capturePath = file.getPath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			mFragment.getActivity().startActivityForResult(intent, REQUEST_CAMERA);
		} else if (v.getId() == R.id.picker_image_dialog_album) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			mFragment.getActivity().startActivityForResult(intent, REQUEST_ALBUM);
		}
	}

	/**
	 * The file path of a file: or content: uri, null when there is none.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
