package com.syravan.Learn2Fly;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Scanner;
import java.util.Vector;

/**
 * The game. Its one instance is the loop's Runnable: the first run loads the sprites and sounds
 * behind the loading screen, then every run updates, repaints and sleeps at a fixed rate until the
 * game is paused or destroyed. All game state is static and outlives activity instances.
 * Positions, speeds and the camera are fixed point with 10 fraction bits, world y grows upward
 * from the water (y = 0).
 */
class GameLoop implements java.lang.Runnable
{
	// Screens
	static final int GS_LOADING = 0;
	static final int GS_SPLASH = 1;
	static final int GS_INTRO = 2;
	static final int GS_GAME = 3;
	static final int GS_OUTRO = 4;

	// Actions of the input pool, in the order of the touch zones in res/raw/ergo_profile
	static final int ACTION_UP = 0;
	static final int ACTION_DOWN = 1;
	static final int ACTION_FIRE = 2;

	// Sprites in m_SpritesList; the files are assets named after them, with ".bin"
	static final int SPR_SPLASH = 0;
	static final int SPR_INTRO = 1;
	static final int SPR_OUTRO = 2;
	static final int SPR_CLOUD = 3;
	static final int SPR_WATER = 4;
	static final int SPR_BUBBLE = 5;
	static final int SPR_THRUST = 6;
	static final int SPR_PENGUIN = 7;
	static final int SPR_GLIDER = 8;
	static final int SPR_ROCKET = 9;
	static final int SPR_RAMP = 13;
	static final int SPR_GROUND = 18;
	static final String[] SPRITE_FILES = { "splash", "intro", "outro", "cloud", "water", "bubble", "thrust", "penguin",
			"glider", "rocket", null, null, null, "ramp", null, null, null, null, "ground" };

	static final int SOUNDS = 11;
	static final int FRAME_MS = 50;
	static final int SKY_COLOR = 0x80C8FF;
	static final int SEA_COLOR = 0x1850A0;
	static final int RAMP_COLOR = 0x8B5A2B;
	static final int SNOW_COLOR = 0xFFFFFF;

	// Flight, fixed point per update
	static final int GRAVITY = 256;
	static final int THRUST = 512;
	static final int FUEL = 60;
	static final int STEER = 3;
	static final int TILT_DEAD = 10;
	static final int BOUNCE_ALPHA = 30;
	static final int BOUNCE_SPEED = 8 << 10;
	static final int RISE_SPEED = 3 << 9;

	public static GameLoop rAppGameLoopInstance_;
	public static Canvas _rSurface;
	static int iScreenWidth_;
	static int iScreenHeight_;
	static int sAppLowFPSPauseDelay_;
	static Random rRnd_ = new Random();

	// Saved by DrmMenu in the "DRM 1" preferences
	static int timesAppLaunched;
	static int timesGameLaunched;
	static int drmGraceRun;

	static volatile boolean m_bRunning;
	static Thread m_pLoopThread;
	static boolean m_bLoaded;
	static int m_nLoadingProgress;
	static volatile int m_nLoadingFrame;

	static SoundPool m_pSoundPool;
	static int[] m_aSoundIds = new int[SOUNDS];

	static int m_nInputsPool;
	static boolean m_bKeyHit;
	static TouchZone[] m_pTouchZones = new TouchZone[0];
	static int m_nTouchAction = -1;
	static boolean m_bAccelerometerOpen;
	static int m_nTilt;

	static Momonga[] m_SpritesList;
	static Momonga m_PenguinGlider;
	static Momonga m_PenguinRocket;
	static GameObject m_Penguin;
	static GameObject m_PenguinThrust;
	static GameObject m_pScreen;
	static Vector<GameObject> m_vObjects = new Vector<GameObject>();

	static int m_nGameState;
	static int m_nGameSubState;
	static long m_nIntroTimer;
	static boolean m_bSnow;
	static int m_nSnowX;
	static int m_nSnowDimension;

