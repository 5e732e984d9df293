/*
 * Full-screen pager that shows a list of image URLs, one per page, each page an ImageFragment with
 * saving enabled, plus a page-number indicator. start packs the URLs and the starting index into
 * the intent. onCreate reads them back, attaches the adapter, keeps the indicator and currentIndex
 * in step with the selected page, and finally jumps to the start page.
 */
package com.sh.walking.ui.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sh.walking.R;
import com.sh.walking.base.BaseActivity;

import java.util.ArrayList;

/**
 * 图片查看器
 */
public class ImagePagerActivity extends BaseActivity {
    private static String URLS_KEY = "urls";
    private ArrayList<String> urls = new ArrayList<>();

    private int currentIndex;
    private HackyViewPager pager;
    private TextView indicator;

    /**
     * The list goes in as a Serializable extra, so callers must pass an ArrayList; the index is
     * stored under image_index.
     */
    public static void start(Context context, ArrayList<String> urls, int currentIndex) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(URLS_KEY, urls);
        bundle.putInt("image_index", currentIndex);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * FragmentStatePagerAdapter keeps fragments only for nearby pages and saves the state of the
     * rest, which keeps long image lists light.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            String imageUrl = urls.get(position);
            return ImageFragment.newInstance(imageUrl, true);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.image_detail_pager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The index comes from image_index, falls back to a currentPos extra, and is 0
                // when neither is present.
                currentIndex = intent.getIntExtra("image_index", extras.getInt("currentPos"));
                // The extras must carry the URL list under URLS_KEY; a missing list would make
                // addAll throw.
                urls.addAll((ArrayList) extras.getSerializable(URLS_KEY));
            }
        }

        pager = findViewById(R.id.pager);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        indicator = findViewById(com.modu.app.R.id.indicator);
        // The indicator first reads page 1 of the count; if setCurrentItem below moves to another
        // page, onPageSelected rewrites it.
        String text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String text = getString(R.string.viewpager_indicator, position + 1,
                        pager.getAdapter().getCount());
                indicator.setText(text);
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // A saved position, when present, overrides the index from the intent.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("STATE_POSITION");
        }

        // This runs after the listener is added, so the indicator and currentIndex follow the
        // jump.
        pager.setCurrentItem(currentIndex, true);
    }

    public void close(View view) {
        finish();
    }

}
