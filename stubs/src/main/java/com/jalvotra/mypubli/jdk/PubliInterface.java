package com.jalvotra.mypubli.jdk;

/**
 * Stand-in for the ad library's callback interface (an ad service is not rebuilt here): what the
 * activity that shows ads answers.
 */
public interface PubliInterface
{
	public void onHandle(AppParams sender, String action, String value);
	public boolean isInFront();
	public boolean needUpgrade();
	public boolean upgradeAvailable();
	public boolean newPackage(String packageName);
	public boolean promoteApp(String packageName);
	public void onPopupError(int event);
	public void onRewardedVideo(int rewardType);
	public void onRewardedStatus(int status);
}
