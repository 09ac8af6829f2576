/*
 * Draws the pad and tracks which of its regions are touched. A background thread posts the scaled
 * background, pressed and unpressed bitmaps, then the regions, to a Handler bound to the
 * constructing thread. The FINISHED message sets ready. Each touch event rebuilds presstate, one
 * flag per region in regions order. onDraw overlays the matching slice of the pressed bitmap for
 * each set flag and calls the activity's checkswitch every frame. state turns the flags into a
 * string of 0s and 1s.
 */
package controll.droid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public class PadView extends View {
	Context con;
	
	Handler bitmaphandler;
	Bitmap buttons_unpressed;
	Bitmap background;
	Bitmap buttons_pressed;
	
	RectR regions[];
	
	float offx;
	float offy;
	
	
	int w;
	int h;
	
	/**
	 * One flag per region, in regions order; it starts with the constructor's length and takes
	 * regions.length after the first touch.
	 */
	boolean presstate[];
	
	boolean ready;
	
	public final static int FINISHED = 101;
	public final static int BUTTONS_PRESSED = 102;
	public final static int BUTTONS_UNPRESSED	= 103;
	public final static int BACKGROUND			= 104;


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action;
		action = event.getActionMasked();		           
		int i;
	    // Any action other than a lift or cancel, moves included, recomputes the flags from every
	    // pointer the event reports.
	    if(action!=MotionEvent.ACTION_UP && action!=MotionEvent.ACTION_CANCEL && action!=MotionEvent.ACTION_POINTER_UP){
			int N =	event.getPointerCount(); 
			boolean tmp[] = new boolean[regions.length];
			for(boolean p:tmp)
				p=false;
			// A region is set if any pointer lies inside it, so several fingers can hold several
			// regions at once.
			for(i=0;i<N;i++)
				for(int j=0;j<regions.length;j++)
				{
					if(regions[j].contains(event.getX(i), event.getY(i)))
						tmp[j] = true;
				}
			// Swapping in a fresh array means no flag from an earlier event survives.
			presstate=tmp;
			return true;
	    }
	    else
	    {
			// A lift of any finger clears all flags; the next move event rebuilds them from the
			// pointers still reported.
			boolean tmp[] = new boolean[regions.length];
			for(boolean p:tmp)
				p=false;
			presstate=tmp;
			return true;
		}
	}

	
    public PadView(Context context,int w,int h,int length) {
		super(context);
		
		this.con = context;
		this.w = w;
		this.h = h;
		
		presstate = new boolean[length];
		for(boolean p:presstate)
			p=false;
		
		ready = false;
		
		bitmaphandler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case FINISHED:
					regions = (RectR[])msg.obj;
					ready = true;
					break;
				case BUTTONS_PRESSED:
					buttons_pressed = (Bitmap)msg.obj;
					break;
				case BUTTONS_UNPRESSED:
					buttons_unpressed = (Bitmap)msg.obj;
					break;
				case BACKGROUND:
					background = (Bitmap)msg.obj;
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
                float scale, proportion = 1.0f;
                
                int wi,he;
                Bitmap b, s;
                
                b = BitmapFactory.decodeResource(getResources(),R.drawable.background);
                bitmaphandler.obtainMessage(BACKGROUND,s = Bitmap.createScaledBitmap(b, w, h, true)).sendToTarget();
                // Scaling to the size b already has returns b itself, which is then in use.
                if(s!=b) b.recycle();
                
                b = BitmapFactory.decodeResource(getResources(), R.drawable.padpressed);
                scale = Math.min(w * proportion / b.getWidth(), h * proportion / b.getHeight());
                bitmaphandler.obtainMessage(BUTTONS_PRESSED,s = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * scale),(int) (b.getHeight() * scale) ,true)).sendToTarget();
                if(s!=b) b.recycle();
                
                b = BitmapFactory.decodeResource(getResources(), R.drawable.pad);
                scale = Math.min(w * proportion / b.getWidth(), h * proportion / b.getHeight());
                wi = (int) (b.getWidth() * scale);
                he = (int) (b.getHeight() * scale);
                bitmaphandler.obtainMessage(BUTTONS_UNPRESSED,s = Bitmap.createScaledBitmap(b, wi, he,true)).sendToTarget();
                if(s!=b) b.recycle();
                
                // FINISHED is posted after the three bitmaps, so by the time ready is true on the
                // handler thread every bitmap field is set.
                bitmaphandler.obtainMessage(FINISHED, getregions(wi,he)).sendToTarget();
    		}
    		
            private RectR[] getregions(int wi,int he)
            {
            	// Centres the pad in the view; for example, a 1280x640 pad in 1280x800 gives
            	// offx=0 and offy=80.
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
            	
                // This order fixes each region's index in presstate and in the string from state:
                // index 0 is l1 and 13 is x.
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
    		
    		for(int i=0;i<regions.length;i++)
    			if(presstate[i])
    				canvas.drawBitmap(buttons_pressed, regions[i].origin, regions[i].draw, null);
    	}
    	((DroidControll)con).checkswitch();
    	// Calling invalidate from onDraw keeps the view redrawing every frame, so presstate
    	// changes show without another trigger.
    	invalidate();
    }
    
    /**
     * Builds one character per flag; for example, with only l1 and x held it returns
     * "10000000000001".
     */
    public String state() {
    	String ret="";
    	for(boolean p:presstate)
    		if(p)
    			ret+="1";
    		else
    			ret+="0";
    	
    	return ret;
    }
    
}
