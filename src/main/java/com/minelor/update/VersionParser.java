/*
 * Reads an update description from XML with a pull parser into a VersionInfo, returning null on
 * any parse or number error.
 */
package com.minelor.update;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class VersionParser {

	public static VersionInfo parse(InputStream xml) {
		VersionInfo info = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(xml, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					info = new VersionInfo();
					break;
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					// Tags are matched wherever they appear, so wrapper elements are ignored. Only
					// code is matched case-insensitively, and a non-numeric code makes the whole
					// result null.
					if (tag.equalsIgnoreCase("code")) {
						info.setCode(Integer.parseInt(parser.nextText()));
					} else if (tag.equals("name")) {
						info.setName(parser.nextText());
					} else if (tag.equals("url")) {
						info.setUrl(parser.nextText());
					} else if (tag.equals("softname")) {
						info.setSoftName( parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
			xml.close();
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}
	public static VersionInfo parse(String xml) {
		return parse(toStream(xml));
	}
	private static InputStream toStream(String xml) {
		// Null or blank input yields a null stream, so parse(String) then returns null through the
		// catch.
		if (xml != null && !xml.trim().equals("")) {
			try {
				return new ByteArrayInputStream(xml.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}


}
