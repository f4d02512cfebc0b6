/*
 * Unit checks of helper code run on the app test base: time formatting, corner rounding, text
 * drawing, loading an image over HTTP, a territory outline's parsing and hit test, and the map's
 * scaling between screen and bitmap. The HTTP check serves a PNG from the JDK's built-in server on
 * a free loopback port.
 */
package com.selnolor.worldquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import cat.lib.errors.ErrorEx;
import cat.lib.geometry.Point;

import com.selnolor.worldquiz.classes.Mapa;
import com.selnolor.worldquiz.classes.Territori;
import com.selnolor.worldquiz.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UtilsTest extends AppTest
{
	@Test
	public void tempsAsStringFormatsHundredths()
	{
		// Times are in hundredths: 12507 is 125 s and 7 hundredths, 2m 5s 07; 360000 is 3600 s,
		// one hour, shown without hundredths when the flag is false.
		assertEquals("2m 5s 07\"",AppUtils.tempsAsString(12507,true));
		assertEquals("1h 0m 0s",AppUtils.tempsAsString(360000,false));
	}


	@Test
	public void arrodonirMarcRoundsTheCorners()
	{
		Bitmap square=Bitmap.createBitmap(40,40,Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.RED);
		Bitmap rounded=AppUtils.arrodonirMarc(square);
		// The corner pixel turns fully transparent while the centre keeps the source red.
		assertEquals(0,Color.alpha(rounded.getPixel(0,0)));
		assertEquals(Color.RED,rounded.getPixel(20,20));
	}


	@Test
	public void drawTextDrawsTheTextWhereAndHowItIsAsked()
	{
		final java.util.List<String> drawn=new java.util.ArrayList<String>();
		// The Canvas subclass records each drawText call as text, position, size, alignment and
		// colour instead of drawing it.
		android.graphics.Canvas canvas=new android.graphics.Canvas(Bitmap.createBitmap(100,40,Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint)
			{
				drawn.add(text+" "+x+","+y+" "+paint.getTextSize()+" "+paint.getTextAlign()+" "+Integer.toHexString(paint.getColor()));
			}
		};
		AppUtils.drawText("WorldQuiz",50,30,24,canvas,android.graphics.Paint.Align.CENTER);
		// The helper's colour is ffc8c8c8, an opaque grey of 200 on each channel.
		assertEquals(java.util.Arrays.asList("WorldQuiz 50.0,30.0 24.0 CENTER ffc8c8c8"),drawn);
	}


	@Test
	public void getHttpImageLoadsAnImageAndReportsAMissingOne() throws Exception
	{
		Bitmap image=Bitmap.createBitmap(8,8,Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png=new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG,100,png);
		HttpServer server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),0),0);
		// Only /flag.png is served; any other path gets the server's 404, which getHttpImage must
		// report through the error and a null result.
		server.createContext("/flag.png",exchange -> {
			exchange.sendResponseHeaders(200,png.size());
			try (OutputStream out=exchange.getResponseBody())
			{
				out.write(png.toByteArray());
			}
		});
		server.start();
		String url="http://127.0.0.1:"+server.getAddress().getPort();
		try
		{
			ErrorEx error=new ErrorEx();
			Drawable drawable=AppUtils.getHttpImage(url+"/flag.png","flag",error);
			assertNull(error.getError());
			assertEquals(8,drawable.getIntrinsicWidth());
			error=new ErrorEx();
			assertNull(AppUtils.getHttpImage(url+"/none.png","none",error));
			assertNotNull(error.getError());
		}
		finally
		{
			// stop(0) closes the server at once, also when an assertion fails.
			server.stop(0);
		}
	}


	@Test
	public void anOutlineLoadsFromItsPointsAndFindsItsInside()
	{
		Territori territori=new Territori();
		// The trailing space must not add a point: the count stays 4.
		territori.setPointsStr("0,0 10,0 10,20 5,20 ");
		territori.setPointsFromString();
		assertEquals(4,territori.getNumPoints());
		// Width is the span of x, 0 to 10, and the centre's x its middle, 5.
		assertEquals(10,territori.getTerritoriWidth());
		assertEquals(5.0,territori.getTerritoriCenter().getX(),0);
		assertTrue(territori.onTouch(new Point(5,5)));
		assertFalse(territori.onTouch(new Point(15,5)));
		// (1,19) is nearest to vertex 3, (5,20), about 4.1 away, against about 9.1 to (10,20).
		assertEquals(3,territori.detectPuntMesProper(new Point(1,19)));
	}


	@Test
	public void aScreenLengthGoesBackToItsBitmapLengthAtDensityTwo()
	{
		Mapa mapa=new Mapa();
		mapa.screenWidth=800;
		mapa.zoomWidth=1600;
		mapa.densitat=2;
		// With a 1600 zoom width on an 800 screen at density 2, going to screen and back must give
		// back the length, 100.
		assertEquals(100,mapa.screenToBitmap(mapa.bitmapToScreen(100)),0);
	}
}
