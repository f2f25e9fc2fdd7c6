/*
 * Parses the alarm JSON shown below into an AlarmData that holds a global switch and a TreeSet of
 * Alarm entries, and writes the same shape back through toString. The public from overloads all
 * funnel into the private JSONObject parsers and turn JSON or I/O errors into
 * IllegalArgumentException. After parsing, Alarm offers setters only for trigger time, expiry
 * time, trigger count and enabled, so title, video, poster, hour, minute and days keep their
 * parsed values.
 */
package com.jalreren.android.fan.videoalarm;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟数据实体，负责闹钟Json数据格式解析和序列化。
 *
 * <code><pre>
 * {
 * "enabled":true,//全局闹钟开关
 * "alarms":[{
 * "title":"视频闹钟",
 * "video":"",//视频地址
 * "poster":"00234",
 * "hour":7,
 * "minute":0,
 * "enabled":true,//单个闹钟开关
 * "triggerCount":0,//已触发次数
 * "triggerTimeMs":1571578249601,//触发时间毫秒数
 * "expireTimeMs":1571578296264,//闹钟到期时间毫秒数
 * "days":[2,3,4,5,6] //空数组表示单次触发,1~7表示星期几
 * }]
 * }
 * </pre></code>
 */
public class AlarmData {

	/** 全局闹钟总开关 */
	private boolean enabled;
	/** 单个闹钟集合 */
	private Set<Alarm> alarms;

	/**
	 * A missing "enabled" defaults to true, and a missing "alarms" throws. The TreeSet keeps one
	 * element per compareTo key, so only an alarm equal to one read before, with the same
	 * triggerTimeMs, collapses into it.
	 */
	private static AlarmData from(JSONObject jsonObject) throws JSONException {
		AlarmData alarmData = new AlarmData();
		alarmData.enabled = jsonObject.optBoolean("enabled", true);
		alarmData.alarms = new TreeSet<>();
		JSONArray alarms = jsonObject.getJSONArray("alarms");
		for (int i = 0, n = alarms.length(); i < n; i++) {
			// Each element must be an object carrying poster, hour, minute and days, otherwise
			// Alarm.from throws a JSONException.
			alarmData.alarms.add(AlarmData.Alarm.from(alarms.getJSONObject(i)));
		}
		return alarmData;
	}

	/**
	 * 从JSONObject字符串反序列化为AlarmData实例
	 */
	public static AlarmData from(String jsonString) {
		try {
			return from(new JSONObject(jsonString));
		} catch (JSONException e) {
			// The raw input is logged before rethrowing, so a parse failure shows the offending
			// text in logcat.
			Log.e(AlarmData.class.getName(), ".from()<=" + jsonString);
			throw new IllegalArgumentException("Json parse error", e);
		}
	}

	/**
	 * 从InputStream反序列化为AlarmData实例
	 */
	public static AlarmData from(InputStream is) {
		try {
			// Reads the stream to its end in 8192-byte chunks and does not close it, so closing
			// stays with the caller.
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream(8192);
			byte[] buff = new byte[8192];
			int rc = 0;
			while ((rc = is.read(buff)) != -1) {
				if (rc > 0) {
					swapStream.write(buff, 0, rc);
				}
			}
			// The collected bytes are decoded with the platform default charset, which is UTF-8 on
			// Android.
			return from(swapStream.toString());
		} catch (IOException e) {
			throw new IllegalArgumentException("Json parse error", e);
		}
	}

	/** 全局闹钟总开关是否启动 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns the live set itself rather than a copy.
	 */
	public Set<AlarmData.Alarm> getAlarms() {
		return alarms;
	}


	@Override
	public String toString() {
		try {
			JSONArray alarms = new JSONArray();
			// Output order follows the TreeSet: triggerTimeMs, then hour, minute, title, video and
			// days.
			for (AlarmData.Alarm alarm : this.alarms) {
				alarms.put(alarm.toJSONObject());
			}
			return new JSONObject()
					.put("enabled", this.enabled)
					.put("alarms", alarms)
					.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException("Json encode error", e);
		}
	}

	/**
	 * A single alarm entry; the constructor is private, so instances come only from the from
	 * methods.
	 */
	public static class Alarm implements Comparable<Alarm> {
		private String title;
		private String video;
		private String poster;
		/** 触发小时&分钟，24小时值域，00~23 */
		private int hour;
		private int minute;
		/** 已触发次数 */
		private int triggerCount = 0;
		/** 单个闹钟开关 */
		private boolean enabled = true;
		/** 触发时间 */
		private long triggerTimeMs;
		/** 到期时间 */
		private long expireTimeMs;
		/** 触发日期 */
		private int[] days;

		public static Alarm from(String jsonString) {
			try {
				return from(new JSONObject(jsonString));
			} catch (JSONException e) {
				Log.e(Alarm.class.getName(), ".from()<=" + jsonString);
				throw new IllegalArgumentException("Json parse error", e);
			}
		}

