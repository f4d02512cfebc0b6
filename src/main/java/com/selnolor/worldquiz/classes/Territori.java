/*
 * Models one quiz map region: its names, codes, type, continent, difficulty and a polygon outline,
 * kept both as a Polygon and as the text pointsStr. setPointsFromString turns the stored text into
 * the polygon and bounding box. The edit-mode methods addPoint, movePoint, insertPoint and
 * deletePoint change the polygon, recompute the box and, when they change the outline, write it
 * back to pointsStr. calcInScreen should run before drawing, since drawTerritori and
 * drawNomTerritori skip any territory whose inScreen flag is false. The fields marked with Gson's
 * @Expose are the ones kept when Gson is set to exclude unannotated fields.
 */
package com.selnolor.worldquiz.classes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import cat.lib.geometry.Line;
import cat.lib.geometry.Point;
import cat.lib.geometry.Polygon;
import cat.lib.strings.ParamsList;
import cat.lib.utils.StringToNumber;
import cat.lib.utils.StringUtils;

import com.selnolor.worldquiz.GameView;
import com.selnolor.worldquiz.R;
import com.google.gson.annotations.Expose;

import java.util.Random;

public class Territori {

	/* Constants */
	
	// dificultat
	public static final int DIFICULTAT_MOLT_FACIL = 0;
	public static final int DIFICULTAT_FACIL = 1;
	public static final int DIFICULTAT_NORMAL = 2;
	public static final int DIFICULTAT_DIFICIL = 3;
	public static final int DIFICULTAT_MOLT_DIFICIL = 4;
	/**
	 * Value 5 is the last index of DIFFICULTY_NAMES; in edit mode a territory with this difficulty
	 * is not painted black for a missing name.
	 */
	public static final int DIFICULTAT_NO_PREGUNTABLE = 5;
	
	// continent
	public static final int CONTINENT_AMERICA_NORD = 0;
	/**
	 * Continent values are positions in CONTINENT_NAMES, so the constants and that array must keep
	 * the same order.
	 */
	public static final int CONTINENT_AMERICA_CENTRAL = 1;
	public static final int CONTINENT_AMERICA_SUD = 2;
	public static final int CONTINENT_EUROPA_OEST = 3;
	public static final int CONTINENT_AFRICA_NORD = 4;
	public static final int CONTINENT_ASIA = 5;
	public static final int CONTINENT_OCEANIA = 6;
	public static final int CONTINENT_EUROPA_EST = 7;
	public static final int CONTINENT_PROXIM_ORIENT = 8;
	public static final int CONTINENT_AFRICA_SUD = 9;
	
	// tipus de territori
	public static final int TIPUS_PAIS = 0;
	/**
	 * Type values index both TIPUS_NAMES and PREGUNTA_TIPUS_NAMES, so a new type needs an entry in
	 * each array at the same position.
	 */
	public static final int TIPUS_TERRITORI = 1; 
	public static final int TIPUS_ESTAT = 2;
	public static final int TIPUS_MAR = 3;
	public static final int TIPUS_LLAC = 4;
	public static final int TIPUS_ILLA = 5;
	public static final int TIPUS_OCEA = 6; 

	// colors
	public static final int COLOR_MAR = Color.rgb(187, 221, 255);
	/**
	 * The focused colors are painted over the normal fill with the owner's alpha; water types use
	 * the sea one and all others the land one.
	 */
	public static final int COLOR_MAR_FOCUSED = Color.rgb(102, 153, 204);
	public static final int COLOR_TERRA = Color.rgb(221, 232, 201);
	public static final int COLOR_TERRA_FOCUSED = Color.rgb(138, 0, 0);
	public static final int COLOR_COSTA = Color.rgb(68, 68, 191);
	public static final int COLOR_GRAY = Color.rgb(224, 232, 217);
	
	// noms tipus de territori
	public static final int[] TIPUS_NAMES = {
			R.string.tipusPais,
			R.string.tipusTerritori,
			R.string.tipusEstat,
			R.string.tipusMar,
			R.string.tipusLago,
			R.string.tipusIsla,
			R.string.tipusOceano
	};
	
