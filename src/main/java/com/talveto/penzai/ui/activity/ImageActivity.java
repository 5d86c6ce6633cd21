/*
 * Shows a swipeable full-screen gallery. init reads the page strings from the intent and gives the
 * ViewPager an adapter that builds one ImageView per page on demand and removes it when the pager
 * drops it. Each string goes through NetworkImageHolderView.getImageUrl to become a loadable URL
 * before the image loader fills the view. The navBack view finishes the activity.
 */
package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.view.NetworkImageHolderView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Full-screen pictures of a product, one page each, from the "list" extra (the banner's pages:
 * picture URLs, "" for none, "videoUrl&videoImg" for the video's picture).
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        findViewById(R.id.navBack).setOnClickListener(this);
        // The "list" extra must be present, because getCount and instantiateItem read it without a
        // null check.
        final List<String> list = getIntent().getStringArrayListExtra("list");
        ViewPager viewPager = (ViewPager) findViewById(R.id.image_view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, so matching is plain identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh view is made per page. The pager keeps only pages near the current one
                // and calls destroyItem for the rest, so a long list doesn't hold every view.
                ImageView imageView = new ImageView(ImageActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(NetworkImageHolderView.getImageUrl(list.get(position)), imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view that instantiateItem added keeps pages from piling up in the
                // container.
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first, then navBack closes this screen.
        if (v.getId() == R.id.navBack) {
            finish();
        }
    }
}
