/*
 * Robolectric tests for VideoActivity. Each one opens a new activity from an intent whose data is
 * the video URI. It then checks the URI handed to the VideoView shadow, the window flags, whether
 * the activity is finishing, and the requested orientation. open, videoView and swipe are shared
 * helpers, and no test reuses another test's activity.
 */
package com.jalreren.android.fan.videoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * setup() runs create, start, postCreate and resume and makes the window visible, so the
     * returned controller holds an activity already on screen; passing null leaves the intent with
     * no data.
     */
    private static ActivityController<VideoActivity> open(Uri video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).setData(video);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    private static VideoView videoView(VideoActivity activity) {
        return activity.findViewById(R.id.videoView);
    }

    @Test
    public void playsTheIntentsVideoOrTheDefaultOverTheLockScreen() throws Exception {
        VideoActivity activity = open(Uri.parse("file:///sdcard/a.mp4")).get();
        assertEquals("file:///sdcard/a.mp4", shadowOf(videoView(activity)).getVideoURIString());
        // The flag is tested by masking the window's attribute flags, because other flags may be
        // set beside it.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);

        // A null URI and an empty URI both fall back to the raw resource default_video. read()
        // returns -1 only at end of stream, so a result of 0 or more shows the resource exists and
        // has at least one byte.
        activity = open(null).get();
        assertEquals("android.resource://uni.UNI8A57EF0/" + R.raw.default_video, shadowOf(videoView(activity)).getVideoURIString());
        assertTrue(activity.getResources().openRawResource(R.raw.default_video).read() >= 0);

        activity = open(Uri.parse("")).get();
        assertEquals("android.resource://uni.UNI8A57EF0/" + R.raw.default_video, shadowOf(videoView(activity)).getVideoURIString());
    }

    @Test
    public void closesWhenTheVideoEndsAndWhenStoppedAfterPlaying() {
        VideoActivity activity = open(null).get();
        // The shadow never plays the video, so the completion listener is called by hand with a
        // null player; the activity must close without using that argument.
        shadowOf(videoView(activity)).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());

        ActivityController<VideoActivity> controller = open(null);
        // Stopping right after setup must not finish the activity. After a restart and resume,
        // seekTo(1000) moves the position off zero to stand for having played, and only then does
        // a second stop finish it.
        controller.pause().stop();
        assertFalse("stopped at once, before playing", controller.get().isFinishing());
        controller.restart().resume();
        videoView(controller.get()).seekTo(1000);
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void turnsToALandscapeVideo() {
        VideoActivity activity = open(null).get();
        // The stub player reports 640 by 360, wider than tall, and overrides start with an empty
        // body so the prepared callback can start it without a real source.
        shadowOf(videoView(activity)).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 640;
            }

            @Override
            public int getVideoHeight() {
                return 360;
            }

            @Override
            public void start() {
            }
        });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    /**
     * Sends down at (10, 10), a move at half the distance and an up at the full distance, 10 ms
     * apart on one row, so the gesture is purely horizontal and rightward.
     */
    private static void swipe(View view, float distance) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 10 + distance / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 10 + distance, 10, 0));
    }

    @Test
    public void aRightSwipeOverAQuarterOfTheCloseControlCloses() {
        VideoActivity activity = open(null).get();
        View close = activity.findViewById(R.id.videoCloseBtn);
        int width = close.getWidth();
        assertTrue(width > 0);
        // For a 160-pixel control, 3/16 is 30 pixels: more than 20 (an eighth) but less than 40 (a
        // quarter), so it must not close. A third is about 53 pixels, past the quarter, so it must
        // close.
        swipe(close, width * 3 / 16f);
        assertFalse("more than an eighth, less than a quarter", activity.isFinishing());
        swipe(close, width / 3f);
        assertTrue(activity.isFinishing());
    }
}
