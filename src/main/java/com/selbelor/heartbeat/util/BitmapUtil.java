/*
 * Writes a Bitmap to shared external storage and registers it with the media library.
 * saveBmp2Gallery first calls saveImageToGallery, which writes the bitmap at quality 100 into a
 * yishi folder under external storage. It then writes the bitmap again at quality 90 under
 * DCIM/Camera, inserts it through MediaStore and broadcasts a media scan of the DCIM/Camera file.
 * Both writes name the file bmpName plus .png, so saving the same name again overwrites the
 * earlier files.
 */
package com.selbelor.heartbeat.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    private static String TAG = "BitmapUtil";
    /**
     * 保存
     * @param context
     * @param bitmap
     * @param bmpName
     */
    public static void saveBmp2Gallery(Context context, Bitmap bitmap, String bmpName) {
        String path=null;
        saveImageToGallery(bitmap, bmpName);
        // 首先保存图片
        String storePath = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM+File.separator+"Camera"+File.separator;

        File file = new File(storePath, bmpName + ".png");
        FileOutputStream fos = null;
        try {
            // path is assigned inside the constructor argument, so it holds the full file path
            // before the stream opens and is later used as the insertImage title.
            fos = new FileOutputStream(path=file.toString());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ContentResolver cr= context.getContentResolver();
        // insertImage stores a further copy through the content resolver, with path as its title.
        MediaStore.Images.Media.insertImage(cr,bitmap,path,null);
        // 通知媒体库扫描该文件
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
        Log.e(TAG,"图片保存成功");
    }


    /*
     * 保存图片到图库
     */
    private static void saveImageToGallery(Bitmap bitmap,String bmpName) {
        // 首先保存图片
        File file = new File(
                Environment.getExternalStorageDirectory(),
                "yishi"
        );
        // The yishi folder is created on first use; mkdir makes only this one folder level.
        if (!file.exists()) {
            file.mkdir();
        }
        String fileName = bmpName+".png";
        File file1 = new File(file,fileName
        );
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file1);
            //通过io流的方式来压缩保存图片
            bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
