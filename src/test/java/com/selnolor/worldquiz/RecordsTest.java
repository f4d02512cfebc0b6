/*
 * Sends scores to the leaderboard server that AppTest starts on its free port and checks the
 * records page: the list, the player's own row, the best score kept, the championship mark out of
 * ten, and the busy, unreachable and empty states. showRecords waits on the busy flags of both
 * mode connectors, so each check reads the page after the request has ended.
 */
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
		endGame(name);
	}


	/**
	 * Opens the records page or one of its tabs and waits for the leaderboard's answer.
	 */
	private void showRecords(String button)
	{
		device.tap(button);
		// Polls at most 500 times, 10 ms each, about 5 seconds, while either connector is busy;
		// settle lets the main thread handle the answer between polls.
		for (int cont1=0; cont1<500 && (device.main().getRecordConnector(GameView.MODE_TRIAL).isStatusBusy() || device.main().getRecordConnector(GameView.MODE_CHAMPIONSHIP).isStatusBusy()); cont1++)
		{
			device.sleep(10);
			device.settle();
		}
		device.waitSeconds(0.1);
	}


	private void assertScreen(String text)
	{
		String screen=device.screen();
		assertTrue(screen,screen.contains(text));
	}


	@Test
	public void aTrialRecordIsSentAndListedWithTheOwnRowMarked()
	{
		startApp(false);
		playOneRight("btnTrial","Ada");
		showRecords("btnRecords");
		assertEquals("Records",text("recordsTitle"));
		// Rank, name and score must show as consecutive cells of one row.
		assertScreen("\"#1\"\n- \"Ada\"\n- \"1\"");
		View row=(View)device.find("Ada").getParent();
		// argb(85,154,206,189) is #559acebd, the colour that marks the current language in
		// MenuTest.
		assertEquals(Color.argb(85,154,206,189),((ColorDrawable)row.getBackground()).getColor());

		device.main().getRecordConnector(GameView.MODE_TRIAL).showRecords();
		assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Ada - 1"));
	}


	@Test
	public void aLowerScoreThanTheBestIsNotKept()
	{
		startApp(false);
		startGame("btnTrial");
		answerRight();
		answerRight();
		endGame("Ada");
		// One right answer scores 1, below the kept 2, so no name prompt comes and the menu is in
		// front again.
		playOneRight("btnTrial",null);
		assertEquals(device.main(),device.front());
		assertEquals(2,device.main().getRecordConnector(GameView.MODE_TRIAL).getScore());
		assertEquals(2,settings().getInt(MainActivity.SETTING_SCORE_TRIAL,0));
		showRecords("btnRecords");
		assertScreen("- \"Ada\"\n- \"2\"");
	}


	@Test
	public void theProgressShowsWhileARequestIsOut() throws java.io.IOException
	{
		startApp(false);
		leaderboard.stop();
		// With the server stopped, a socket bound to the same port that never accepts keeps the
		// request pending, so the busy state can be seen.
		try (java.net.ServerSocket silent=new java.net.ServerSocket(PORT,1,java.net.InetAddress.getLoopbackAddress()))
		{
			device.find("btnRecords").performClick();
			// performClick runs the click without settling; the loop waits up to about 1 second
			// for the busy flag, then idle applies the posted view changes.
			for (int cont1=0; cont1<100 && !device.main().getRecordConnector(GameView.MODE_TRIAL).isStatusBusy(); cont1++) device.sleep(10);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE,device.find("progressSurface").getVisibility());
			assertEquals(View.GONE,device.main().findViewById(R.id.recordSurface).getVisibility());
		}
		// Closing the socket makes the request fail, which shows the unreachable text.
		device.settle();
		assertScreen("The records can't be reached");
		// Restarted so that the stop in @After finds the server running.
		leaderboard.start(PORT);
	}


	@Test
	public void aChampionshipMarkIsListedOutOfTen()
	{
		startApp(false);
		playOneRight("btnChampionship","Bo");
		showRecords("btnRecords");
		// The championship tab is tapped by its localized label.
		showRecords(device.main().getString(R.string.modeChampionship));
		assertScreen("\"#1\"\n- \"Bo\"\n- \"10.00\"");
		// One right answer in the championship gives the top mark 10.00, stored times 100 as 1000.
		assertEquals(1000,settings().getInt(MainActivity.SETTING_SCORE_CHAMPIONSHIP,0));
	}


	@Test
	public void theRecordsPageSaysWhenItIsUnreachableOrEmpty() throws java.io.IOException
	{
		startApp(false);
		leaderboard.stop();
		showRecords("btnRecords");
		assertScreen("The records can't be reached");
		leaderboard.start(PORT);
		// Nothing was sent in this test, so the championship list is empty.
		showRecords(device.main().getString(R.string.modeChampionship));
		assertScreen("No records yet");
	}
}
