package com.sina.game.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a bean's instance fields into a name-to-text map (the form a request posts, the tags a
 * saved account is written with) and fills a bean back from such a map.
 */
public class ReflectUtil {

	/**
	 * Every instance field of the bean and its superclasses; a null value becomes "".
	 */
	public static Map<String, String> invokeClass2Map(Object obj) {
		if (obj == null) {
			return null;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
					continue;
				}
				try {
					f.setAccessible(true);
					Object value = f.get(obj);
					map.put(f.getName(), value == null ? "" : String.valueOf(value));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	/**
	 * Sets each field named in the map from its text (String, int, long and boolean fields) and
	 * returns the bean.
	 */
	public static Object invokeNewObj(Object obj, Map<String, String> map) {
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || !map.containsKey(f.getName())) {
					continue;
				}
				String value = map.get(f.getName());
				try {
					f.setAccessible(true);
					Class<?> t = f.getType();
					if (t == String.class) {
						f.set(obj, value);
					} else if (t == int.class) {
						f.setInt(obj, Integer.parseInt(value));
					} else if (t == long.class) {
						f.setLong(obj, Long.parseLong(value));
					} else if (t == boolean.class) {
						f.setBoolean(obj, Boolean.parseBoolean(value));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}
}
