/*
 * Each setter records its value under a fixed key in an insertion-ordered map, which showVariables
 * lists in the order set, followed by the int and then the string extras. The constructor casts
 * the activity to PubliInterface, so any other activity throws ClassCastException. init and exit
 * call the activity back synchronously, and getIntExtra gives 0 for a missing name.
 */
package com.jalvotra.mypubli.jdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the ad library's settings object (an ad service is not rebuilt here): it keeps the
 * values it is given and the app's extras, and shows no ads.
 */
public class AppParams
{
	private final Activity activity;
	private final PubliInterface owner;
	private final String country;
	private final Map<String, Object> values=new LinkedHashMap<String, Object>();
	private final Map<String, Integer> intExtras=new HashMap<String, Integer>();
	private final Map<String, String> stringExtras=new HashMap<String, String>();


	public AppParams(Activity activity, String packageName)
	{
		this.activity=activity;
		this.owner=(PubliInterface)activity;
		Locale locale=activity.getResources().getConfiguration().getLocales().get(0);
		this.country=locale.getCountry().toLowerCase(Locale.ROOT);
		values.put("packageName",packageName);
	}


	public void setAdmobId(String appId, String bannerId, String popupId, String rewardedId)
	{
		values.put("admobAppId",appId);
		values.put("admobBannerId",bannerId);
		values.put("admobPopupId",popupId);
		values.put("admobRewardedId",rewardedId);
	}


	public void setStartAppId(String startAppId)
	{
		values.put("startAppId",startAppId);
	}


	public void setDefaultBanner(int banner)
	{
		values.put("defaultBanner",banner);
	}


	public void setDefaultInterstitial(int interstitial)
	{
		values.put("defaultInterstitial",interstitial);
	}


	public void setDefaultPopup(int popup, int every, int seconds)
	{
		values.put("defaultPopup",popup+" "+every+" "+seconds);
	}


	public void setDefaultPosition(int position)
	{
		values.put("defaultPosition",position);
	}


	public void setSurface(LinearLayout top, LinearLayout bottom)
	{
		values.put("surfaceTop",top);
		values.put("surfaceBottom",bottom);
	}


	public void setAppLanguage(String language)
	{
		values.put("appLanguage",language);
	}


	public void setDeveloper(String developer)
	{
		values.put("developer",developer);
	}


	public void setSelfPromotion(String selfPromotion)
	{
		values.put("selfPromotion",selfPromotion);
	}


	public void setCookiesMessage(int cookiesMessage)
	{
		values.put("cookiesMessage",cookiesMessage);
	}


	/**
	 * Ready at once: tells the activity, as the ad library does once it is set up.
	 */
	public void init()
	{
		owner.onHandle(this,"INIT_PUBLICITAT",null);
	}


	public void initPublicitat()
	{
	}


	public void showPopup()
	{
	}


	public void destroy()
	{
	}


	/**
	 * No interstitial to show before leaving: the activity is told at once that it is over.
	 */
	public void exit()
	{
		owner.onHandle(this,"INTERTITIAL_COMPLITED",null);
	}


	public void putExtra(String name, int value)
	{
		intExtras.put(name,value);
	}


	public void putExtra(String name, String value)
	{
		stringExtras.put(name,value);
	}


	public int getIntExtra(String name)
	{
		Integer value=intExtras.get(name);
		return value==null ? 0 : value;
	}


	public boolean isSelfPromotion()
	{
		return values.get("selfPromotion")!=null;
	}


	public String getCountry()
	{
		return country;
	}


	public boolean isDebug()
	{
		return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)!=0;
	}


	public void showVariables()
	{
		StringBuilder text=new StringBuilder();
		for (Map.Entry<String, Object> value : values.entrySet()) text.append(value.getKey()+": "+value.getValue()+"\n");
		for (Map.Entry<String, Integer> value : intExtras.entrySet()) text.append(value.getKey()+": "+value.getValue()+"\n");
		for (Map.Entry<String, String> value : stringExtras.entrySet()) text.append(value.getKey()+": "+value.getValue()+"\n");
		new AlertDialog.Builder(activity).setTitle("AppParams").setMessage(text.toString()).setPositiveButton("Close",null).create().show();
	}
}
