/*
 * Represents one moving, animated game element (scrolling cloud, water, splash, cinematic, or the
 * player penguin) whose position is kept in fixed point with 10 fraction bits. The constructor
 * picks the starting animation, position and flags from the type. update() advances the sprite
 * animation and then runs the type's per-frame logic. The two paint methods draw the current frame
 * through the Momonga sprite. For the penguin, setState() does the one-time entry work for a state
 * and updateObjectPenguin() advances it each frame; both read and write shared GameLoop statics
 * such as the camera, the slide point index and timers, so setState must run before a state's
 * per-frame updates.
 */
package com.syravan.Learn2Fly;

class GameObject
{

    void setSprite(Momonga sprite)
    {
        m_pSprite = sprite;
    }

    /**
     * Stores the state and performs its entry work once; entering the slide state resets the
     * shared path index to the first point and places both the penguin and the camera there.
     */
    void setState(int newState)
    {
        m_nState = newState;
        switch(m_nState)
        {
        default:
            break;

        case STATE_INTRO:
            // Places the object two ramp frame widths left of the right edge and half the height
            // of ground module 10 below the top of the screen; setPosition converts these pixels
            // to fixed point.
            setPosition(GameLoop.iScreenWidth_ - (GameLoop.m_SpritesList[GameLoop.SPR_RAMP].getFrameWidth(0) << 1), GameLoop.iScreenHeight_ - (GameLoop.m_SpritesList[GameLoop.SPR_GROUND].getModuleHeight(10) >> 1));
            setAnim(24);
            break;

        case STATE_SLIDE:
            GameLoop.m_nPointIndex = 0;
            setAnim(GameLoop.m_aFrame[GameLoop.m_nPointIndex]);
            setPosition(GameLoop.m_aPointX[GameLoop.m_nPointIndex], GameLoop.getSlopeHeight() + GameLoop.m_nRampOffset);
            GameLoop.m_nCameraX = 0;
            // Camera Y in pixels puts the ramp top offset plus one ramp frame height relative to
            // the screen bottom; the shift that follows converts it to fixed point like the object
            // positions.
            GameLoop.m_nCameraY = (GameLoop.getSlopeHeight() + GameLoop.m_nRampOffset - GameLoop.iScreenHeight_) + GameLoop.m_SpritesList[GameLoop.SPR_RAMP].getFrameHeight(0);
            GameLoop.m_nCameraY <<= 10;
            break;

        case STATE_FLY:
            GameLoop.inpCleanInputsPool();
            break;

        case STATE_BOUNCE:
            GameLoop.vibrateSound(8198, 1, 300);
            break;

        case STATE_DIVE:
            GameLoop.vibrateSound(8198, 1, 300);
            break;

        case STATE_STOP:
            GameLoop.m_nGlobalCounter = 45;
            break;
        }
    }

    /**
     * Flag bit 0x100 stops all per-frame work, while bit 0x200 freezes only the animation and
     * still runs the type logic; the constructor sets 512 (0x200) for clouds and unlisted types,
     * so those never animate here.
     */
    void update()
    {
        if((m_nFlags & 0x100) == 0)
        {
            if((m_nFlags & 0x200) == 0)
                updateAnim();
            switch(m_nType)
            {
            default:
                break;

            case TYPE_CLOUD:
                updateObjectCloud();
                break;

            case TYPE_PENGUIN:
            case TYPE_PENGUIN_INTRO:
                updateObjectPenguin();
                break;

            case TYPE_WATER:
                // While the penguin is stopped, each time the water starts a new frame (frame time
                // back at 0), frames 0 and 1 raise it by one pixel (1024 in fixed point) and
                // frames 2 and 3 lower it, so it bobs with the water.
                if(GameLoop.m_Penguin.m_nState == STATE_STOP && m_nAnimFrameTime == 0)
                    switch(m_nAnimFrame)
                    {
                    default:
                        break;

                    case 0:
                    case 1:
                        GameLoop.m_Penguin.m_nY += 1024;
                        break;

                    case 2:
                    case 3:
                        GameLoop.m_Penguin.m_nY -= 1024;
                        break;
                    }
                break;

            case TYPE_SPLASH:
                // Checked on every update, so the sound is requested for each update the splash
                // spends on frame 18.
                if(m_nAnimFrame == 18)
                    GameLoop.playSound(8202, 1);
                break;
            }
        }
    }

