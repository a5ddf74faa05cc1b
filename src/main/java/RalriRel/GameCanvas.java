package RalriRel;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.GraphicObject;
import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.Sound;
import com.siemens.mp.game.Sprite;
import com.siemens.mp.game.TiledBackground;
import com.siemens.mp.game.Vibrator;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*****************************************************************************/
/* GameCanvas - Main Visual Component                                        */
/*****************************************************************************/
class GameCanvas extends Canvas implements Runnable
{
	// macros
	// player action
	private final int	PANONE = 0;
	private final int	PAUP = 1;
	private final int	PADOWN = 2;
	private final int	PASHOOT = 3;
	private final int	PASPEC_A = 4;
	private final int	PASPEC_B = 5;
	private final int	PASPEC_C = 6;
	private final int	PASPEC_D = 7;
	private final int	PASPEC_E = 8;
	private final int	PACHARGE = 9;

	// special identifier
	private final int	SPEC_BIG = 0;
	private final int	SPEC_ROCKET = 1;
	private final int	SPEC_BOMB = 2;
	private final int	SPEC_TRIPLE = 3;
	private final int	SPEC_FRAMES = 17;

	private final int	ILL_PIPE_TUMB = 4;
	private final int	ILL_ALL_TUMB = 5;

	// shot mode
	private static final int	SHOT_NONE = 0;
	private static final int	SHOT_NORMAL = 1;
	private static final int	SHOT_BIG = 2;
	private static final int	SHOT_ROCKET = 3;
	private static final int	SHOT_BIGROCKET = 4;

	// sprite specific
	private static final int	S_FRAMES = 40;
	private static final int	V_BOSS = 6;
	private static final int	V_FRAMES = 60;
	private static final int	BUBBLE_FRAMES = 2;

	// speed management
	private final int		NORMALSPEED = 4;
	private final int		PIPENORMALSPEED = 3;
	private int				PIPESPEED = PIPENORMALSPEED;
	private final int		SPEC_ANI_SPEED = 8;
	// specific display management
	private final int		SP = -400;	// begin of display
	/**
	 * These and SP above are in 1/16 pixel and shifted right by 4 before reaching a sprite: SP
	 * -400 is -25 px, DL 1620 about 101 px, DL_BOTTOM 1136 is 71 px, INFECT_LINE 1360 is 85 px.
	 */
	private final int		DL = 1620;
	private final int		DL_BOTTOM = 1136;
	private final int		DL_TOP = -256;
	private final int		DL_LEFT = -5000;
	private final int		POS_BOTTOM = 608;
	private final int		INFECT_LINE = 1360;	// line where viruses start infecting
	private final int		MOS = 560;	// maximal offset for sprites

	// private members
	private static ctSperm	parent;		// link to MIDlet
	private int				gameSpeed = 1;
	// objects / object count
	private int				spermCount = 6;
	private int				condomCount = 8;
	private int				virusCount = 3;
	public int				bubbleCount = 4;
	// pipe basics
	private int				pipeSpeed = 8;
	private int				playerAction = 0;
	private int				specialCount = 6;
	private int				catchedSpeed = 16;
	// game stages
	public int				lvlCount = 9;
	// level statistics data
	public int				sCatched = 0;
	public int				vCatched = 0;
	public int				sNotCatched = 0;
	public int				vNotCatched = 0;
	public int				cFired = 0;

	private Random			randomizer = new Random();		// object to randomize spawning

	public boolean			keyOpen = true;
	/**
	 * -1 means no countdown. While running, a positive value counts down once per frame to the
	 * switch to GS_LOST. On the highscore screen it is reused as the hold counter, where 0 starts
	 * the scroll-out.
	 */
	private int				deadTime = -1;
	public MyResources		resources = new MyResources();		// object to extract resources
	public boolean			blended = true;
	/**
	 * dummyPosX and dummyPosY are scratch values shared by digit placement, the blend animation,
	 * the highscore scroll and the boss alert; blendTo and ShowHighscore set them before their
	 * states use them.
	 */
	private int				dummyPosX;
	private int				dummyPosY;
	private int				progress = 0;
	public Guide			guide;
	public Level			level = new Level();

	// osd
	private int				screenX;
	private int				screenY;
	private int				pipeXPos;
	private int				bgPos = level.bgWidth << 4;
	private int				bgPosSec = level.bgWidth << 4;

	// display
	public int				drawItem;
	public byte				clearColor = 0;
	public boolean			flipBGColor = false;
	public Sprite			title;
	public ExtendedImage	titleImage;
	public Image			load = LoadImage("/RalriRel/res/ui/load.png");
	private Image			energy = LoadImage("/RalriRel/res/ui/energy.png");
	private Image[]			digit = new Image[10];
	private Image			stateRect = LoadImage("/RalriRel/res/ui/status.png");
	private Image			lvlload = LoadImage("/RalriRel/res/ui/lvlload.png");
	private Font			currFont;
	private Font			headerFont;
	private Melody[]		themes;
	private GraphicObjectManager	gfxMan;
	public GraphicObjectManager		titleMan;
	private ExtendedImage	doubleBuffer;
	private TiledBackground	gameMap;
	private TiledBackground	gameMapSec;	// secondary main layer
	// player
	public Sprite			pipe;
	/**
	 * Vertical pipe speed with doubled units: the pipe moves pDir >> 1 per frame. Arithmetic shift
	 * rounds down, so -1 still moves one pixel up while +1 does not move.
	 */
	private int				pDir = 0;
	private int				charge;
	private boolean			charging;
	private int				shotPower;
	private int				shotTheme;
	// player score
	public int				score = 0;
	public int				showingHS = 0;
	/**
	 * Per special slot: -2 not collected, -1 collected and waiting for its key, above 0 frames
	 * left while active, 0 expires on the next UpdateSpecials and returns to -2. Refills are
	 * capped at 224, which is SPEC_ANI_SPEED*28.
	 */
	private int[]			specTime;
	private int				specAniFlip;
	private boolean[]		specMoving;
	// objects (handled via array)
	private Sprite[]		special;
	// spawn local settings
	private boolean			spawnEnemies = true;
	public boolean			drawTop = true;
	public boolean			chainGunning = false;
	public int				targetState;
	// bubble stuff
	public Sprite[]			bubble;
	private int[]			bPosX;
	private int[]			bPosY;
	private Tumbler[]		bTumbler;
	// sperm stuff
	private Sprite[]		sperm;
	private int[]			sPosX;
	private int[]			sPosY;
	private int[]			sDirX;
	private int[]			sDirY;
	private int[]			sType;
	private Tumbler[]		sTumbler;
	// condom stuff
	public Sprite[]			condom;
	private int[]			cType;
	private int[]			cSpeed;
	/**
	 * Index of the last condom spawned; SpawnCondom advances it first and wraps at condomCount, so
	 * with all eight in flight the oldest is reused.
	 */
	private int				cShot = 0;
	private Tumbler[]		cTumbler;
	// virus stuff
	private Sprite[]		virus;
	private int[]			vPosX;
	private int[]			vPosY;
	private int[]			vDirX;
	private int[]			vDirY;
	private int[]			vType;
	private Tumbler[]		vTumbler;
	// extra
	private boolean			bossDead = false;
	private boolean			bossAlert = false;
	private int				bossLive = 10;
	// single sprites
	private Sprite			arrow;
	// sprite attributes
	private final byte[]	vAniStart = {0, 0, 4, 8, 12, 16, 20, 24, 0};
	private final byte[]	vAniEnd = {0, 3, 7, 11, 15, 19, 23, 27, 19};
	private final byte[]	vAniExplStart = {0, 55, 55, 55, 55, 55, 55, 55, 55};
	private final byte[]	vAniExplEnd = {0, 59, 59, 59, 59, 59, 59, 59, 59};
	private final byte[]	vAniCatched = {0, 28, 33, 38, 43, 48, 53, 54, 54};
	private final byte[]	vAniCatchEnd = {0, 32, 37, 42, 47, 52, 53, 54, 54};
	private final byte[]	vCollLeft = {0, 10, 1, 2, 3, 2, 2, 1, 1};
	private final byte[]	vCollTop = {0, 4, 5, 4, 2, 3, 3, 5, 5};
	private final byte[]	vCollWidth = {0, 11, 20, 19, 17, 18, 18, 20, 20};
	private final byte[]	vCollHeight = {0, 7, 5, 8, 12, 10, 10, 5, 5};
	private final int[]		vPoints = {0, 200, 300, 400, 350, 500, 200, 300, 350};
	
	/**
	 * Indexed by sType 1–5, entry 0 unused. Catch and explosion frames lie above every moving
	 * frame, which the "frame < sAniCatched" tests rely on.
	 */
	private final byte[]	sAniStart = {0, 0, 6, 12, 24, 18};
	private final byte[]	sAniEnd = {0, 5, 11, 17, 29, 23};
	private final byte[]	sAniExplStart = {0, 35, 35, 35, 35, 35};
	private final byte[]	sAniExplEnd = {0, 39, 39, 39, 39, 39};
	private final byte[]	sAniCatched = {0, 30, 30, 30, 30, 30};
	private final byte[]	sAniCatchEnd = {0, 34, 34, 34, 34, 34};
	private final byte[]	sCollLeft = {0, 8, 8, 8, 8, 8};
	private final byte[]	sCollTop = {0, 5, 4, 5, 5, 5};
	private final byte[]	sCollWidth = {0, 15, 15, 15, 15, 15};
	private final byte[]	sCollHeight = {0, 5, 6, 5, 5, 5};
	private final int[]		sPoints = {0, 100, 200, 250, 200, 300};
	// special data
	private final byte[]	specAniStart = {0, 2, 4, 6, 9, 8};
	private final byte[]	specAniEnd = {1, 3, 5, 7, 9, 8};
	private final byte[]	specPosX = {5, 15, 25, 35, 45, 55};
	private final byte		specAniEmpty = 16;


