/*
 * Full-screen alarm screen that plays one video over the lock screen and keeps the screen on. It
 * closes on a right swipe over the close button, at the end of the video, or when stopped after
 * playback began or after its first second. onCreate sets the window flags, wires the gesture and
 * player listeners, takes a wake lock and loads the intent's Uri. When the player is prepared,
 * setVideoPlayer matches the orientation to the video, moves focus to the close button and starts
 * playback. A new intent swaps the video only when its Uri differs; onDestroy releases the wake
 * lock.
 */
package com.jalreren.android.fan.videoalarm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

public class VideoActivity extends Activity {

    private VideoView videoView;
    /**
     * Reset to 0 whenever setVideoUri loads a different video.
     */
    private int videoTime = 0;
    private View videoCloseBtn;
    /**
     * Creation time in ms; onStop uses it to tell a stop in the first second from a later one.
     */
    private long createTimeMs;
    /**
     * Uri currently loaded, so that setVideoUri can ignore a repeat of it.
     */
    private Uri videoUri;
    private PowerManager.WakeLock screenWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindow();
        setContentView(R.layout.activity_video);
        createTimeMs = System.currentTimeMillis();
        videoCloseBtn = findViewById(R.id.videoCloseBtn);
        Log.d(getClass().getName(), "onCreate() videoCloseBtn:"+videoCloseBtn);
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float distance = e2.getX() - e1.getX();
                boolean valid = distance > videoCloseBtn.getWidth()/4;
                Log.d(getClass().getName(), String.format("onFling distanceX=%8.2f velocityX=%8.2f valid:%s", distance, velocityX, valid));
                // A right swipe longer than a quarter of the close button's width closes the
                // screen. For example, a 400 px button needs more than 100 px (integer division).
                if(valid){
                    if(!isFinishing()){
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });

        // Every touch goes to the detector and is consumed, so the button never gets a click and a
        // fling is its only way to close the screen.
        videoCloseBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        videoView = findViewById(R.id.videoView);
        // Playback starts only once the media is prepared, through setVideoPlayer.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setVideoPlayer(mp);
            }
        });
        // Looping is off, so completion means the video played once, and the screen closes.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });

        // Held until onDestroy releases it.
        screenWakeLock = ContextUtils.wakeScreen(this);
        // An intent without data, or with an empty Uri, falls back to the bundled default video.
        setVideoUri(this.getIntent() != null ? this.getIntent().getData() : null);
    }

    /**
     * 配置视频播放
     * @param mediaPlayer
     */
    private void setVideoPlayer(MediaPlayer mediaPlayer) {
        //关闭循环播放
        mediaPlayer.setLooping(false);
        //设置填充模式
        mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // Equal sides count as portrait. For example, a 1920 x 1080 video is landscape, so in a
        // 1080 x 2340 view it requests landscape orientation.
        boolean isVideoLandscape = videoWidth > videoHeight;

        int viewWidth = videoView.getWidth();
        int viewHeight = videoView.getHeight();
        boolean isViewLandscape = viewWidth > viewHeight;

        Log.d(getClass().getName(), "setVideoPlayer() videoSize:"+videoWidth+" x "+videoHeight+" viewSize:"+viewWidth+" x "+viewHeight);
        //对比是否需要旋转
        if(isVideoLandscape != isViewLandscape){
            setRequestedOrientation(isVideoLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //刷新画面布局
            videoView.getHolder().setSizeFromLayout();
        }
        //在翻转后，更新焦点
        requestVideoBtnFocus();
        // Starts only after the orientation and focus are settled.
        mediaPlayer.start();
    }

    /**
     * 修改窗口属性
     */
    private void setWindow(){

        // 窗口属性，允许在锁屏界面上显示Activity
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD//解锁(无密码的情况下)
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON//一直亮屏
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED//显示在锁屏上面
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // 窗口类型，设为应用窗口类型的上限
        getWindow().setType(WindowManager.LayoutParams.LAST_APPLICATION_WINDOW);
    }

    private void requestVideoBtnFocus(){
        // The video view gives up focusability so that requestFocus below lands on the close
        // button.
        videoView.setFocusable(false);
        videoView.setFocusableInTouchMode(false);
        //videoCloseBtn不可点击
        videoCloseBtn.setClickable(false);
        // videoCloseBtn获取焦点
        videoCloseBtn.setFocusable(true);
        videoCloseBtn.setFocusableInTouchMode(false);
        videoCloseBtn.requestFocus();
    }

    private void setVideoUri(Uri videoUri){
        if(videoUri == null || Uri.EMPTY.equals(videoUri)){
            videoUri = Uri.parse("android.resource://"+this.getResources().getResourcePackageName(R.raw.default_video)+"/"+R.raw.default_video);
        }

        // The same Uri is already loaded: keep playing instead of preparing it again.
        if(this.videoUri != null && this.videoUri.equals(videoUri)){
            return;
        }
        this.videoUri = videoUri;
        // setVideoURI prepares the new source, and that calls setVideoPlayer again through the
        // prepared listener.
        this.videoTime = 0;
        videoView.setVideoURI(videoUri);
        Log.d(getClass().getName(), "playVideo Uri:"+videoUri);
    }

    @Override
    protected void onStart() {
        Log.d(getClass().getName(), "onStart");
        super.onStart();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(getClass().getName(), "onNewIntent() intent:"+intent+(intent == getIntent()));
        // A null Uri here also falls back to the default video, which is ignored when that video
        // is already loaded.
        setVideoUri(intent.getData());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        //刷新画面布局
        videoView.getHolder().setSizeFromLayout();
    }

    @Override
    protected void onStop() {
        Log.d(getClass().getName(), "onStop");
        super.onStop();
        //已开始播放或创建超过1秒后停止时，关闭页面
        if(videoView.getCurrentPosition() > 0 || createTimeMs+1000 < System.currentTimeMillis()){
            if(!isFinishing()){
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(getClass().getName(), "onDestroy");
        // Guards against onCreate having got no lock.
        if (screenWakeLock != null) {
            screenWakeLock.release();
        }
        super.onDestroy();
    }
}