    /**
     * Draws in world space: X is offset by the camera and Y is flipped so that world Y grows
     * upward from the screen bottom, with the shift by 10 at the end. Example: screen height 320,
     * m_nY = 100<<10 and camera 0 give y = 220 pixels. The penguin's glider, rocket and (when on)
     * thrust layers are drawn at the same point on top.
     */
    void paint(Graphics g, int cameraX, int cameraY)
    {
        if(m_bDestroy || m_pSprite == null || m_nAnim == -1)
        {
            return;
        }
        int x = m_nX - cameraX;
        int y = (GameLoop.iScreenHeight_ << 10) - m_nY + cameraY;
        m_pSprite.paintAnimFrame(g, m_nAnim, m_nAnimFrame, x >> 10, y >> 10, m_nFlags);
        if(m_nType == TYPE_PENGUIN)
        {
            if(GameLoop.m_PenguinGlider != null)
                GameLoop.m_PenguinGlider.paintAnimFrame(g, m_nAnim, m_nAnimFrame, x >> 10, y >> 10, m_nFlags);
            if(GameLoop.m_PenguinRocket != null)
                GameLoop.m_PenguinRocket.paintAnimFrame(g, m_nAnim, m_nAnimFrame, x >> 10, y >> 10, m_nFlags);
            if(GameLoop.m_PenguinThrust != null && GameLoop.m_bIsThrustOn)
            {
                GameLoop.m_PenguinThrust.setPosition(x >> 10, y >> 10);
                GameLoop.m_PenguinThrust.paint(g);
            }
        }
    }

    /**
     * Draws at the stored position as screen pixels, with no camera and no Y flip. In the
     * penguin's intro state the glider and rocket layers use the body's current frame index as
     * their animation, frame 0, shifted by the body frame's offsets.
     */
    void paint(Graphics g)
    {
        if(m_bDestroy || m_pSprite == null || m_nAnim == -1)
            return;
        m_pSprite.paintAnimFrame(g, m_nAnim, m_nAnimFrame, m_nX >> 10, m_nY >> 10, m_nFlags);
        if(m_nType == TYPE_PENGUIN && m_nState == STATE_INTRO)
        {
            int xOffset = m_pSprite.getAnimFrameOffsetX(m_nAnim, m_nAnimFrame);
            int yOffset = m_pSprite.getAnimFrameOffsetY(m_nAnim, m_nAnimFrame);
            int frameId = m_pSprite.getAnimFrameIndex(m_nAnim, m_nAnimFrame);
            if(GameLoop.m_PenguinGlider != null)
                GameLoop.m_PenguinGlider.paintAnimFrame(g, frameId, 0, (m_nX >> 10) + xOffset, (m_nY >> 10) + yOffset, m_nFlags);
            if(GameLoop.m_PenguinRocket != null)
                GameLoop.m_PenguinRocket.paintAnimFrame(g, frameId, 0, (m_nX >> 10) + xOffset, (m_nY >> 10) + yOffset, m_nFlags);
        }
    }

    /**
     * Called after every animation change and frame advance; it has no effect here.
     */
    void updatePositionFromOffset()
    {
    }

    GameObject()
    {
    }

    GameObject(int type, Momonga sprite)
    {
        m_pSprite = sprite;
        m_nType = (byte)type;
        switch(m_nType)
        {
        default:
            m_nFlags = 512;
            break;

        case TYPE_SPLASH:
            setPosition(GameLoop.iScreenWidth_ / 2, GameLoop.iScreenHeight_ / 2);
            setAnim(0);
            break;

        case TYPE_INTRO_CINEMATIC:
            setAnim(0);
            // Centred horizontally and lifted by half of 80, 60 or 40 pixels from the screen
            // height, chosen by Canvas.m_resourceCategory being DEV_LARGE, DEV_NORMAL or anything
            // else.
            setPosition(GameLoop.iScreenWidth_ / 2, GameLoop.iScreenHeight_ - (Canvas.m_resourceCategory != Canvas.DEV_LARGE ? Canvas.m_resourceCategory != Canvas.DEV_NORMAL ? 40 : 60 : 80) / 2);
            break;

        case TYPE_CLOUD:
            m_nFlags = 512;
            // The mask keeps the random value non-negative, so % 2 gives 0 or 1 and the speed is
            // -1024 or -2048: one or two pixels to the left per update.
            m_nSpeedX = -(((GameLoop.rRnd_.nextInt() & 0x7fffffff) % 2 + 1) << 10);
            break;

        case TYPE_PENGUIN:
        case TYPE_WATER:
        case TYPE_OUTRO_CINEMATIC:
        case TYPE_WATER_BUBBLE:
        case TYPE_THRUST:
            break;
        }
    }