	/**
	 * Field initializers, including the LoadImage calls, run before this body. screenY leaves out
	 * the 10-row status bar.
	 */
	public GameCanvas( ctSperm newParent )
	{
		// save class reference
		parent = newParent;

		// fetch system font
		currFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

		// screen dimensions
		screenX = getWidth();
		screenY = getHeight() - 10;
		pipeXPos = screenX - 16;
		score = 0;
		drawTop = true;		// reflect init stuff
		drawItem = -1;	//disable painting for the moment
	}


	// save access method to native half transparent images
	public Image LoadImage( String file )
	{
		// Returns null if the file cannot be read.
		Image img = null;

		try
		{	// disable resize
			img = com.siemens.mp.ui.Image.createImageWithoutScaling(file);
		}
		catch ( IOException x )
		{
			img = null;
		}
		return img;
	}


	// resources / init
	public void InitResources()
	{
		// preload load screen
		progress = 2;
		// The empty loop below spins until level.loading clears.
		blended = false;
		while ( level.loading );

		// do garbage collect
		Runtime.getRuntime().gc();
		
		// init sprites manager
		gfxMan = new GraphicObjectManager();

		// real init
		progress = 3;
		// 104x72 back buffer, blitted at row 10 under the status bar.
		doubleBuffer = new ExtendedImage(Image.createImage(104, 72));
		progress = 5;
		// init members
		dummyPosX = 0;
		dummyPosY = 0;
		// setting defaults
		showingHS = 0;

		// do again garbage collect
		Runtime.getRuntime().gc();
		
		// read resources - blocks !!
		resources.Read("res-head.bin", "res.bin");
		progress = 10;

		// loading settings
		themes = new Melody[SoundManager.MELO_COUNT];

		// generating melodys
		for ( int i=0; i<SoundManager.MELO_COUNT; i++ )
		{	// load settings into
			SoundManager meloComp = new SoundManager();
			themes[i] = meloComp.CreateMelody(i);
		}
		progress = 15;

		// create double tiled backgrounds (main function)
		gameMap = new TiledBackground(resources.getFile("bgr.bin"), resources.getFile("bgr.mask"), level.bgMap, level.bgWidth, Level.bgHeight);
		gameMapSec = new TiledBackground(resources.getFile("bgr.bin"), resources.getFile("bgr.mask"), level.bgMapSec, level.bgWidthSec, Level.bgHeight);
		
		gameMap.setPositionInMap(0 , 0);
		gameMap.setVisible(true);
		gameMapSec.setPositionInMap(0, 32);
		gameMapSec.setVisible(true);
		progress = 24;

		// create the player
		pDir = 0;
		pipe = new Sprite(resources.getFile("pipe.bin"), 0, 16, 16, resources.getFile("pipe.mask"), 0, 10);
		pipe.setPosition(screenX - 8, 41);
		pipe.setFrame(0);
		pipe.setVisible(true);
		progress = 27;

		// do again garbage collect
		Runtime.getRuntime().gc();

		// generate bubble sprites
		bubble = new Sprite[bubbleCount];
		bPosX = new int[bubbleCount];
		bPosY = new int[bubbleCount];
		bTumbler = new Tumbler[bubbleCount];
		for ( int i=0; i<bubbleCount; i++ )
		{
			bubble[i] = new Sprite(resources.getFile("bubble.bin"), 0, 8, 8, resources.getFile("bubble.mask"), 0, BUBBLE_FRAMES);
			bPosX[i] = 0; bPosY[i] = 50;
			bTumbler[i] = new Tumbler(8, (i+1) << 2, true); // don't change values here
			// set visible & init values
			SpawnBubble(i);
		}
		bubble[0].setFrame(1);
		bubble[1].setFrame(1);

		progress = 30;
		// generate new sprite & members
		sDirX = new int[spermCount];
		sDirY = new int[spermCount];
		sType = new int[spermCount];
		sperm = new Sprite[spermCount];
		sPosX = new int[spermCount]; 
		sPosY = new int[spermCount];
		sTumbler = new Tumbler[spermCount];
		for ( int i=0; i<spermCount; i++ )
		{
			sperm[i] = new Sprite(resources.getFile("sperm.bin"), 0, 24, 16, resources.getFile("sperm.mask"), 0, S_FRAMES);
			sPosX[i] = 8; sPosY[i] = i*96;
			sDirX[i] = i*4;
			sDirY[i] = 0;
			sTumbler[i] = new Tumbler(3, 1, true); // don't change values here
			SpawnSperm(i);
		}

		progress = 33;
		// generate new viruses & members
		vDirX = new int[virusCount];
		vDirY = new int[virusCount];
		vType = new int[virusCount];
		virus = new Sprite[virusCount];
		vPosX = new int[virusCount];
		vPosY = new int[virusCount];
		vTumbler = new Tumbler[virusCount];
		for ( int i=0; i<virusCount; i++ )
		{
			virus[i] = new Sprite(resources.getFile("virus.bin"), 0, 24, 16, resources.getFile("virus.mask"), 0, V_FRAMES);
			vPosX[i] = -30; vPosY[i] = i*128+256;
			vDirX[i] = 4;
			vDirY[i] = 0;
			vTumbler[i] = new Tumbler(3, 1, false); // don't change values here
			SpawnVirus(i);
		}

		// init specials
		progress = 36;
		specAniFlip = 0;
		specTime = new int[specialCount];
		special = new Sprite[specialCount];
		specMoving = new boolean[specialCount];
		for ( int i=0; i<specialCount; i++ )
		{	// don't change values here
			specTime[i] = -2;
			special[i] = new Sprite(resources.getFile("special.bin"), 0, 8, 8, resources.getFile("special.mask"), 0, SPEC_FRAMES);
			special[i].setPosition(specPosX[i], screenY - 8);
			special[i].setFrame(specAniStart[i]);
			special[i].setVisible(false);
			specMoving[i] = false;
		}

		// generate new condoms & members
		progress = 38;
		condom = new Sprite[condomCount];
		cType = new int[condomCount];
		cSpeed = new int[condomCount];
		cShot = 0;
		cTumbler = new Tumbler[condomCount];
		for ( int i=0; i<condomCount; i++ )
		{
			condom[i] = new Sprite(resources.getFile("condom.bin"), 0, 8, 16, resources.getFile("condom.mask"), 0, 4);
			condom[i].setCollisionRectangle(0, 0, 3, 8);
			condom[i].setPosition(20, i*9);
			condom[i].setFrame(0);
			condom[i].setVisible(false);
			cType[i] = 0;
			cTumbler[i] = new Tumbler(0, 48, false, (randomizer.nextInt() & 0x1FF));	// don't change values here
			cSpeed[i] = 4;
		}

		// single sprites
		progress = 40;
		Runtime.getRuntime().gc();
		arrow = new Sprite(resources.getFile("symbols.bin"), 0, 16, 16, resources.getFile("symbols.mask"), 0, 6);
		// generate the Guide instance
		guide = new Guide(parent);

		// set game state
		progress = 42;
		parent.setGameState(ctSperm.GS_TITLE);

		// load digit icons
		for ( int i=0; i<10; i++ )
		{
			digit[i] = LoadImage("/RalriRel/res/ui/i"+i+".png");
		}
		progress = 45;

		// kill load screen & gc
		load = null;
		Runtime.getRuntime().gc();
		parent.ShowTitle();
	}


	/**
	 * DeinitSprites removes the same list; keep both in step.
	 */
	public void InitSprites()
	{
		gfxMan.addObject(gameMap);
		for ( int i=0; i<spermCount; i++ )
		{
			gfxMan.addObject( sperm[i] );
		}
		for ( int i=0; i<virusCount; i++ )
		{
			gfxMan.addObject( virus[i] );
		}
		gfxMan.addObject( pipe );
		for ( int i=0; i<condomCount; i++ )
		{
			gfxMan.addObject( condom[i] );
		}
		for ( int i=0; i<bubbleCount; i++ )
		{
			gfxMan.addObject( bubble[i] );
		}
		gfxMan.addObject(gameMapSec);
		for ( int i=0; i<specialCount; i++ )
		{
			gfxMan.addObject( special[i] );
		}
		gfxMan.addObject( arrow );
	}


