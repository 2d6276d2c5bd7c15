package com.draratix.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.draratix.android.sdk.utility.CacheManager;

/**
 * <p>Instances of this class manage the basic video player view for the DraraTix SDK.</p>
 */
public class DraraTixVideoPlayerActivity extends Activity {
    public static final String OFFER_KEY = "&%&hyprmx_offerkey()*";
    private DraraTixBaseViewController _ViewController;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove the title bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Go full screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This is performed here instead of the constructor, because this is when these actually exist.
        // Unfortunate, but in this case OK.
        // We also don't want to override these.
        if (this._ViewController == null) {
            this._ViewController = new DraraTixVastViewController(this,
                    this.getIntent().getExtras(),
                    savedInstanceState,
                    CacheManager.getInstance());
        }

        this._ViewController.onCreate();
    }

    protected void setViewController(final DraraTixVastViewController viewController) {
        this._ViewController = viewController;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The controller writes its state first, so the bundle holds it before the framework
        // saves.
        this._ViewController.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this._ViewController.onResume();
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy reach the controller before the superclass call, the reverse of
        // onResume, so the controller acts while the activity is still in its earlier state.
        this._ViewController.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        this._ViewController.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this._ViewController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        this._ViewController.onBackPressed();
        // Back only closes the activity once the video has finished and this activity is at the
        // top of the back stack; otherwise the press goes only to the controller.
        if (this._ViewController.isVideoFinishedPlaying() && this._ViewController.isActivityTopOfBackStack()) {
            super.onBackPressed();
        }
    }
}
