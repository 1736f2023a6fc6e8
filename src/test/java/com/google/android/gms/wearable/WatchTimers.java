package com.google.android.gms.wearable;

import java.lang.reflect.Field;
import java.util.Map;

/** The tests' look at the timers the watch was handed (/pause_timer, /workout_timer). */
public class WatchTimers {

	/** The long under key in the data item at path, null when there is none. */
	public static Long value(String path, String key) throws Exception {
		DataItem item = Wearable.dataItems.get(path);
		if (item == null) {
			return null;
		}
		Field values = DataMap.class.getDeclaredField("values");
		values.setAccessible(true);
		return (Long) ((Map<?, ?>) values.get(item.dataMap)).get(key);
	}
}
