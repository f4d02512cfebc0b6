package cat.lib.timers;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): what a TimerEx calls each period.
 */
public interface Timezable
{
	public void onTimer(TimerEx timer);
}
