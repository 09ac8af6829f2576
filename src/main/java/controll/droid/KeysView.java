/*
 * Shows the pad picture and lets the user choose which key each pad region sends. A background
 * thread decodes and scales the bitmaps, then posts them and finally the hit regions to
 * bitmaphandler. Only when FINISHED arrives does ready turn true, and drawing and touch handling
 * start. A touch on the menu square switches the activity to primarylayout. A touch on a region
 * records it in currentregion and opens keysdialog, whose buttons call click to save the chosen
 * key index for that region.
 */
package controll.droid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public class KeysView extends View {
	Context con;
	
	Handler bitmaphandler;
	Bitmap buttons_unpressed;
	Bitmap background;
	Bitmap menu;
	RectF menurect;
	
	RectR regions[];
	
	float offx;
	float offy;
	
	int w;
	int h;
	
	/**
	 * Index into regions of the last region touched; click reads it, so a touch must set it before
	 * a dialog button is pressed.
	 */
	int currentregion;
	
	boolean ready;
	
	public final static int FINISHED = 101;	
	public final static int BUTTONS_UNPRESSED	= 103;
	public final static int BACKGROUND			= 104;
	public final static int MENU		= 105;


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action;
		action = event.getActionMasked();	
		// Until FINISHED has arrived there is no menu rect or region to test.
		if(ready && (action==MotionEvent.ACTION_DOWN || action==MotionEvent.ACTION_POINTER_DOWN))
		{	
			// Only the first pointer is tested, and the menu square is checked before any region
			// under it.
			if(menurect.contains(event.getX(0),event.getY(0)))
				((DroidControll)con).setLayout(((DroidControll)con).primarylayout);
			else
			{
				// The loop does not stop at a match, so where regions overlap, the last one
				// containing the point is kept.
				for(int i=0;i<regions.length;i++)
				{
					if(regions[i].contains(event.getX(0), event.getY(0)))
					{
						currentregion = i;
						((DroidControll)con).keysdialog.show();
					}
				}
			}
		}
		return true;
	}

	
    public KeysView(Context context,int w,int h,int length) {
		super(context);
		
		this.con = context;
		this.w = w;
		this.h = h;
		
		ready = false;
		
		// A Handler built without a Looper binds to the constructing thread, so the fields are
		// assigned there. Messages are handled in the order sent, so every bitmap is set before
		// FINISHED makes ready true.
		bitmaphandler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case FINISHED:
					regions = (RectR[])msg.obj;
					ready = true;
					break;
				case BUTTONS_UNPRESSED:
					buttons_unpressed = (Bitmap)msg.obj;
					break;
				case BACKGROUND:
					background = (Bitmap)msg.obj;
					break;
				case MENU:
					menu = (Bitmap)msg.obj;
					// Centred horizontally at the top edge, size by size; for example, w=1280 and
					// a 160-wide menu give left 560 and right 720.
					menurect = new RectF(w/2.0f-menu.getWidth()/2.0f,0,w/2.0f+menu.getWidth()/2.0f,menu.getWidth());
					break;
				}
			}
		};
		loadbitmaps();

	}
    
    
     
    private void loadbitmaps()
    {
    	Thread loadmaps = new Thread(new Runnable(){
    		@Override
    		public void run() {
    			int size;
                float scale, proportion = 1.0f;
                
                int wi,he;
                Bitmap b, s;
                
                b = BitmapFactory.decodeResource(getResources(),R.drawable.background);
                bitmaphandler.obtainMessage(BACKGROUND,s = Bitmap.createScaledBitmap(b, w, h, true)).sendToTarget();
                // Scaling to the size b already has returns b itself, which is then in use.
                if(s!=b) b.recycle();
                
                b = BitmapFactory.decodeResource(getResources(), R.drawable.squaremenu);
                // The menu square is a fifth of the shorter side; for example, 800 px gives 160.
                size = (int) (Math.min(w,h) / 5.0f);
                bitmaphandler.obtainMessage(MENU,s = Bitmap.createScaledBitmap(b,size,size,true)).sendToTarget();
                if(s!=b) b.recycle();
                
                b = BitmapFactory.decodeResource(getResources(), R.drawable.pad);
                // Fits the pad inside the view while keeping its aspect ratio. For example, a
                // 2000x1000 bitmap in 1280x800 gives scale min(0.64, 0.8)=0.64, which makes it
                // 1280x640.
                scale = Math.min(w * proportion / b.getWidth(), h * proportion / b.getHeight());
                wi = (int) (b.getWidth() * scale);
                he = (int) (b.getHeight() * scale);
                bitmaphandler.obtainMessage(BUTTONS_UNPRESSED,s = Bitmap.createScaledBitmap(b, wi, he,true)).sendToTarget();
                if(s!=b) b.recycle();
                
                bitmaphandler.obtainMessage(FINISHED, getregions(wi,he)).sendToTarget();
    		}
    		
            private RectR[] getregions(int wi,int he)
            {
            	// Centres the pad; 1280x640 inside 1280x800 gives offx=0 and offy=80. These fields
            	// are written on the loader thread before FINISHED is posted.
            	offx = 0.5f*(w-wi);
            	offy = 0.5f*(h-he);
            	
            	RectR	up =  	new RectR(474.0f,742.0f,236.0f,312.0f, 	0.5f*(w-wi), 0.5f*(h-he),wi,he);
            	RectR	down = 	new RectR(474.0f,1194.0f,236.0f,312.0f, 0.5f*(w-wi), 0.5f*(h-he),wi,he);
            	RectR	left = 	new RectR(204.0f,998.0f,306.0f,258.0f, 	0.5f*(w-wi), 0.5f*(h-he),wi,he);
            	RectR	right= 	new RectR(658.0f,1008.0f,306.0f,236.0f,	0.5f*(w-wi), 0.5f*(h-he),wi,he);
            	
            	RectR l1	= new RectR(96,380,456,196,	0.5f*(w-wi), 0.5f*(h-he),wi,he); 
            	RectR l2	= new RectR(448,70,456,196,	0.5f*(w-wi), 0.5f*(h-he),wi,he);  
            	RectR select= new RectR(822,720,346,164,	0.5f*(w-wi), 0.5f*(h-he),wi,he);  		
            	RectR start  = select.reflect();                                               
            	RectR r1  	= l1.reflect();                                                   
            	RectR r2  	= l2.reflect();                                                   
            	                                                                               
                RectR	square = new RectR(1590,984,282,274,	0.5f*(w-wi), 0.5f*(h-he),wi,he); 
                RectR	circle = new RectR(2070,984,282,274,	0.5f*(w-wi), 0.5f*(h-he),wi,he); 
                RectR	triangle=new RectR(1834,740,274,282,	0.5f*(w-wi), 0.5f*(h-he),wi,he); 
                RectR	x =		 new RectR(1834,1220,274,282,	0.5f*(w-wi), 0.5f*(h-he),wi,he); 
            	
                // Array order fixes each region's index, which becomes currentregion and selects
                // the DroidControll.buttons entry in click.
                RectR mregions[] = {l1,l2,r1,r2,select,start,left,right,up,down,square,circle,triangle,x};
                
            	return mregions;
            }
    	});
    	loadmaps.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if(ready)
    	{
    		canvas.drawBitmap(background, 0, 0, null);
    		canvas.drawBitmap(buttons_unpressed, offx, offy,null);
    		canvas.drawBitmap(menu, null,menurect,null);
    	}
    	// Invalidating inside onDraw schedules another draw, so the bitmaps appear as soon as
    	// ready flips.
    	invalidate();
    }
    
    /**
     * Saves i as a string under the preference name for currentregion, then reports the choice
     * using keycodes[i] as its label.
     */
    public void click(int i) {
    	((DroidControll)con).setpref(DroidControll.buttons[currentregion], ""+i);
    	((DroidControll)con).alert("button "+currentregion+" set to " + DroidControll.keycodes[i]);
    }
    
}