	// The ramp in world pixels: x, drop below its top, and the penguin's anim at each point
	static int[] m_aPointX = { 16, 28, 40, 52, 64, 76, 88, 100, 112, 124, 136, 148, 160, 172, 184, 196, 208, 220, 232,
			244, 256, 268, 280, 292 };
	static int[] m_aPointY = { 0, 20, 38, 54, 69, 83, 95, 105, 115, 123, 131, 137, 142, 146, 150, 152, 154, 154, 154,
			152, 150, 147, 142, 137 };
	static int[] m_aFrame = { 19, 19, 18, 18, 18, 17, 17, 16, 16, 15, 15, 14, 14, 14, 13, 12, 12, 11, 11, 10, 10, 9, 8,
			8 };
	static int m_nRampOffset;
	static int m_nPointIndex;
	static int m_nSlidePos;
	static int m_nSlideSpeed;

	static int m_nCameraX;
	static int m_nCameraY;
	static int m_nCurrentAlpha;
	static int m_nSpeed;
	static int m_nFall;
	static int m_nFuel;
	static boolean m_bIsThrustOn;
	static int m_nGlobalCounter;

	GameLoop(Learn2Fly app)
	{
		rAppGameLoopInstance_ = this;
		_rSurface = new Canvas(app);
		iScreenWidth_ = _rSurface.getCanvasWidth();
		iScreenHeight_ = _rSurface.getCanvasHeight();
		m_bRunning = true;
	}

	public void run()
	{
		m_pLoopThread = Thread.currentThread();
		if (!m_bLoaded)
			load();
		while (m_bRunning)
		{
			long lStart = System.currentTimeMillis();
			update();
			Canvas surface = _rSurface;
			if (surface != null)
				surface.repaint();
			long lElapsed = System.currentTimeMillis() - lStart;
			// A frame far over its time holds pausing off for a few frames
			if (lElapsed > FRAME_MS * 4)
				sAppLowFPSPauseDelay_ = 5;
			else if (sAppLowFPSPauseDelay_ > 0)
				sAppLowFPSPauseDelay_--;
			try { Thread.sleep(Math.max(1, FRAME_MS - lElapsed)); } catch (InterruptedException iex) { }
		}
	}

