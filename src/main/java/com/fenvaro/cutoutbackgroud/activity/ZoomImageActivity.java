/*
 * Full-screen zoom viewer for the image named by the savePath extra, entered and left through a
 * shared-element transition. While the transition runs, a plain ImageView loaded by Glide stands
 * in for the image. When the enter transition ends, transitionListener hides it and shows the
 * SubsamplingScaleImageView, which supports deep zoom. Closing reverses the swap and removes the
 * listener, so the return animation again uses the plain image.
 */
package com.fenvaro.cutoutbackgroud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import common.SharedElementTransition;
import app.editor.BitmapLoadListener;
import app.editor.ZoomCloseListener;
import app.editor.ZoomImageListener;

import belbenor.cutout.photoeditor.R;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import base.BaseActivity;

public class ZoomImageActivity extends BaseActivity implements View.OnClickListener {

    public SubsamplingScaleImageView imageView;
    public AppCompatImageView backButton;
    public String savePath;
    public ImageView placeholderView;
    public Transition enterTransition;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Content transitions are a window feature, so they have to be requested before
        // setContentView.
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        //想要占据手机全部屏幕，不留状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The layout flags let content draw under the status and navigation bars, and both bars
        // are made transparent, so the image fills the whole screen.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(Integer.MIN_VALUE);
        window.setNavigationBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);

        Window transitionWindow = getWindow();
        if (transitionWindow != null) {
            // Both directions use the same SharedElementTransition, and overlap lets this window's
            // transitions run alongside the caller's.
            transitionWindow.setSharedElementEnterTransition(new SharedElementTransition());
            transitionWindow.setSharedElementExitTransition(new SharedElementTransition());
            transitionWindow.setAllowReturnTransitionOverlap(true);
            transitionWindow.setAllowEnterTransitionOverlap(true);

            // Kept so the listener can be removed again before the activity exits.
            enterTransition = transitionWindow.getEnterTransition();
            if (enterTransition != null) {
                enterTransition.addListener(transitionListener);
            }

        }


        setContentView(R.layout.activity_zoom_image);

        placeholderView =  findViewById(R.id.iv_anim);

        imageView =  findViewById(R.id.zoom_image_view);
        imageView.setOnClickListener(this);

        backButton =  findViewById(R.id.editor_zoom_back);
        backButton.setOnClickListener(this);

        RelativeLayout mainLayout =  findViewById(R.id.rl_zoom_main);
        // Holds the enter animation until startPostponedEnterTransition is called, so it can wait
        // for the image load that follows.
        postponeEnterTransition();

        // The tile and minimum dpi values set how sharp the loaded tiles are and how far the view
        // lets the user zoom in.
        imageView.setMinimumTileDpi(160);
        imageView.setMinimumDpi(80);

        // The platform's status bar height, or 0 if the dimension is not found; it becomes the
        // back button's top margin, so the button sits below the status bar the content now draws
        // under.
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        params.topMargin = statusBarHeight;
        backButton.setLayoutParams(params);



        Intent intent = getIntent();
        if (intent != null) {
            savePath = intent.getStringExtra("savePath");
        }

        int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.bg_zoom_image_padding_left);


        // Replaces the click listener set on the back button above, so back clicks go to
        // ZoomCloseListener.
        backButton.setOnClickListener(new ZoomCloseListener(this));
        imageView.setOnStateChangedListener(new ZoomImageListener(this));

        // The placeholder gets the image as a bitmap from savePath, and BitmapLoadListener is told
        // the outcome of the load.
        Glide.with(placeholderView)
                .asBitmap()
                .load(savePath)
                .listener(new BitmapLoadListener(this))
                .into(placeholderView);

    }

    @Override
    public final void finishAfterTransition() {
        // The listener must go first: with no return transition set, the return animation reuses
        // the enter transition, and its end would otherwise hide the placeholder again.
        if (enterTransition != null) {
            enterTransition.removeListener(transitionListener);
        }
        // The placeholder, not the zoom view, takes part in the return animation.
        placeholderView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        super.finishAfterTransition();
    }

    @Override
    public final void onBackPressed() {
        // Removed here too, so a back press that exits through the transition does not flip the
        // views mid-animation.
        if (enterTransition != null) {
            enterTransition.removeListener(transitionListener);
        }
        super.onBackPressed();
    }

    public final Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
        public void onTransitionStart(Transition transition) {

        }

        // Swaps to the zoomable view only once the enter animation has finished.
        public void onTransitionEnd(Transition transition) {
            placeholderView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        public void onTransitionCancel(Transition transition) {

        }

        public void onTransitionPause(Transition transition) {

        }

        public void onTransitionResume(Transition transition) {

        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.editor_zoom_back) {
            imageView.setVisibility(View.INVISIBLE);
            placeholderView.setVisibility(View.VISIBLE);
            finishAfterTransition();

        } else if (v.getId() == R.id.zoom_image_view) {
            imageView.setVisibility(View.INVISIBLE);
            placeholderView.setVisibility(View.VISIBLE);
            finishAfterTransition();
        }
    }
}
