package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Device stand-in, the display's part: Robolectric's SurfaceView gives no canvas and calls no
 * holder callback. This shadow's holder hands out a Canvas over a Bitmap of the view's size, calls
 * surfaceCreated and surfaceChanged once the view is laid out with a size and surfaceDestroyed when
 * it leaves the window, and keeps the last posted frame with the texts drawn on it.
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView
{
	@RealObject private SurfaceView realView;

	private final List<SurfaceHolder.Callback> callbacks=new ArrayList<SurfaceHolder.Callback>();
	private final Holder holder=new Holder();
	private boolean created=false;
	private Bitmap frame=null;
	private List<String> texts=new ArrayList<String>();


	@Override
	@Implementation
	protected SurfaceHolder getHolder()
	{
		return holder;
	}


	@Override
	@Implementation
	protected void onAttachedToWindow()
	{
		realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob)
			{
				if ( !created && r>l && b>t )
				{
					created=true;
					for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(callbacks)) callback.surfaceCreated(holder);
					for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(callbacks)) callback.surfaceChanged(holder,0,r-l,b-t);
				}
			}
		});
	}


	@Implementation
	protected void onDetachedFromWindow()
	{
		if ( created )
		{
			created=false;
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(callbacks)) callback.surfaceDestroyed(holder);
		}
	}


	/**
	 * The last frame posted, null before the first.
	 */
	public synchronized Bitmap getFrame()
	{
		return frame;
	}


	/**
	 * The texts drawn on the last frame posted (the map's header).
	 */
	public synchronized List<String> getTexts()
	{
		return new ArrayList<String>(texts);
	}


	private class Holder implements SurfaceHolder
	{
		private Bitmap bitmap;
		private List<String> drawn;

		public void addCallback(Callback callback)
		{
			callbacks.add(callback);
		}

		public void removeCallback(Callback callback)
		{
			callbacks.remove(callback);
		}

		public Canvas lockCanvas()
		{
			if ( !created || realView.getWidth()==0 || realView.getHeight()==0 ) return null;
			bitmap=Bitmap.createBitmap(realView.getWidth(),realView.getHeight(),Bitmap.Config.ARGB_8888);
			drawn=new ArrayList<String>();
			return new Canvas(bitmap)
			{
				@Override
				public void drawText(String text, float x, float y, Paint paint)
				{
					drawn.add(text);
					super.drawText(text,x,y,paint);
				}
			};
		}

		public Canvas lockCanvas(Rect dirty)
		{
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas)
		{
			synchronized (DeviceSurfaceView.this)
			{
				frame=bitmap;
				texts=drawn;
			}
		}

		public boolean isCreating()
		{
			return false;
		}

		public void setType(int type)
		{
		}

		public void setFixedSize(int width, int height)
		{
		}

		public void setSizeFromLayout()
		{
		}

		public void setFormat(int format)
		{
		}

		public void setKeepScreenOn(boolean screenOn)
		{
		}

		public Surface getSurface()
		{
			return null;
		}

		public Rect getSurfaceFrame()
		{
			return new Rect(0,0,realView.getWidth(),realView.getHeight());
		}
	}
}
