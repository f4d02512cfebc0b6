package cat.lib.geometry;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): a point of the plane.
 */
public class Point
{
	private double x;
	private double y;


	public Point(double x, double y)
	{
		this.x=x;
		this.y=y;
	}


	public double getX()
	{
		return x;
	}


	public double getY()
	{
		return y;
	}


	public double distance(Point point)
	{
		return Math.hypot(x-point.x,y-point.y);
	}


	/**
	 * True when both points have the same integer coordinates.
	 */
	public boolean intEqual(Point point)
	{
		return point!=null && (int)x==(int)point.x && (int)y==(int)point.y;
	}


	/**
	 * The midpoint between this point and the given one.
	 */
	public Point getEquidistantPoint(Point point)
	{
		return new Point((x+point.x)/2,(y+point.y)/2);
	}
}