	// noms preguntes per tipus territori
	public static final int[] PREGUNTA_TIPUS_NAMES = {
			R.string.preguntaPais,
			R.string.preguntaTerritori,
			R.string.preguntaEstat,
			R.string.preguntaMar,
			R.string.preguntaLago,
			R.string.preguntaIsla,
			R.string.preguntaOceano
	};

	// noms dificultat
	public static final int[] DIFFICULTY_NAMES = {
			R.string.dificultatVeryEasy,
			R.string.dificultatEasy,
			R.string.dificultatNormal,
			R.string.dificultatDifficult,
			R.string.dificultatExtrem,
			R.string.dificultatNoPreguntable
	};

	// noms del continents
	public static final int[] CONTINENT_NAMES = {
			R.string.continentAmericaNord,
			R.string.continentCentreAmerica,
			R.string.continentSudamèrica,
			R.string.continentEuropa,
			R.string.continentAfricaNord,
			R.string.continentAsia,
			R.string.continentOceania,
			R.string.continentEuropaEst,
			R.string.continentProximOrient,
			R.string.continentAfricaSubsahariana
	};

	// colors
	public static final int[] COLORS = {
		Color.rgb(191, 234, 191),
		Color.rgb(191, 255, 191),
		Color.rgb(234, 191, 191),
		Color.rgb(234, 191, 255),
		Color.rgb(234, 234, 191),
		Color.rgb(234, 255, 191),
		Color.rgb(234, 255, 234),
		Color.rgb(255, 191, 191),
		Color.rgb(255, 234, 191),
		Color.rgb(255, 234, 234),
		Color.rgb(255, 234, 255),
		Color.rgb(255, 255, 191),
		Color.rgb(255, 255, 234),
	};
	
	/* Variables */
	
	private GameView owner = null;
	
	private String nom = null;
	private String pais = null;
	private String capital = null;
	private String ciutats = null;
	
	@Expose
	private String code = null;
	@Expose
	private String countryCode = null;
	@Expose
	private int continent = -1;
	@Expose
	private int tipus = -1;
	@Expose
	private int dificultat = -1;
	/**
	 * Outline as space-separated "x,y" pairs, the form read by setPointsFromString and written by
	 * getPointsAsString.
	 */
	@Expose
	private String pointsStr = "";
	/**
	 * -1 means no manual label center, so getTerritoriCenter falls back to the middle of the
	 * bounding box.
	 */
	@Expose
	private int centerX = -1;
	@Expose
	private int centerY = -1;
	/**
	 * Index into COLORS; any value outside 0..COLORS.length-1, such as the default -1, fills land
	 * with COLOR_TERRA.
	 */
	@Expose	
	private int color = -1;

	/**
	 * Drawable resource id; 0 means no flag, which both haveFlag and loadFlag test.
	 */
	private int flagId = 0;
	private Bitmap flagBitmap = null;
	
	/**
	 * Bounding box from calcRectArea; topLeft holds the smallest x and largest y, bottomRight the
	 * largest x and smallest y.
	 */
	private Point topLeft = null;
	private Point bottomRight = null;
	private Polygon area = null;
	
	// edit mode
	private int focusedPointIndex = -1;
	/**
	 * Same object as the vertex at focusedPointIndex in area, or null while the index is -1.
	 */
	private Point focusedPoint = null;
	private boolean editing = false;

	// drawing
	private boolean inScreen = false;

	public boolean correcte = false;
	/**
	 * Cache of ciutats split on commas, built on the first getCiutatRandom call that finds cities.
	 */
	public String[] ciutatsTABLE = null;
	
	/* Constructors */
	
	public Territori() {
		// Starts with an empty polygon so getNumPoints and the edit methods work before points are
		// loaded; inScreen stays false until calcInScreen sets it.
		Point[] points = {};
		area = new Polygon(points);
	}

	public Territori(GameView owner) {
		// Unlike the no-argument constructor, starts as on screen, so it draws before the first
		// calcInScreen.
		this.owner = owner;
		Point[] points = {};
		area = new Polygon(points);
		this.inScreen = true;
	}

	/* Overrides */

	@Override
	public String toString() {
		return (nom);
	}

