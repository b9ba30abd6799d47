/*
 * Draws a green-on-black text overlay in the top end corner and keeps it updated with the
 * display's frame rate. An open command adds the view and starts a Choreographer frame callback
 * that reposts itself every frame; a close command removes both and stops the service. The counter
 * fields are shared between the two paths, and a secondStart of zero means no reference frame has
 * been seen yet.
 */
package com.lantetec.gamebooster.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

public class FPSService extends Service implements Choreographer.FrameCallback {
    /**
     * Nanoseconds in one second, the unit of Choreographer frame times.
     */
    static final long SECOND = 1000000000L;
    TextView fpsView;
    long secondStart;
    int frames;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent == null ? null : intent.getStringExtra("FPS_COMMAND");
        // The null check makes a repeated open do nothing, so only one overlay and one callback
        // chain exist.
        if ("FPS_COMMAND_OPEN".equals(command) && fpsView == null) {
            fpsView = new TextView(this);
            fpsView.setTextColor(Color.GREEN);
            fpsView.setBackgroundColor(Color.BLACK);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_APPLICATION_OVERLAY, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(fpsView, params);
            // Zeroed so the first frame after opening becomes the reference instead of being
            // measured against an earlier session.
            secondStart = 0;
            Choreographer.getInstance().postFrameCallback(this);
        } else if ("FPS_COMMAND_CLOSE".equals(command)) {
            if (fpsView != null) {
                Choreographer.getInstance().removeFrameCallback(this);
                ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(fpsView);
                fpsView = null;
            }
            // Runs even when no overlay was open, so a close always ends the service.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /** Counts frames and writes their rate once a second. */
    @Override
    public void doFrame(long frameTimeNanos) {
        frames++;
        // The reference frame discards its own count. Example at 20 ms per frame: the next 50
        // frames raise frames to 50, and the 50th arrives exactly 1e9 ns later, so the text
        // becomes round(50 * 1e9 / 1e9) = 50 FPS.
        if (secondStart == 0) {
            secondStart = frameTimeNanos;
            frames = 0;
        } else if (frameTimeNanos - secondStart >= SECOND) {
            fpsView.setText(Math.round(frames * (double) SECOND / (frameTimeNanos - secondStart)) + " FPS");
            secondStart = frameTimeNanos;
            frames = 0;
        }
        // A frame callback fires once, so it must be reposted to keep counting;
        // removeFrameCallback on close breaks this chain.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
