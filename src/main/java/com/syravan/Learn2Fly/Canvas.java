package com.syravan.Learn2Fly;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Canvas extends SurfaceView implements SurfaceHolder.Callback
{
	protected static Context context;
	
	public static final int DEV_SMALL = 0;
	public static final int DEV_NORMAL = 1;
	public static final int DEV_LARGE = 2;
	
	static String resdir = null;
	static String resdirCommon = null;
	static int m_resourceCategory = -1;
	
	int m_lastTrackBallAction = 0;
	long m_timeTrackBallAction = 0;

	public Canvas( Context context )
	{
		super(context);
		
		this.context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);		
		setKeepScreenOn(true);
		
		
		//bind this view as the SurfaceHolder callback
	        SurfaceHolder holder = getHolder();
	        holder.addCallback(this);
		
		
				//set the layout params to fill parent before we add the view to the parent
		Learn2Fly.getInstance().addContentView(this, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) );
		
		// Setup the device stuff
		initDeviceClass();
	}
	
	// to be implemented by user
	
	public void paint( Graphics g )
	{
	}
	
	public synchronized void repaint()
	{
        if(canPaint){
            doPaint();

		// the trackball only works if you flick it, so if you hold down
		// a rotational direction then after 100 ms, turn off the key press.
		if (m_lastTrackBallAction != KeyEvent.KEYCODE_DPAD_CENTER && System.currentTimeMillis() - m_timeTrackBallAction > 100)
		{
			keyReleased( m_lastTrackBallAction );
			m_lastTrackBallAction = 0;
		}
        }
	}
	// begin J2ME app conversion junk
	
	private Graphics canvasGraphics = new Graphics( null );

    public volatile boolean canPaint;
    /**
     * Dispatch the event
     *
     */
    void doPaint()
    {
        SurfaceHolder h = getHolder();
        
        android.graphics.Canvas c = null;
        try{
            c = h.lockCanvas();
            if( c == null )
                return;

            if( c != lastCanvas ){
                canvasGraphics.setCanvas( c );
                
                lastCanvas = c;
            }
                        
            GameLoop.rAppGameLoopInstance_.paint(canvasGraphics);
        }
        finally{
            if( c != null )
                h.unlockCanvasAndPost(c);
        }
    }
    private android.graphics.Canvas lastCanvas;
	
	public void repaint(int x, int y, int width, int height) 
	{
		repaint();
	}
	
	public void serviceRepaints() 
	{
	}
	
	public void setFullScreenMode( boolean yes )
	{
	}
	
	// end J2ME app conversion junk
	
	/*
	 * Callback invoked when the surface dimensions change. 
	 */
	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{
		if( usingDoublePixels() )
		{
			width /= 2;
			height /= 2;
		}
		
		GameLoop.rAppGameLoopInstance_.appCheckOrientationChange( width, height );
	}
    	
	/*
	 * Calback returned when surface is fist created. 
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
            canPaint = true;
	}
	
        public synchronized void surfaceDestroyed(SurfaceHolder holder)
	{
            canPaint = false;
	}

	
	/**
	 * Open a non connection stream for reading.  Because Android doesn't like
	 * 'reading from file' type URIs, it first checks if the file exists in the
	 * assets path corresponding to the device resolution, and if that fails tries to read
	 * the same file from the assets path for content common to all resolutions.
	 * @param resourceFileName String path to resource file, no need to prefix with '/'
	 * @return DataInputStream object connected to the asset resource/screen_resolution
	 * or 'common' directory
	 * @throws java.io.IOException
	 */
	public static DataInputStream appGetResourceStream( String resourceFileName ) throws IOException
	{
		InputStream inputStream = null;
		
		// open inputstream to file
		
		try {
			// first try reading a file from the asset path corresponding to the current
			// emulator device
			inputStream = context.getAssets().open( getResPath( resourceFileName ) );
		} catch (IOException e) {
			// File not found under particular resolution path, so check shared path.
			inputStream = context.getAssets().open( getResCommonPath( resourceFileName ) );
		}
		if (inputStream == null)
			throw( new IOException( "File not found: " + resourceFileName ) );
		
		
		// create dis from results
		
		return new DataInputStream( inputStream );
	}
	
	/* This hook is called whenever the application's key down event is received
	 * Returns true if the key has been processed and false if the key has not
	 * been processed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rv = false;
		
		// volume keys are left unhandled
		if( KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode )
		{
			;
		}
		else 
		{
			keyPressed( keyCode );
			rv = true;
		}
		
		return rv;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean rv = false;
		
		if( KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode )
		{
			;
		}
		else
		{
			keyReleased( keyCode );
			rv = true;
		}
		
		return rv;
	}
	
	/////////////////////KEY-LIKE EVENTS///////////////////////////////////////////////

	protected void keyPressed( int key )
	{
		GameLoop.rAppGameLoopInstance_.keyPressed(key);
	}
	protected void keyReleased( int key )
	{
		GameLoop.rAppGameLoopInstance_.keyReleased(key);
	}
	
	protected void pointerPressed(int x, int y) 
	{
		GameLoop.rAppGameLoopInstance_.pointerPressed(x, y);
	}

	protected void pointerReleased(int x, int y)
	{
		GameLoop.rAppGameLoopInstance_.pointerReleased(x, y);
	}

	protected void pointerDragged(int x, int y)
	{
		GameLoop.rAppGameLoopInstance_.pointerDragged(x, y);
	}
	
	/**
	 * Handle Trackball Motion events
	 */
	public boolean onTrackballEvent(MotionEvent event)
	{
		
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:

			if (m_lastTrackBallAction != 0)
			{
				keyReleased( m_lastTrackBallAction );
				m_lastTrackBallAction = 0;
			}
			else
			{
				keyPressed( KeyEvent.KEYCODE_DPAD_CENTER );
				m_lastTrackBallAction = KeyEvent.KEYCODE_DPAD_CENTER;
			}
			break;

		case MotionEvent.ACTION_UP:
			keyReleased( m_lastTrackBallAction );
			m_lastTrackBallAction = 0;
			
			break;
		
		case MotionEvent.ACTION_MOVE:
			if (event.getX() < 0) 
			{
				if (m_lastTrackBallAction == 0)
				{
					keyPressed( KeyEvent.KEYCODE_DPAD_LEFT );
					m_lastTrackBallAction = KeyEvent.KEYCODE_DPAD_LEFT;
					m_timeTrackBallAction = System.currentTimeMillis();
				}
				else if (m_lastTrackBallAction == KeyEvent.KEYCODE_DPAD_CENTER || m_lastTrackBallAction == KeyEvent.KEYCODE_DPAD_LEFT)
				{
				}
				// else the direction changed, release the previous key
				else
				{
					keyReleased( m_lastTrackBallAction );
					m_lastTrackBallAction = 0;
				}
			} 
			else if (event.getX() > 0) 
			{
				if (m_lastTrackBallAction == 0)
				{
					keyPressed( KeyEvent.KEYCODE_DPAD_RIGHT );
					m_lastTrackBallAction = KeyEvent.KEYCODE_DPAD_RIGHT;
					m_timeTrackBallAction = System.currentTimeMillis();
				}
				else if (m_lastTrackBallAction == KeyEvent.KEYCODE_DPAD_CENTER || m_lastTrackBallAction == KeyEvent.KEYCODE_DPAD_RIGHT)
				{
				}
				else
				{
					keyReleased( m_lastTrackBallAction );
					m_lastTrackBallAction = 0;
				}

			} 
			else if (event.getY() > 0) 
			{
				if (m_lastTrackBallAction == 0)
				{
					keyPressed( KeyEvent.KEYCODE_DPAD_DOWN );
					m_lastTrackBallAction = KeyEvent.KEYCODE_DPAD_DOWN;
					m_timeTrackBallAction = System.currentTimeMillis();
				}
				else if (m_lastTrackBallAction == KeyEvent.KEYCODE_DPAD_CENTER || m_lastTrackBallAction == KeyEvent.KEYCODE_DPAD_DOWN)
				{
				}
				else
				{
					keyReleased( m_lastTrackBallAction );
					m_lastTrackBallAction = 0;
				}
			} 
			else if (event.getY() < 0) 
			{
				if (m_lastTrackBallAction == 0)
				{
					keyPressed( KeyEvent.KEYCODE_DPAD_UP );
					m_lastTrackBallAction = KeyEvent.KEYCODE_DPAD_UP;
					m_timeTrackBallAction = System.currentTimeMillis();
				}
				else if (m_lastTrackBallAction == KeyEvent.KEYCODE_DPAD_CENTER || m_lastTrackBallAction == KeyEvent.KEYCODE_DPAD_UP)
				{
				}
				else
				{
					keyReleased( m_lastTrackBallAction );
					m_lastTrackBallAction = 0;
				}
			}
			
		}
		return true;
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			pointerPressed( (int)event.getX(), (int)event.getY() );
			break;
		case MotionEvent.ACTION_MOVE:
			pointerDragged( (int)event.getX(), (int)event.getY() );
			break;
		case MotionEvent.ACTION_UP:
			pointerReleased( (int)event.getX(), (int)event.getY() );
			break;
		}
		
		return true;
	}
	
	public int getCanvasWidth()
	{
		return getDisplayMetrics().widthPixels;
	}

	public int getCanvasHeight()
	{
		return getDisplayMetrics().heightPixels;
	}
	
    String sfps = "";
    int frameCount = 0;
    long lastFrameTime = 0;
    
    static boolean m_useDoublePixels = false;
	        
    private DisplayMetrics metrics = new DisplayMetrics();
    

    static String getResPath(String file)
    {
    	return resdir + "/" + file;
    }
    
    static String getResCommonPath(String file)
    {
    	return resdirCommon + "/" + file;
    }
	
    static int getDeviceClass()
    {
    	return m_resourceCategory;
    }
    
    static boolean usingDoublePixels()
    {
    	return m_useDoublePixels;
    }
    
    private DisplayMetrics getDisplayMetrics()
    {
	    Learn2Fly.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	return metrics;
    }
    
    private void initDeviceClass()
    {
    	
    	int w = getCanvasWidth();
    	int h = getCanvasHeight();
    	
    	// use the smaller screen dimension to pick the resource set
    	if (w > h)
    		w = h;

        m_useDoublePixels = false;
    	
    	 if( w < 300 )
         {
	            resdir = "generic_android_android_small";
        		 m_resourceCategory = DEV_SMALL;
         }
    	 
    	else if (w < 400)
    	{
    		resdir = "generic_android_android_normal";
    		m_resourceCategory = DEV_NORMAL;
    	}
    	
    
    	else
         {
    		resdir = "generic_android_android_large";
    		m_resourceCategory = DEV_LARGE;
         }
    	
    	resdirCommon = "common";
    	
    	/** Init the ergonomic profile */
        GameLoop.initErgoProfile(getContext());
    }
}