	public void DeinitSprites() {
		gfxMan.deleteObject(gameMap);
		for (int i = 0; i < spermCount; i++) {
			gfxMan.deleteObject(sperm[i]);
		}
		for (int i = 0; i < virusCount; i++) {
			gfxMan.deleteObject(virus[i]);
		}
		gfxMan.deleteObject(pipe);
		for (int i = 0; i < condomCount; i++) {
			gfxMan.deleteObject(condom[i]);
		}
		for (int i = 0; i < bubbleCount; i++) {
			gfxMan.deleteObject(bubble[i]);
		}
		gfxMan.deleteObject(gameMapSec);
		for (int i = 0; i < specialCount; i++) {
			gfxMan.deleteObject(special[i]);
		}
		gfxMan.deleteObject(arrow);
	}

	
	protected void UpdateBackground()
	{
		// just move and take care about offset on next draw()
		bgPos -= level.bgSpeed;
		// The second layer moves twice as fast; both positions are in 1/16 map pixels.
		bgPosSec -= level.bgSpeed << 1;
		gameMap.setPositionInMap(bgPos >> 4, 0);
		gameMapSec.setPositionInMap(bgPosSec >> 4, 0);
	}


	protected void UpdateLevel()
	{
		// try to step level
		if ( level.Step() ) {
			// No new enemies after the level script ends. The level closes once every enemy is at
			// or left of SP and the boss is beaten.
			spawnEnemies = false;
			// level is finished, check if all were catched
			if ( checkAllCatched() ) {
				// now check if final boss is needed
				if ( bossDead ) {
					// now blend out
					blended = false;
					blendTo(ctSperm.GS_LVL_CHANGE);
				} else {
					// generate final boss
					vType[0] = V_BOSS + (level.actualLvl >> 2);
					// V_BOSS + (actualLvl >> 2) must stay within the nine-entry tables, so
					// actualLvl up to 11. SP+1 puts the boss in play at once, and while it is in
					// play checkAllCatched returns false.
					vPosX[0] = SP+1;
					vPosY[0] = 480;
					// Level 5 gives type 7, 30 hits and x speed 9.
					bossLive = (level.actualLvl << 2) + 10;
					vDirX[0] = 8 + (level.actualLvl >> 2);
					vDirY[0] = 0;
					virus[0].setFrame(vAniStart[vType[0]]);
					vTumbler[0].force = (byte)(level.actualLvl >> 1);
					vTumbler[0].freq = 4; // don't speed up / looks ugly
					vTumbler[0].tumbling = true;
					// enable alert mode
					dummyPosY = 8;
					arrow.setPosition(0, 0);
					arrow.setFrame(1);
					arrow.setVisible(true);
					bossAlert = true;
				}
			}
		} else if ( level.endReached ) {
			// draw next buffer
			level.DrawEnd(bgPos);
			level.endReached = false;
		}
	}

    
	/**
	 * True when no sperm or virus is in play, all at or left of SP.
	 */
	protected boolean checkAllCatched()
	{
		// local variable
		int		i;

		// check if all sperms off screen
		for ( i=0; i< spermCount; i++ )
		{
			if ( sPosX[i] > SP ) return false;
		}
		// check if all viruses off screen
		for ( i=0; i< virusCount; i++ )
		{
			if ( vPosX[i] > SP ) return false;
		}
		return true;
	}