	static void load()
	{
		AppLoadingScreenThread loader = new AppLoadingScreenThread(rAppGameLoopInstance_);
		m_nLoadingFrame = 0;
		new Thread(loader).start();
		m_SpritesList = new Momonga[SPRITE_FILES.length];
		try
		{
			for (int i = 0; i < SPRITE_FILES.length; i++)
			{
				if (SPRITE_FILES[i] != null)
					m_SpritesList[i] = loadSprite(SPRITE_FILES[i] + ".bin");
				m_nLoadingProgress = i * 100 / (SPRITE_FILES.length + 1);
			}
		} catch (IOException e)
		{
			Learn2Fly.alertAppError("sprite: " + e);
		}
		m_PenguinGlider = m_SpritesList[SPR_GLIDER];
		m_PenguinRocket = m_SpritesList[SPR_ROCKET];
		m_pSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int n = 0; n < SOUNDS; n++)
			m_aSoundIds[n] = m_pSoundPool.load(Learn2Fly.getContext(), R.raw.a00 + n, 1);
		m_nLoadingProgress = 100;
		// The loading screen shows at least its first frame
		while (m_nLoadingFrame == 0)
			try { Thread.sleep(10); } catch (InterruptedException iex) { }
		loader.stop();
		m_bLoaded = true;
		setScreen(GS_SPLASH, GameObject.TYPE_SPLASH, SPR_SPLASH);
	}

	/**
	 * A sprite file starts with the offsets of its anims and of its image.
	 */
	static Momonga loadSprite(String strName) throws IOException
	{
		DataInputStream dis = Canvas.appGetResourceStream(strName);
		byte[] data = new byte[dis.available()];
		dis.readFully(data);
		dis.close();
		Momonga sprite = new Momonga();
		sprite.loadAnims(data, readINT16(data, 0));
		sprite.loadImage(data, readINT16(data, 2));
		return sprite;
	}

	static short readINT16(byte[] src, int pos)
	{
		return (short)((src[pos] & 0xFF) | (src[pos + 1] << 8));
	}

	static short readUINT8(byte[] src, int pos)
	{
		return (short)(src[pos] & 0xFF);
	}

	static void appLoadingsUpdateForThread()
	{
		m_nLoadingFrame++;
		Canvas surface = _rSurface;
		if (surface != null)
			surface.repaint();
	}

	static void appPause()
	{
		m_bRunning = false;
		Thread loop = m_pLoopThread;
		if (loop != null && loop != Thread.currentThread())
			try { loop.join(); } catch (InterruptedException iex) { }
		if (m_pSoundPool != null)
			m_pSoundPool.autoPause();
	}

	static void appDestroy()
	{
		appPause();
		if (m_pSoundPool != null)
			m_pSoundPool.release();
		m_pSoundPool = null;
	}

	/**
	 * The surface is back with its size: a stopped loop runs again.
	 */
	void appCheckOrientationChange(int width, int height)
	{
		iScreenWidth_ = width;
		iScreenHeight_ = height;
		if (!m_bRunning)
		{
			m_bRunning = true;
			new Thread(CSThread.rCSThreadInstance_).start();
		}
	}

	static void playSound(int nSoundId, int nLoops)
	{
		if (m_pSoundPool != null)
			m_pSoundPool.play(m_aSoundIds[nSoundId - 0x2000], 1f, 1f, 1, nLoops - 1, 1f);
	}

	static void vibrateSound(int nSoundId, int nLoops, int nMillis)
	{
		playSound(nSoundId, nLoops);
		((Vibrator)Learn2Fly.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(nMillis);
	}

	/////////////////////INPUT///////////////////////////////////////////////

	static void inpCleanInputsPool()
	{
		m_nInputsPool = 0;
		m_bKeyHit = false;
	}

	static boolean isAction(int nAction)
	{
		return (m_nInputsPool & (1 << nAction)) != 0;
	}

	static int getKeyAction(int key)
	{
		switch (key)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
			return ACTION_UP;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return ACTION_DOWN;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return ACTION_FIRE;
		}
		return -1;
	}

	void keyPressed(int key)
	{
		if (key == KeyEvent.KEYCODE_BACK)
		{
			Learn2Fly.rAppInstance_.destroyApp(true);
			Learn2Fly.rAppInstance_.notifyDestroyed();
		}
		m_bKeyHit = true;
		int nAction = getKeyAction(key);
		if (nAction >= 0)
			m_nInputsPool |= 1 << nAction;
	}

	void keyReleased(int key)
	{
		int nAction = getKeyAction(key);
		if (nAction >= 0)
			m_nInputsPool &= ~(1 << nAction);
	}

	/**
	 * Reads one zone per action, each as x, y, width and height in percent of the screen.
	 */
	static void initErgoProfile(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Scanner profile = new Scanner(context.getResources().openRawResource(R.raw.ergo_profile));
		Vector<TouchZone> zones = new Vector<TouchZone>();
		while (profile.hasNextInt())
		{
			TouchZone zone = new TouchZone();
			zone.x = profile.nextInt() * metrics.widthPixels / 100;
			zone.y = profile.nextInt() * metrics.heightPixels / 100;
			zone.width = profile.nextInt() * metrics.widthPixels / 100;
			zone.height = profile.nextInt() * metrics.heightPixels / 100;
			zones.addElement(zone);
		}
		m_pTouchZones = zones.toArray(new TouchZone[zones.size()]);
	}

	void pointerPressed(int x, int y)
	{
		m_bKeyHit = true;
		pointerDragged(x, y);
	}

	void pointerDragged(int x, int y)
	{
		pointerReleased(x, y);
		for (int i = 0; i < m_pTouchZones.length; i++)
		{
			TouchZone zone = m_pTouchZones[i];
			if (x >= zone.x && x < zone.x + zone.width && y >= zone.y && y < zone.y + zone.height)
			{
				m_nTouchAction = i;
				m_nInputsPool |= 1 << i;
				return;
			}
		}
	}

	void pointerReleased(int x, int y)
	{
		if (m_nTouchAction >= 0)
			m_nInputsPool &= ~(1 << m_nTouchAction);
		m_nTouchAction = -1;
	}

	static void openAccelerometerConnection()
	{
		m_bAccelerometerOpen = true;
	}

	static void closeAccelerometerConnection()
	{
		m_bAccelerometerOpen = false;
		m_nTilt = 0;
	}

	/////////////////////GAME///////////////////////////////////////////////

	static void setScreen(int nGameState, int nType, int nSprite)
	{
		m_nGameState = nGameState;
		m_pScreen = new GameObject(nType, m_SpritesList[nSprite]);
		inpCleanInputsPool();
	}

	static void update()
	{
		switch (m_nGameState)
		{
		case GS_SPLASH:
		case GS_INTRO:
		case GS_OUTRO:
			m_pScreen.update();
			// The outro waits for a key or touch; the others also end with their anim
			if (m_bKeyHit || (m_pScreen.m_bAnimEnded && m_nGameState != GS_OUTRO))
			{
				if (m_nGameState == GS_SPLASH)
					setScreen(GS_INTRO, GameObject.TYPE_INTRO_CINEMATIC, SPR_INTRO);
				else
					setGameSubState(0);
			}
			break;

		case GS_GAME:
			m_Penguin.update();
			// The snow sweeps left over the intro walk, then right over the slide
			if (m_nGameSubState < 2 && m_bSnow)
				m_nSnowX += (m_nGameSubState * 2 - 1) * (m_nSnowDimension / 16);
			else if (m_nGameSubState == 2)
				updateFlight();
			for (int i = m_vObjects.size() - 1; i >= 0; i--)
			{
				GameObject object = m_vObjects.elementAt(i);
				object.update();
				if (object.m_nType == GameObject.TYPE_WATER_BUBBLE && (object.m_nY += 2048) >= 0)
					object.m_bDestroy = true;
				if (object.m_bDestroy)
					m_vObjects.removeElementAt(i);
			}
			break;
		}
	}

	/**
	 * 0 starts a flight on the mountain top, 1 the slide down the ramp, 2 the flight itself.
	 */
	static void setGameSubState(int nSubState)
	{
		m_nGameSubState = nSubState;
		switch (nSubState)
		{
		case 0:
			m_nGameState = GS_GAME;
			m_Penguin = new GameObject(GameObject.TYPE_PENGUIN, m_SpritesList[SPR_PENGUIN]);
			m_PenguinThrust = new GameObject(GameObject.TYPE_THRUST, m_SpritesList[SPR_THRUST]);
			m_vObjects.removeAllElements();
			m_nIntroTimer = 0;
			m_bSnow = false;
			m_bIsThrustOn = false;
			break;

		case 1:
			m_nSlidePos = 0;
			break;

		case 2:
			// Launched along the ramp's last piece at the slide's speed
			int n = m_aPointX.length - 1;
			int step = m_aPointX[n] - m_aPointX[n - 1];
			m_nCurrentAlpha = (int)Math.toDegrees(Math.atan2(m_aPointY[n - 1] - m_aPointY[n], step));
			m_nSpeed = m_nSlideSpeed * step;
			m_nFall = 0;
			m_nFuel = FUEL;
			timesGameLaunched++;
			break;
		}
		m_Penguin.setState(nSubState);
	}

	static void startSnow()
	{
		m_bSnow = true;
		m_nSnowDimension = iScreenWidth_;
		m_nSnowX = iScreenWidth_;
	}

	/**
	 * The ramp's top above the water, in pixels.
	 */
	static int getSlopeHeight()
	{
		return 240;
	}

	/**
	 * Moves along the ramp by the slide's speed (points per update), which grows with the drop.
	 */
	static void getNextPoint()
	{
		m_nSlideSpeed = 256 + (m_aPointY[m_nPointIndex] << 3);
		m_nSlidePos += m_nSlideSpeed;
		m_nPointIndex = m_nSlidePos >> 10;
	}

	static GameObject addObject(int nType, int nSprite, int x, int y)
	{
		GameObject object = new GameObject(nType, m_SpritesList[nSprite]);
		object.setAnim(0);
		object.m_nX = x;
		object.m_nY = y;
		m_vObjects.addElement(object);
		return object;
	}

	static void updateFlight()
	{
		GameObject penguin = m_Penguin;
		double alpha = Math.toRadians(m_nCurrentAlpha);
		switch (penguin.m_nState)
		{
		case GameObject.STATE_FLY:
		case GameObject.STATE_BOUNCE:
			if (isAction(ACTION_UP) || m_nTilt > TILT_DEAD)
				m_nCurrentAlpha = Math.min(90, m_nCurrentAlpha + STEER);
			if (isAction(ACTION_DOWN) || m_nTilt < -TILT_DEAD)
				m_nCurrentAlpha = Math.max(-90, m_nCurrentAlpha - STEER);
			alpha = Math.toRadians(m_nCurrentAlpha);
			// Gravity slows a climb and speeds a dive, the air brakes
			m_nSpeed -= (int)(GRAVITY * Math.sin(alpha)) + (m_nSpeed >> 6);
			m_bIsThrustOn = isAction(ACTION_FIRE) && m_nFuel > 0;
			if (m_bIsThrustOn)
			{
				m_nSpeed += THRUST;
				m_nFuel--;
			}
			m_nSpeed = Math.max(0, m_nSpeed);
			// Gravity pulls down, the glider's lift takes back more of it the faster it flies
			m_nFall = Math.max(0, m_nFall + GRAVITY - (m_nSpeed >> 3));
			penguin.m_nX += (int)(m_nSpeed * Math.cos(alpha));
			penguin.m_nY += (int)(m_nSpeed * Math.sin(alpha)) - m_nFall;
			// Every 20 updates a cloud comes in at the right edge, somewhere above the water
			if (++m_nGlobalCounter % 20 == 0)
			{
				int y = iScreenHeight_ / 3 + (rRnd_.nextInt() & 0x7fffffff) % (iScreenHeight_ * 2 / 3);
				addObject(GameObject.TYPE_CLOUD, SPR_CLOUD, 0, m_nCameraY + (y << 10)).m_nDistanceX = iScreenWidth_ << 10;
			}
			if (penguin.m_nY <= 0)
			{
				penguin.m_nY = 0;
				m_bIsThrustOn = false;
				if (m_nCurrentAlpha > -BOUNCE_ALPHA && m_nSpeed > BOUNCE_SPEED)
				{
					// A shallow, fast touch skims off the water
					m_nCurrentAlpha = Math.max(15, -m_nCurrentAlpha);
					m_nSpeed = m_nSpeed * 3 / 4;
					penguin.setState(GameObject.STATE_BOUNCE);
				}
				else
				{
					m_nSpeed += m_nFall;
					penguin.setState(GameObject.STATE_DIVE);
				}
				m_nFall = 0;
			}
			break;

		case GameObject.STATE_DIVE:
			m_nSpeed = Math.max(0, m_nSpeed - (m_nSpeed >> 3) - 64);
			penguin.m_nX += (int)(m_nSpeed * Math.cos(alpha));
			penguin.m_nY -= (int)Math.abs(m_nSpeed * Math.sin(alpha)) + 256;
			if ((rRnd_.nextInt() & 3) == 0)
				addObject(GameObject.TYPE_WATER_BUBBLE, SPR_BUBBLE, penguin.m_nX, penguin.m_nY);
			if (m_nSpeed < 1024)
			{
				m_nCurrentAlpha = 60;
				penguin.setState(GameObject.STATE_RISE);
			}
			break;

		case GameObject.STATE_RISE:
			penguin.m_nY += RISE_SPEED;
			if (penguin.m_nY >= 0)
			{
				penguin.m_nY = 0;
				m_nCurrentAlpha = 0;
				penguin.setState(GameObject.STATE_STOP);
				addObject(GameObject.TYPE_WATER, SPR_WATER, penguin.m_nX, 0);
			}
			break;

		case GameObject.STATE_STOP:
			if (--m_nGlobalCounter <= 0)
			{
				setScreen(GS_OUTRO, GameObject.TYPE_OUTRO_CINEMATIC, SPR_OUTRO);
				m_pScreen.setAnim(0);
				m_pScreen.setPosition(iScreenWidth_ / 2, iScreenHeight_ / 2);
			}
			break;
		}
		// The camera follows the penguin, keeping the water in view
		m_nCameraX += (penguin.m_nX - (iScreenWidth_ << 10) / 3 - m_nCameraX) >> 2;
		m_nCameraY += (Math.max(penguin.m_nY - (iScreenHeight_ << 10) / 2, -(iScreenHeight_ << 10) / 3) - m_nCameraY) >> 2;
	}

	/////////////////////PAINT///////////////////////////////////////////////

	void paint(Graphics g)
	{
		int w = iScreenWidth_;
		int h = iScreenHeight_;
		// A PNG module replaces the clip, so each frame starts from the whole screen
		g.setClip(0, 0, w, h);
		switch (m_nGameState)
		{
		case GS_LOADING:
			g.setColor(0);
			g.fillRect(0, 0, w, h);
			g.setColor(0xFFFFFF);
			g.drawString("Loading" + "...".substring(0, m_nLoadingFrame % 4), w / 4, h / 2 - 8, 0);
			g.drawRect(w / 4, h / 2, w / 2, 8);
			g.fillRect(w / 4, h / 2, w / 2 * m_nLoadingProgress / 100, 8);
			g.drawString("v" + Learn2Fly.rAppInstance_.getAppProperty("MIDlet-Version"), 4, h - 4, 0);
			break;

		case GS_GAME:
			paintGame(g, w, h);
			break;

		default:
			g.setColor(0);
			g.fillRect(0, 0, w, h);
			m_pScreen.paint(g);
			break;
		}
	}

	static void paintGame(Graphics g, int w, int h)
	{
		g.setColor(SKY_COLOR);
		g.fillRect(0, 0, w, h);
		if (m_nGameSubState == 0)
		{
			// The mountain top: ground up to the ramp's start at the right edge
			Momonga ground = m_SpritesList[SPR_GROUND];
			Momonga ramp = m_SpritesList[SPR_RAMP];
			int groundY = h - ground.getModuleHeight(10) / 2;
			for (int x = 0; x < w - ramp.getFrameWidth(11); x += ground.getFrameWidth(0))
				ground.paintFrame(g, 0, x, groundY, 0);
			ramp.paintFrame(g, 11, w - ramp.getFrameWidth(11), groundY, 0);
			paintSnow(g, h);
			m_Penguin.paint(g);
		}
		else
		{
			int sea = h + (m_nCameraY >> 10);
			g.setColor(SEA_COLOR);
			g.fillRect(0, sea, w, h - sea);
			g.setColor(RAMP_COLOR);
			for (int i = 0; i < m_aPointX.length; i++)
			{
				int y = sea - getSlopeHeight() - m_nRampOffset + m_aPointY[i];
				g.fillRect(m_aPointX[i] - (m_nCameraX >> 10), y, m_aPointX[1] - m_aPointX[0], sea - y);
			}
			for (int i = 0; i < m_vObjects.size(); i++)
				m_vObjects.elementAt(i).paint(g, m_nCameraX, m_nCameraY);
			paintSnow(g, h);
			m_Penguin.paint(g, m_nCameraX, m_nCameraY);
		}
	}

	/**
	 * The snow sweeps between the scenery and the penguin.
	 */
	static void paintSnow(Graphics g, int h)
	{
		if (m_nGameSubState < 2 && m_bSnow)
		{
			g.setColor(SNOW_COLOR);
			g.fillRect(m_nSnowX - m_nSnowDimension / 2, 0, m_nSnowDimension, h);
		}
	}
}
