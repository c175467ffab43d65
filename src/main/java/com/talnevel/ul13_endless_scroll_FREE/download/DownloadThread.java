/*
 * Downloads one image on a worker thread and reports back through a Handler. The thread number
 * chooses the file name: 0 is banner on, 1 banner off, 2 portrait wallpaper and 3 landscape
 * wallpaper, each prefixed with the wallpaper ID and stored in the app's private directory named
 * by Utility.DIRECTORY_NAME. run saves the file first and only then posts a message whose what is
 * the thread number and whose bundle carries the ShopModel and the saved path.
 */
package com.talnevel.ul13_endless_scroll_FREE.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnevel.ul13_endless_scroll_FREE.Utility;
import com.talnevel.ul13_endless_scroll_FREE.model.ShopModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadThread implements Runnable{

	public static final String TAG = "DownloadThread";
	private Context context;
	private int threadNo;
	private Handler handler;
	private String imageUrl;
	/**
	 * Set by getBitmap and read by sendMessage; it stays null until a save succeeds, so receivers
	 * get a null file_path on failure.
	 */
	private String filePath;
	private ShopModel shopModel;
	
	public DownloadThread(Context context,int threadNo,String imageUrl,
			ShopModel shopModel, Handler handler){
		this.context = context;
		this.threadNo = threadNo;
		this.handler = handler;
		this.imageUrl = imageUrl;
		this.shopModel = shopModel;
	}

	@Override
	public void run() {
		Utility.showLog(TAG,"Starting Thread : "+threadNo);
		getBitmap(imageUrl);
		// Sent whether or not the download worked; the receiver tells success from failure by the
		// file_path value.
		sendMessage(threadNo, "Thread Completed");
        Utility.showLog(TAG,"Thread Completed "+threadNo);
	}
	
	public void sendMessage(int threadNo,String message){
		// The thread number becomes Message.what, so one handler can tell the four downloads
		// apart.
		Message msg = handler.obtainMessage(threadNo, message);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shop_model", shopModel);
		bundle.putString("file_path", filePath);
		msg.setData(bundle);
		msg.sendToTarget();
	}
	
	private Bitmap getBitmap(String url){
		// Cleared first so that a failed run never reports a path left from an earlier run of this
		// object.
		filePath = null;
		String fileName = null;
		File filesDirectory = null;
		if(threadNo == 0){
			fileName = shopModel.getWallpaperID()+"_banner_on.jpeg";
			filesDirectory = context.getDir(Utility.DIRECTORY_NAME, Context.MODE_PRIVATE);
		} else if(threadNo == 1){
			fileName = shopModel.getWallpaperID()+"_banner_off.jpeg";
			filesDirectory = context.getDir(Utility.DIRECTORY_NAME, Context.MODE_PRIVATE);
		} else if(threadNo == 2){
			fileName = shopModel.getWallpaperID()+"_wallpaper_portrait.jpeg";
			filesDirectory = context.getDir(Utility.DIRECTORY_NAME, Context.MODE_PRIVATE);
		} else if(threadNo == 3){
			fileName = shopModel.getWallpaperID()+"_wallpaper_landscape.jpeg";
			filesDirectory =  context.getDir(Utility.DIRECTORY_NAME, Context.MODE_PRIVATE);
		}
		// Any existing file with this name is overwritten by the output stream.
		File destFile = new File(filesDirectory,fileName);
		Bitmap bitmap = null;
		try {
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			FileOutputStream o = new FileOutputStream(destFile);	
			// Saved as JPEG at quality 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, o);
			o.close();
			filePath = destFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
