package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreActivity;

/**
 * Intro slideshow of four pages. The button reads "Next" until the last page, and "Done" there
 * closes the activity.
 */
public class SlideshowActivity extends CoreActivity {
    private ViewPager viewPager;
    private MyViewPagerAdapter pagerAdapter;
    private Button nextButton;
    private int[] layoutIds;


    /*  This listener checks for when the page is switched.
        If it is the last page, the "Next" button is changed
        to a "Done" button.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            // The last index is length - 1, which is 3 for four layouts.
            if (i == layoutIds.length - 1) {
                nextButton.setText(R.string.done);
            } else {
                nextButton.setText(R.string.next);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /*  This method returns an item that is at an offset from the current item.
     */
    private int getOffsetItem(int offset) {
        // The result can be past the last page; callers must check it against layoutIds.length.
        return viewPager.getCurrentItem() + offset;
    }

    /*  This method finishes the slideshow.
     */
    private void closeSlideshow() {
        finish();
    }

    /*  This method makes the status bar transparent. As such, the background image
        will "bleed"/extend into the status bar region.
     */
    private void makeStatusBarTransparent() {
        // Make status bar transparent - only for API 21 and above
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // setStatusBarColor takes effect only when the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides default behavior so that user can't go back
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lay the content out behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_welcome);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        nextButton = (Button) findViewById(R.id.btn_next);

        // layouts of all welcome sliders
        layoutIds = new int[]{
                R.layout.linka_screen1,
                R.layout.linka_screen2,
                R.layout.linka_screen3,
                R.layout.linka_screen4};

        makeStatusBarTransparent();

        pagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checking for last page
                // if last page, close the slideshow.
                // if not, go to next page in the viewpager.
                int currentPosition = getOffsetItem(+1);
                if (currentPosition < layoutIds.length) {
                    // move to next screen
                    viewPager.setCurrentItem(currentPosition);
                } else {
                    closeSlideshow();
                }
            }
        });
    }

    /**
     * View pager adapter
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching and added manually, as a PagerAdapter must do. Returning
            // the view itself lets isViewFromObject compare by identity.
            View view = inflater.inflate(layoutIds[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Works because instantiateItem returned the page's View as its key object.
            container.removeView((View) object);
        }
    }
}
