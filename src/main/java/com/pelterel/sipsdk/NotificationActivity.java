/*
 * Shows the "prompt" extra as a toast from a short-lived activity, so callers without an activity
 * context can still display one. The activity closes itself 2000 ms later or on the first touch
 * release. If "prompt" is missing it finishes at once. The "length" extra is passed straight to
 * Toast as the duration and defaults to Toast.LENGTH_LONG.
 */
package com.pelterel.sipsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Toast;

public class NotificationActivity extends Activity {

    private AlertDialog alertDialog;
    private boolean mTokenExpMode=false;
    private String mAccType="";
    private int dataset=0;

    Handler handler=new Handler();

    private Runnable finishRunner=new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String prompt=getIntent().getStringExtra("prompt");

        if(prompt==null) {
            finish();
            return;
        }

        Toast.makeText(this, prompt, getIntent().getIntExtra("length",Toast.LENGTH_LONG)).show();

        // Clearing before posting keeps at most one pending finish for this instance.
        handler.removeCallbacks(finishRunner);
        handler.postDelayed(finishRunner,2000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP){
            finish();
        }
        return super.dispatchTouchEvent(event);
    }
}
