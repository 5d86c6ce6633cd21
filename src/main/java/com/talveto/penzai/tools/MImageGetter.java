/*
 * Supplies images to Html text parsing by returning an empty placeholder drawable at once and
 * filling it in when Glide finishes loading the bitmap at the given URL.
 */
package com.talveto.penzai.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class MImageGetter implements Html.ImageGetter {
	Context context;
	TextView container;
	
	public MImageGetter(TextView textView, Context context){
		this.context=context;
		container = textView;
	}
	
	public Drawable getDrawable(String url) {
		// Level 0 holds no drawable, so the placeholder draws nothing and keeps empty bounds until
		// the load completes.
		final LevelListDrawable levelDrawable = new LevelListDrawable();
		Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(){
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (resource != null) {
                    BitmapDrawable drawable = new BitmapDrawable(resource);
                    levelDrawable.addLevel(1, 1, drawable);
                    levelDrawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());
                    // Switching to level 1 shows the loaded bitmap at its pixel size.
                    levelDrawable.setLevel(1);
                    container.invalidate();
                    // Setting the same text again makes the TextView lay out its image spans anew,
                    // so the new drawable bounds take effect.
                    container.setText(container.getText());
                }
            }
        });
		return levelDrawable;
	}
}
