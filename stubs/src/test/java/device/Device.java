package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolor.worldquiz.GameView;
import com.selnolor.worldquiz.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Device stand-in, the host's part (Robolectric hosts the app): launches MainActivity as a launcher
 * would, launches each activity started for a result as the screen in front and hands its result
 * back when it finishes, and takes a person's touches, keys and text on the screen in front.
 * Started intents that are not the app's own (share chooser, web and store pages) are kept as
 * opened. Runs on Robolectric's main thread, with DeviceSurfaceView as SurfaceView's shadow.
 */
public class Device
{
	private final List<ActivityController<? extends Activity>> screens=new ArrayList<ActivityController<? extends Activity>>();
	private final List<ShadowActivity.IntentForResult> requests=new ArrayList<ShadowActivity.IntentForResult>();
	private final List<Intent> opened=new ArrayList<Intent>();
	private static final long FRAME=16;


	/**
	 * Starts the app as a launcher does; debug makes it a debuggable build.
	 */
	public static Device start(boolean debug, Intent extras)
	{
		ApplicationInfo info=RuntimeEnvironment.getApplication().getApplicationInfo();
		info.flags=debug ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
		Intent intent=new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if ( extras!=null ) intent.putExtras(extras);
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME));
		Device device=new Device();
		device.screens.add(Robolectric.buildActivity(MainActivity.class,intent).setup());
		device.settle();
		return device;
	}


	public MainActivity main()
	{
		return (MainActivity)screens.get(0).get();
	}


	/**
	 * The activity in front, null once the app has ended.
	 */
	public Activity front()
	{
		return screens.isEmpty() ? null : screens.get(screens.size()-1).get();
	}


	/**
	 * Lets a frame of the app's time pass, then launches started activities and returns finished ones' results.
	 */
	public void settle()
	{
		boolean changed=true;
		while ( changed && !screens.isEmpty() )
		{
			awaitBackground();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
			changed=false;
			Activity front=front();
			ShadowActivity.IntentForResult request=shadowOf(front).getNextStartedActivityForResult();
			Intent started;
			while ( (started=shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())!=null )
			{
				if ( started.getComponent()==null ) opened.add(started);
			}
			if ( request!=null && request.intent.getComponent()!=null )
			{
				screens.get(screens.size()-1).pause();
				requests.add(request);
				screens.add(Robolectric.buildActivity(activityClass(request.intent),request.intent).setup());
				changed=true;
			}
			else if ( front.isFinishing() )
			{
				ActivityController<? extends Activity> done=screens.remove(screens.size()-1);
				done.pause().stop().destroy();
				if ( !screens.isEmpty() )
				{
					ShadowActivity shadow=shadowOf(done.get());
					shadowOf(front()).receiveResult(requests.remove(requests.size()-1).intent,shadow.getResultCode(),shadow.getResultIntent());
					screens.get(screens.size()-1).resume();
				}
				changed=true;
			}
			if ( changed ) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2*FRAME));
		}
		awaitBackground();
	}


	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent)
	{
		try
		{
			return (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}


	/**
	 * S seconds of the app's time, in small steps that leave its background threads time to work.
	 */
	public void waitSeconds(double seconds)
	{
		for (long step=0; step<seconds*1000/FRAME && !screens.isEmpty(); step++)
		{
			settle();
		}
	}


	/**
	 * Lets the app's own background threads (map loading, drawing, records) finish, as a device's
	 * cores run them while the app's time passes; 5 s at most.
	 */
	private void awaitBackground()
	{
		for (int cont1=0; cont1<1000; cont1++)
		{
			boolean busy=false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) busy|=thread.getName().startsWith("Thread-") && thread.isAlive();
			if ( !busy ) return;
			sleep(5);
		}
	}


	/**
	 * Real time for the app's background threads (map loading, records, drawing) to finish their work.
	 */
	public void sleep(long milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}


	/**
	 * The visible view with that id name, or else the visible text view showing that text.
	 */
	public View find(String name)
	{
		Activity front=front();
		for (int cont1=0; cont1<10 && front.getWindow().getDecorView().isLayoutRequested(); cont1++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
		int id=front.getResources().getIdentifier(name,"id",front.getPackageName());
		return find(front.getWindow().getDecorView(),id,name);
	}


	private static View find(View view, int id, String text)
	{
		if ( !view.isShown() ) return null;
		if ( (id!=0 && view.getId()==id) || (id==0 && view instanceof TextView && text.equals(((TextView)view).getText().toString())) ) return view;
		if ( view instanceof ViewGroup )
		{
			for (int cont1=0; cont1<((ViewGroup)view).getChildCount(); cont1++)
			{
				View found=find(((ViewGroup)view).getChildAt(cont1),id,text);
				if ( found!=null ) return found;
			}
		}
		return null;
	}


	/**
	 * A touch, down then up, at the centre of the named view (an id name, or the text it shows).
	 */
	public void tap(String name)
	{
		View view=find(name);
		if ( view==null ) throw new IllegalArgumentException("no visible view "+name);
		int[] at=new int[2];
		view.getLocationInWindow(at);
		touch(at[0]+view.getWidth()/2f,at[1]+view.getHeight()/2f,at[0]+view.getWidth()/2f,at[1]+view.getHeight()/2f,0);
	}


	/**
	 * A touch on the map at x, y of the game view.
	 */
	public void tap(float x, float y)
	{
		drag(x,y,x,y,0);
	}


	/**
	 * One finger down at x1, y1 on the map, held for the given milliseconds, moved to x2, y2 and lifted.
	 */
	public void drag(float x1, float y1, float x2, float y2, long milliseconds)
	{
		int[] at=mapOrigin();
		touch(at[0]+x1,at[1]+y1,at[0]+x2,at[1]+y2,milliseconds);
	}


	private int[] mapOrigin()
	{
		int[] at=new int[2];
		gameView().getLocationInWindow(at);
		return at;
	}


	public GameView gameView()
	{
		return findGameView(main().getWindow().getDecorView());
	}


	private static GameView findGameView(View view)
	{
		if ( view instanceof GameView ) return (GameView)view;
		if ( view instanceof ViewGroup )
		{
			for (int cont1=0; cont1<((ViewGroup)view).getChildCount(); cont1++)
			{
				GameView found=findGameView(((ViewGroup)view).getChildAt(cont1));
				if ( found!=null ) return found;
			}
		}
		return null;
	}


	private void touch(float x1, float y1, float x2, float y2, long milliseconds)
	{
		View root=front().getWindow().getDecorView();
		long down=SystemClock.uptimeMillis();
		dispatch(root,MotionEvent.obtain(down,down,MotionEvent.ACTION_DOWN,x1,y1,0));
		if ( milliseconds>0 ) waitSeconds(milliseconds/1000.0);
		if ( x1!=x2 || y1!=y2 )
		{
			for (int step=1; step<=10; step++)
			{
				dispatch(root,MotionEvent.obtain(down,SystemClock.uptimeMillis(),MotionEvent.ACTION_MOVE,x1+(x2-x1)*step/10,y1+(y2-y1)*step/10,0));
			}
		}
		dispatch(root,MotionEvent.obtain(down,SystemClock.uptimeMillis(),MotionEvent.ACTION_UP,x2,y2,0));
		settle();
	}


	/**
	 * Two fingers about the map's centre, moved from d1 to d2 pixels apart.
	 */
	public void pinch(float d1, float d2)
	{
		View root=main().getWindow().getDecorView();
		int[] at=mapOrigin();
		float cx=at[0]+gameView().getWidth()/2f;
		float cy=at[1]+gameView().getHeight()/2f;
		long down=SystemClock.uptimeMillis();
		dispatch(root,twoFingers(down,MotionEvent.ACTION_DOWN,cx,cy,d1,1));
		dispatch(root,twoFingers(down,MotionEvent.ACTION_POINTER_DOWN|(1<<MotionEvent.ACTION_POINTER_INDEX_SHIFT),cx,cy,d1,2));
		for (int step=0; step<=10; step++) dispatch(root,twoFingers(down,MotionEvent.ACTION_MOVE,cx,cy,d1+(d2-d1)*step/10,2));
		dispatch(root,twoFingers(down,MotionEvent.ACTION_POINTER_UP|(1<<MotionEvent.ACTION_POINTER_INDEX_SHIFT),cx,cy,d2,2));
		dispatch(root,twoFingers(down,MotionEvent.ACTION_UP,cx,cy,d2,1));
		settle();
	}


	private static MotionEvent twoFingers(long down, int action, float cx, float cy, float distance, int fingers)
	{
		MotionEvent.PointerProperties[] properties=new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords=new MotionEvent.PointerCoords[fingers];
		for (int cont1=0; cont1<fingers; cont1++)
		{
			properties[cont1]=new MotionEvent.PointerProperties();
			properties[cont1].id=cont1;
			properties[cont1].toolType=MotionEvent.TOOL_TYPE_FINGER;
			coords[cont1]=new MotionEvent.PointerCoords();
			coords[cont1].x=cx+(cont1==0 ? -distance/2 : distance/2);
			coords[cont1].y=cy;
			coords[cont1].pressure=1;
			coords[cont1].size=1;
		}
		return MotionEvent.obtain(down,SystemClock.uptimeMillis(),action,fingers,properties,coords,0,0,1,1,0,0,0,0);
	}


	private void dispatch(View root, MotionEvent event)
	{
		root.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}


	public void type(String name, String text)
	{
		View view=find(name);
		if ( !(view instanceof EditText) ) throw new IllegalArgumentException("no visible text field "+name);
		((EditText)view).setText(text);
		settle();
	}


	public void back()
	{
		Activity front=front();
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
		settle();
	}


	/**
	 * The intents opened outside the app since the last call.
	 */
	public List<Intent> takeOpened()
	{
		List<Intent> res=new ArrayList<Intent>(opened);
		opened.clear();
		return res;
	}


	/**
	 * What the map's header shows on its last frame.
	 */
	public List<String> header()
	{
		GameView view=gameView();
		return view==null ? new ArrayList<String>() : ((DeviceSurfaceView)Shadow.extract(view)).getTexts();
	}


	/**
	 * The screen in front: each visible view with an id name or a text, one a line.
	 */
	public String screen()
	{
		StringBuilder res=new StringBuilder();
		describe(front().getWindow().getDecorView(),res);
		return res.toString();
	}


	private static void describe(View view, StringBuilder res)
	{
		if ( !view.isShown() ) return;
		String name=null;
		if ( view.getId()>0x7f000000 ) name=view.getResources().getResourceEntryName(view.getId());
		String text=view instanceof TextView ? ((TextView)view).getText().toString() : null;
		if ( name!=null || (text!=null && text.length()>0) )
		{
			res.append(name==null ? "-" : name);
			if ( text!=null ) res.append(" \"").append(text).append('"');
			res.append('\n');
		}
		if ( view instanceof ViewGroup )
		{
			for (int cont1=0; cont1<((ViewGroup)view).getChildCount(); cont1++) describe(((ViewGroup)view).getChildAt(cont1),res);
		}
	}
}