		private static Alarm from(JSONObject jsonObject) throws JSONException {
			Alarm alarm = new Alarm();
			// title and video fall back to defaults, while poster, hour, minute and days are
			// required, because getString, getInt and getJSONArray throw when a key is missing.
			alarm.title = jsonObject.optString("title", "视频闹钟");
			alarm.video = jsonObject.optString("video", "");
			alarm.poster = jsonObject.getString("poster");
			alarm.hour = jsonObject.getInt("hour");
			alarm.minute = jsonObject.getInt("minute");
			// These three fields become 0 when absent, and so does a 0 trigger time that has not
			// yet been computed.
			alarm.triggerCount = jsonObject.optInt("triggerCount");
			alarm.triggerTimeMs = jsonObject.optLong("triggerTimeMs");
			alarm.expireTimeMs = jsonObject.optLong("expireTimeMs");
			alarm.enabled = jsonObject.optBoolean("enabled", true);
			JSONArray days = jsonObject.getJSONArray("days");
			int n = days.length();
			if (n == 0) {
				alarm.days = new int[0];
			} else {
				//去重升序
				int j = 0;
				// Indexed by day number 1 to 7, with index 0 unused; values outside that range are
				// dropped silently.
				int[] dayPresent = new int[8];
				for (int i = 0; i < n; i++) {
					int day = days.getInt(i);
					if (day > 0 && day <= 7) {
						if (dayPresent[day] == 0) {
							dayPresent[day] = 1;
						}
					}
				}
				// Example: input [5,2,5,9] gives n=4 and marks days 2 and 5, so sortedDays is
				// [2,5,0,0] with j=2, and the copy trims it to [2,5].
				int[] sortedDays = new int[n];
				for (int i = 1; i < 8; i++) {
					if (dayPresent[i] == 1) {
						sortedDays[j++] = i;
					}
				}
				// When every entry was out of range, j is 0 and days becomes empty, which
				// AbstractAlarmManager then treats as a one-shot alarm (day 0).
				alarm.days = (j == n) ? sortedDays : Arrays.copyOf(sortedDays, j);
			}
			return alarm;
		}

		private Alarm() {
		}

		public void setTriggerTimeMs(long triggerTimeMs) {
			this.triggerTimeMs = triggerTimeMs;
		}

		public long getExpireTimeMs() {
			return expireTimeMs;
		}

		public void setExpireTimeMs(long expireTimeMs) {
			this.expireTimeMs = expireTimeMs;
		}

		public long getTriggerTimeMs() {
			return triggerTimeMs;
		}

		public int getTriggerCount() {
			return triggerCount;
		}

		public void setTriggerCount(int triggerCount) {
			this.triggerCount = triggerCount;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public String getTitle() {
			return title;
		}

		public String getVideo() {
			return video;
		}

		public String getPoster() {
			return poster;
		}

		public int getHour() {
			return hour;
		}

		public int getMinute() {
			return minute;
		}

		public int[] getDays() {
			return days;
		}

		/**
		 * Equality uses title, video, hour, minute and days, while ordering uses triggerTimeMs and
		 * then the same fields. A TreeSet dedups by ordering, not by this method.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			Alarm alarm = (Alarm) o;
			return hour == alarm.hour &&
					minute == alarm.minute &&
					title.equals(alarm.title) &&
					video.equals(alarm.video) &&
					Arrays.equals(days, alarm.days);
		}

		@Override
		public int hashCode() {
			// Uses the same five fields as equals, so equal alarms hash alike.
			int result = Arrays.hashCode(new int[]{title.hashCode(), video.hashCode(), hour, minute});
			result = 31 * result + Arrays.hashCode(days);
			return result;
		}

		/**
		 * days is written from the already sorted, deduplicated array, so a parse followed by a
		 * write normalizes the day list.
		 */
		private JSONObject toJSONObject() throws JSONException {
			JSONArray days = new JSONArray();
			for (int day : this.days) {
				days.put(day);
			}
			return new JSONObject()
					.put("title", this.title)
					.put("video", this.video)
					.put("poster", this.poster)
					.put("hour", this.hour)
					.put("minute", this.minute)
					.put("triggerCount", this.triggerCount)
					.put("enabled", this.enabled)
					.put("triggerTimeMs", this.triggerTimeMs)
					.put("days", days)
					.put("expireTimeMs", this.expireTimeMs)
					;
		}

		@Override
		public String toString() {
			try {
				return toJSONObject().toString();
			} catch (JSONException e) {
				throw new IllegalArgumentException("Json encode error", e);
			}
		}

		@Override
		public int compareTo(Alarm o) {
			// Compares with < instead of subtracting, since the difference of two longs does not
			// fit the int result.
			if (this.triggerTimeMs != o.triggerTimeMs) {
				return this.triggerTimeMs < o.triggerTimeMs ? -1 : 1;
			}
			if (this.hour != o.hour) {
				return this.hour - o.hour;
			}
			if (this.minute != o.minute) {
				return this.minute - o.minute;
			}
			if (!this.title.equals(o.title)) {
				return this.title.compareTo(o.title);
			}
			if (!this.video.equals(o.video)) {
				return this.video.compareTo(o.video);
			}
			// Days are compared by their text form, so "[2, 5]" sorts before "[3]", and "[]" sorts
			// after any non-empty list because ']' is greater than a digit.
			return Arrays.toString(this.days).compareTo(Arrays.toString(o.days));
		}

	}
}