	@Override
	public Territori clone() {
		// Copies names, codes and numeric fields and makes new Point objects for every vertex and
		// both box corners, so moving the copy's points leaves the original unchanged. owner is
		// shared, while flag, focus, editing state and city cache start fresh. topLeft and
		// bottomRight must already be computed.
		Territori territori = new Territori(owner);
		
		territori.nom = nom;
		territori.code = code;
		territori.countryCode = countryCode;
		territori.pais = pais;
		territori.capital = capital;
		territori.ciutats = ciutats;
		territori.tipus = tipus;
		territori.continent = continent;
		territori.color = color;
		territori.dificultat = dificultat;
		territori.pointsStr = pointsStr;
		territori.centerX = centerX;
		territori.centerY = centerY;
		
		Point[] clonePoints = new Point[this.area.getPoints().length];
		for (int cont1 = 0; cont1 < clonePoints.length; cont1++) {
			clonePoints[cont1] = new Point(this.area.getPoints()[cont1].getX(),this.area.getPoints()[cont1].getY());
		}
		territori.area = new Polygon(clonePoints);

		territori.topLeft = new Point(this.topLeft.getX(), this.topLeft.getY());
		territori.bottomRight = new Point(this.bottomRight.getX(), this.bottomRight.getY());
		
		return territori;
	}

	/* Functions */

	public void clear() {
		// Nulls the strings, polygon and bounds but keeps numeric fields; area must be rebuilt
		// with setPointsStr and setPointsFromString before drawing, touching or editing again.
		this.nom = null;
		this.pais = null;
		this.code = null;
		this.countryCode = null;
		this.capital = null;
		this.ciutats = null;
		this.pointsStr = null;
		this.area = null;
		this.focusedPoint = null;
		this.topLeft = null;
		this.bottomRight = null;
	}

	/* Functions - Getters & Setters */

	public String getCode() {
		return StringUtils.notNull(code);
	}

	public String getCountryCode() {
		return StringUtils.notNull(countryCode);
	}

	public String getNom() {
		return (StringUtils.notNull(nom));
	}

	public String getPais() {
		return (StringUtils.notNull(pais));
	}

	public String getCapital() {
		return (StringUtils.notNull(capital));
	}

	public String getCiutats() {
		return (StringUtils.notNull(ciutats));
	}

	public int getTipus() {
		return (tipus);
	}

	public int getColor() {
		return (color);
	}

	public int getDificultat() {
		return (dificultat);
	}

	public int getContinent() {
		return (continent);
	}

	public int getFlagId() {
		return (flagId);
	}

	public Bitmap getFlagBitmap() {
		return (flagBitmap);
	}
	
	public String getPointsStr() {
		return (pointsStr);
	}

	/**
	 * Reports 0 instead of failing after clear or dispose have nulled area.
	 */
	public int getNumPoints() {
		if ((area == null) || (area.getPoints() == null)) {
			return (0);
		}
		return (area.getPoints().length);
	}

	public int getFocusedPointIndex() {
		return (focusedPointIndex);
	}

	public Point getFocusedPoint() {
		return (focusedPoint);
	}
	
	public Point getTopLeft() {
		return (topLeft);
	}
	
	public Point getBottomRight() {
		return (bottomRight);
	}
	
	/**
	 * Example: nom "Texas" and pais "USA" give "Texas (USA)"; an empty nom gives just pais, and an
	 * empty pais gives just nom.
	 */
	public String getNomComplet() {
		String res = nom;
		if (StringUtils.isEmpty(res)) {
			res = pais;
		} else if (StringUtils.isNotEmpty(pais)) {
			res = res + " (" + pais + ")";
		}
		return (res);
	}
	
	/**
	 * Picks a random entry of the comma-separated ciutats, each passed through StringUtils.blank,
	 * and returns capital when there are no cities. The table is built once, so a later setCiutats
	 * does not change the choices unless ciutatsTABLE is set back to null. Example: "Lyon,Nice"
	 * yields one of two entries.
	 */
	public String getCiutatRandom() {
		String res;
		
		if ((ciutatsTABLE == null) && StringUtils.isNotEmpty(ciutats)) {
			ciutatsTABLE = ciutats.split(",");
			for (int cont1 = 0; cont1 < ciutatsTABLE.length; cont1++) {
				ciutatsTABLE[cont1] = StringUtils.blank(ciutatsTABLE[cont1]);
			}
		}
		
		if (ciutatsTABLE != null) {
			Random random = new Random();
			res = ciutatsTABLE[random.nextInt(ciutatsTABLE.length)];
		} else {
			res = capital;
		}
		
		return (res);
	}
	