    /**
     * Takes pixels and stores fixed point with 10 fraction bits, so 5 becomes 5120.
     */
    void setPosition(int x, int y)
    {
        m_nX = x << 10;
        m_nY = y << 10;
    }

    /**
     * Only a different animation restarts playback, so callers can set the same animation every
     * frame, as the penguin does, without losing its progress.
     */
    void setAnim(int anim)
    {
        if(anim != m_nAnim)
        {
            m_nAnim = anim;
            resetAnim();
            updatePositionFromOffset();
        }
    }

    short getAnim()
    {
        return (short)m_nAnim;
    }

    void resetAnim()
    {
        m_nAnimTime = 0;
        m_nAnimFrame = 0;
        m_nAnimFrameTime = 0;
        m_bAnimEnded = false;
    }

    /**
     * A frame with 0 ticks holds forever and marks the animation ended. Otherwise a frame with
     * tick count 3 is shown for 3 calls, then the next frame starts. Past the last frame playback
     * wraps to frame 0 and sets m_bAnimEnded, which stays set until resetAnim.
     */
    void updateAnim()
    {
        if(m_pSprite != null && m_nAnim != -1)
        {
            int tick = m_pSprite.m_pAryAnimFrameTicks[m_nAnim][m_nAnimFrame];
            if(tick == 0)
            {
                m_nAnimTime = 0;
                m_bAnimEnded = true;
            } else
            {
                m_nAnimTime++;
                m_nAnimFrameTime++;
                if(m_nAnimFrameTime >= tick)
                {
                    m_nAnimFrameTime = 0;
                    m_nAnimFrame++;
                    if(m_nAnimFrame >= m_pSprite.m_pAryAnimFrames[m_nAnim])
                    {
                        m_bAnimEnded = true;
                        m_nAnimTime = 0;
                        m_nAnimFrame = 0;
                        m_nAnimFrameTime = 0;
                    }
                    updatePositionFromOffset();
                }
            }
        }
    }

    /**
     * Also true whenever m_nAnimTime is 0, which includes straight after setAnim or resetAnim,
     * before updateAnim has counted a tick.
     */
    boolean isAnimEnded()
    {
        return m_nAnimTime == 0 || m_bAnimEnded;
    }

    /**
     * m_nDistanceX is the cloud's fixed-point offset from the camera; the negative speed shrinks
     * it each update, and once it drops below 0 the cloud is marked destroyed and is no longer
     * moved or painted.
     */
    void updateObjectCloud()
    {
        if(!m_bDestroy)
        {
            m_nDistanceX += m_nSpeedX;
            if(m_nDistanceX < 0)
                m_bDestroy = true;
            else
                m_nX = GameLoop.m_nCameraX + m_nDistanceX;
        }
    }

