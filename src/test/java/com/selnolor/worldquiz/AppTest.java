package com.selnolor.worldquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.selnolor.worldquiz.classes.Pregunta;

import device.Device;
import device.DeviceSurfaceView;
import leaderboard.LeaderboardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Comparator;

/**
 * Runs the app on the device stand-in, with the leaderboard stand-in on the port the records setting names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows=DeviceSurfaceView.class)
public abstract class AppTest
{
	static final int PORT=freePort();
	static
	{
		System.setProperty("worldquiz.records_url","http://127.0.0.1:"+PORT+"/recordsweb2");
	}

	protected LeaderboardServer leaderboard=new LeaderboardServer();
	protected Device device;


	private static int freePort()
	{
		try (ServerSocket socket=new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}


	@Before
	public void startLeaderboard() throws IOException
	{
		deleteCache();
		leaderboard.start(PORT);
	}


	@After
	public void stopLeaderboard()
	{
		leaderboard.stop();
		deleteCache();
	}


	protected static void deleteCache()
	{
		File folder=new File("sdcard");
		if ( folder.exists() )
		{
			try
			{
				Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}


	/**
	 * The app started and on its main menu.
	 */
	protected Device startApp(boolean debug)
	{
		device=Device.start(debug,null);
		device.waitSeconds(3);
		return device;
	}


	/**
	 * Starts a game from its menu button and accepts its intro dialog.
	 */
	protected void startGame(String button)
	{
		device.tap(button);
		device.tap("btnAccept");
		device.waitSeconds(1);
	}


	/**
	 * Ends the game as its clock does, accepts the game-over dialog and, given a name, answers the name prompt.
	 */
	protected void endGame(String name)
	{
		device.main().onGameOver();
		device.settle();
		device.tap("btnAccept");
		if ( name!=null )
		{
			device.type("eNewName",name);
			device.tap("btnAccept");
		}
	}


	protected String text(String id)
	{
		return ((TextView)device.find(id)).getText().toString();
	}


	protected SharedPreferences settings()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity",Context.MODE_PRIVATE);
	}


	/**
	 * Taps the right answer of the question on the screen.
	 */
	protected void answerRight()
	{
		Pregunta pregunta=device.gameView().getPregunta();
		for (int cont1=0; cont1<4; cont1++)
		{
			if ( pregunta.getTerritoriResposta(cont1)==pregunta.getTerritori() )
			{
				device.tap("btnResposta"+(cont1+1));
				return;
			}
		}
		throw new AssertionError("no right answer offered");
	}


	protected int wrongAnswer()
	{
		Pregunta pregunta=device.gameView().getPregunta();
		for (int cont1=0; cont1<4; cont1++)
		{
			if ( pregunta.getTerritoriResposta(cont1)!=pregunta.getTerritori() ) return cont1+1;
		}
		throw new AssertionError("no wrong answer offered");
	}
}
