package cat.lib.timers;

import android.os.Handler;
import android.os.Looper;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): calls onTimer each
 * period, on the thread that started it (a Handler on its Looper), until stopped.
 */
public class TimerEx
{
	private Handler handler=null;
	private Runnable tick=null;


	public void start(final Timezable target, final long period)
	{
		stop();
		Looper looper=Looper.myLooper();
		handler=new Handler(looper!=null ? looper : Looper.getMainLooper());
		tick=new Runnable()
		{
			public void run()
			{
				handler.postDelayed(this,period);
				target.onTimer(TimerEx.this);
			}
		};
		handler.postDelayed(tick,period);
	}


	public void stop()
	{
		if ( handler!=null ) handler.removeCallbacks(tick);
		handler=null;
		tick=null;
	}
}
