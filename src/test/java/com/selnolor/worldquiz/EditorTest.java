/*
 * Drives the map editor of a debug build: it counts the loaded territories, draws and saves a new
 * one, sets its info, then reorders, recolours, re-centres and reshapes Nigeria, and checks what
 * lands in the cache folder. Every test starts and ends with the sdcard folder deleted by AppTest,
 * so files saved here can't leak into the next test.
 */
package com.selnolor.worldquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnolor.worldquiz.classes.Territori;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class EditorTest extends AppTest
{
	/**
	 * The app's cache folder under the sdcard folder that AppTest deletes; the editor's saved
	 * files are read back from here.
	 */
	private static final File CACHE=new File("sdcard/Android/data/com.selnolor.worldquiz/cache");


	private int countTerritoris()
	{
		int res=0;
		// Skips null slots of the territory array, so only loaded territories count.
		for (Territori territori : device.gameView().getTerritoris()) if ( territori!=null ) res++;
		return res;
	}


	/**
	 * Opens the editor on a debug build and taps Nigeria, which lies there at 210 and the returned height.
	 */
	private float editNigeria()
	{
		startApp(true);
		device.tap("btnEditMode");
		device.waitSeconds(1);
		// Nigeria's spot depends on the view's height, half of it less 60, e.g. 340 on an 800-high
		// view, together with x 210 on the starting map.
		float y=device.gameView().getHeight()/2f-60;
		device.tap(210,y);
		return y;
	}


	@Test
	public void theEditorShowsOnlyOnADebugBuild()
	{
		startApp(false);
		assertNull(device.find("btnEditMode"));
		device.back();
		startApp(true);
		assertNotNull(device.find("btnEditMode"));
	}


	@Test
	public void aNewTerritoryIsEditedSavedAndLoadedAtTheNextStart() throws IOException
	{
		startApp(true);
		device.tap("btnEditMode");
		device.waitSeconds(1);
		int before=countTerritoris();
		// The first two taps mark two corners and Ok leaves the count as it was; a third corner at
		// (40,60) and a second Ok add the triangle and save territoris.xml.
		device.tap("btnNew");
		device.tap(20,20);
		device.tap(60,20);
		device.tap("btnOk");
		assertEquals(before,countTerritoris());
		device.tap(40,60);
		device.tap("btnOk");
		assertEquals(before+1,countTerritoris());
		assertTrue(new File(CACHE,"territoris.xml").exists());

		device.tap("btnInfo");
		// The code field fills the name, so the name is checked before the other fields are set.
		device.type("eCode","fr");
		assertEquals("France",text("eNom"));
		device.type("eCountryCode","fr");
		device.tap("cbContinent");
		device.tap("Asia");
		assertEquals("Asia",text("cbContinent"));
		device.tap("btnAccept");
		Territori territori=device.gameView().getTerritori();
		assertEquals("fr",territori.getCode());
		assertEquals(Territori.CONTINENT_ASIA,territori.getContinent());
		// The JSON is checked by substring, so these three keys must be written in this order with
		// no spaces.
		assertTrue(new String(Files.readAllBytes(new File(CACHE,"territoris.json").toPath())).contains("\"code\":\"fr\",\"countryCode\":\"fr\",\"continent\":5"));

		// Two backs leave the editor and then the menu, so the next start has to reload the saved
		// territory from the cache.
		device.back();
		device.back();
		startApp(true);
		device.tap("btnEditMode");
		device.waitSeconds(1);
		assertEquals(before+1,countTerritoris());
		// (40,40) lies inside the triangle drawn above, so this tap selects the new territory for
		// deletion.
		device.tap(40,40);
		device.tap("btnDelete");
		assertEquals(before,countTerritoris());
	}


	@Test
	public void aCachedFileThatDoesNotParseGivesWayToTheBundledTerritories() throws IOException
	{
		// A cached file that is not JSON must not stop the start: learning still opens on the
		// device country.
		CACHE.mkdirs();
		Files.write(new File(CACHE,"territoris.json").toPath(),"not json".getBytes());
		startApp(false);
		device.tap("btnLearning");
		device.waitSeconds(2);
		assertEquals("United States",device.header().get(0));
	}


	@Test
	public void frontBackCentreAndColourChangeTheFocusedTerritory() throws IOException
	{
		float y=editNigeria();
		Territori territori=device.gameView().getTerritori();
		Territori[] territoris=device.gameView().getTerritoris();
		device.tap("btnToFront");
		// The array is read once and checked after each tap, so the test relies on the view
		// reordering that same array.
		assertEquals(territori,territoris[territoris.length-1]);
		device.tap("btnToBack");
		assertEquals(territori,territoris[0]);
		int color=territori.getColor();
		device.tap("btnColor");
		// The colour index wraps: were there 4 colours, index 3 would become (3+1)%4 = 0.
		assertEquals((color+1)%Territori.COLORS.length,territori.getColor());
		assertTrue(new File(CACHE,"territoris.json").exists());
		cat.lib.geometry.Point before=territori.getTerritoriCenter();
		device.tap("btnCenter");
		// The new centre is tapped 10 below the spot that selected Nigeria; intEqual compares
		// truncated coordinates, so a move of less than a pixel wouldn't count.
		device.tap(200,y+10);
		device.tap("btnOk");
		assertTrue(!before.intEqual(territori.getTerritoriCenter()));
		// The saved centerX is the integer part of the new centre's x.
		assertTrue(new String(Files.readAllBytes(new File(CACHE,"territoris.json").toPath())).contains("\"centerX\":"+(int)territori.getTerritoriCenter().getX()));
	}


	@Test
	public void aLongPressGrabsTheNearestVertexAndCancelPutsItBack()
	{
		float y=editNigeria();
		Territori territori=device.gameView().getTerritori();
		assertEquals("ng",territori.getCode());
		String points=territori.getPointsStr();
		device.tap("btnChange");
		// A 600 ms press that then drags from x 177 to 150 grabs the nearest vertex and moves it
		// 27 to the left.
		device.drag(177,y-40,150,y-40,600);
		assertTrue(!points.equals(device.gameView().getTerritori().getPointsStr()));
		device.tap("btnAdd");
		assertEquals(9,device.gameView().getTerritori().getNumPoints());
		// Cancel must restore the outline as it was before Change, undoing both the moved vertex
		// and the added one.
		device.tap("btnCancel");
		assertEquals(points,device.gameView().getTerritori().getPointsStr());
	}
}
