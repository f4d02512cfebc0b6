package cat.lib.geometry;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): a segment from (x1, y1) to (x2, y2).
 */
public class Line
{
	private final Point start;
	private final Point end;


	public Line(Point start, Point end)
	{
		this.start=start;
		this.end=end;
	}


	public double getX1()
	{
		return start.getX();
	}


	public double getY1()
	{
		return start.getY();
	}


	public double getX2()
	{
		return end.getX();
	}


	public double getY2()
	{
		return end.getY();
	}
}
