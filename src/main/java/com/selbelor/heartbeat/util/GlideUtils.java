package com.selbelor.heartbeat.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selbelor.heartbeat.R;

/**
 * Loads a server URL or a local file path into an ImageView, with a placeholder while loading and
 * when it fails.
 */
public class GlideUtils {

    /**
     * Avatar; no cross-fade, which a CircleImageView cannot show.
     */
    public static void loadHead(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.color.base_ui_img_placeholder)
                        .error(R.color.base_ui_img_placeholder)
                        .dontAnimate())
                .into(imageView);
    }

    public static void loadImg(String url, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.color.base_ui_img_placeholder)
                        .error(R.color.base_ui_img_placeholder))
                .into(imageView);
    }
}
