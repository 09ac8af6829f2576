/*
 * Maps a rectangle from reference coordinates to pad-bitmap pixels and to view coordinates, and
 * tests view points against it.
 */
package controll.droid;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectR {
	// region coordinates are given in a 2560x1600 reference space and scaled to the pad size
	float xscale = 2560, yscale = 1600;
	float offx,offy;
	float padw,padh;
	float x,y,rew,reh;
	RectF draw;
	Rect  origin;
	public RectR(float x,float y,float rew,float reh, float offx,float offy, float padw,float padh) {
		this.x 	 = x;
		this.y   = y;
		this.rew = rew;
		this.reh = reh;
		this.offx = offx;
		this.offy = offy;
		this.padw = padw;
		this.padh = padh;
		// draw adds the pad offset for hit tests and screen placement, while origin leaves it out.
		// For example, padw=1280, x=474 and rew=236 give origin left 237 and right 355.
		this.draw 	= new RectF	(	padw*x/xscale+offx,				y*padh/yscale+offy,
										padw*(x+rew)/xscale+offx,	padh*(y+reh)/yscale+offy);
		this.origin = new Rect	(	(int)(padw*x/xscale),			(int)(y*padh/yscale),
										(int)(padw*(x+rew)/xscale),		(int)(padh*(y+reh)/yscale));
	}
	public RectR reflect()
	{
		// Mirrors across the reference centre line; l1 at x=96 with width 456 reflects to x=2008.
		return new RectR(xscale-x-rew,y,rew,reh, offx, offy, padw, padh);
	}
	public boolean contains(float x,float y)
	{
		return this.draw.contains(x, y);
	}
}
