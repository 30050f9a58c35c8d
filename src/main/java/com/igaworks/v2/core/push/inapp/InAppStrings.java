package com.igaworks.v2.core.push.inapp;

import java.util.HashMap;
import java.util.Map;

public class InAppStrings {
	public static final String DO_NOT_SHOW_TODAY_ANYMORE = "do_not_show_today_anymore";
	public static final String CLOSE_BTN_TEXT = "close_btn_text";
	public static final String LANDING_BTN_TEXT = "landing_btn_text";
	
	public static final int LANGUAGE_KO = 0;
	public static final int LANGUAGE_ZH = 1;
	public static final int LANGUAGE_JA = 2;
	
	private static Map<String, String> localizedStrings;
	/**
	 * Set on each call; a language that matches none of the codes falls back to English.
	 */
	private static int languageIndex = -1;

	/*
	 * Returns the button texts for the given language code.
	 */
	public static Map<String, String> getLocalizedStrings(String language) {
		localizedStrings = new HashMap<String, String>();
		if(language.contains("ko")) languageIndex = LANGUAGE_KO;
		else if(language.contains("zh")) languageIndex = LANGUAGE_ZH;
		else if(language.contains("ja")) languageIndex = LANGUAGE_JA;
		else languageIndex = -1;
		
		switch(languageIndex) {
		case LANGUAGE_KO :
			localizedStrings.put(DO_NOT_SHOW_TODAY_ANYMORE, "오늘 하루 그만보기");
			localizedStrings.put(CLOSE_BTN_TEXT, "닫기");
			localizedStrings.put(LANDING_BTN_TEXT, "바로가기");
			break;
		case LANGUAGE_ZH:
			localizedStrings.put(DO_NOT_SHOW_TODAY_ANYMORE, "今日内不再显示");
			localizedStrings.put(CLOSE_BTN_TEXT, "关闭");
			// Only the Korean set translates the landing button; the Chinese and Japanese sets use
			// "Go".
			localizedStrings.put(LANDING_BTN_TEXT, "Go");
			break;
		case LANGUAGE_JA:
			localizedStrings.put(DO_NOT_SHOW_TODAY_ANYMORE, "今日は表示しない");
			localizedStrings.put(CLOSE_BTN_TEXT, "閉じる");
			localizedStrings.put(LANDING_BTN_TEXT, "Go");
			break;
			default: 
				localizedStrings.put(DO_NOT_SHOW_TODAY_ANYMORE, "Don't show me today");
				localizedStrings.put(CLOSE_BTN_TEXT, "Close");
				localizedStrings.put(LANDING_BTN_TEXT, "Go");
			
		}
		return localizedStrings;
	}
	
	public enum DisplayType {
		FULL_WEB_VIEW, FULL_IMAGE, BAR, MODAL, CAROUSEL
	}
	
	public enum AnimationType {
		VERTICAL_SLIDE, FADE_IN_OUT, HORIZONTAL_SLIDE
	}
}