	public boolean haveFlag() {
		return (flagId != 0);
	}

	public void setOwner(GameView owner) {
		this.owner = owner;
	}

	public void setNom(String nom) {
		this.nom = StringUtils.notNull(nom);
	}

	public void setCode(String code) {
		this.code = StringUtils.notNull(code);
	}

	public void setCountryCode(String code) {
		this.countryCode = StringUtils.notNull(code);
	}

	public void setPais(String pais) {
		this.pais = StringUtils.notNull(pais);
	}

	public void setCapital(String capital) {
		this.capital = StringUtils.notNull(capital);
	}

	public void setCiutats(String ciutats) {
		this.ciutats = StringUtils.notNull(ciutats);
	}

	public void setTipus(int tipus) {
		this.tipus = tipus;
	}

	public void setContinent(int continent) {
		this.continent = continent;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDificultat(int dificultat) {
		this.dificultat = dificultat;
	}

	public void setFlagId(int flagId) {
		this.flagId = flagId;
	}

	/**
	 * Passing x as -1 brings back the bounding-box center in getTerritoriCenter, since only
	 * centerX is tested.
	 */
	public void setCenter(int x, int y) {
		this.centerX = x;
		this.centerY = y;
	}
	/**
	 * Coordinates are truncated to int, e.g. (12.9, 4.2) is stored as (12, 4).
	 */
	public void setCenter(Point point) {
		this.centerX = (int)point.getX();
		this.centerY = (int)point.getY();
	}

	public void setPointsStr(String points) {
		this.pointsStr = points;
	}

	/**
	 * Any index outside the vertex range, such as -1, clears the focus instead of failing; area
	 * must not be null.
	 */
	public void setFocusedPoint(int focusedPointIndex) {
		if ((focusedPointIndex >= 0) && (focusedPointIndex < area.getPoints().length)) {
			this.focusedPointIndex = focusedPointIndex;
			this.focusedPoint = area.getPoints()[focusedPointIndex];
		} else {
			this.focusedPointIndex = -1;
			this.focusedPoint = null;
		}
	}
	
	/* Functions - Accions */
	
	private String getPointsAsString() {
		// Writes each vertex as truncated "x,y" plus a space, e.g. (10.6,20) and (30,40) give
		// "10,20 30,40 ", the format setPointsFromString reads back.
		StringBuilder res = new StringBuilder();
		Point[] points = area.getPoints();
		for (int cont1 = 0; cont1 < points.length; cont1++) {
			String pointStr = ((int)points[cont1].getX()) + "," + ((int)points[cont1].getY()) + " ";
			res.append(pointStr);
		}
		return (res.toString());
	}
	
	/**
	 * True as soon as one vertex of this outline matches one of the other by intEqual; the loops
	 * stop at the first match, otherwise every pair is compared.
	 */
	private boolean searchUnio(Territori territori) {
		boolean contacte = false;
		Point[] points1 = this.area.getPoints();
		Point[] points2 = territori.area.getPoints();
		for (int cont1 = 0; (!contacte) && (cont1 < points1.length); cont1++) {
			for (int cont2 = 0; (!contacte) && (cont2 < points2.length); cont2++) {
				contacte = points1[cont1].intEqual(points2[cont2]);
			}
		}
		return (contacte);
	}

	/**
	 * Uses the first endpoint of each polygon line as its vertex. Example: vertices (10,20),
	 * (30,5), (15,40) give topLeft (10,40) and bottomRight (30,5). With no lines the box keeps its
	 * MAX/MIN starting values.
	 */
	private void calcRectArea() {
		int left = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;
		int top = Integer.MIN_VALUE;
		int bottom = Integer.MAX_VALUE;
		Line[] linies = area.getLines();
		
		if (linies != null) {
			for (int cont1 = 0; cont1 < linies.length; cont1++) {
				int x = (int)linies[cont1].getX1();
				int y = (int)linies[cont1].getY1();
				if (x < left) {
					left = x;
				}
				if (x > right) {
					right = x;
				}
				if (y < bottom) {
					bottom = y;
				}
				if (y > top) {
					top = y;
				}
			}
		}
		topLeft = new Point(left, top);
		bottomRight = new Point(right, bottom);
	}

    /**
     * Decodes only when a flagId is set and no bitmap is loaded yet; recycleFlag nulls the field
     * so a later call decodes again.
     */
    public void loadFlag(Resources resources) {
    	if ((flagId != 0) && (flagBitmap == null)) {
            flagBitmap = BitmapFactory.decodeResource(resources, flagId);
    	}
    }
    
    public void recycleFlag() {
    	if (flagBitmap != null) {
    		flagBitmap.recycle();
    	}
    	flagBitmap = null;
    }

	/* Functions - Edit Mode */
	
	public void nextColor() {
		// Cycles through the palette: -1 becomes 0, and the last index, 12, wraps back to 0.
		color++;
		if (color >= COLORS.length) {
			color = 0;
		}
	}
	
	/**
	 * Focuses the first vertex when nothing is focused; on an empty outline setFocusedPoint(0)
	 * leaves focus cleared, but editing still turns on.
	 */
	public void edit() {
		if (focusedPoint == null) {
			setFocusedPoint(0);
		}
		editing = true;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public boolean isEditing() {
		return (editing);
	}
	
	/**
	 * Hit test against the stored vertices, in the coordinate space they use.
	 */
	public boolean onTouch(Point touchPoint) {
		return (area.pointInPolygon(touchPoint));
	}
	
	/**
	 * Appends the point as the last vertex and focuses it; the polygon is rebuilt from a
	 * one-longer copy of the array, then bounds and pointsStr are refreshed.
	 */
	public void addPoint(Point point) {
		Point[] points = area.getPoints();
		Point[] newPoints = new Point[points.length + 1];
		
		System.arraycopy(points, 0, newPoints, 0, points.length);
		
		this.focusedPointIndex = newPoints.length - 1;
		newPoints[focusedPointIndex] = point;
		
		area = new Polygon(newPoints);
		focusedPoint = area.getPoints()[focusedPointIndex];
		calcRectArea();
		setPointsStr(getPointsAsString());
	}

	/**
	 * Replaces the focused vertex with the given point and rebuilds polygon, pointsStr and bounds;
	 * without a focused vertex nothing changes.
	 */
	public void movePoint(Point point) {
		if ((focusedPointIndex >= 0) && (focusedPointIndex < area.getPoints().length)) {
			Point[] points = area.getPoints();
			points[focusedPointIndex] = point;
			area = new Polygon(points);
			focusedPoint = area.getPoints()[focusedPointIndex];
			setPointsStr(getPointsAsString());
			calcRectArea();
		}
	}
	
	/**
	 * Rebuilds area and bounds from pointsStr. Example: "10,20 30,40" gives the points (10,20) and
	 * (30,40); the vertex count is ParamsList's count of space-separated items.
	 */
	public void setPointsFromString() {
		// cadena certa: 012,012 345,678 901,234
		ParamsList params = new ParamsList (pointsStr, ' ');
		Point[] points = new Point[params.paramCount()];

		for (int cont1 = 0; cont1 < params.paramCount(); cont1++) {
			String coordenada = params.getParam(cont1);
			String xStr = StringUtils.getParam(coordenada, ',', 0);
			String yStr = StringUtils.getParam(coordenada, ',', 1);
			int x = StringToNumber.intValue(xStr);
			int y = StringToNumber.intValue(yStr);
			points[cont1] = new Point(x,y);
		}
		
		area = new Polygon(points);
		calcRectArea();
	}
	
	/**
	 * Returns the index of the vertex nearest the point, or -1 for an empty outline. Distances are
	 * truncated to int and only a strictly smaller one wins, so 3.7 and 3.2 both count as 3 and
	 * the earlier vertex is kept.
	 */
	public int detectPuntMesProper(Point point) {
		int trobat = -1;
		int distanciaMinima = Integer.MAX_VALUE;
		Point[] points = area.getPoints();
		
		for (int cont1 = 0; cont1 < points.length; cont1++) {
			int distancia = (int)(point.distance(points[cont1]));
			if (distancia < distanciaMinima) {
				distanciaMinima = distancia;
				trobat = cont1;
			}
		}
		
		return (trobat);
	}
	
	/**
	 * Removes a vertex only while more than three remain, so this method never leaves fewer than
	 * three. Focus stays at the same index, which now names the following vertex, or wraps to 0
	 * past the end: with five points, focus on 4 and deleting 2 leaves four points and focus on 0.
	 * Bounds are recomputed even when nothing was removed.
	 */
	public void deletePoint(int index) {
		Point[] points = area.getPoints();
		
		if ((points.length > 3) && (index >= 0) && (index < points.length)) {
			Point[] newPoints = new Point[points.length - 1];
			int cont;
			
			for (cont = 0; cont < index; cont++) {
				newPoints[cont] = points[cont];
			}
			for (cont = index + 1; cont < points.length; cont++) {
				newPoints[cont - 1] = points[cont];
			}
			
			area = new Polygon(newPoints);
			setPointsStr(getPointsAsString());
			
			if (focusedPointIndex >= newPoints.length) {
				setFocusedPoint(0);
			} else {
				setFocusedPoint(focusedPointIndex);
			}
		}
		
		calcRectArea();
	}
	
	/**
	 * Inserts the midpoint between vertex index and index+1 and focuses it. The last index is
	 * moved back one, so the point goes between the last two vertices, not between last and first:
	 * with four points, index 3 becomes 2 and the midpoint of points 2 and 3 lands at position 3.
	 */
	public void insertPoint(int index) {
		Point[] points = area.getPoints();

		if ((index >= 0) && (index < points.length)) {
			if (index == points.length - 1) {
				--index;
			}
			
			Point[] newPoints = new Point[points.length + 1];
			int cont;
			
			for (cont = 0; cont <= index; cont++) {
				newPoints[cont] = points[cont];
			}
			
			newPoints[index + 1] = points[index].getEquidistantPoint(points[index + 1]);
			
			for (cont = index + 1; cont < points.length; cont++) {
				newPoints[cont + 1] = points[cont];
			}
			
			area = new Polygon(newPoints);
			setPointsStr(getPointsAsString());
			setFocusedPoint(index + 1);
			calcRectArea();
		}
	}

	/* Functions (drawing) */
	
	public void calcInScreen(Mapa mapa) {
		// Clears inScreen when the mapped topLeft has negative y or x beyond screenWidth, or the
		// mapped bottomRight has negative x or y beyond screenHeight; both draw methods then skip
		// this territory.
		Point screenTopLeft = mapa.bitmapToScreen(topLeft);
		Point screenBottomRight = mapa.bitmapToScreen(bottomRight);
		
		if ((screenTopLeft.getY() < 0) || (screenBottomRight.getX() < 0) || (screenTopLeft.getX() > mapa.screenWidth) || (screenBottomRight.getY() > mapa.screenHeight)) {
			this.inScreen = false;
		} else {
			this.inScreen = true;
		}
	}
	
	/**
	 * Outside edit mode seas and oceans get no outline and are drawn only when focused. The path
	 * visits the first endpoint of each line and closes back to the start.
	 */
	public void drawTerritori(Canvas canvas, Mapa mapa, int gameMode, boolean editMode, boolean focus) {
		boolean invisible = false;
		boolean perfilInvisible = false;
		
		if (((this.tipus == TIPUS_MAR) || (this.tipus == TIPUS_OCEA)) && (!editMode)) {
			perfilInvisible = true;
		}
		if (((this.tipus == TIPUS_MAR) || (this.tipus == TIPUS_OCEA)) && (!editMode) && (!focus)) {
			invisible = true;
		}
		
		Line[] linies = area.getLines();
		if ((linies != null) && this.inScreen && !invisible) {
			Path wallpath = new Path();
			wallpath.reset();

			// MOVE
			Point pointInicial = mapa.bitmapToScreen(linies[0].getX1(), linies[0].getY1());
			wallpath.moveTo((int)pointInicial.getX(), (int)pointInicial.getY());

			for (int cont1 = 1; cont1 < linies.length; cont1++) {
				Point point = mapa.bitmapToScreen(linies[cont1].getX1(), linies[cont1].getY1());
				wallpath.lineTo((int)point.getX(), (int)point.getY());
			}
			
			// TANCAR
			wallpath.lineTo((int)pointInicial.getX(), (int)pointInicial.getY());			
			
			// FILL COLOR
			int color;
			// Water types always use COLOR_MAR; land uses its palette color in learning, practise
			// or edit mode and COLOR_GRAY in other modes, or COLOR_TERRA without a valid palette
			// index.
			if ((tipus == TIPUS_LLAC) || (tipus == TIPUS_MAR) || (tipus == TIPUS_OCEA)) {
				color = COLOR_MAR;
			} else {
				if ((this.color >= 0) && (this.color < COLORS.length)) {
					if ((gameMode == GameView.MODE_LEARNING) || (gameMode == GameView.MODE_PRACTISE) || editMode) {
						color = COLORS[this.color];
					} else {
						color = COLOR_GRAY;
					}
				} else {
					color = COLOR_TERRA;
				}
			}
			// Edit mode marks data gaps: red when both code and countryCode are empty, otherwise
			// black when the territory is askable but has no name.
			if (editMode) {
				if (StringUtils.isEmpty(code) && StringUtils.isEmpty(countryCode)) {
					color = Color.RED;
				} else if ((dificultat != DIFICULTAT_NO_PREGUNTABLE) && (StringUtils.isEmpty(nom))) {
					color = Color.BLACK;
				}
			}

			// Outline is 2 instead of 1 when mapa.zoomWidth is under 200, then scaled by
			// mapa.densitat.
			int strokeWidth = 1;
			if (mapa.zoomWidth < 200) {
				strokeWidth = 2;
			}
			
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setDither(true);
			paint.setAntiAlias(true);
			paint.setColor(color);
			paint.setAlpha(255);
			// Translucent in edit mode, alpha 170 of 255.
			if (editMode) {
				paint.setAlpha(170);
			}
			paint.setStrokeWidth(strokeWidth * mapa.densitat);			
			
			canvas.drawPath(wallpath, paint);

			// FOCUSED
			if (focus) {
				// Overlay drawn over the fill with alpha from owner.getAlfa(), so a territory
				// drawn with focus needs an owner.
				if ((tipus == TIPUS_LLAC) || (tipus == TIPUS_MAR) || (tipus == TIPUS_OCEA)) {
					color = COLOR_MAR_FOCUSED;
				} else {
					color = COLOR_TERRA_FOCUSED;
				}
				Paint focusPaint = new Paint();
				focusPaint.setStyle(Paint.Style.FILL);
				focusPaint.setDither(true);
				focusPaint.setAntiAlias(true);
				focusPaint.setColor(color);
				focusPaint.setAlpha(owner.getAlfa());
				canvas.drawPath(wallpath, focusPaint);
			}

			// PERFIL
			if (!perfilInvisible) {
				paint.setColor(COLOR_COSTA);
				if (editMode) {
					paint.setColor(COLOR_COSTA);
				}
				if (editMode && focus) {
					paint.setColor((Color.rgb(191, 255, 255)));
				}
				// The fill paint is reused as a stroke for the outline after the fill and overlay.
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(wallpath, paint);
				if (editMode && focus) {
					// Each vertex gets a 10-pixel square centered on it, white, or magenta for the
					// focused index.
					Paint pointPaint = new Paint();
					for (int cont1 = 0; cont1 < linies.length; cont1++) {
						Point point1 = mapa.bitmapToScreen(linies[cont1].getX1(), linies[cont1].getY1());
						if (focus) {
							Rect pointRect = new Rect((int)(point1.getX() - 5),(int)(point1.getY() - 5), (int)(point1.getX() + 5), (int)(point1.getY() + 5));
							pointPaint.setColor(Color.WHITE);
							if (cont1 == focusedPointIndex) {
								pointPaint.setColor(Color.MAGENTA);
							}
							canvas.drawRect(pointRect, pointPaint);
						}
					}
				}
			}

			// Marks the label center from getTerritoriCenter with a dark red circle of radius 8.
			if (editMode && focus) {
				Paint paintCenter = new Paint();
				paintCenter.setStyle(Paint.Style.FILL);
				paintCenter.setDither(true);
				paintCenter.setAntiAlias(true);
				paintCenter.setColor(Color.rgb(191, 0, 0));
				Point center = mapa.bitmapToScreen(getTerritoriCenter());
				canvas.drawCircle((float)center.getX(), (float)center.getY(), 8, paintCenter);
			}
        }
	}

	/**
	 * Draws the name only if the territory is over 100 screen pixels wide and the text fits in
	 * that width; focus bypasses both checks.
	 */
	public void drawNomTerritori(Canvas canvas, Mapa mapa, String nom, boolean focus) {
        if ((nom != null) && (nom.length() > 0) && this.inScreen) {
	        int width = (int)mapa.bitmapToScreen(getTerritoriWidth());
	        
	        if ((width > 100) || focus){
				// calcul de la mida del text en funcio del zoom
				int factor = (100 - mapa.zoomWidth * 100 / mapa.screenWidth) / 15;
				// factor uses integer division: with screenWidth 1000 and zoomWidth 500, (100 -
				// 50) / 15 = 3, so text is 18, or 21 for countries, times densitat.
				int textHeight = (int)((factor + 15) * mapa.densitat);
				if (tipus == TIPUS_PAIS) {
					textHeight = (int)((factor + 18) * mapa.densitat);
				}

                // Drawn twice at one spot: first a light stroke as a halo, then the filled text in
                // dark gray, or blue for water types.
                Paint nomPaint = new Paint();
                nomPaint.setColor(Color.argb(238, 238, 238, 238));
                nomPaint.setStyle(Paint.Style.STROKE);
                nomPaint.setAntiAlias(true);
			    nomPaint.setStrokeWidth(2 * mapa.densitat);
			    nomPaint.setTextSize(textHeight);
                int textWidth = (int)nomPaint.measureText(nom);
                
                if ((textWidth < width) || focus){                	
                	Point centre = mapa.bitmapToScreen(getTerritoriCenter());
                    // Text is centered horizontally, with the center's y as its baseline.
                    canvas.drawText(nom, (int)centre.getX() - textWidth / 2, (int)centre.getY(), nomPaint);
                    nomPaint.setColor(Color.DKGRAY);
				    if ((tipus == TIPUS_LLAC) || (tipus == TIPUS_MAR) || (tipus == TIPUS_OCEA)) {
				    	nomPaint.setColor(Color.rgb(68, 68, 191));
				    }
                    nomPaint.setStrokeWidth(1 * mapa.densitat);
                    nomPaint.setStyle(Paint.Style.FILL);
                    canvas.drawText(nom, (int)centre.getX() - textWidth / 2, (int)centre.getY(), nomPaint);
                }
            }
        }
	}
	
	/* Functions - Get parameters */

	public Point getTerritoriCenter() {
		// Example: topLeft (10,40), bottomRight (30,5) and no manual center give (20, 22.5).
		if (centerX == -1) {
			double width = (bottomRight.getX() - topLeft.getX());
			double height = (bottomRight.getY() - topLeft.getY());
			return (new Point(topLeft.getX() + width / 2, topLeft.getY() + height / 2));
		} else {
			return (new Point(centerX, centerY));		
		}
	}

	/**
	 * Always the bounding-box midpoint, ignoring centerX and centerY.
	 */
	public Point getTerritoriAreaCenter() {
		double width = (bottomRight.getX() - topLeft.getX());
		double height = (bottomRight.getY() - topLeft.getY());
		return (new Point(topLeft.getX() + width / 2, topLeft.getY() + height / 2));
	}

	/**
	 * Truncated difference of the box's x extremes in map coordinates; drawNomTerritori converts
	 * it to screen pixels.
	 */
	public int getTerritoriWidth() {
		return ((int)(bottomRight.getX() - topLeft.getX()));
	}

	/* Functions - dispose */
	
	public void dispose() {
		// Drops text and polygon data and resets the numeric codes to -1; area is disposed and
		// nulled, so the object cannot be drawn or edited afterwards. flagBitmap is untouched;
		// recycleFlag releases it.
		nom = null;
		pais = null;
		capital = null;
		ciutats = null;
		code = null;
		countryCode = null;
		
		continent = -1;
		tipus = -1;
		dificultat = -1;

		pointsStr = null;

		topLeft = null;
		bottomRight = null;
		area.dispose();
		area = null;
		focusedPoint = null;
	}
	
}
