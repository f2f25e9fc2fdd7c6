/*
 * Foreground service that holds the current AlarmData and schedules it through two managers, a
 * TimerAlarmManager and an AndroidAlarmManager. onCreate builds the managers, the notification,
 * the screen-off and time-tick receivers, the binder, and a timer that starts RemoteService every
 * 30 s. Each start command either takes pushed JSON or, on the first start, loads the data from
 * VideoAlarm, then updates a CPU wake lock based on how close the next alarm is. onDestroy tears
 * all of this down and asks VideoAlarm to start the service again.
 */
package com.jalreren.android.fan.videoalarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 前台闹钟服务：加载闹钟数据，通过定时器和AlarmManager调度闹钟，并定时拉起RemoteService
 */
public class DemoService extends Service {
	private AlarmData alarmData;
	private AbstractAlarmManager androidAlarmManager;
	private AbstractAlarmManager timerAlarmManager;
	private VideoAlarm videoAlarm;
	private BroadcastReceiver screenOffReceiver;
	private BroadcastReceiver timeTickReceiver;
	private boolean isLoaded = false;
	private PowerManager.WakeLock wakeLock;
	private Binder binder;
	private ServiceConnection remoteServiceConnection;
	private Timer timer;

	public static void startDemoService(Context context, ServiceConnection serviceConnection) {
		try {
			Intent intent = new Intent(context, DemoService.class);
			// From API 26 a started service must call startForeground soon after
			// startForegroundService, which onCreate does through setNotification.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
			if (serviceConnection != null) {
				context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		} catch (Exception e) {
			Log.e(DemoService.class.getName(), e.getMessage(), e);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(getClass().getName(), "onCreate()");
		timerAlarmManager = new TimerAlarmManager(this);
		androidAlarmManager = new AndroidAlarmManager(this);
		videoAlarm = VideoAlarm.getInstance(this);
		//设置前台通知
		setNotification();
		bindScreenOff();
		bindTimeTick();

		binder = new IMyAidlInterface.Stub() {

			@Override
			public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
				Log.d(getClass().getName(), "basicTypes");
			}
		};

		remoteServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Called when the remote process dies, so the remote service is started again at
				// once instead of waiting for the next timer tick.
				startRemoteService();
			}
		};
		timer = new Timer();
		// The task runs on the Timer's own background thread: first 3 s after creation, then every
		// 30 s.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				startRemoteService();
			}
		}, new Date(System.currentTimeMillis()+3000), 30*1000);
	}

	private void startRemoteService() {
		RemoteService.startRemoteService(this, remoteServiceConnection);
	}

	private void setNotification() {
		Log.d(getClass().getName(), ".setNotification()");
		Notification.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			String channelId = "视频闹钟";
			// Channel id and display name are the same string; creating an existing channel again
			// does not duplicate it. Sound is cleared, so the notification is silent.
			NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
			channel.setShowBadge(false);
			channel.setSound(null, null);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, channelId);
		} else {
			builder = new Notification.Builder(this);
		}
		Notification notification = builder.setContentTitle("闹钟已开启")
				.setContentIntent(getActivity())
				.setSmallIcon(R.mipmap.ic_launcher)
				.build();
		// The notification id must be non-zero for startForeground.
		startForeground(20, notification);
	}

	private void bindScreenOff() {
		screenOffReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent broadcastIntent) {
				tryWakeLock();
				Intent intent = new Intent(context, OnePxActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// non-Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// SCREEN_OFF is delivered only to receivers registered at runtime, so this receiver lives
		// exactly as long as the service.
		registerReceiver(screenOffReceiver, intentFilter);

	}

	private void bindTimeTick() {
		timeTickReceiver = new DemoStartReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		// TIME_TICK arrives once a minute and, like SCREEN_OFF, only reaches receivers registered
		// at runtime.
		registerReceiver(timeTickReceiver, filter);
	}


	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(getClass().getName(), ".onStartCommand()" +
				" trigger:" + (intent != null ? intent.getStringExtra(VideoAlarm.EXTRA_ALARM_TRIGGER) : "intent is null") +
				" thread:" + Thread.currentThread());
		handleStartCommand(intent);
		// START_STICKY makes the system recreate the service with a null intent, which
		// tryHandlePush rejects, so the load path runs instead.
		return START_STICKY;
	}

	private void handleStartCommand(Intent intent) {
		// A push wins; otherwise the first command loads saved data and forces a reschedule. Later
		// commands reschedule only when VideoAlarm reports triggered alarms. A push leaves
		// isLoaded false, so the next plain command skips the load but still forces one
		// reschedule.
		if (!tryHandlePush(intent)) {
			if (alarmData == null && !isLoaded) {
				alarmData = videoAlarm.pull();
			}
			tryTriggerAlarms(!isLoaded);
			isLoaded = true;
		}
		tryWakeLock();
	}

	/**
	 * @return 是否重新设置了闹钟
	 */
	private boolean tryTriggerAlarms(boolean forceUpdate) {
		if (alarmData == null) {
			return false;
		}
		Set<AlarmData.Alarm> triggerAlarms = videoAlarm.tryTriggerAlarms(alarmData);
		// Both managers get the same data; each setAlarmData cancels what that manager had
		// scheduled before.
		if (triggerAlarms.size() > 0 || forceUpdate) {
			Log.d(getClass().getName(), "tryTriggerAlarms:" + triggerAlarms);
			timerAlarmManager.setAlarmData(alarmData);
			androidAlarmManager.setAlarmData(alarmData);
			return true;
		}
		return false;
	}

	/**
	 * 15分钟内有闹钟触发时持有CPU唤醒锁，否则释放
	 */
	private void tryWakeLock() {
		boolean cpuWakeUp = false;
		if (alarmData != null && alarmData.isEnabled()) {
			for (AlarmData.Alarm alarm : alarmData.getAlarms()) {
				// Example: a trigger 10 minutes ahead gives 600000 < 900000, so the lock is held;
				// a trigger time already past gives a negative difference and also holds it.
				if (alarm.isEnabled() && alarm.getTriggerTimeMs() - System.currentTimeMillis() < 15 * 60 * 1000) {
					cpuWakeUp = true;
				}
			}
		}
		boolean wakeLockHold = wakeLock != null && wakeLock.isHeld();
		// A new lock is acquired only when none is held, and an unheld old lock is simply
		// replaced.
		if (cpuWakeUp && !wakeLockHold) {
			Log.d(getClass().getName(), "tryWakeLock() cpuWakeUp");
			wakeLock = ContextUtils.wakeCpu(this);
		}
		if (!cpuWakeUp && wakeLockHold) {
			Log.d(getClass().getName(), "tryWakeLock() wakeLock.release");
			wakeLock.release();
		}
	}

	/**
	 * 拦截服务启动时的Json格式字符串，实现闹钟重写
	 */
	private boolean tryHandlePush(Intent intent) {
		if (intent == null) {
			return false;
		}
		String alarmJsonString = intent.getStringExtra(VideoAlarm.EXTRA_ALARM_DATA);
		if (alarmJsonString == null) {
			return false;
		}
		try {
			// Malformed JSON throws IllegalArgumentException, which is caught below, so the caller
			// falls back to the load path.
			AlarmData alarmData = AlarmData.from(alarmJsonString);
			if (alarmData != null) {
				Log.d(getClass().getName(), "tryHandlePush()<=" + alarmJsonString);
				this.alarmData = alarmData;
				// Saved before scheduling, so a later pull returns the pushed data.
				videoAlarm.saveAlarmData(alarmData);
				timerAlarmManager.setAlarmData(alarmData);
				androidAlarmManager.setAlarmData(alarmData);
				return true;
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return false;
	}

	private PendingIntent getActivity() {
		// Opens an activity in this package by class name when the notification is tapped.
		Intent intent = new Intent();
		intent.setClassName(this, "io.dcloud.PandoraEntry");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onDestroy() {
		if (screenOffReceiver != null) {
			unregisterReceiver(screenOffReceiver);
		}
		if (timeTickReceiver != null) {
			unregisterReceiver(timeTickReceiver);
		}
		if (remoteServiceConnection != null) {
			try {
				unbindService(remoteServiceConnection);
			} catch (IllegalArgumentException e) {
				// Not bound yet: the timer binds for the first time 3 s after creation.
				Log.e(getClass().getName(), e.getMessage(), e);
			}
		}
		if (timer != null) {
			timer.cancel();
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// destroy cancels everything each manager had scheduled, including the system alarms.
		timerAlarmManager.destroy();
		androidAlarmManager.destroy();
		super.onDestroy();
		try {
			// Runs after super.onDestroy; failures are logged and swallowed.
			videoAlarm.startService();
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
	}
}
