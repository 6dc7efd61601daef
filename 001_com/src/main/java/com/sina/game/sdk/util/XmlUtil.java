/*
 * Saves UserAccountBean lists as an account document with one user element each, and reads them
 * back. Fields pass through maps from ReflectUtil. When writing, invokeClass2Map turns a bean into
 * tag names and text. When reading, it gives the set of accepted tags, and invokeNewObj builds a
 * bean from the filled map.
 */
package com.sina.game.sdk.util;

import android.util.Xml;

import com.sina.game.sdk.json.UserAccountBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * XML解析
 * 
 * 
 */
public class XmlUtil {
	private static final String UTF8 = "UTF-8";

	public static void writeToXml(List<UserAccountBean> users, OutputStream out)
			throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out, UTF8);
		serializer.startDocument(UTF8, true);
		serializer.startTag(null, "account");
		for (UserAccountBean user : users) {
			serializer.startTag(null, "user");
			boolean isWrited = setXmlTag(serializer, user);
			if (isWrited) {
				serializer.endTag(null, "user");
			}
		}
		serializer.endTag(null, "account");
		serializer.endDocument();
		// The stream is flushed and closed here, so callers must not write to it afterward.
		out.flush();
		out.close();
	}

	private static boolean setXmlTag(XmlSerializer serializer, UserAccountBean obj) throws IOException {
		Map<String, String> maps = ReflectUtil.invokeClass2Map(obj);
		if (maps != null && !maps.isEmpty()) {
			for (Map.Entry<String, String> entry : maps.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				serializer.startTag(null, key);
				serializer.text(value);
				serializer.endTag(null, key);

			}
			return true;
		}
		return false;
	}

	public static void writeToXml(UserAccountBean user, OutputStream out)
			throws Exception {
		List<UserAccountBean> users = new ArrayList<UserAccountBean>();
		users.add(user);
		writeToXml(users, out);
	}

	public static List<UserAccountBean> readFromXml(InputStream in)
			throws Exception {
		List<UserAccountBean> users = null;
		UserAccountBean accountBean = null;
		Map<String, String> map = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, UTF8);
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				users = new ArrayList<UserAccountBean>();
				break;
			case XmlPullParser.START_TAG:
				if ("user".equals(parser.getName())) {
					// Each user element starts a fresh bean and a map of its fields, and child
					// values fill this map until the closing user tag.
					accountBean = new UserAccountBean();
					map = ReflectUtil.invokeClass2Map(accountBean);
				} else if (!"account".equals(parser.getName())) {
					// nextText leaves the parser on the child's end tag, so getName then returns
					// the child's name and that end tag never reaches the switch.
					String value = parser.nextText();
					String key = parser.getName();
					setUserAccountValue(key, value, map);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("user".equals(parser.getName())) {
					Object instanceBean = ReflectUtil.invokeNewObj(
							accountBean, map);
					if (instanceBean instanceof UserAccountBean) {
						users.add((UserAccountBean) instanceBean);
						accountBean = null;
					}
				}
				break;
			}
			eventType = parser.next();
		}
		return users;
	}

	private static boolean setUserAccountValue(String key, String value,
			Map<String, String> map) {
		// Only tags already present as keys are stored, so a child tag that is not among the
		// bean's fields leaves the map unchanged.
		if (map != null && !map.isEmpty() && map.containsKey(key)) {
			map.put(key, value);
			return true;
		}
		return false;
	}
}
