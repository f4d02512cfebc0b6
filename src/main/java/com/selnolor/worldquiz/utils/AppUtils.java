/*
 * Static helpers for the UI: loading an image over HTTP, clipping bitmaps to rounded corners,
 * sharing text, drawing text on a canvas and formatting a time count as a readable string. The
 * helpers share no state and can be called in any order. Errors from the HTTP loader are reported
 * through the ErrorEx argument rather than thrown.
 */
package com.selnolor.worldquiz.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cat.lib.errors.ErrorEx;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class AppUtils
{
	public static Object buffer = null;


	/**
	 * Returns null on any failure, with the cause left in error; running out of memory while
	 * decoding is caught and recorded as OUT_OF_MEMORY instead of propagating.
	 */
	public static Drawable getHttpImage(String sUrl, String src, ErrorEx error)
	{
		Drawable res=null;
		InputStream is;
		HttpURLConnection connection = null;

		connection=HttpUtils.requestUrlConnection(sUrl,0, null, null, null,5000,error);
		if ( error.getError()==null )
		{
			is=HttpUtils.getInputStream(connection,sUrl,error);
			if ( is!=null && error.getError()==null)
			{
				try
				{
					res=Drawable.createFromStream(is, src);
				}
				catch(OutOfMemoryError e)
				{
					error.setError("OUT_OF_MEMORY","CODE: OUT_OF_MEMORY","DESCRIPTION: No s'ha pogut carregar la imatge","EXCEPTION: "+e.getMessage());
				}
				catch(Exception e)
				{
					error.setError("UNKNOW_ERROR","DESCRIPTION: No s'ha pogut carregar la imatge","EXCEPTION: "+e.getMessage());
				}
			}
		}
		connection.disconnect();

		return res;
	}


	/**
	 * Draws an opaque rounded rectangle of radius 12 on a transparent bitmap of the same size,
	 * then draws the source with SRC_IN. That mode keeps source pixels only where the rectangle
	 * is, so the four corners become transparent; the fill colour matters only for its alpha.
	 */
	public static Bitmap arrodonirMarc(Bitmap bitmap)
	{
		int x1,y1,x2,y2;
		float radius;
		Bitmap res=null;

		if ( bitmap!=null )
		{
			res=Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
			if ( res!=null )
			{
				x1=x2=0;
				y1=y2=0;
				x2=bitmap.getWidth();
				y2=bitmap.getHeight();
				radius=12.0f;

				Canvas canvas = new Canvas(res);
				Paint paint = new Paint();
				final Rect rect = new Rect(x1, y1, x2, y2);
				final RectF rectF = new RectF(rect);

				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(0xff424242);
				canvas.drawRoundRect(rectF, radius, radius, paint);

				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
			}
		}

		return res;
	}


	/**
	 * The drawable must be a BitmapDrawable, as it is cast; when no rounded bitmap can be made,
	 * the original drawable is returned unchanged.
	 */
	public static Drawable arrodonirMarc(Context context, Drawable drawable)
	{
		BitmapDrawable bit;
		Bitmap bitmap=null;


		if(drawable!=null)
		{
			bit=((BitmapDrawable)drawable);
			if ( bit!=null )
			{
				bitmap=bit.getBitmap();
				if ( bitmap!=null )
				{
					bitmap=arrodonirMarc(bitmap);
					if ( bitmap!=null ) drawable=new BitmapDrawable(context.getResources(), bitmap);
				}
			}
		}

		return drawable;
	}


	public static void shareToSocialApps(Context context,String asunto, String textoCompartir)
	{
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);

	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, asunto);
	    shareIntent.putExtra(Intent.EXTRA_TEXT, textoCompartir);
	    context.startActivity(Intent.createChooser(shareIntent, "Compartir"));
	}


	/**
	 * Creates a fresh opaque light-grey Paint on each call, so only position, size and alignment
	 * vary.
	 */
	public static void drawText(String text, float x, float y,int size,Canvas canvas, Paint.Align align) // align=Paint.Align.CENTER
	{
	 	Paint paint = new Paint();
	   	paint.setARGB(255, 200, 200, 200);
	   	paint.setTextAlign(align);
	   	paint.setTextSize(size);
	   	canvas.drawText(text, x, y, paint);
	}


	/**
	 * Treats time as hundredths of a second and carries into the next unit up only while a unit
	 * overflows; leading zero units are left out. For example, 372550 gives 3725 s with remainder
	 * 50, then 62 min 5 s, then 1 h 2 min, so the result is 1h 2m 5s. When bDecimes is set, a
	 * space, the 50 and a double quote are appended.
	 */
	public static String tempsAsString(int time, boolean bDecimes)
	{
		int diesTmp,horesTmp,minutsTmp,segonsTmp,decimesTmp;
		String res,dies,hores,minuts,segons,decimes;


		diesTmp=horesTmp=minutsTmp=segonsTmp=0;
		decimesTmp=time;
		segonsTmp=decimesTmp/100;
		decimesTmp-=segonsTmp*100;
		if ( segonsTmp>=60 )
		{
			minutsTmp=segonsTmp/60;
			segonsTmp-=minutsTmp*60;
		}
		if ( minutsTmp>=60 )
		{
			horesTmp=minutsTmp/60;
			minutsTmp-=horesTmp*60;
		}
		if ( horesTmp>=24 )
		{
			diesTmp=horesTmp/24;
			horesTmp-=diesTmp*24;
		}

		dies=NumberToString.toString(diesTmp);
		hores=NumberToString.toString(horesTmp);
		minuts=NumberToString.toString(minutsTmp);
		segons=NumberToString.toString(segonsTmp);
		decimes=NumberToString.toString(decimesTmp,2);
		if ( diesTmp>0 )
			res=dies+"d "+hores+"h "+minuts+"m "+segons+"s";
		else
			if ( horesTmp>0 )
			{
				res=hores+"h "+minuts+"m "+segons+"s";
			}
			else
				if ( minutsTmp>0 )
					res=minuts+"m "+segons+"s";
				else
					res=segons+"s";

		if ( bDecimes ) res+=" "+decimes+"\"";

		return res;
	}
}
