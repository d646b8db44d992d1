/*
 * Static helpers that tie the app language to a saved preference, the options menu and the running
 * activity. The saved code lives in MainPreferences. markLanguageMenu shows it as a checked item,
 * while selectLanguageMenuItem and changeLanguage write it and restart the activity so its
 * resources reload. getLanguageIconRes picks a drawable for a code. Codes are compared with the
 * CONFIG_LANGUAGE_* string resources.
 */
package com.brivibex.elstat.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.live.oem.R;

public final class LanguageHelper
{
	/**
	 * Matches the system locale's language by prefix against CONFIG_LANGUAGES in array order and
	 * returns the configured entry, not the locale value. An empty locale language, or no match,
	 * yields the English code.
	 */
	public static String getCurrentLanguage(Context context)
	{
		String currentLanguage = context.getResources().getConfiguration().locale.getLanguage();
		if(!TextUtils.isEmpty(currentLanguage))
		{
			for(String language : context.getResources().getStringArray(R.array.CONFIG_LANGUAGES))
			{
				if(currentLanguage.startsWith(language))
				{
					return language;
				}
			}
		}

		return context.getString(R.string.CONFIG_LANGUAGE_ENGLISH);
	}


	public static String getSavedLanguage(Context context)
	{
		return MainPreferences.getLanguage(context);
	}


	/**
	 * Comparison ignores case. A saved value that matches none of the six codes leaves every item
	 * as it was.
	 */
	public static void markLanguageMenu(Context context, Menu menu)
	{
		String lang = MainPreferences.getLanguage(context);

		if(context.getString(R.string.CONFIG_LANGUAGE_ENGLISH).equalsIgnoreCase(lang))
		{
			menu.findItem(R.id.action_language_english).setChecked(true);
		}
		else if(context.getString(R.string.CONFIG_LANGUAGE_CHINESE).equalsIgnoreCase(lang))
		{
			menu.findItem(R.id.action_language_chinese).setChecked(true);
		}
		else if(context.getString(R.string.CONFIG_LANGUAGE_SPANISH).equalsIgnoreCase(lang))
		{
			menu.findItem(R.id.action_language_spanish).setChecked(true);
		}
		else if(context.getString(R.string.CONFIG_LANGUAGE_PORTUGUESE).equalsIgnoreCase(lang))
		{
			menu.findItem(R.id.action_language_portuguese).setChecked(true);
		}
		else if(context.getString(R.string.CONFIG_LANGUAGE_TURKISH).equalsIgnoreCase(lang))
		{
			menu.findItem(R.id.action_language_turkish).setChecked(true);
		}
		else if(context.getString(R.string.CONFIG_LANGUAGE_FRENCH).equalsIgnoreCase(lang))
		{
			menu.findItem(R.id.action_language_french).setChecked(true);
		}
	}


	public static boolean isLanguageMenuItem(MenuItem menuItem)
	{
		return menuItem.getItemId() == R.id.action_language_english
			   || menuItem.getItemId() == R.id.action_language_spanish
			   || menuItem.getItemId() == R.id.action_language_chinese
			   || menuItem.getItemId() == R.id.action_language_portuguese
			   || menuItem.getItemId() == R.id.action_language_turkish
			   || menuItem.getItemId() == R.id.action_language_french;
	}


	/**
	 * Acts only when the item is not yet checked, so choosing the current language does nothing.
	 * The preference is saved before the restart so the new activity reads it. An id outside the
	 * six cases is still checked and still restarts the activity, without saving anything.
	 */
	public static void selectLanguageMenuItem(Activity activity, MenuItem menuItem)
	{
		if(!menuItem.isChecked())
		{
			menuItem.setChecked(true);
			switch(menuItem.getItemId())
			{
				case R.id.action_language_english:
					MainPreferences.setLanguage(activity, activity.getString(R.string.CONFIG_LANGUAGE_ENGLISH));
					break;
				case R.id.action_language_chinese:
					MainPreferences.setLanguage(activity, activity.getString(R.string.CONFIG_LANGUAGE_CHINESE));
					break;
				case R.id.action_language_portuguese:
					MainPreferences.setLanguage(activity, activity.getString(R.string.CONFIG_LANGUAGE_PORTUGUESE));
					break;
				case R.id.action_language_spanish:
					MainPreferences.setLanguage(activity, activity.getString(R.string.CONFIG_LANGUAGE_SPANISH));
					break;
				case R.id.action_language_turkish:
					MainPreferences.setLanguage(activity, activity.getString(R.string.CONFIG_LANGUAGE_TURKISH));
					break;
				case R.id.action_language_french:
					MainPreferences.setLanguage(activity, activity.getString(R.string.CONFIG_LANGUAGE_FRENCH));
					break;
			}

			// on Android 6.0 the activity is restarted instead of recreated
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
			{
				Intent intent = activity.getIntent();
				activity.finish();
				activity.startActivity(intent);
			}
			else
			{
				activity.recreate();
			}
		}
	}


	/**
	 * Compares case-sensitively, unlike markLanguageMenu, and calls equals on the saved value, so
	 * it relies on that value being non-null. It recreates the activity only when the language
	 * actually changes.
	 */
	public static void changeLanguage(Activity activity, String lang)
	{
		String prevLang = MainPreferences.getLanguage(activity);
		if(!prevLang.equals(lang))
		{
			MainPreferences.setLanguage(activity, lang);
			activity.recreate();
		}
	}

	/**
	 * Starts from the English icon, which also covers any unrecognised code; langCode must be
	 * non-null.
	 */
	public static int getLanguageIconRes(Context context, String langCode){
		int resId = R.drawable.ic_action_en;

		if (!langCode.equals(context.getString(R.string.CONFIG_LANGUAGE_ENGLISH))){
			if(langCode.equals(context.getString(R.string.CONFIG_LANGUAGE_CHINESE)))
			{
				resId = R.drawable.ic_action_zh;
			}
			else if(langCode.equals(context.getString(R.string.CONFIG_LANGUAGE_SPANISH)))
			{
				resId = R.drawable.ic_action_es;
			}
			else if(langCode.equals(context.getString(R.string.CONFIG_LANGUAGE_PORTUGUESE)))
			{
				resId = R.drawable.ic_action_pt;
			}
			else if(langCode.equals(context.getString(R.string.CONFIG_LANGUAGE_TURKISH)))
			{
				resId = R.drawable.ic_action_tr;
			}
			else  if(langCode.equals(context.getString(R.string.CONFIG_LANGUAGE_FRENCH)))
			{
				resId = R.drawable.ic_action_fr;
			}
		}
		return resId;
	}
}