	// paint - external invoked, deactivated here
	protected void paint( Graphics graphics )
	{
		// local vars
		int		i, j;

		// check item to paint
		switch ( drawItem )
		{
			// Each call is one game frame; the updates below run from here, so game speed follows
			// the repaint rate set by run().
			case ctSperm.GS_TITLE:	// title
				// draw title screen
				if ( titleImage != null )
				{
					titleImage.clear((byte)0);
					// special: add bubble stuff
					UpdateBubbles();
					titleMan.paint(titleImage, 0, 0);
					titleImage.blitToScreen(2, 0);
				}
			break;
			case ctSperm.GS_RUNNING:	// play
				// some cheap helpers
				DrawMap();

				// check if header redrawing is needed
				if ( drawTop )
				{
					// reset status rectangle
					graphics.setColor(0xFFFFFF);
					// status rect
					graphics.drawImage(stateRect, 0, 0, Graphics.TOP | Graphics.LEFT);
					// level identifier
					graphics.drawImage(digit[level.actualLvl%10], 9, 2, Graphics.TOP | Graphics.LEFT);
					// score display
					dummyPosX = screenX - 8;
					// Right to left, 4 px apart: 1250 puts 0,5,2,1 at screenX-8, -12, -16, -20. A
					// score of 0 or below shows no digits.
					for ( j = score; j > 0; j /= 10 )
					{
						graphics.drawImage(digit[j%10], dummyPosX, 2, Graphics.TOP | Graphics.LEFT);
						dummyPosX -= 4;	// move position to left for next iteration
					}
					drawTop = false;		// specific play state disable
				}

				// charge display, check if clipping is needed
				if ( charging )
				{
					// Below full charge only the first charge columns of the energy image show,
					// e.g. 12 at charge 12.
					if ( charge < 36 )
					{
						graphics.setClip(27, 1, charge, 6);
					}
					graphics.drawImage(energy, 27, 1, Graphics.TOP | Graphics.LEFT);

					// reset clip to full screen
					graphics.setClip(0, 0, screenX, screenY);
				}

				// check if arrow have to be animated
				if ( arrow.getFrame() > 1 ) {
					// check if disabling sprite is needed
					if ( arrow.getFrame() == 5 ) {
						// Arrow frames 2–5 play once then hide; frames 0 and 1 stay as set.
						arrow.setFrame(0);
						arrow.setVisible(false);
					} else {
						arrow.setFrame(arrow.getFrame() + 1);
					}
				}

				// modify & move & draw general sprites
				UpdatePipe();
				UpdateSperms();
				UpdateVirus();
				UpdateCondoms();
				UpdateBubbles();
				UpdateSpecials();
				UpdateBackground();
				UpdateLevel();
				// check for death stuff to be handled
				if ( deadTime > 0 )
				{	// reduce dead counter
					deadTime--;
					// check for dance macabre
					if ( deadTime == 0 )
					{	// reset at this time and start highscore mode
						blended = false;
						blendTo(ctSperm.GS_LOST);
					}
				}
			break;
			// GS_LOST has no break: after choosing between name entry and ShowHighscore it also
			// draws one frame of the GS_SCORE case.
			case ctSperm.GS_LOST:	// highscore
				// first check if new highscore has been reached
				if ( score > parent.hsScores[ctSperm.HIGHSCORE_COUNT - 1] )
				{
					parent.enterName();
				}
				else
				{
					// check if changing situation is needed
					ShowHighscore();
				}
			// Highscore cycle: rows scroll down 2 px per frame while deadTime is 0; when row 0
			// passes screenY+20 the other page of five slides in from the right and deadTime
			// counts the hold before the next scroll.
			case ctSperm.GS_SCORE:
				// now show the highscore animation
				DrawMap();
				// draw title
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenX, 10);
				graphics.setColor(0xFFFFFF);
				graphics.setFont(currFont);
				graphics.drawString("HIGHSCORE", screenX >> 2, 0, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(0);
				// check if highscore shall move in
				if ( deadTime == 0 )
				{
					dummyPosY += 2;
					blended = true;
					for ( i=0; i<5; i++ )
					{	// rewrite x loop to stop drawing if needed
						if ( dummyPosY < (screenY+20) ) // avoid wrap
						{
							// sTumbler[0..4] give each row its x offset, so spermCount must stay
							// at least 5.
							graphics.drawString(String.valueOf(i+1+showingHS)+"."+parent.hsNames[i+showingHS], sTumbler[i].getValue()+8, dummyPosY+(i*10), Graphics.TOP | Graphics.LEFT);
							graphics.drawString(String.valueOf(parent.hsScores[i+showingHS]), screenX-sTumbler[i].getValue()-8, dummyPosY+(i*10), Graphics.TOP | Graphics.RIGHT);
						}
						else
						{
							if ( i == 0 )
							{	// disable looping
								// Setting i to 5 ends the loop; the slide-in starts at screenX +
								// 50 and holds 30 frames once row 0 is in place.
								i=5;
								blended = false;
								dummyPosY = 26;
								dummyPosX = screenX + 50;
								deadTime = 30;
								// init highscore names tumblers to make em flip
								for ( int jj=0; jj<5; jj++ )
								{	// set settings
									sTumbler[jj].tumbling = true;
									sTumbler[jj].freq = 16;
									sTumbler[jj].force = (byte)(jj << 1);
									sTumbler[jj].value = (jj << 8)%512;
								}
							}
						}
					}
					// if all shown inc showing highscores
					if ( !blended && showingHS == 5)
					{
						// showingHS alternates between 0 and 5, so hsNames and hsScores need at
						// least 10 entries.
						showingHS = 0;
					}
					else if ( !blended )
					{
						showingHS = 5;
					}
				}
				// force blending
				if ( !blended )
				{
					for ( i=0; i<5; i++ )
					{	// rewrite label to stop drawing if needed
						// Each row still travelling moves dummyPosX one pixel left, up to five per
						// frame. Row i settles once dummyPosX - i*10 reaches 8, so lower rows
						// settle first and row 0 last.
						if ( dummyPosX - (i*10) > 8 )
						{
							dummyPosX--;
							graphics.drawString(String.valueOf(i+1+showingHS)+"."+parent.hsNames[i+showingHS], dummyPosX-(i*10), dummyPosY+(i*10), Graphics.TOP | Graphics.LEFT);
							graphics.drawString(String.valueOf(parent.hsScores[i+showingHS]), screenX-(dummyPosX-(i*10)), dummyPosY+(i*10), Graphics.TOP | Graphics.RIGHT);
						} else {
							graphics.drawString(String.valueOf(i+1+showingHS)+"."+parent.hsNames[i+showingHS], 8, dummyPosY+(i*10), Graphics.TOP | Graphics.LEFT);
							graphics.drawString(String.valueOf(parent.hsScores[i+showingHS]), screenX-8, dummyPosY+(i*10), Graphics.TOP | Graphics.RIGHT);
							// disable looping
							if ( i == 0 )
							{
								// Only row 0 counts down, one per frame after it has settled.
								deadTime--;
							}
						}
					}
				}

				// draw text area
				graphics.setFont(headerFont);
				graphics.drawString("Spieler", 8, 12, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("Punkte", screenX-8, 12, Graphics.TOP | Graphics.RIGHT);

				// special: add bubble stuff & fill sides
				UpdateBubbles();
				UpdateBackground();
			break;
			case ctSperm.GS_LVL_CHANGE:	// level intro
				// The first frame of this state reopens input and drops any pending action.
				if ( !blended )
				{	// init keyOpen
					blended = true;
					keyOpen = true;
					playerAction = PANONE;
				}
				graphics.setColor(0);
				graphics.setFont(currFont);
				graphics.drawImage(lvlload, 0, 0, Graphics.TOP | Graphics.LEFT);
				// draw progress load
				if ( !level.lvlFinished || level.actualLvl == 1 )
				{
					graphics.fillRect(29, 10, 66, 8);
				}
				if ( level.difficulty > 1 )
				{	// draw difficulty
					switch ( level.difficulty ) {
						case 2:
							graphics.drawString("STUFE HART!!!", 5, 1, Graphics.TOP | Graphics.LEFT);
						break;
						case 3:
							graphics.drawString("STUFE BRUTAL!!!", 5, 1, Graphics.TOP | Graphics.LEFT);
						break;
						default:
							graphics.drawString("STUFE ALPTRAUM!!!", 5, 1, Graphics.TOP | Graphics.LEFT);
						break;
					}
				}
				// generate bonus points
				if ( level.actualLvl > 1 ) {
					dummyPosX = 3;
					// first init counter
					if ( playerAction != PANONE ) {
						// A key press during counting adds the rest at once: lvlBonus as is, bonus
						// at 10 points each.
						score += parent.lvlBonus + parent.bonus*10;
						parent.lvlBonus = 0;
						parent.bonus = 0;
					}
					// One step per frame: 100 from lvlBonus, then 10 per bonus unit. dummyPosX
					// stays 3 while points remain and becomes 1 when done, which lets the check
					// below proceed.
					if ( parent.lvlBonus > 0 ) {
						score += 100;
						parent.lvlBonus -= 100;
					} else if ( parent.bonus > 0 ) {
						score += 10;
						parent.bonus--;
					} else {
						dummyPosX = 1;
					}
					// draw it
					graphics.drawString("Punkte", 17, 20, Graphics.TOP | Graphics.LEFT);
					graphics.drawString("Bonus", 17, 30, Graphics.TOP | Graphics.LEFT);
					graphics.drawString("Spermien", 17, 40, Graphics.TOP | Graphics.LEFT);
					graphics.drawString("Viren", 17, 50, Graphics.TOP | Graphics.LEFT);
					graphics.drawString("Kondome", 17, 60, Graphics.TOP | Graphics.LEFT);
					graphics.drawString(String.valueOf(score), screenX-15, 20, Graphics.TOP | Graphics.RIGHT);
					graphics.drawString(String.valueOf(parent.lvlBonus), screenX-15, 30, Graphics.TOP | Graphics.RIGHT);
					// draw bonus as percentual rate
					graphics.drawString(parent.bonus+"%", screenX-15, 40, Graphics.TOP | Graphics.RIGHT);
					graphics.drawString(String.valueOf(vCatched), screenX-15, 50, Graphics.TOP | Graphics.RIGHT);
					graphics.drawString(String.valueOf(cFired), screenX-15, 60, Graphics.TOP | Graphics.RIGHT);
					drawTop = true;	// to draw correct points / score
				}
				// check if we have to shutdown
				if ( ( !level.loading ) && ( parent.gameState != ctSperm.GS_RUNNING ) && ( dummyPosX != 3 ) )
				{
					// Leaves only after the level thread finished loading, the state is not
					// already running and counting is over.
					if ( level.actualLvl > 1 )
					{
						Reset();
					}
					else
					{	// we even need to reset all !!
						ResetAll();
					}
					// additional spawn next boss
					if ( level.actualLvl == 2 ) {
						// -256 is already past SP (-400), so this type-4 sperm is in play at once,
						// 16 px left of the screen.
						sPosX[0] = -256;
						sType[0] = 4;
						sperm[0].setFrame(sAniStart[sType[0]]);
						UpdateSperms();
					}
					// unlock input
					parent.setGameState(ctSperm.GS_RUNNING);
				}
				// special here: draw loading bar
				graphics.fillRect(38, 73, level.progress, 4);
			break;
			case ctSperm.GS_LOAD:	// global load
				// general load init
				if ( load != null )
				{
					graphics.drawImage(load, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				// special here: draw loading bar
				graphics.setColor(0xFFFFFF);
				if ( !blended )
				{	// decouple loading level
					// blended makes the level thread start only once per load.
					Thread			lvlThread = new Thread(level);

					lvlThread.start();
					blended = true;
				}
				graphics.fillRect(4, 69, progress+level.progress, 5);
			break;
			case ctSperm.GS_BLEND:	// blend
				// draw like an spectrum
				graphics.setColor(0);
				// dummyPosY 0–38 draws lines closing in from y and 80-y. Then dummyPosX steps by
				// 8: 0–56 widen bars at row 39, 64 draws a white disc, 80 a black one, 88 switches
				// to targetState; 100 keeps later frames from switching again.
				if ( dummyPosY < 39 )
				{
					graphics.drawLine(0, dummyPosY, screenX, dummyPosY);
					graphics.drawLine(0, 80 - dummyPosY, screenX, 80 - dummyPosY);
					dummyPosY++;
				}
				else if ( dummyPosX < 61 )
				{
					// draw horizontal bars
					graphics.fillRect(0, dummyPosY, dummyPosX, 3);
					graphics.fillRect(screenX - dummyPosX, dummyPosY, dummyPosX, 3);
					dummyPosX += 8;
				}
				else if ( dummyPosX < 81 )
				{
					// draw closing circle
					if ( dummyPosX == 64 )
					{
						graphics.setColor(0xFFFFFF);
						graphics.fillArc((screenX >> 1) - 10, 30, 20, 20, 0, 360);
					}
					else if ( dummyPosX == 80 )
					{
						graphics.setColor(0);
						graphics.fillArc((screenX >> 1) - 10, 30, 20, 20, 0, 360);
					}
					dummyPosX += 8;
				}
				else if ( dummyPosX < 100 )
				{	// finish
					dummyPosX = 100;
					blended = false;
					parent.setGameState(targetState);
				}
			break;
		}
	}


	public void ReleaseTitle()
	{
		// free all titlestuff
		title = null;
		titleImage = null;
		titleMan = null;
		Runtime.getRuntime().gc();
	}


	/**
	 * Only map layers and bubbles stay in gfxMan, so Reset must run before play resumes. deadTime
	 * 50 here is the hold after slide-in, not the game-over delay.
	 */
	public void ShowHighscore()
	{
		// local variable
		int		i;

		// remove ALL sprites from sprite array
		DeinitSprites();
		// set defaults
		clearColor = 0;
		flipBGColor = false;

		// load on faster buffer
		level.loadBuffer();
		// add some specific sprites
		gfxMan.addObject(gameMap);
		for ( i=0; i<bubbleCount; i++ )
		{
			gfxMan.addObject( bubble[i] );
		}
		gfxMan.addObject(gameMapSec);

		// fast background movement
		level.bgSpeed = 16;
		// set up gamestate
		parent.setGameState(ctSperm.GS_SCORE);

		// reset start vars
		dummyPosX = screenX + 50;
		dummyPosY = 26;
		// init tumbler to make em flip
		for ( i=0; i<5; i++ )
		{	// set settings
			sTumbler[i].tumbling = true;
			sTumbler[i].freq = 16;
			sTumbler[i].force = (byte)(i << 1);
			sTumbler[i].value = (i << 8)%512;
		}
		// dead countdown
		deadTime = 50;
		blended = false;
	}


	/**
	 * paint runs the transition from both scratch counters at 0 and enters targetState when it
	 * finishes.
	 */
	public void blendTo( int newGameState )
	{
		dummyPosX = 0;
		dummyPosY = 0;
		targetState = newGameState;
		parent.setGameState(ctSperm.GS_BLEND);
	}


	/**
	 * Full restart for level 1: also clears score, specials and level number before the per-level
	 * Reset.
	 */
	private void ResetAll()
	{
		// reset specials
		for ( int i=0; i<specialCount; i++ )
		{
			specTime[i] = -2;
			special[i].setVisible(false);
		}
		// reset additionals
		deadTime = -1;
		keyOpen = true;
		score = 0;
		level.actualLvl = 1;

		// now reset like usual
		Reset();
	}


	/**
	 * InitSprites adds every object again, so it needs the DeinitSprites call before it;
	 * ShowHighscore may have left only map layers and bubbles in gfxMan.
	 */
	private void Reset()
	{
		// reset level statistics data
		sCatched = 0;
		vCatched = 0;
		sNotCatched = 0;
		vNotCatched = 0;
		parent.bonus = 0;
		parent.lvlBonus = 0;
		bossLive = 10;
		bossDead = false;
		bossAlert = false;
		cFired = 0;
		pDir = 0;
		parent.setDisplayed(this);
		pipe.setPosition(screenX - 8, 41);
		pipe.setFrame(0);
		playerAction = PANONE;
		deadTime = -1;
		charge = 0;
		clearColor = 0;
		flipBGColor = false;
		shotPower = 0;
		charging = false;
		spawnEnemies = true;

		// respawn all sprites
		for ( int i=0; i<spermCount; i++ )
		{
			SpawnSperm(i);
		}
		for ( int i=0; i<virusCount; i++ )
		{
			SpawnVirus(i);
		}
		// cleanup condoms
		for ( int i=0; i<condomCount; i++ )
		{
			cType[i] = 0;
			condom[i].setVisible(false);
		}
 
		// reset map stuff
		bgPos = level.bgWidth << 4;
		// restore background layers
		DeinitSprites();
		gameMap.setPositionInMap(0, 0);
		gameMap.setVisible(true);
		gameMapSec.setPositionInMap(0, 0);
		gameMapSec.setVisible(true);
		// hide arrow
		arrow.setVisible(false);
		arrow.setFrame(0);
		// restore sprites to active
		InitSprites();

		// special: set one time to enable first drawing after
		drawTop = true;
	}


	/**
	 * Runs once per frame. Pipe frames double as a state machine and are compared against the PA
	 * constants by value: frames 1–4 are the shot sequence, 5–7 loop while charging, 8–9 are
	 * chain-gun frames.
	 */
	private void UpdatePipe()
	{	// local variables
		int 		y;
		int			state;

		// check if movement is enabled or reajusting direction is needed
		y = pipe.getYPosition();
		if ( y < 1 ) {
			if ( pDir < 0 )
			{
				pDir = 0;
			}
		}
		else if ( y > screenY - 15 )
		{
			if ( pDir > 0 )
			{
				pDir = 0;
			}
		}

		// Held keys accelerate from the ±3 set in keyPressed to ±8: 3,4,5,6,7,8 move 1,2,2,3,3,4
		// px per frame.
		if ( pDir < 0 && pDir > -8 )
		{
			pDir--;
		}
		else if ( pDir > 0 && pDir < 8 )
		{
			pDir++;
		}
		// do move & intercept frame counts
		pipe.setPosition(pipeXPos, y + (pDir >> 1));
		state = pipe.getFrame();
		// check playerAction
		switch ( playerAction )
		{	// don't handle unused values
			// While a shot sequence (frames 1–4) or chain-gun frames (8 and up, not charging) run,
			// fire toggles chainGunning instead of shooting.
			case PASHOOT:
				// pipe still busy or in chain gun mode: toggle chain gun
				if ( ( state != 0 && state <= 4 ) || ( state >= 8 && !charging ) )
				{
					if ( chainGunning )
					{
						chainGunning = false;
					} else {
						chainGunning = true;
					}
				} else {
					// Firing spends one shotPower step. Full charge (4) gives a first shot of
					// speed 7, then follow-ups of speed 6, 5 and 3 on frames 1, 2 and 4, costing
					// 50+25+15+10 points.
					charge = 0;
					if ( shotPower != 0 )
					{
						shotPower--;
					}
					shotTheme = SoundManager.MELO_SHOT + shotPower;
					// shot type depends on active specials
					if ( specTime[0] > 1 && specTime[1] > 1 )
					{
						SpawnCondom(SHOT_BIGROCKET, pipeXPos, y, shotPower+4, charging, shotPower);
						vibrate(200);
					}
					else if ( specTime[0] > 1 )
					{
						SpawnCondom(SHOT_BIG, pipeXPos + 4, y, shotPower+4, charging, shotPower);
					}
					else if ( specTime[1] > 1 )
					{
						SpawnCondom(SHOT_ROCKET, pipeXPos, y + 4, shotPower+4, charging, shotPower);
					}
					else
					{
						SpawnCondom(SHOT_NORMAL, pipeXPos + 4, y + 3, shotPower+4, charging, shotPower);
					}
					state = 0;
					pipe.setFrame(1);
					score -= 50;
					charging = false;
					drawTop = true;
				}
			break;
			case PASPEC_A:
				if ( specTime[0] == -1 )
				{
					specTime[0] = SPEC_ANI_SPEED*28;
					playTheme(SoundManager.MELO_SPECIAL_TRIG);
				}
			break;
			case PASPEC_B:
				if ( specTime[1] == -1 )
				{
					specTime[1] = SPEC_ANI_SPEED*28;
					playTheme(SoundManager.MELO_SPECIAL_TRIG);
				}
			break;
			case PASPEC_C:
				if ( specTime[2] == -1 )
				{	// bomb
					for ( int i=0; i<spermCount; i++ )
					{
						if ( sPosX[i] >= SP )
						{
							sperm[i].setFrame(sAniExplStart[sType[i]]);
						}
					}
					for ( int i=0; i<virusCount; i++ )
					{
						if ( vPosX[i] >= SP )
						{
							virus[i].setFrame(vAniExplStart[vType[i]]);
						}
					}
					vibrate(500);
					// One-shot: 1 counts down to 0 on the next UpdateSpecials, which hides it and
					// returns it to -2.
					specTime[2] = 1;
				}
			break;
			case PASPEC_D:
				if ( specTime[3] == -1 )
				{	// repulsion
					specTime[3] = SPEC_ANI_SPEED*28;
					playTheme(SoundManager.MELO_SPECIAL_TRIG);
				}
			break;
			case PACHARGE:
				// only when pipe is not busy
				if ( state == 0 || state > 4 )
				{
					// Only outside shot frames 1–4; either way the pipe enters the charging loop
					// at frame 5.
					if ( charging )
					{
						charging = false;
					}
					else
					{	// normal charging mode
						charging = true;
					}
					// set loading quiet animation
					state = 5;
				}
			break;
		}
		// stick in any case with energy loading because unexpected draw
		if ( charging && ( charge < 36 ) )
		{
			// Charge climbs one per frame while charging: power 2 at 12, 3 at 24, 4 at 36, which
			// is also the full-bar value in paint.
			charge++;
			switch ( charge )
			{
				case 12:
					playTone(300, 50);
					shotPower = 2;
					vibrate(10);
				break;
				case 24:
					playTone(500, 50);
					shotPower = 3;
					vibrate(20);
				break;
				case 36:
					playTone(1000, 50);
					shotPower = 4;
					vibrate(40);
				break;
			}
		}
		// handle actual display
		switch ( state )
		{
			case PANONE:
			break;
			// Frame 1 (PAUP by value, not the up key): first follow-up shot of a charged burst.
			case PAUP:
				if ( shotPower > 0 )
				{
					shotPower--;
					SpawnCondom(SHOT_NORMAL, pipeXPos + 4, y + 3, shotPower+4, true, shotPower);
					score -= 25;
					drawTop = true;
				}
				pipe.setFrame(2);
			break;
			case PADOWN:
				if ( specTime[1] > 1 )
				{	// god (pause + destroyer or chain)
					shotTheme = SoundManager.MELO_SPECIAL_ROCKET;
				}
				else if ( specTime[0] > 1 )
				{	// destroyer (better timing)
					shotTheme = SoundManager.MELO_SPECIAL_BIG;
				}
				else if ( specTime[3] > 1 )
				{	// repulsion (analog to chain but reverse)
					shotTheme++;
				}
				// theme independent
				playTheme(shotTheme);

				if ( shotPower > 0 )
				{
					shotPower--;
					SpawnCondom(SHOT_NORMAL, pipeXPos + 4, y + 3, shotPower+4, true, shotPower);
					score -= 15;
					drawTop = true;
				}
				pipe.setFrame(3);
			break;
			case PASHOOT:
				// special stuff
				if ( specTime[3] > 1 )
				{	// repulsion (add an additional shot up or down)
					if ( y > ( screenY >> 1 ) )
					{	// offset up
						SpawnCondom(SHOT_NORMAL, pipeXPos + 4, y - 8, 4, false, 0);
					}
					else
					{	// offset down
						SpawnCondom(SHOT_NORMAL, pipeXPos + 4, y + 14, 4, false, 0);
					}
				}
				pipe.setFrame(4);
			break;
			// Frame 4 ends the sequence: back to frame 0, or to the chain-gun frame 8 while
			// special 4 is active.
			case 4:
				if ( shotPower > 0 )
				{
					shotPower = 0;
					SpawnCondom(SHOT_NORMAL, pipeXPos + 4, y + 3, shotPower+3, true, shotPower);
					score -= 10;
					drawTop = true;
				}
				// check chain gun state
				if ( specTime[4] == -2 )
				{
					pipe.setFrame(0);
				} else {
					pipe.setFrame(8);
				}
			break;
			// Frame 7 (PASPEC_D by value) closes the 5–6–7 charging loop.
			case PASPEC_D:
				pipe.setFrame(5);
			break;
			case PASPEC_E:
				// painted before
				if ( chainGunning )
				{
					pipe.setFrame(9);
				}
			break;
			// Frame 9 fires one chain-gun shot and drops back to 8, so auto-fire shoots every
			// other frame while chainGunning.
			case 9:
				// chain gun shot
				SpawnCondom(SHOT_NORMAL, pipeXPos + 4, y + 3, 7, true, 2);
				playTheme(SoundManager.MELO_SHOT);
				score -= 15;
				drawTop = true;
				pipe.setFrame(8);
			break;
			default:
				state += 1;
				pipe.setFrame(state);
			break;
		}
		playerAction = PANONE;
	}


	private void SpawnBubble(int j)
	{
		bPosY[j] = 1280;
		// x is -800..1247 in 1/16 px (-50..77 px); y 1280 starts the bubble at 80 px, below the
		// play area.
		bPosX[j] = (randomizer.nextInt() & 0x7FF) - 800;
		bubble[j].setPosition(bPosX[j] >> 4, bPosY[j] >> 4);
	}


	private void UpdateBubbles()
	{
		// local variable
		int		j;

		// check bubble position and reform if needed
		for ( j=0; j<bubbleCount; j++ )
		{
			bPosX[j] += bTumbler[j].getValue() + (level.bgSpeed >> 1);
			bPosY[j] -= (j+2) << 2;		// each bubble rises at its own speed
			bubble[j].setPosition(bPosX[j] >> 4, bPosY[j] >> 4);
			// Respawns 8 px above the top; bubble 0 climbs 8/16 px per frame, bubble 3 20/16.
			if ( bPosY[j] < -128 ) {
				SpawnBubble(j);
			}
		}
	}


	private void SpawnSperm(int j)
	{	
		if ( spawnEnemies ) {
			// setting basic values
			sType[j] = level.sTypes[randomizer.nextInt() & 0x1F];
			// level.sTypes is indexed by a 0–31 random value, so it needs 32 entries; a negative
			// entry falls back to type 1.
			if ( sType[j] < 0 )
			{	// treat it simple
				sType[j] = 1;
			}
			// Spawn x lies left of SP by sSeqOffset plus 0–4096 (up to 256 px), clamped to
			// DL_LEFT; the enemy becomes active once its own and the background speed carry it
			// past SP.
			sPosX[j] = SP - level.sSeqOffset - Math.abs(randomizer.nextInt() >> 19);
			if ( sPosX[j] < DL_LEFT )
			{
				sPosX[j] = DL_LEFT;
			}
			// Shifting by 27 - sSeqYVarity spreads y by ±2^(4+sSeqYVarity) around 432 (27 px):
			// with 4 it is 176..687, then clamped to 0..864.
			sPosY[j] = 432 + ((randomizer.nextInt() >> (27 - level.sSeqYVarity)));
			if ( sPosY[j] > 864 )
			{
				sPosY[j] = 864;
			} else if ( sPosY[j] < 0 ) {
				sPosY[j] = 0;
			}
			sDirX[j] = level.sSeqSpeed;
			// Only on a still background: i becomes half the highest set bit of sDirX (at most
			// 256) and sDirY is drawn around zero, e.g. sDirX 12 gives i 4 and sDirY -1..2.
			if ( level.bgSpeed == 0 )
			{	// get the matching value
				int		i = 1;

				if ( sDirX[j] != 0 )
				{	// first end mask shifting
					for ( i=256; ( i & sDirX[j] ) == 0; i >>= 1 );
					// get real offset value
					i >>= 1;
				}
				sDirY[j] = ( randomizer.nextInt() & ( i - 1 ) ) - ( ( i - 1 ) >> 1 );
			}
			else
			{
				sDirY[j] = 0;
			}
			sTumbler[j].freq = (byte)(8 + (sType[j]<<1) + level.sSeqTumb);
			sTumbler[j].force = (byte)(1 + (level.sSeqTumb));
			sTumbler[j].tumbling = true;
			sperm[j].setPosition(sPosX[j] >> 4, sPosY[j] >> 4);
			sperm[j].setFrame(sAniStart[sType[j]]);
			sperm[j].setCollisionRectangle(sCollLeft[sType[j]], sCollTop[sType[j]], sCollWidth[sType[j]], sCollHeight[sType[j]]);
			sperm[j].setVisible(true);
		} else {
			// With spawning off the enemy is parked at SP-256 without own speed, which
			// checkAllCatched counts as gone.
			sPosX[j] = SP - 256;
			sDirX[j] = 0;
		}
	}


	/**
	 * Sperms are active only right of SP. Leaving past DL or below DL_BOTTOM respawns them,
	 * counting a miss unless already hit; falling left of DL_LEFT respawns without counting.
	 */
	private void UpdateSperms()
	{
		// local variables
		int		i;

		// check sperm position and reform if needed
		for ( i=0; i<spermCount; i++ )
		{
			// reform sperm position in any case
			sPosX[i] += sDirX[i] + level.bgSpeed;
			if ( sPosX[i] > SP )
			{
				int		state = sperm[i].getFrame();

				sPosY[i] += sDirY[i] + sTumbler[i].getValue();
				sperm[i].setPosition(sPosX[i] >> 4, sPosY[i] >> 4);
				if ( ( sPosX[i] <= DL ) && ( sPosY[i] <= DL_BOTTOM ) )
				{
					// check if replacing of another image is needed
					if ( state == sAniEnd[sType[i]] )
					{
						sperm[i].setFrame(sAniStart[sType[i]]);
					}
					else if ( state == sAniCatched[sType[i]] || state == sAniExplStart[sType[i]] )
					{	// let the catched sperm drift away
						// Catch frames trigger once, as the frame is advanced past them below in
						// the same pass. A caught sperm drifts right and down, faster further
						// right: x 640 gives sDirY 10 + 16 = 26.
						sDirX[i] = catchedSpeed;
						sDirY[i] = (sPosX[i] >> 6)+catchedSpeed;
						sTumbler[i].tumbling = false;
						// trigger special add on's
						switch ( sType[i] )
						{
							case 2:
								if ( specTime[0] == -2 )
								{	// enable special trigger
									specTime[0] = -1;
									special[0].setFrame(specAniStart[0]);
									special[0].setVisible(true);
									special[0].setPosition(sperm[i].getXPosition(), sperm[i].getYPosition());
									specMoving[0] = true;
									playTheme(SoundManager.MELO_SPECIAL);
								}
								else if ( specTime[0] > 0 )
								{
									// Catching another while the special runs adds 112 frames,
									// capped at 224; while it waits at -1 nothing is added.
									specTime[0] += 112;
									if ( specTime[0] > 224 )
									{
										specTime[0] = 224;
									}
								}
							break;
							case 3:
								if ( specTime[1] == -2 )
								{	// enable special trigger
									specTime[1] = -1;
									special[1].setFrame(specAniStart[1]);
									special[1].setVisible(true);
									special[1].setPosition(sperm[i].getXPosition(), sperm[i].getYPosition());
									specMoving[1] = true;
									playTheme(SoundManager.MELO_SPECIAL);
								}
								else if ( specTime[1] > 0 )
								{
									specTime[1] += 112;
									if ( specTime[1] > 224 )
									{
										specTime[1] = 224;
									}
								}
							break;
							case 4:
								if ( specTime[3] == -2 )
								{	// enable special trigger
									specTime[3] = -1;
									special[3].setFrame(specAniStart[3]);
									special[3].setVisible(true);
									special[3].setPosition(sperm[i].getXPosition(), sperm[i].getYPosition());
									specMoving[3] = true;
									playTheme(SoundManager.MELO_SPECIAL);
								}
								else if ( specTime[3] > 0 )
								{
									specTime[3] += 112;
									if ( specTime[3] > 224 )
									{
										specTime[3] = 224;
									}
								}
							break;
							case 5:
								if ( specTime[2] == -2 )
								{	// enable special trigger
									specTime[2] = -1;
									special[2].setFrame(specAniStart[2]);
									special[2].setVisible(true);
									special[2].setPosition(sperm[i].getXPosition(), sperm[i].getYPosition());
									specMoving[2] = true;
									playTheme(SoundManager.MELO_SPECIAL);
								}
							break;
							default:
								playTheme(SoundManager.MELO_S_CATCHED);
							break;
						}
						// score and delivery counter
						score += sPoints[sType[i]];
						// Bombed and rocket-hit sperms score and count as caught too, as their
						// explosion start frame also reaches this branch.
						sCatched++;
						// indicate update of top display
						drawTop = true;
						sperm[i].setFrame(state+1);
					}
					else if ( state != sAniCatchEnd[sType[i]] && state != sAniExplEnd[sType[i]] )
					{
						sperm[i].setFrame(state + 1);
					}
				}
				else
				{	// count missed sperms
					if ( state < sAniCatched[sType[i]] )
					{
						sNotCatched++;
					}
					SpawnSperm(i);
				}
			}
			else if ( sPosX[i] < DL_LEFT )
			{
				SpawnSperm(i);
			}
		}
	}


	private void SpawnVirus(int j)
	{
		if ( spawnEnemies ) {
			// setting basic values
			vType[j] = level.vTypes[randomizer.nextInt() & 0x1F];
			if ( vType[j] < 0 )
			{	// treat simple
				vType[j] = 1;
			}
			vPosX[j] = SP - level.vSeqOffset - Math.abs(randomizer.nextInt() >> 19);
			vPosY[j] = 432 + ((randomizer.nextInt() >> (27 - level.vSeqYVarity)));
			if ( vPosY[j] > 864 )
			{
				vPosY[j] = 864;
			} else if ( vPosY[j] < 0 ) {
				vPosY[j] = 0;
			}
			vDirX[j] = level.vSeqSpeed;
			if ( level.bgSpeed == 0 )
			{	// get the matching value
				int		i = 1;

				if ( vDirX[j] != 0 )
				{	// first end mask shifting
					for ( i=256; ( i & vDirX[j] ) == 0; i >>= 1 );
					// get real offset value
					i >>= 1;
				}
				vDirY[j] = ( randomizer.nextInt() & ( i - 1 ) ) - ( ( i - 1 ) >> 1 );
			}
			else
			{
				vDirY[j] = 0;
			}
			vTumbler[j].freq = (byte)(8 + (vType[j]<<1) + level.vSeqTumb);
			vTumbler[j].force = (byte)(1 + (level.vSeqTumb));
			vTumbler[j].tumbling = true;
			virus[j].setFrame(vAniStart[vType[j]]);
			virus[j].setPosition(vPosX[j] >> 4, vPosY[j] >> 4);
			virus[j].setCollisionRectangle(vCollLeft[vType[j]], vCollTop[vType[j]], vCollWidth[vType[j]], vCollHeight[vType[j]]);
			virus[j].setVisible(true);
		} else {
			vPosX[j] = SP - 256;
			vDirX[j] = 0;
		}
	}


	/**
	 * Like UpdateSperms, but a virus not yet caught that passes INFECT_LINE ends the game, and
	 * leaving past DL, DL_TOP or DL_BOTTOM respawns it.
	 */
	private void UpdateVirus()
	{
		// local variables
		int		i;

		// check virus position and reform if needed
		for ( i=0; i<virusCount; i++ )
		{
			// reform virus position in any case
			vPosX[i] += vDirX[i] + level.bgSpeed;
			if ( vPosX[i] > SP )
			{
				int		state = virus[i].getFrame();

				vPosY[i] += vDirY[i] + vTumbler[i].getValue();
				virus[i].setPosition(vPosX[i] >> 4, vPosY[i] >> 4);
				if ( ( vPosX[i] > DL ) || ( vPosY[i] > DL_BOTTOM ) || ( vPosY[i] < DL_TOP ) )
				{	// count missed viruses and respawn
					if ( state < vAniCatched[vType[i]] )
					{
						vNotCatched++;
					}
					SpawnVirus(i);
				}
				// check if we reached the END LINE
				else if (vPosX[i] > INFECT_LINE)
				{
					if ( state < vAniCatched[vType[i]] )
					{
						// user infected !! game over here
						keyOpen = false;
						// Further frames over the line do not restart the 50-frame countdown.
						if ( deadTime < 1 )
						{
							deadTime = 50;
						}
						level.seqTime = 300;
						level.bgSpeed = 0;
						// draw arrow
						arrow.setPosition(screenX - 16, (vPosY[i] >> 4) - 12);
						arrow.setVisible(true);
						arrow.setFrame(0);
						vibrate(1000);
						// stop single sprite
						vTumbler[i].tumbling = false;
						// Pinned at the line without speed so it stays in view during the
						// countdown; every other enemy is set to explode.
						vPosX[i] = INFECT_LINE;
						vDirX[i] = 0;
						clearColor = 1;
						flipBGColor = true;
						spawnEnemies = false;
						// also init Sperms end criteria
						chainGunning = false;
						for ( int j=0; j<spermCount; j++ )
						{
							sperm[j].setFrame(sAniExplStart[sType[j]]);
						}
						// also anim other viruses
						for ( int j=0; j<virusCount; j++ )
						{
							if ( j != i ) {
								virus[j].setFrame(vAniExplStart[vType[j]]);
							}
						}
					}
				} else {
					// At the end of each animation cycle y is pulled back into 0..POS_BOTTOM (38
					// px).
					if ( state == vAniEnd[vType[i]] )
					{
						// check if we were falling down
						if ( vPosY[i] > POS_BOTTOM ) {
							vPosY[i] = POS_BOTTOM;
						} else if ( vPosY[i] < 0 ) {
							vPosY[i] = 0;
						}
						virus[i].setFrame(vAniStart[vType[i]]);
					}
					else if (state == vAniCatched[vType[i]] || state == vAniExplStart[vType[i]])
					{	// trigger special effects of catched virus
						switch ( vType[i] )
						{
							case 3:
								if ( specTime[4] == -2 )
								{
									specTime[4] = SPEC_ANI_SPEED*28;
									special[4].setVisible(true);
									pipe.setFrame(8);
								} else {
									specTime[4] += 112;
									if ( specTime[4] > 224 )
									{
										specTime[4] = 224;
									}
								}
							break;
							case 4:
								// Special 5 lasts 48 frames. The wobble set here stays on each
								// enemy until it respawns, when SpawnSperm or SpawnVirus set freq
								// and force again.
								specTime[5] = SPEC_ANI_SPEED*6;
								special[5].setVisible(true);
								for ( int j=0; j<spermCount; j++ )
								{	// let all sprites tumble
									sTumbler[j].force = 9;
									sTumbler[j].freq = 32;
								}
								for ( int j=0; j<virusCount; j++ )
								{	// let all sprites tumble
									vTumbler[j].force = 9;
									vTumbler[j].freq = 32;
								}
							break;
							case 5:
								for ( int j=0; j<condomCount; j++ )
								{	// slow down all condoms
									// Stays at 1 for each condom until SpawnCondom sets its speed
									// on reuse.
									cSpeed[j] = 1;
								}
							break;
						}
						// Bosses take bossLive hits; each catch frame costs one.
						if ( vType[i] < V_BOSS ) {
							vDirX[i] = catchedSpeed;
							vDirY[i] = (vPosX[i] >> 6)+catchedSpeed;
							// score and delivery counter
							score += vPoints[vType[i]];
							vCatched++;
							vTumbler[i].tumbling = false;
							virus[i].setFrame(state+1);
						} else {
							// catch final boss
							bossLive--;
							// At level 5, after a hit leaving a multiple of 13 (15 - (5 >> 1)), a
							// boss above V_BOSS jumps to a new height and brings (actualLvl >> 1)
							// - 1 escorts, here one, limited by virusCount.
							if ( bossLive == 0 ) {
								bossDead = true;
								vDirX[i] = catchedSpeed;
								vDirY[i] = (vPosX[i] >> 6)+catchedSpeed;
								// score and delivery counter
								score += vPoints[vType[i]];
								vCatched++;
								vTumbler[i].tumbling = false;
								// +1 skips the explosion start frame so this catch branch is not
								// entered again.
								virus[i].setFrame(vAniExplStart[vType[i]]+1);
							} else {
								// check mini boss attacking
								if ( vType[i] > V_BOSS && bossLive % (15-(level.actualLvl >> 1)) == 0 ) {
									// move down
									arrow.setPosition((vPosX[i] >> 4)+4, vPosY[i] >> 4);
									arrow.setFrame(2);
									arrow.setVisible(true);
									// New height 176..687, i.e. 11..42 px.
									vPosY[i] = (randomizer.nextInt() & 0x1FF)+176;
									vPosX[i] >>= 2;
									for ( int k=1; (k<level.actualLvl >> 1) && (k<virusCount); k++ )
									{	// set all others viruses in sinus layout beneath boss
										virus[k].setPosition(vPosX[i] >> 4, vPosY[i] >> 4);
										virus[k].setVisible(true);
										vType[k] = 1;
										virus[k].setFrame(vAniStart[vType[k]]);
										vDirX[k] = vDirX[i]+8;
										vDirY[k] = ((MOS-vPosY[k]-128) >> 7)*(-k);
										vPosX[k] = vPosX[i];
										vPosY[k] = vPosY[i];
									}
								}
								// The boss restarts its move cycle and is pushed back by four
								// frames of its speed plus 1/16 of its x.
								virus[i].setFrame(vAniStart[vType[i]]);
								// push boss back
								vPosX[i] -= (vDirX[i] << 2) + (vPosX[i] >> 4);
							}
						}
						playTheme(SoundManager.MELO_V_CATCHED);
						// indicate update of top display
						drawTop = true;
					}
					else if ( state != vAniCatchEnd[vType[i]] && state != vAniExplEnd[vType[i]] )
					{
						virus[i].setFrame(state + 1);
					}
				}
			}
			else if ( vPosX[i] < DL_LEFT )
			{
				SpawnVirus(i);
			}
		}
	}


	private void UpdateSpecials()
	{
		// local variables
		int		i;

		// check if specAniFlip shall be reseted
		specAniFlip--;
		// specAniFlip counts 8 down to -1, so this block runs every 9 frames; specAniFlip ==
		// SPEC_ANI_SPEED below marks that frame.
		if ( specAniFlip < 0 )
		{
			specAniFlip = SPEC_ANI_SPEED;
			// additional device notification
			if ( charging && ( charge == 36 ) )
			{
				vibrate(30);
			}
			if ( flipBGColor )
			{
				if ( clearColor == 0 )
				{
					clearColor = 1;
				}
				else
				{
					clearColor = 0;
				}
			}
			// handle alert if needed
			if ( bossAlert ) {
				// decrement ticks
				dummyPosY--;
				if ( arrow.getVisible() )
				{
					arrow.setVisible(false);
				}
				else
				{	// enable display of arrow
					arrow.setVisible(true);
				}
				if ( dummyPosY == 0 )
				{	// disable visual alert
					arrow.setVisible(false);
					bossAlert = false;
				}
			}
		}
		// check each special's time
		for ( i=0; i<specialCount; i++ )
		{	// check visibility
			if ( specTime[i] > 0 )
			{
				specTime[i]--;
				if ( specAniFlip == SPEC_ANI_SPEED )
				{	// replace image on change
					if ( special[i].getFrame() == specAniStart[i] )
					{	// set fading frame
						// Fading frame follows time left: 224 gives 16 - 7 = 9, under 32 gives 16.
						special[i].setFrame(specAniEmpty - (specTime[i] >> 5));
					}
					else
					{
						special[i].setFrame(specAniStart[i]);
					}
				}
			} else if ( specTime[i] == 0 ) {
				specTime[i] = -2;
				special[i].setVisible(false);
				playTheme(SoundManager.MELO_SPECIAL_OVER);
				// chain gun ended
				if ( i == 4 ) {
					pipe.setFrame(0);
					chainGunning = false;
				}
			} else if ( specTime[i] == -1 ) {
				if ( specAniFlip == SPEC_ANI_SPEED )
				{	// replace image on change
					if ( special[i].getFrame() == specAniEnd[i] )
					{
						special[i].setFrame(specAniStart[i]);
					}
					else
					{
						special[i].setFrame(specAniEnd[i]);
					}
				}
			}
			// check if we need to update special
			if ( specMoving[i] )
			{
				// Picked-up icons slide one pixel per frame in x and y toward their tray slot at
				// specPosX and screenY - 8.
				specMoving[i] = false;
				if ( special[i].getYPosition() < screenY - 8 )
				{
					special[i].setPosition(special[i].getXPosition(), special[i].getYPosition() + 1);
					specMoving[i] = true;
				}
				
				if ( special[i].getXPosition() > specPosX[i] )
				{
					special[i].setPosition(special[i].getXPosition() - 1, special[i].getYPosition());
					specMoving[i] = true;
				}
				else if ( special[i].getXPosition() < specPosX[i] )
				{
					special[i].setPosition(special[i].getXPosition() + 1, special[i].getYPosition());
					specMoving[i] = true;
				}
			}
		}
	}


	private void SpawnCondom(int typ, int x, int y, int speed, boolean tumb, int force)
	{
		cShot++;
		cFired++;
		if ( cShot >= condomCount )
		{
			cShot = 0;
		}
		cType[cShot] = typ;
		cSpeed[cShot] = speed;
		cTumbler[cShot].tumbling = tumb;
		cTumbler[cShot].force = (byte)force;
		// set collision dimensions
		switch ( cType[cShot] )
		{
			case SHOT_NORMAL:
				condom[cShot].setCollisionRectangle(0, 0, 4, 10);
				condom[cShot].setFrame(0);
			break;
			case SHOT_BIG:
				condom[cShot].setCollisionRectangle(0, 0, 4, 16);
				condom[cShot].setFrame(1);
			break;
			case SHOT_ROCKET:
				condom[cShot].setCollisionRectangle(0, 0, 8, 8);
				condom[cShot].setFrame(2);
			break;
			case SHOT_BIGROCKET:
				condom[cShot].setCollisionRectangle(0, 0, 8, 16);
				condom[cShot].setFrame(3);
			break;
		}
		condom[cShot].setPosition(x, y);
		condom[cShot].setVisible(true);
	}


	private void UpdateCondoms()
	{
		// local variables
		int		i;
		int		j;
		int		x;
		int		y;

		// handle moving and collision detect
		for ( j=0; j<condomCount; j++ )
		{
			if ( cType[j] > 0 )
			{
				x = condom[j].getXPosition();
				y = condom[j].getYPosition();
				// Condoms fly left by cSpeed whole pixels per frame, not 1/16, and retire past the
				// left edge.
				if ( x < -8 ) {
					condom[j].setVisible(false);
					cType[j] = 0;
				} else {
					condom[j].setPosition(x - cSpeed[j], y + cTumbler[j].getValue());
					// intercept sperm if we are still valid
					for ( i=0; i < spermCount; i++ )
					{	// check for catching sperm - extended for special collision
						// Only enemies in play and not yet hit. Setting i past the end stops the
						// loop once a condom is spent.
						if ( ( sPosX[i] > SP ) && ( sperm[i].getFrame() < sAniCatched[sType[i]] ) && condom[j].isCollidingWith( sperm[i] ) )
						{
							if ( ( cType[j] == SHOT_ROCKET || cType[j] == SHOT_BIGROCKET ) )
							{	// let rocket survive, just destroy sprite
								sperm[i].setFrame(sAniExplStart[sType[i]]);
							}
							else
							{	// normal sprite death then
								sperm[i].setFrame(sAniCatched[sType[i]]);
								cType[j] = 0;
								condom[j].setVisible(false);
								i = spermCount + 1;
							}
						}
					}
					// intercept virus if we are still valid
					if ( cType[j] > 0 )
					{
						for ( i=0; i < virusCount; i++ )
						{	// check for catching virus - extended for special collision
							// Rockets pass through normal viruses but are used up on a boss.
							if ( ( vPosX[i] > SP ) && ( virus[i].getFrame() < vAniCatched[vType[i]] ) && condom[j].isCollidingWith( virus[i] ) )
							{
								//avoid destroying final boss with rockets
								if ( ( cType[j] == SHOT_ROCKET || cType[j] == SHOT_BIGROCKET ) && vType[i] < V_BOSS )
								{	// let rocket survive, just destroy sprite
									virus[i].setFrame(vAniExplStart[vType[i]]);
								}
								else
								{	// normal death
									virus[i].setFrame(vAniCatched[vType[i]]);
									cType[j] = 0;
									condom[j].setVisible(false);
									i = virusCount + 1;
								}
							}
						}
					}
				}
			}
		}
	}


	// This function plays single play tone
	public void playTone(int herz, int msec )
	{
		if ( parent.optFlags[0] )
		{
			Sound.playTone(herz, msec);
		}
	}


	// This function plays a melody theme
	public void playTheme(int j)
	{
		// themes[j] may be null if a melody was not built.
		if ( parent.optFlags[0] && themes[j] != null )
		{
			themes[j].play();
		}
	}


	// This function vibrate by msec
	public void vibrate(int msec)
	{
		if ( parent.optFlags[2] )
		{
			Vibrator.triggerVibrator(msec);
		}
	}


	private void DrawMap()
	{
		// recalc background
		if ( doubleBuffer != null )
		{
			doubleBuffer.clear(clearColor);
			// draw on buffer on null position
			if ( gfxMan != null )
			{
				gfxMan.paint(doubleBuffer, 0, 0);
			}
			// The buffer lands at row 10, so rows 0–9 keep whatever the status bar drew last;
			// anything that changes score or level must set drawTop to get them redrawn.
			doubleBuffer.blitToScreen(0, 10);
		}
	}


	public void keyPressed( int keyCode )
	{	// keypress
		if ( keyOpen )
		{
			switch ( getGameAction(keyCode) )
			{
				case Canvas.UP:
					// One action per frame; UpdatePipe consumes it and resets it to PANONE. Fire
					// and left both shoot.
					playerAction = PAUP;
					// auto set pipemove
					pDir = -PIPESPEED;
				break;
				case Canvas.DOWN:
					playerAction = PADOWN;
					// auto set pipemove
					pDir = PIPESPEED;
				break;
				case Canvas.FIRE:
					playerAction = PASHOOT;
				break;
				case Canvas.LEFT:
					playerAction = PASHOOT;
				break;
				case Canvas.RIGHT:
					playerAction = PACHARGE;
				break;
				case Canvas.GAME_A:
					playerAction = PASPEC_A;
				break;
				case Canvas.GAME_B:
					playerAction = PASPEC_B;
				break;
				case Canvas.GAME_C:
					playerAction = PASPEC_C;
				break;
				case Canvas.GAME_D:
					playerAction = PASPEC_D;
				break;
			}
		}
	}


	/**
	 * With keyOpen false, as after infection, keys are ignored.
	 */
	public void keyReleased( int keyCode )
	{	// disable auto move
		if ( keyOpen )
		{
			switch ( getGameAction(keyCode) )
			{
				case Canvas.UP:
				case Canvas.DOWN:
					pDir = 0;
				break;
			}
		}
	}


	// game loop
	public synchronized void run()
	{
		// Ends once drawItem is 0 or below (it starts at -1). synchronized is required for wait(),
		// which otherwise throws IllegalMonitorStateException.
		while( drawItem > 0 )
		{
			repaint();
			try {
				wait(gameSpeed);
			} catch ( InterruptedException x ) {
			}
		}
	}
}
