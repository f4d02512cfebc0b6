/*
 * Checks the menu's language, share and rating actions and what survives a restart. The language
 * dialog must list six languages and mark the current one, and a choice renames both the menu and
 * the territories and is kept across a restart; the device locale picks the starting language.
 * Share and Facebook must open their intents, and the rating prompt stores its voted flag only
 * when the store is chosen.
 */
package com.selnolor.worldquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.jalvotra.myrecord.jdk.RecordConnector;
import com.selnolor.worldquiz.classes.Territori;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

public class MenuTest extends AppTest
{
	/**
	 * Looks a territory's name up by its code on the loaded map, null when no loaded territory has
	 * that code.
	 */
	private String nameOf(String code)
	{
		for (Territori territori : device.gameView().getTerritoris()) if ( territori!=null && code.equals(territori.getCode()) ) return territori.getNom();
		return null;
	}


	@Test
	public void languageListsSixMarksTheCurrentAndSwitchesForGood()
	{
		startApp(false);
		device.tap("btnLanguage");
		for (String language : new String[] {"Català","Español","English","Italiano","Français","Português"}) assertTrue(device.find(language)!=null);
		// The current language's row is marked by its parent view's background colour.
		assertEquals(Color.parseColor("#559acebd"),((ColorDrawable)((View)device.find("English").getParent()).getBackground()).getColor());
		device.tap("Español");
		assertEquals("Aprender",text("textLearning"));
		device.tap("btnLearning");
		device.waitSeconds(2);
		// The switch renames the territories too, not only the menu strings.
		assertEquals("Estados Unidos",device.header().get(0));
		assertEquals("Canadá",nameOf("ca"));
		device.back();
		device.back();
		// Backing out of the game and the menu closes the app, so the next start must read the
		// chosen language back from storage.
		assertNull(device.front());
		startApp(false);
		assertEquals("Contrarreloj",text("textTrial"));
		device.tap("btnLanguage");
		device.tap("Italiano");
		assertEquals("Contro il tempo",text("textTrial"));
	}


	@Test
	@Config(qualifiers="ca")
	public void theMenuFollowsTheDeviceLanguage()
	{
		// The ca qualifier sets the device locale that the menu follows.
		startApp(false);
		assertEquals("Aprendre",text("textLearning"));
		assertEquals("Campionat",text("textChampionship"));
	}


	@Test
	@Config(qualifiers="ru")
	public void aRussianDeviceStartsWithTheDefaultStrings()
	{
		// Russian is not among the six languages, so the menu falls back to the English default
		// strings.
		startApp(false);
		assertEquals("Learning",text("textLearning"));
	}


	@Test
	public void shareAndFacebookOpenTheirPages()
	{
		startApp(false);
		device.tap("btnShare");
		List<Intent> opened=device.takeOpened();
		assertEquals(Intent.ACTION_CHOOSER,opened.get(0).getAction());
		// Share opens a chooser, so the text lies in the intent that the chooser carries as
		// EXTRA_INTENT.
		String text=((Intent)opened.get(0).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("I'm playing WorldQuiz: "+MainActivity.GOOGLE_PLAY,text);
		device.tap("btnFacebook");
		assertEquals(MainActivity.NOTYX_FACEBOOK,device.takeOpened().get(0).getDataString());
	}


	@Test
	public void theRatingPromptSavesTheVotedFlag()
	{
		startApp(false);
		// The prompt is opened directly and settle lets it come up before its buttons are tapped.
		device.main().openVotaGooglePlay();
		device.settle();
		device.tap("btnAnotherDay");
		device.main().openVotaGooglePlay();
		device.settle();
		device.tap("btnGotoGoogle");
		assertTrue(device.takeOpened().get(0).getDataString().startsWith("https://play.google.com/store/apps/details"));
		device.back();
		assertTrue(settings().getBoolean(MainActivity.SETTING_GOOGLE_PLAY_VOTED,false));
	}


	@Test
	public void anotherDayLeavesTheVotedFlag()
	{
		startApp(false);
		device.main().openVotaGooglePlay();
		device.settle();
		device.tap("btnAnotherDay");
		device.back();
		// With true as the default, false can only come from a stored false, so Another Day must
		// have written the flag.
		assertFalse(settings().getBoolean(MainActivity.SETTING_GOOGLE_PLAY_VOTED,true));
	}


	@Test
	public void nameUserAndBestScoreComeBackAfterARestart()
	{
		startApp(false);
		startGame("btnTrial");
		answerRight();
		endGame("Ada");
		// The user id is read before the restart so the reloaded connector can be compared with
		// it.
		String idUser=device.main().getRecordConnector(GameView.MODE_TRIAL).getIdUser();
		device.back();
		startApp(false);
		RecordConnector records=device.main().getRecordConnector(GameView.MODE_TRIAL);
		assertEquals("Ada",records.getName());
		assertEquals(idUser,records.getIdUser());
		assertEquals(1,records.getScore());
	}
}