    void updateObjectPenguin()
    {
        switch(m_nState)
        {
        default:
            break;
        
        case STATE_INTRO:
        	
        	/* Animation 25 has ended and the snow is at least half its size away from the
        		right screen edge: move on to the slide sub-state.
        	*/
            if(isAnimEnded() && (getAnim() == 25) &&  
                               Math.abs(GameLoop.m_nSnowX - GameLoop.iScreenWidth_) >= GameLoop.m_nSnowDimension / 2)
            {
                GameLoop.setGameSubState(1);
                GameLoop.m_nSnowX = -GameLoop.m_nSnowDimension / 2;
            }
            // Intro walk animation (24) is running
            else if(getAnim() == 24)
            {
            	// Did the animation end?
                if(isAnimEnded())
                {
                    GameLoop.playSound(8195, 1);
                    //Initialize m_nIntroTimer with the current system time
                    if(GameLoop.m_nIntroTimer == 0L)
                        GameLoop.m_nIntroTimer = System.currentTimeMillis();
                   
                    // More than 50 milliseconds have passed since the last time
                    if( System.currentTimeMillis() - GameLoop.m_nIntroTimer > 50L)
                    {
                    	//Advance X (fixed point, 10 fraction bits) by the offset of the last frame
                        m_nX += m_pSprite.getAnimFrameOffsetX(m_nAnim, m_pSprite.getAnimLength(m_nAnim) - 1) << 10;
                        //Reset the anim by: resetting frame counters, putting the anim ended flag to false and putting the timer to 0
                        resetAnim();
                        //Set m_nIntroTimer with the current system time
                        GameLoop.m_nIntroTimer = System.currentTimeMillis();
                    }
                }
                /*
                 * The penguin's screen X (fixed point shifted back), minus half the width of
                 * frame 0 of the ramp sprite, plus the X offset of the current frame of anim 24,
                 * is compared against the screen width minus the width of frame 11 of the ramp sprite.
                 * */
                if( ( (m_nX >> 10) 
                		- GameLoop.m_SpritesList[GameLoop.SPR_RAMP].getFrameWidth(0) / 2
                			+ m_pSprite.getAnimFrameOffsetX(24, m_nAnimFrame)
                	)	
                >= GameLoop.iScreenWidth_ - GameLoop.m_SpritesList[GameLoop.SPR_RAMP].getFrameWidth(11))
                {
                	//Use the previous frame's offset unless on the first frame
                    if(m_nAnimFrame > 0)
                        m_nX += m_pSprite.getAnimFrameOffsetX(24, m_nAnimFrame - 1) << 10;
                    else
                        m_nX += m_pSprite.getAnimFrameOffsetX(24, m_nAnimFrame) << 10;
                    GameLoop.playSound(8195, 1);
                    
                    //Start the snow
                    GameLoop.startSnow();
                    
                    //Switch to animation 25; its end leads to the next sub-state
                    setAnim(25);
                }
            }
            break;
        // Walks the precomputed slide path. Once the shared index passes the end of m_aPointX, the
        // sub-state changes and the loop breaks before indexing, so the past-the-end point is
        // never read. m_aFrame and m_aPointY must be at least as long as m_aPointX. Y is measured
        // down from the ramp top.
        case STATE_SLIDE:
            GameLoop.getNextPoint();
            if(GameLoop.m_nPointIndex >= GameLoop.m_aPointX.length)
            {
                GameLoop.setGameSubState(2);
                break;
            }
            int nCurrentAnim = GameLoop.m_aFrame[GameLoop.m_nPointIndex] ;
            setAnim(nCurrentAnim);
			setPosition(
					GameLoop.m_aPointX[GameLoop.m_nPointIndex],
					GameLoop.getSlopeHeight() + GameLoop.m_nRampOffset - GameLoop.m_aPointY[GameLoop.m_nPointIndex]);
            break;
        
        case STATE_FLY:
        case STATE_BOUNCE:
        case STATE_DIVE:
        case STATE_RISE:
        case STATE_STOP:
        	//Pick the frame (0..22) from the current flight angle
            nCurrentAnim = 22 - Math.abs(GameLoop.m_nCurrentAlpha + 90) *23 / 180 ;
            if (nCurrentAnim < 0) {
            	nCurrentAnim = 0;
            }
            if (nCurrentAnim > 22) {
            	nCurrentAnim = 22;
            }
            // The thrust layer is kept on the same animation as the body; it is used without a
            // null check, so it must exist in these states.
            GameLoop.m_PenguinThrust.setAnim(nCurrentAnim);
            setAnim(nCurrentAnim);
            break;
        
        }
    }

    /**
     * Penguin states used by setState and updateObjectPenguin.
     */
    static final int STATE_INTRO = 0;
    static final int STATE_SLIDE = 1;
    static final int STATE_FLY = 2;
    static final int STATE_BOUNCE = 3;
    static final int STATE_DIVE = 4;
    static final int STATE_RISE = 5;
    static final int STATE_STOP = 6;
    /**
     * Object kinds chosen at construction and stored as a byte in m_nType.
     */
    static final int TYPE_CLOUD = 0;
    static final int TYPE_PENGUIN = 1;
    static final int TYPE_WATER = 2;
    static final int TYPE_PENGUIN_INTRO = 3;
    static final int TYPE_SPLASH = 4;
    static final int TYPE_INTRO_CINEMATIC = 5;
    static final int TYPE_OUTRO_CINEMATIC = 6;
    static final int TYPE_WATER_BUBBLE = 7;
    static final int TYPE_THRUST = 8;
    boolean m_bAnimEnded;
    /**
     * -1 means no animation, which makes paint and updateAnim skip the object.
     */
    int m_nAnim = -1;
    int m_nAnimFrame;
    int m_nAnimFrameTime;
    int m_nAnimTime;
    boolean m_bDestroy;
    /**
     * Cloud offset from camera X in fixed point.
     */
    int m_nDistanceX;
    /**
     * Bits 0x100 and 0x200 gate update; the whole value is also passed to the sprite painter.
     */
    int m_nFlags;
    int m_nSpeedX;
    int m_nState;
    byte m_nType;
    /**
     * Fixed point with 10 fraction bits; world-space Y grows upward when drawn with the camera.
     */
    int m_nX;
    int m_nY;
    byte m_nZOrder;
    Momonga m_pSprite;
}
