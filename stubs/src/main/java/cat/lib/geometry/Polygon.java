package cat.lib.geometry;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): a closed outline of points.
 */
public class Polygon
{
	private Point[] points;
	private Line[] lines;


	public Polygon(Point[] points)
	{
		this.points=points;
		if ( points!=null && points.length>0 )
		{
			lines=new Line[points.length];
			for (int cont1=0; cont1<points.length; cont1++)
			{
				lines[cont1]=new Line(points[cont1],points[(cont1+1)%points.length]);
			}
		}
	}


	public Point[] getPoints()
	{
		return points;
	}


	/**
	 * The outline's edges, line i starting at point i and the last one closing it; null without points.
	 */
	public Line[] getLines()
	{
		return lines;
	}


	/**
	 * Even-odd rule: a ray from the point crosses the outline an odd number of times.
	 */
	public boolean pointInPolygon(Point point)
	{
		boolean inside=false;
		if ( lines!=null && point!=null )
		{
			for (Line line : lines)
			{
				if ( (line.getY1()>point.getY())!=(line.getY2()>point.getY()) &&
					point.getX()<(line.getX2()-line.getX1())*(point.getY()-line.getY1())/(line.getY2()-line.getY1())+line.getX1() )
				{
					inside=!inside;
				}
			}
		}
		return inside;
	}


	public void dispose()
	{
		points=null;
		lines=null;
	}
}
