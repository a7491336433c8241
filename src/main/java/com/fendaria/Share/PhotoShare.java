/*
 * Copies an image file, such as a game screenshot, into the device's gallery. It decodes the file,
 * inserts it through MediaStore using the current activity, then broadcasts a media-scan intent
 * with the returned URI. A file that cannot be decoded is only logged.
 */
package com.fendaria.Share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.fendaria.system.UyeLib;

public class PhotoShare {

	/**
	 * 将游戏截取的图片保存到手机相册
	 * @param imgPath
	 */
	public static void SavePhotoInPhone(String imgPath){
		// 将屏幕截图保存到系统相册
		Bitmap bit = BitmapFactory.decodeFile(imgPath);
		if(bit != null){
			Log.i("Unity", "图片存在:"+imgPath);
			Log.i("Unity",String.valueOf(bit.getWidth()));
			// The title and description are left empty. A null result means the insert failed, so
			// no scan is broadcast.
			String bitPath = MediaStore.Images.Media.insertImage(UyeLib.getActivity().getContentResolver(),bit,"","");
			Log.i("Unity", "图片存在:"+bitPath);
			if (bitPath == null) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    Uri uri = Uri.parse(bitPath);
		    intent.setData(uri);
		    UyeLib.getActivity().sendBroadcast(intent);

		}else{
			Log.i("Unity", imgPath+"不存在");
		}
	}
}
