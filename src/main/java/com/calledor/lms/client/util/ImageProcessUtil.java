/*
 * Downloads an image from a full or server-relative URL into a local folder keyed by a folder path
 * and an index, then shows it on an ImageView through a download callback. displayImage builds the
 * local file path, adapteWebUrl completes the URL, and an AsynDownloadTask run on a newly created
 * SerialExecutor reports completion or error to the callback. Both callbacks touch the view only
 * while it still has a parent and swallow OutOfMemoryError; the head-image variant downsamples and
 * rounds the bitmap and falls back to a default portrait on failure.
 */
package com.calledor.lms.client.util;

import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.utils.ImageUtil;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.calledor.lms.client.Constants;
import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;

import java.io.File;
import java.util.Locale;

/**
 * 图片处理工具类
 *
 */
@SuppressWarnings("all")
public class ImageProcessUtil {

	public static final String adapteWebUrl(String webUrl){
		String webUrlLower = webUrl.toLowerCase(Locale.ENGLISH);
		if(!webUrlLower.startsWith("http://") && !webUrlLower.startsWith("https://")){
			webUrl = (String) SystemConfig.getSystemConfig("SERVER_URL_CONFIG", "http://server.example/") + webUrl;
		}
		return webUrl;
	}

    /**
     * 显示图片到控件上
     * @param baseUrl，图片的网址(可为相对路径)，最后一个"/"之后的部分作为本地文件名
     * @param folderPath, 本地存放图文件夹的路径， 可以存到sd卡中
     * @param index, 一般为该图在本地存放图片的文件夹名称，用于区别baseUrl相同而存放到不同文件夹中
     * @param downloadedCallBack，下载完成后的回调
     */
    public static final void displayImage(String baseUrl, String folderPath, long index,
            AsynDownloadTask.DownloadedCallBack downloadedCallBack){
        StringBuffer fileNameBuffer = new StringBuffer(
                LearnMateActivity.getFolderMainPath(new StringBuilder(String.valueOf(folderPath)).append(File.separator).append(index).toString()));
        // The local name is whatever follows the last "/", e.g. "upload/u/42.jpg" gives "42.jpg";
        // with no "/" lastIndexOf is -1 and the whole string is used. It is appended straight onto
        // the folder path returned above, and it comes from the raw baseUrl rather than the
        // adapted one.
        String imgFileName = baseUrl.substring(baseUrl.lastIndexOf("/") + 1);
        fileNameBuffer.append(imgFileName);
        AsynDownloadTask task = new AsynDownloadTask(adapteWebUrl(baseUrl), null, null, fileNameBuffer.toString(), true, downloadedCallBack);
        task.executeOnExecutor(new SerialExecutor(), new Integer[]{});
    }

    /**
     * 显示图片到控件上，并保存到本地
     */
    public static final void displayImage(String baseUrl, String folderPath, long index, ImageView imageView){
       displayImage(baseUrl, folderPath, index, new ImgDownloadedCallBack(imageView));
    }

    /**
     * 显示用户头像图片到控件上，并保存到本地
     */
    public static final void displayUserHeadImage(String baseUrl, long userId, ImageView userHeadImgView){
       displayImage(baseUrl, Constants.USER_PHOTO_FOLDER, userId, new UserHeadImgDownloadedCallBack(userHeadImgView));
    }

    public static class ImgDownloadedCallBack extends AsynDownloadTask.DownloadedCallBack {
        protected ImageView imageView;
        public ImgDownloadedCallBack(ImageView imageView){
            this.imageView = imageView;
        }

        @Override
        public void onCompleted(String downloadCode, String downLoadUrl, String fileSavedPath) {
            // A view with no parent is left alone; an OutOfMemoryError while decoding leaves
            // whatever image the view already shows.
            if(imageView.getParent() != null){
                try{
                    imageView.setImageBitmap(BitmapFactory.decodeFile(fileSavedPath));
                }catch(OutOfMemoryError e){
                    //do nothing
                }
            }
        }

        @Override
        public void onError(Throwable e, String downloadCode, String downLoadUrl, String fileSavedPath) {
        }
    }

    public final static class UserHeadImgDownloadedCallBack extends ImgDownloadedCallBack {
        public UserHeadImgDownloadedCallBack(ImageView userImgView) {
            super(userImgView);
        }
        @Override
        public void onCompleted(String downloadCode, String downLoadUrl, String fileSavedPath) {
            if(imageView.getParent() != null){
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Two-pass decode: this call only reads the image dimensions into opts without
                // allocating pixels, and the sample-size computation uses them before the real
                // decode below.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileSavedPath, opts);
                opts.inSampleSize = IntentUtil.computeSampleSize(opts, -1, 128 * 128);
                opts.inJustDecodeBounds = false;
                try{
                    imageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeFile(fileSavedPath, opts), 0.0f));
                }catch(OutOfMemoryError e){
                    //do nothing
                }
            }
        }

        @Override
        public void onError(Throwable e, String downloadCode, String downLoadUrl, String fileSavedPath) {
            try{
                // On any download failure the view shows the bundled user_head_portrait, rounded
                // the same way as a downloaded head image.
                imageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(
                        BaseApplication.getAppContext().getResources(), R.drawable.user_head_portrait), 0.0f));
            }catch(OutOfMemoryError ex){
                //do nothing
            }
        }
    }
}
