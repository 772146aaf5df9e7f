/*
 * Runs a two-step image capture. The camera or the gallery picker supplies an image, the system
 * crop activity turns it into a square JPEG, and that JPEG is decoded and handed to a
 * CaptureImageAction. The host activity or fragment must forward its onActivityResult here,
 * because the request codes chain TAKE_PHOTO or SELECT_PHOTO into CROP_PHOTO. Both files sit at
 * fixed paths in one folder on external storage and are overwritten on each use.
 */
package com.velralio.ninewine.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * 拍照、从相册选择图片并裁剪
 */
public class PhotoUtil {
	/**
	 * These request codes arrive in the host's onActivityResult. A host request using the same
	 * values would be routed into this flow.
	 */
	private static final int TAKE_PHOTO = 10;// 拍照
	private static final int SELECT_PHOTO = 11;// 相册
	private static final int CROP_PHOTO = 12;// 裁剪

	private Activity activity;
	private CaptureImageAction action;
	private Fragment fragment;
	private File photoFile;// 拍照保存的图片
	public File cropFile;// 裁剪后的图片

	/**
	 * @param fragment 在Fragment中使用时传入,结果回调到Fragment的onActivityResult;否则传null
	 */
	public PhotoUtil(Activity activity, CaptureImageAction action,
			Fragment fragment) {
		this.activity = activity;
		this.action = action;
		this.fragment = fragment;
		// Creates the folder up front so the camera and crop activities can write into it. mkdirs
		// returns false when the folder already exists, and that result is ignored.
		File dir = new File(Environment.getExternalStorageDirectory(),
				"NineWine");
		dir.mkdirs();
		photoFile = new File(dir, "photo.jpg");
		cropFile = new File(dir, "head.jpg");
	}

	/** 拍照 */
	public void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to photoFile instead of returning it in the result
		// intent, so the TAKE_PHOTO branch never reads data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/** 从相册选择 */
	public void selectPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, SELECT_PHOTO);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, picker or crop ends the chain with no callback.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case TAKE_PHOTO:
			cropPhoto(Uri.fromFile(photoFile));
			break;
		case SELECT_PHOTO:
			// For the gallery, the content URI of the picked image comes from the result intent.
			cropPhoto(data.getData());
			break;
		case CROP_PHOTO:
			// The crop activity wrote to cropFile because return-data is false, so the bitmap is
			// decoded from there. decodeFile returns null if the file cannot be decoded.
			action.onCaptureImage(BitmapFactory.decodeFile(cropFile
					.getAbsolutePath()));
			break;
		default:
			break;
		}
	}

	/** 裁剪图片,结果保存到cropFile */
	private void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks for a 1:1 crop scaled to 200x200 pixels, saved as JPEG to cropFile instead of being
		// returned as a bitmap in the intent extras.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CROP_PHOTO);
	}

	private void startActivityForResult(Intent intent, int requestCode) {
		// Starting through the fragment sends the result to the fragment's onActivityResult
		// instead of the activity's.
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/** 获取图片后的回调 */
	public interface CaptureImageAction {
		void onCaptureImage(Bitmap bmp);
	}
}
