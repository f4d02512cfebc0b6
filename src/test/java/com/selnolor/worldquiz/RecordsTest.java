package com.selnolor.worldquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Shadows;

public class RecordsTest extends AppTest
{
	/**
	 * Plays a game with one right answer until the game's end, then names the player.
	 */
	private void playOneRight(String button, String name)
	{
		startGame(button);
		answerRight();
		device.main().onGameOver();
		device.settle();
		device.tap("btnAccept");
		if ( name!=null )
		{
			device.type("eNewName",name);
			device.tap("btnAccept");
		}
	}


	@Test
	public void aTrialRecordIsSentAndListedWithTheOwnRowMarked()
	{
		startApp(false);
		playOneRight("btnTrial","Ada");
		device.tap("btnRecords");
		assertEquals("Records",text("recordsTitle"));
		assertTrue(device.screen().contains("\"#1\"\n- \"Ada\"\n- \"1\""));
		View row=(View)device.find("Ada").getParent();
		assertEquals(Color.argb(85,154,206,189),((ColorDrawable)row.getBackground()).getColor());

		device.main().getRecordConnector(2).showRecords();
		assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Ada - 1"));
	}


	@Test
	public void aChampionshipMarkIsListedOutOfTen()
	{
		startApp(false);
		playOneRight("btnChampionship","Bo");
		device.tap("btnRecords");
		device.tap(device.main().getString(R.string.modeChampionship));
		assertTrue(device.screen(),device.screen().contains("\"#1\"\n- \"Bo\"\n- \"10.00\""));
		assertEquals(1000,settings().getInt(MainActivity.SETTING_SCORE_CHAMPIONSHIP,0));
	}


	@Test
	public void theRecordsPageSaysWhenItIsUnreachableOrEmpty() throws java.io.IOException
	{
		startApp(false);
		leaderboard.stop();
		device.tap("btnRecords");
		assertTrue(device.screen().contains("The records can't be reached"));
		leaderboard.start(PORT);
		device.tap(device.main().getString(R.string.modeChampionship));
		assertTrue(device.screen().contains("No records yet"));
	}
}
