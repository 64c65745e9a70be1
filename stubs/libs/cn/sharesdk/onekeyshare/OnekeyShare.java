/*
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK, served by no registry here). A share
 * service is not rebuilt: show() hands the image at the given path to Android's share chooser,
 * after adding it to the media store so that other apps can read it (a content:// URI).
 */
package cn.sharesdk.onekeyshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class OnekeyShare {

    private static final String TAG = "OnekeyShare";

    private String platform;
    private String imagePath;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** There is no sign-in to a platform here, so there is nothing to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void show(Context context) {
        String image = null;
        try {
            image = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath,
                    new File(imagePath).getName(), null);
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + imagePath, e);
        }
        if (image == null) {
            Log.e(TAG, "nothing to share to " + platform);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, "分享");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no share target", e);
        }
    }
}
