/*
 * Plays the app end to end: the loading screen and menu, the learning map with its taps, drag and
 * pinch, the trial and championship games with their scoring, the game-over and name dialogs, and
 * leaving with back. Clock-driven rules, such as the trial's 3 minutes or the championship's
 * penalty, are reached by advancing time with waitSeconds rather than by playing.
 */
package com.selnolor.worldquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalvotra.myrecord.jdk.RecordConnector;

import device.Device;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class GameTest extends AppTest
{
	@Test
	public void startShowsTheLogoWhileLoadingThenTheMenu()
	{
		// Device.start is called directly, not through startApp, so the loading text is read
		// before the 3 seconds that startApp waits.
		device=Device.start(false,null);
		assertTrue(text("tvPercent").startsWith("Loading... ("));
		device.waitSeconds(3);
		assertEquals("Learning",text("textLearning"));
		assertEquals("Trial",text("textTrial"));
		assertEquals("Championship",text("textChampionship"));
		assertNotNull(device.find("btnRecords"));
		assertNotNull(device.find("btnLanguage"));
		assertNotNull(device.find("btnShare"));
		assertNotNull(device.find("btnFacebook"));
	}


	@Test
	public void selfPromotionSkipsTheLogo()
	{
		// Any SELF_PROMOTION extra makes the menu show at once, with no loading view left to find.
		device=Device.start(false,new Intent().putExtra("SELF_PROMOTION","x"));
		assertNull(device.find("tvPercent"));
		assertEquals("Learning",text("textLearning"));
	}


	@Test
	public void learningFocusesTheDeviceCountryThenTheTappedOne()
	{
		startApp(false);
		device.tap("btnLearning");
		device.waitSeconds(2);
		assertEquals(Arrays.asList("United States","Washington"),device.header());
		// (160,128) is Canada on the starting map; once it is focused its flag bitmap must be set.
		device.tap(160,128);
		device.waitSeconds(1);
		assertEquals(Arrays.asList("Canada","Ottawa"),device.header());
		assertNotNull(device.gameView().getTerritori().getFlagBitmap());
	}


	@Test
	public void draggingMovesTheMapAndPinchingZoomsIt()
	{
		startApp(false);
		device.tap("btnLearning");
		device.waitSeconds(2);
		float cx=device.gameView().getWidth()/2f;
		float cy=device.gameView().getHeight()/2f;
		// Before zooming, a tap 140 to the right of the centre misses the United States; after the
		// pinch the same tap lands on it, and dragging the map 280 to the left moves it away from
		// the centre.
		device.tap(cx+140,cy);
		assertFalse("United States".equals(device.header().get(0)));
		device.pinch(20,200);
		device.tap(cx+140,cy);
		assertEquals("United States",device.header().get(0));
		device.drag(cx+140,cy,cx-140,cy,0);
		device.tap(cx,cy);
		assertFalse("United States".equals(device.header().get(0)));
	}


	@Test
	public void trialScoresRightAnswersMarksWrongOnesAndEndsAtZero()
	{
		startApp(false);
		device.tap("btnTrial");
		assertTrue(device.screen().contains("You have 3 minutes. Every 10 questions the level rises."));
		device.tap("btnAccept");
		device.waitSeconds(1);
		assertTrue(text("tvPregunta").startsWith("1- "));
		HashSet<String> answers=new HashSet<String>();
		for (int cont1=1; cont1<=4; cont1++) answers.add(text("tvResposta"+cont1));
		assertEquals(4,answers.size());

		// A wrong answer tapped twice neither scores nor moves on, so the question counter stays
		// at 1.
		int wrong=wrongAnswer();
		device.tap("btnResposta"+wrong);
		device.tap("btnResposta"+wrong);
		assertEquals(0,device.gameView().getScore());
		assertTrue(text("tvPregunta").startsWith("1- "));
		answerRight();
		assertTrue(text("tvPregunta").startsWith("2- "));
		for (int cont1=0; cont1<10; cont1++) answerRight();
		assertEquals(10,device.gameView().getScore());
		// The short wait lets the header show the level reached, read from its sixth entry.
		device.waitSeconds(0.1);
		assertEquals("Easy",device.header().get(5));

		// 180 seconds is the trial's 3 minutes from the intro text, so the clock ends the game and
		// brings up the QueryActivity dialog.
		device.waitSeconds(180);
		assertEquals("QueryActivity",device.front().getClass().getSimpleName());
		assertTrue(device.screen().contains("You scored 10 points."));
		device.tap("btnAccept");
		assertEquals("GameScoreActivity",device.front().getClass().getSimpleName());
		assertEquals("Your score: 10.00",text("scoreText"));
		device.type("eNewName","Ada");
		device.tap("btnAccept");
		device.sleep(500);
		assertEquals("Ada",device.main().getRecordConnector(GameView.MODE_TRIAL).getName());
		assertEquals(10,settings().getInt(MainActivity.SETTING_SCORE_TRIAL,0));
	}


	@Test
	public void championshipRunsFiveLevelsAndLosesAPointEveryTenSeconds()
	{
		startApp(false);
		startGame("btnChampionship");
		// 10.5 seconds passes one 10-second step, so the score has already dropped to -1 before
		// any answer.
		device.waitSeconds(10.5);
		assertEquals(-1,device.gameView().getScore());
		// Fifty right answers, ten for each of five levels, end the game with no clock; the mark
		// 9.96 is saved times 100, as 996.
		for (int cont1=0; cont1<50; cont1++) answerRight();
		assertEquals("QueryActivity",device.front().getClass().getSimpleName());
		assertTrue(device.screen(),device.screen().contains("Excellent! Your mark is 9.96."));
		device.tap("btnAccept");
		device.type("eNewName","Bo");
		device.tap("btnAccept");
		assertEquals(996,settings().getInt(MainActivity.SETTING_SCORE_CHAMPIONSHIP,0));
	}


	@Test
	public void cancellingTheNamePromptKeepsNothing()
	{
		startApp(false);
		startGame("btnTrial");
		answerRight();
		device.waitSeconds(180);
		device.tap("btnAccept");
		// Cancel on the name prompt goes back to the menu and keeps neither score nor name.
		device.tap("btnCancel");
		assertEquals(device.main(),device.front());
		RecordConnector records=device.main().getRecordConnector(GameView.MODE_TRIAL);
		assertEquals(0,records.getScore());
		assertNull(records.getName());
	}


	@Test
	public void backStopsTheGameAndEndsTheAppFromTheMenu()
	{
		startApp(false);
		startGame("btnTrial");
		device.back();
		assertEquals("Learning",text("textLearning"));
		// Back from a game must leave the menu with no game view.
		assertFalse(device.gameView()!=null);
		device.tap("btnRecords");
		device.back();
		assertEquals("Learning",text("textLearning"));
		device.tap("btnLanguage");
		device.back();
		assertEquals("Learning",text("textLearning"));
		device.back();
		assertNull(device.front());
		// Leaving the app from the menu must have stored the user id in the settings.
		assertTrue(settings().contains(MainActivity.SETTING_ID_USER));
	}
}
