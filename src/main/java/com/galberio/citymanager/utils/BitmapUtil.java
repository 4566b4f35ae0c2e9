/*
 * Collects the intents that hand work to other apps (camera, sound recorder, media pickers and the
 * crop action). Each is started with its matching REQUEST_ constant, so a caller's
 * onActivityResult can tell the results apart. The class also has two helpers for picture files.
 * The capture methods name the output file in advance through EXTRA_OUTPUT, so the caller reads
 * the file it chose instead of the result intent; the Fragment variants return the generated name
 * for that purpose. pickIntent builds the shared ACTION_PICK intent for a MediaStore table and
 * MIME type.
 */
package com.galberio.citymanager.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.galberio.easyandroid.util.FFDiskUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the camera, recorder, pickers and crop with the request codes the onActivityResult
 * switches expect, and saves or shrinks pictures.
 */
public class BitmapUtil {
	/**
	 * The values run from 1 to 7 without overlap, which callers' switch statements on requestCode
	 * rely on.
	 */
	public static final int REQUEST_TAKE_PHOTO = 1;
	public static final int REQUEST_CHOOSE_PIC = 2;
	public static final int REQUEST_TAKE_VIDEO = 3;
	public static final int REQUEST_CHOOSE_VIDEO = 4;
	public static final int REQUEST_TAKE_AUDIO = 5;
	public static final int REQUEST_CHOOSE_AUDIO = 6;
	public static final int REQUEST_CROP = 7;

	/**
	 * The camera writes to pic.png in the external cache dir, where UserActivity reads it back.
	 */
	public static void startTakePhotoActivityForResult(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Every capture overwrites the same pic.png, so a caller must use the file before starting
		// the next capture.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FFDiskUtil.getExternalCacheDir(activity), "pic.png")));
		activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/**
	 * Returns the file name, relative to the external download dir, that the camera writes to.
	 */
	public static String startTakePhotoActivityForResult(Fragment fragment) {
		return startCapture(fragment, MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", REQUEST_TAKE_PHOTO);
	}

	public static String startTakeVideoActivityForResult(Fragment fragment) {
		return startCapture(fragment, MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", REQUEST_TAKE_VIDEO);
	}

	private static String startCapture(Fragment fragment, String action, String extension, int requestCode) {
		// Naming the file by the current millisecond time gives each Fragment capture its own file
		// instead of overwriting the previous one.
		String fileName = System.currentTimeMillis() + extension;
		File file = new File(FFDiskUtil.getExternalDownLoadDir(fragment.getActivity()), fileName);
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		fragment.startActivityForResult(intent, requestCode);
		return fileName;
	}

	public static void startChoosePicActivityForResult(Activity activity) {
		activity.startActivityForResult(pickIntent(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), REQUEST_CHOOSE_PIC);
	}

	public static void startChoosePicActivityForResult(Fragment fragment) {
		fragment.startActivityForResult(pickIntent(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), REQUEST_CHOOSE_PIC);
	}

	public static void startChooseVedioActivityForResult(Fragment fragment) {
		fragment.startActivityForResult(pickIntent(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*"), REQUEST_CHOOSE_VIDEO);
	}

	public static void startTakeAudioActivityForResult(Fragment fragment) {
		fragment.startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_TAKE_AUDIO);
	}

	/**
	 * Audio goes through GET_CONTENT, which more apps answer than a pick on the audio table.
	 */
	public static void startChooseAudioActivityForResult(Fragment fragment) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		fragment.startActivityForResult(intent, REQUEST_CHOOSE_AUDIO);
	}

	private static Intent pickIntent(Uri table, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(table, mimeType);
		return intent;
	}

	/**
	 * aspect is width / height. The cropped picture comes back as the "data" extra, kept small so
	 * it fits in the result intent.
	 */
	public static void startPhotoCrop(Activity activity, Uri uri, double aspect) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// The ratio is scaled to whole numbers. For aspect 1.5, aspectX is 150 and aspectY is 100,
		// and the output is 300 by round(300 / 1.5) = 200. For aspect 0.75, aspectX is 75 and
		// outputY is 400.
		intent.putExtra("aspectX", (int) Math.round(aspect * 100));
		intent.putExtra("aspectY", 100);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", (int) Math.round(300 / aspect));
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * Writes the bitmap as PNG to dir/fileName and returns that path, or null when it cannot be
	 * written.
	 */
	public static String savePicToSdcard(Bitmap bitmap, String dir, String fileName) {
		// Missing parent directories are created; if the directory already exists, nothing
		// happens.
		new File(dir).mkdirs();
		File file = new File(dir, fileName);
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e("galberio", "savePicToSdcard " + file, e);
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * Decodes the picture downsampled by a power of two until neither side exceeds 200 pixels.
	 */
	public static Bitmap picCompression(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// For a 1000x600 picture the sample size goes 1, 2, 4, 8: at 8, 1000/8 = 125 and 600/8 =
		// 75, so the decode is about 125x75. An unreadable file leaves both sizes at -1, the loop
		// stops at 1, and the second decode returns null.
		while (options.outWidth / sampleSize > 200 || options.outHeight / sampleSize > 200) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
