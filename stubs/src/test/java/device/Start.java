package device;

import android.content.Intent;
import android.graphics.Bitmap;

import leaderboard.LeaderboardServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Device stand-in, the start command: starts the leaderboard stand-in on loopback with the records
 * setting pointed at it, launches the app on Robolectric as a launcher would, then reads typed
 * commands from standard input, one a line, until the input ends:
 * tap ID|TEXT, tap X Y, drag X1 Y1 X2 Y2 [MS], pinch D1 D2, type ID TEXT, back, wait S, screen, shot FILE,
 * and, once the app has ended, launch (it starts again on the same device, its settings and files kept).
 * Options: --debug (a debuggable build: the map editor's button shows), --self-promotion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows=DeviceSurfaceView.class)
public class Start
{
	public static void main(String[] args) throws Exception
	{
		for (String arg : args)
		{
			if ( arg.equals("--debug") ) System.setProperty("device.debug","true");
			if ( arg.equals("--self-promotion") ) System.setProperty("device.selfPromotion","true");
		}
		System.setProperty("robolectric.usePreinstrumentedJars","false");
		LeaderboardServer leaderboard=new LeaderboardServer();
		System.setProperty("worldquiz.records_url",leaderboard.start(0));
		Result result=new JUnitCore().run(Request.method(Start.class,"run"));
		leaderboard.stop();
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}


	@Test
	public void run() throws Exception
	{
		Intent extras=null;
		if ( Boolean.getBoolean("device.selfPromotion") ) extras=new Intent().putExtra("SELF_PROMOTION","device");
		boolean debug=Boolean.getBoolean("device.debug");
		Device device=Device.start(debug,extras);
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ( (line=in.readLine())!=null )
		{
			String[] w=line.trim().split("\\s+");
			boolean running=device.front()!=null;
			try
			{
				if ( w[0].equals("launch") && running ) throw new IllegalStateException("the app is running");
				else if ( w[0].equals("launch") ) device=Device.start(debug,extras);
				else if ( !running && w[0].length()>0 ) throw new IllegalStateException("the app has ended: launch it");
				else if ( w[0].equals("tap") && w.length==3 && w[1].matches("-?[0-9.]+") ) device.tap(Float.parseFloat(w[1]),Float.parseFloat(w[2]));
				else if ( w[0].equals("tap") ) device.tap(line.trim().substring(4).trim());
				else if ( w[0].equals("drag") ) device.drag(Float.parseFloat(w[1]),Float.parseFloat(w[2]),Float.parseFloat(w[3]),Float.parseFloat(w[4]),w.length>5 ? Long.parseLong(w[5]) : 0);
				else if ( w[0].equals("pinch") ) device.pinch(Float.parseFloat(w[1]),Float.parseFloat(w[2]));
				else if ( w[0].equals("type") ) device.type(w[1],line.trim().substring(line.trim().indexOf(w[1])+w[1].length()).trim());
				else if ( w[0].equals("back") ) device.back();
				else if ( w[0].equals("wait") ) device.waitSeconds(Double.parseDouble(w[1]));
				else if ( w[0].equals("screen") ) screen(device);
				else if ( w[0].equals("shot") ) shot(device,w[1]);
				else if ( w[0].length()>0 ) System.out.println("? "+line);
			}
			catch (RuntimeException e)
			{
				System.out.println("! "+e.getMessage());
			}
			if ( running && device.front()==null ) System.out.println("the app has ended");
		}
		System.out.println("input ended");
	}


	private static void screen(Device device)
	{
		System.out.println("== "+device.front().getClass().getSimpleName());
		System.out.print(device.screen());
		if ( device.gameView()!=null && device.front()==device.main() ) System.out.println("map header: "+String.join(" | ",device.header()));
		for (Intent intent : device.takeOpened())
		{
			Intent inner=intent.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("opened: "+intent.getAction()+" "+(intent.getData()!=null ? intent.getData() : "")+(inner!=null ? inner.getStringExtra(Intent.EXTRA_TEXT) : ""));
		}
	}


	private static void shot(Device device, String file) throws Exception
	{
		Bitmap frame=device.gameView()==null ? null : ((DeviceSurfaceView)Shadow.extract(device.gameView())).getFrame();
		if ( frame==null ) throw new IllegalStateException("no map on the screen");
		try (OutputStream out=new FileOutputStream(file))
		{
			frame.compress(Bitmap.CompressFormat.PNG,100,out);
		}
		System.out.println("saved "+file);
	}
}
