/*
 * Holds a private string-to-string map whose only operation empties it.
 */
package kr.bridera.sms;

import java.util.HashMap;

/**
 * SMS 항목 목록
 */
public class SmsArrayList {
	private HashMap<String, String> smsMap = new HashMap<String, String>();

	public void clearSmsMapItemAll() {
		smsMap.clear();
	}
}
