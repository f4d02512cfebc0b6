/*
 * Converts points and lengths between screen pixels and bitmap coordinates for a zoomable,
 * pannable view. The visible window is zoomWidth by zoomHeight view units centred on centerX,
 * centerY, and it is stretched over screenWidth by screenHeight pixels. densitat converts view
 * units to bitmap units. screenToBitmap and bitmapToScreen undo each other, apart from integer
 * halving and truncation.
 */
package com.selnolor.worldquiz.classes;

import cat.lib.geometry.Point;

public class Mapa {
    /**
     * Coordenades del centre de la pantalla
     * Ample de la pantalla
     * Alt de la pantalla
     * Ample de la vista
     * Alt de la vista
     *
     */
    public int screenWidth = -1;
    /**
     * Both screen sizes start at -1 and are divisors in every conversion, so they must be set
     * before any point is converted.
     */
    public int screenHeight = -1;

    public int zoomWidth = 0;
    public int zoomHeight = 0;

    public int centerX = 0;
    public int centerY = 0;
    public double proporcio=0;

    /**
     * Every view-to-bitmap conversion divides by this value, so leaving it at zero yields infinite
     * or NaN bitmap coordinates.
     */
    public float densitat =0;

    public int tempCenterX=0;
    public int tempCenterY=0;

    public boolean working = false;

    @Override
    public Mapa clone()
    {
        // The copy takes every field except working, which stays false in the copy.
        Mapa mCopia=new Mapa();
        mCopia.screenWidth=screenWidth;
        mCopia.screenHeight=screenHeight;
        mCopia.zoomWidth=zoomWidth;
        mCopia.zoomHeight=zoomHeight;
        mCopia.centerX=centerX;
        mCopia.centerY=centerY;
        mCopia.proporcio=proporcio;
        mCopia.densitat =densitat;
        mCopia.tempCenterX=tempCenterX;
        mCopia.tempCenterY=tempCenterY;
        return mCopia;
    }

    /**
     * Pasar un punt de pantalla a bitmap
     */
     public Point screenToBitmap(double px, double py) {

            // With screenWidth 1000, zoomWidth 500, centerX 300 and densitat 2, px 500 gives (300
            // - 250 + 250) / 2 = 150. zoomWidth / 2 is integer division.
            double bx = (centerX - zoomWidth / 2 +
                    (zoomWidth * px / screenWidth)) / (double) densitat;

            double by = (centerY - zoomHeight / 2 +
                    (zoomHeight * py / screenHeight)) / (double) densitat;
            return new Point(bx, by);

    }

    public Point screenToIntBitmap(double px, double py) {

        double bx = (centerX - zoomWidth / 2 +
                (zoomWidth * px / screenWidth)) / (double) densitat;

        double by = (centerY - zoomHeight / 2 +
                (zoomHeight * py / screenHeight)) / (double) densitat;
        // The casts truncate toward zero, so -0.5 becomes 0, not -1.
        return new Point((int) bx, (int) by);

    }

    /**
     * pasar lengitud de pantalla a mida al bitmap
     */
    public double screenToBitmap(double l) {
            // Only the horizontal ratio is used, so this assumes both axes share the same scale.
            return l * zoomWidth / screenWidth / densitat;

    }

    public Point bitmapToScreen(double bx,double by)
    {
        double px;
        double py;

            // With the numbers above, bx 150 gives 500 - (300 - 300) * 1000 / 500 = 500, the
            // screen point it came from.
            px = screenWidth / 2 - (centerX - bx *densitat) * screenWidth / zoomWidth;
            py = screenHeight / 2 - (centerY - by *densitat) * screenHeight / zoomHeight;


        return new Point(px,py);
    }
    public Point bitmapToScreen(Point p)
    {
        return bitmapToScreen(p.getX(),p.getY());
    }

    public double bitmapToScreen(double b)
    {
        int len;
        // The result is truncated to an int before it is returned as a double.
        len=(int)(b *densitat * screenWidth / zoomWidth);
        return len;
    }

}
