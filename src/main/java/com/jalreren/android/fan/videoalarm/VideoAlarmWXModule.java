/*
 * Exposes VideoAlarm to Weex JavaScript. Each method logs, calls the matching VideoAlarm method
 * and reports through one of its two callbacks. success gets the result or "ok", and error gets a
 * map with errMsg and errType. The VideoAlarm is created lazily from the Weex instance's context,
 * cleared by destroy, and created again on the next call.
 */
package com.jalreren.android.fan.videoalarm;

import android.util.Log;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class VideoAlarmWXModule extends WXSDKEngine.DestroyableModule {

    private VideoAlarm videoAlarm;

    /**
     * Created on first use, so mWXSDKInstance must already be set by the time a method is called.
     */
    private VideoAlarm getVideoAlarm() {
        if (videoAlarm == null) {
            videoAlarm = VideoAlarm.getInstance(mWXSDKInstance.getContext());
        }
        return videoAlarm;
    }

    /**
     * The key names errMsg and errType are what the JavaScript side receives on failure.
     */
    private Object error(Throwable throwable) {
        Map<String, Object> map = new HashMap<>();
        map.put("errMsg", throwable.getMessage());
        map.put("errType", throwable.getClass().getSimpleName());
        return map;
    }

    @JSMethod
    public void pull(JSCallback success, JSCallback error) {
        try {
            AlarmData alarmData = getVideoAlarm().pull();
            Log.d(getClass().getName(), ".pull()=>"+alarmData);
            // A missing or unreadable file reaches JavaScript as a null success result, not as an
            // error.
            success.invoke(alarmData);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
            error.invoke(error(e));
        }
    }

    @JSMethod
    public void push(String alarmData, JSCallback success, JSCallback error) {
        try {
            Log.d(getClass().getName(), ".push()");
            getVideoAlarm().push(alarmData);
            // "ok" means only that DemoService was asked to start, not that the data was saved.
            success.invoke("ok");
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
            error.invoke(error(e));
        }
    }

    @JSMethod
    public void startService(JSCallback success, JSCallback error) {
        try {
            Log.d(getClass().getName(), ".startService()");
            getVideoAlarm().startService();
            success.invoke("ok");
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
            error.invoke(error(e));
        }
    }

    @JSMethod
    public void stopService(JSCallback success, JSCallback error) {
        try {
            Log.d(getClass().getName(), ".stopService()");
            getVideoAlarm().stopService();
            success.invoke("ok");
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
            error.invoke(error(e));
        }
    }

    @JSMethod
    public void playVideo(String url, JSCallback success, JSCallback error) {
        try {
            Log.d(getClass().getName(), ".playVideo() url:"+url);
            // The url is turned into a Uri by UniappUtils before the activity is started.
            getVideoAlarm().playVideo(UniappUtils.getUri(mWXSDKInstance.getContext(), url));
            success.invoke("ok");
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
            error.invoke(error(e));
        }
    }

    @Override
    public void destroy() {
        videoAlarm = null;
        Log.d(getClass().getName(), ".destroy()");
    }
}
