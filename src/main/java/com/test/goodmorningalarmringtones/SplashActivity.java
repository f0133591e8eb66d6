/*
 * Shows a full-screen splash after initializing the StartApp SDK. It opens HomeActivity after 3000
 * ms or on the first touch, whichever comes first. Both paths clear pending handler callbacks
 * before launching, and onDestroy does the same, so the delayed launch does not also fire after a
 * touch or after the splash is destroyed.
 */
package com.test.goodmorningalarmringtones;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay before the automatic move to HomeActivity.
     */
    private long SPLASH_MILLISECONDS = 3000;
    Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Clears anything else queued on the handler before leaving.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        handler.postDelayed(runnable, SPLASH_MILLISECONDS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Cancels the timed launch so a touch does not lead to a second HomeActivity start.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
        // Returns true for every event, consuming touches even when no action is taken.
        return true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }
}
