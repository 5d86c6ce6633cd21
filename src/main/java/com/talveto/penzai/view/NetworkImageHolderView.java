package com.talveto.penzai.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the product banner. A page is a picture URL, "" for the empty page (the default
 * picture), or "videoUrl&videoImg" for the video page, which shows the video's picture.
 */
public class NetworkImageHolderView implements Holder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // An empty URL shows the loader's default picture (ic_default_adimage).
        ImageLoader.getInstance().displayImage(getImageUrl(data), imageView);
    }

    /**
     * Picture to show for a page: the part after the last "&" for the video page, else the page
     * itself.
     */
    public static String getImageUrl(String data) {
        // With no "&", lastIndexOf gives -1 and the whole string is kept. Example: "a.mp4&b.jpg"
        // gives "b.jpg".
        return data.substring(data.lastIndexOf('&') + 1);
    }
}
