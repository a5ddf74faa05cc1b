/*
 * Runs the game as a MIDlet. The constructor creates the canvas and its thread and loads options,
 * high scores and the saved position from record stores. startApp starts the canvas thread once,
 * loads resources, builds the name chooser and menu commands, and then loops, copying gameState
 * into gameCanvas.drawItem until GS_END. Menu commands reach commandAction, which changes state,
 * shows screens and saves data. Three record stores are used: options (3 bytes), scores (110
 * bytes: ten 5-byte names each followed by a 6-character score) and position (level, 4-byte
 * big-endian score, difficulty).
 */
package RalriRel;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Light;
import com.siemens.mp.game.Sprite;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MidletEntry for Catch the Sperm
 */
public class ctSperm extends MIDlet implements CommandListener 
{
	/* commands for application */
	static final Command Cmd_Start 				= new Command("Neues Spiel", Command.SCREEN, 2);
	static final Command Cmd_Options 			= new Command("Einstellungen", Command.SCREEN, 3);
	static final Command Cmd_Highscore 			= new Command("Highscore", Command.SCREEN, 4);
	static final Command Cmd_Delete_Highscore 	= new Command("Highscore l\u00f6schen", Command.SCREEN, 5);
	static final Command Cmd_Guide 				= new Command("Anleitung", Command.SCREEN, 6);
	static final Command Cmd_Exit 				= new Command("Exit", Command.EXIT, 7);
	static final Command Cmd_Back 				= new Command("Zur\u00fcck", Command.EXIT, 1);
	static final Command Cmd_Ok 				= new Command("Ok", Command.OK, 1);
	/**
	 * This has the same label as Cmd_Back, but commandAction compares commands by reference, so
	 * the two are never confused.
	 */
	static final Command Cmd_BackfromGuide 		= new Command("Zur\u00fcck", Command.EXIT, 1);
	static final Command Cmd_BackDoNothing 		= new Command("Spiel fortsetzen", Command.EXIT, 1);
	
	/*** options ***/
    static final String options[] = { "Sound", "Light", "Vibrate" };
    /**
     * Entry i of this list matches optFlags[i]: 0 sound, 1 light, 2 vibrate.
     */
    static final List optionList = new List("Options", List.MULTIPLE, options, null);
    
    // files
 	static final String optionFile = "opt.cfg";
 	static final String posFile = "pos.ini";
 	static final String highscoreFile = "hs.dat";
 	
	/*** class properties ***/
	Display display;
	GameCanvas gameCanvas;
 	public Thread pGame;

 	/**
 	 * Written by setGameState and commandAction and polled by the loop in startApp.
 	 */
 	public volatile int gameState;
	
	public NameChooser nameChooser;
	
	/*** gamestates ***/
 	static final int GS_INIT 		= 0; // <- first, only for initialisation
 	static final int GS_TITLE 		= 1; // <- Show Title
 	static final int GS_RUNNING 	= 2; // <- Game is running
 	static final int GS_LOST 		= 3;
 	static final int GS_SCORE 		= 4;
 	static final int GS_LVL_CHANGE 	= 5;
 	static final int GS_ENTER_NAME 	= 6;
 	static final int GS_GUIDE		= 7;
 	static final int GS_LOAD		= 8;
 	static final int GS_BLEND		= 9;
 	static final int GS_END 		= -1;
	/*** ***/
	
 	static final int HIGHSCORE_COUNT = 10;
 	
 	/**
 	 * bonus holds the percentage of S caught in the last level; lvlBonus is level × 1000 ×
 	 * difficulty. Both are set in setGameState.
 	 */
 	public int bonus = 10;
 	public int lvlBonus = 10;

	/**
	 * Kept static so the canvas thread is started only once even if startApp runs again; a Thread
	 * cannot be started twice.
	 */
	private static boolean started = false;
	/**
	 * Saved when the guide opens and restored by Cmd_BackfromGuide.
	 */
	private int oldGameState = GS_TITLE;
	
	public boolean optFlags[] = {true, true, true, true};
	/**
	 * Defaults are padded to 5 characters to match the score record layout; ReadScores overwrites
	 * them.
	 */
	public String hsNames[] = {"A    ", "B    ", "C    ", "D    ", 
							   "E    ", "F    ", "G    ", "H    ",
							   "I    ", "J    "};
	public int hsScores[] = {25000, 22500, 20000, 17500, 
							 15000, 12500, 10000, 7500, 
							 5000, 2500};

	/**
	 * The canvas has to exist before ReadPosition, which writes into gameCanvas.level and
	 * gameCanvas.score. SetOptions runs after ReadOptions so the saved light setting takes effect.
	 */
	public ctSperm()
	{
		gameCanvas = new GameCanvas(this);
		gameCanvas.setCommandListener(this);
		pGame = new Thread(gameCanvas);
		
		optionList.addCommand(Cmd_Back);
        optionList.setCommandListener(this);
	    
		ReadOptions();
		SetOptions(optFlags);
		
		ReadScores();
		ReadPosition();
		
		Runtime.getRuntime().gc();
		gameState = GS_INIT;
	}

	public void startApp()
	{
		gameState = GS_LOAD;
		
		display = Display.getDisplay(this);
		display.setCurrent(gameCanvas);
		if(!started)
		{
			gameCanvas.drawItem = GS_LOAD;
			pGame.start();
			started = true;
		}
		
		// Must run before the name chooser is set up, because that setup reads
		// gameCanvas.resources, pipe and condom.
		gameCanvas.InitResources();

		nameChooser = new NameChooser(5, 5, 16, 12);
		nameChooser.setCommandListener(this);
		nameChooser.setEndCommand(Cmd_Ok);
		nameChooser.setTextSprite(gameCanvas.resources.getFile("abc.bin"), gameCanvas.resources.getFile("abc.mask"), 8, 8, 28);
		nameChooser.setRotatorSprite(gameCanvas.resources.getFile("rotator.bin"), gameCanvas.resources.getFile("rotator.mask"), 8, 8, 8);
		nameChooser.setShooter(gameCanvas.pipe, 0, 4, -4);
		nameChooser.setShot(gameCanvas.condom[0], 0);
		nameChooser.setSelectImage(gameCanvas.LoadImage("/RalriRel/res/ui/select.png"));

	    gameCanvas.addCommand(Cmd_Start);
	    gameCanvas.addCommand(Cmd_Options);
	    gameCanvas.addCommand(Cmd_Highscore);
	    gameCanvas.addCommand(Cmd_Delete_Highscore);
	    gameCanvas.addCommand(Cmd_Guide);
	    gameCanvas.addCommand(Cmd_Exit);
	    
	    // Resume is offered only when the saved position is past level 1 or difficulty 1.
	    if((gameCanvas.level.actualLvl > 1)||(gameCanvas.level.difficulty > 1))
	    	gameCanvas.addCommand(Cmd_BackDoNothing);

		// startApp does not return until gameState becomes GS_END.
		while ( gameState != GS_END )
		{
			gameCanvas.drawItem = gameState;
		}
	}

	public void setGameState(int _gameState)
	{
		// Example: finishing the last level (actualLvl becomes lvlCount + 1) wraps to level 1 and
		// raises difficulty by one. The bonus for 30 caught and 10 missed is 3000/40 = 75.
		if(_gameState == GS_LVL_CHANGE)
		{
			gameCanvas.level.actualLvl++;
			if(gameCanvas.level.actualLvl > gameCanvas.lvlCount)
			{
				gameCanvas.level.actualLvl = 1;
				gameCanvas.level.difficulty++;
			}
			
			if(gameCanvas.sCatched+gameCanvas.sNotCatched > 0)
				bonus = gameCanvas.sCatched*100/(gameCanvas.sCatched+gameCanvas.sNotCatched);
			else
				bonus = 0;
			lvlBonus = gameCanvas.level.actualLvl * 1000 * gameCanvas.level.difficulty;
			
			// The position is saved with the level already advanced, so a resume starts at the new
			// level.
			WritePosition(gameCanvas.level.actualLvl, gameCanvas.score, (byte)gameCanvas.level.difficulty);
			
	    	Runtime.getRuntime().gc();
		    
			if(gameCanvas.level.loadedLvl == gameCanvas.level.actualLvl)
				gameCanvas.level.lvlFinished = false;
			else
				gameCanvas.level.lvlFinished = true;
			
	    	Runtime.getRuntime().gc();
	    	
			// The level loads on its own thread. gameState is assigned only after this starts, as
			// the last step.
			Thread lvlThread = new Thread(gameCanvas.level);
			lvlThread.start();
		}
		
		gameState = _gameState;
	}
	
	public void setDisplayed(Displayable displayable)
	{
		display.setCurrent(displayable);
	}

	/**
	 * Resets the saved position to level 1, score 0, difficulty 1, then starts through the same
	 * path as a resume.
	 */
	public void startGame()
	{
		gameCanvas.level.difficulty = 1;
		WritePosition(1, 0, (byte)1);

	    Runtime.getRuntime().gc();
	    
		startOldGame();
		
	    gameCanvas.addCommand(Cmd_BackDoNothing);
	}
	
	public void startOldGame()
	{
    	Runtime.getRuntime().gc();

		ReadPosition();

		Runtime.getRuntime().gc();

    	// setGameState(GS_LVL_CHANGE) increments actualLvl, so decrementing here lets that
    	// transition land on the saved level.
    	gameCanvas.level.actualLvl--;
    	
	    gameCanvas.sCatched = 0;
	    gameCanvas.vCatched = 0;
	    gameCanvas.sNotCatched = 0;
	    gameCanvas.vNotCatched = 0;
	    gameCanvas.cFired = 0;

		gameCanvas.blended = false;
		gameCanvas.blendTo(GS_LVL_CHANGE);
	}

	public void ShowTitle()
	{
		// The title sprite is given the same image for both of its first two arguments.
		gameCanvas.titleImage = new ExtendedImage(Image.createImage(96, 80));

		gameCanvas.titleMan = new GraphicObjectManager();
	    gameCanvas.title = new Sprite(gameCanvas.LoadImage("/RalriRel/res/ui/title.png") , gameCanvas.LoadImage("/RalriRel/res/ui/title.png"), 1);
	    gameCanvas.title.setPosition(0, 0);
	    gameCanvas.title.setVisible(true);

	    gameCanvas.titleMan.addObject(gameCanvas.title);
	    for(int i = 0; i < gameCanvas.bubbleCount; i++)
	    	gameCanvas.titleMan.addObject(gameCanvas.bubble[i]);
	    
	    setGameState(GS_TITLE);
	}
	
	public void enterName()
	{
		gameCanvas.keyOpen = true;
		nameChooser.Reset();
		setGameState(GS_ENTER_NAME);
		setDisplayed(nameChooser);
		
		// The name chooser runs on its own thread; the entered name comes back through Cmd_Ok.
		Thread pNameChooser = new Thread(nameChooser);
		pNameChooser.start();
	}
	
	public void insertHighscore(String name)
	{
		// An empty name is ignored. Longer names are cut to 5 characters to fit the record.
		if(name.length() > 0)
		{
			if(name.length() > 5)
				name = name.substring(0, 5);
				
			int position = HIGHSCORE_COUNT;
			// Walks up from the bottom, moving each lower score down one slot while the new score
			// is strictly higher. A tie therefore ranks below the existing entry. Example with the
			// default table: 21000 stops at position 2, after 20000 and the entries below it have
			// moved down.
			while((position > 0)&&(gameCanvas.score > hsScores[position-1]))
			{
				position--;
				// At position 9 there is no slot 10, so the old last entry is simply overwritten.
				if(position < HIGHSCORE_COUNT - 1)
				{
					hsNames[position+1] = hsNames[position];
					hsScores[position+1] = hsScores[position];
				}
			}

			// position stays 10 when the score does not beat the last entry, and nothing is
			// stored.
			if(position < HIGHSCORE_COUNT)
			{
				hsNames[position] = name;
				hsScores[position] = gameCanvas.score;
				WriteScores();
				Runtime.getRuntime().gc();
			}
			
			// Positions 5 to 10 show the second half of the table; positions 0 to 4 show the first
			// half.
			if(position > HIGHSCORE_COUNT/2 - 1)
				gameCanvas.showingHS = HIGHSCORE_COUNT/2;
			else
				gameCanvas.showingHS = 0;
		}
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		if(command == Cmd_Exit)
		{
			gameState = GS_END;// end startApp's loop
			gameCanvas.drawItem = GS_END;// end thread loop

			destroyApp(false);
			notifyDestroyed();
		}
		
		// Apart from Exit, commands are ignored while a level is loading.
		if(!gameCanvas.level.loading)
		{
			if(command == Cmd_Start)
			{
				startGame();
			}
			
			if(command == Cmd_Options)
			{
				optionList.setSelectedFlags(optFlags);
				display.setCurrent(optionList);
			}
			
			if(command == Cmd_Back)
			{
				// Options are read back, applied and saved only when the list is left with
				// Cmd_Back.
				optionList.getSelectedFlags(optFlags);
				SetOptions(optFlags);
				WriteOptions();
				
				Runtime.getRuntime().gc();
				display.setCurrent(gameCanvas);
			}
			
			if(command == Cmd_BackDoNothing)
			{
				// Outside play or the guide this resumes the saved game; during play it only sets
				// drawTop.
				if((gameState != GS_RUNNING)&&(gameState != GS_GUIDE))
				{
					startOldGame();
				}
				else
					gameCanvas.drawTop = true;
			}
			
			if(command == Cmd_Highscore)
				gameCanvas.ShowHighscore();
			
			if(command == Cmd_BackfromGuide)
			{
				gameState = oldGameState;
				setDisplayed(gameCanvas);
			}
			
			if(command == Cmd_Delete_Highscore)
			{
				// This gives 25000 down to 2500 in steps of 2500; the one-letter names are padded
				// to 5 bytes by WriteScores.
				for(int i = 0; i < HIGHSCORE_COUNT; i++)
					hsScores[i] = (HIGHSCORE_COUNT - i)*2500;
				
				hsNames[0] = "A";
				hsNames[1] = "B";
				hsNames[2] = "C";
				hsNames[3] = "D";
				hsNames[4] = "E";
				hsNames[5] = "F";
				hsNames[6] = "G";
				hsNames[7] = "H";
				hsNames[8] = "I";
				hsNames[9] = "J";
				
				WriteScores();
				Runtime.getRuntime().gc();
				gameCanvas.ShowHighscore();
			}
			
			if(command == Cmd_Ok)
			{
				insertHighscore(nameChooser.string);

				setDisplayed(gameCanvas);
				gameCanvas.ShowHighscore();
			}
			
			if(command == Cmd_Guide)
			{
				oldGameState = gameState;
				gameState = GS_GUIDE;

				setDisplayed(gameCanvas.guide.guideForm);
			}
		}
		
		return;
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
	}
	
	/**
	 * Example: byte 0xC8 is -56 as a Java byte and 200 after masking.
	 */
	public static int unsignedByteToInt(byte b)
	{
		return b & 0xFF;
	}
	
	/**
	 * Only the light flag has an effect here; the sound and vibrate branches are empty.
	 */
	private void SetOptions(boolean flags[])
	{
		if(flags[0]) // Sound on
		{}
		
		if(flags[1]) // Light on
			Light.setLightOn();
		else
			Light.setLightOff();
		
		if(flags[2]) // Vibration on
		{}
	}

	/**
	 * The store holds a single record 1 of 3 bytes, each 1 or 0. setRecord replaces it once it
	 * exists; otherwise addRecord creates it.
	 */
	public void WriteOptions()
	{
		RecordStore rs = null;
		byte[]  array = new byte[3];

		try
		{
			rs = RecordStore.openRecordStore("opt_rms", true);
			if (null != rs)
			{
		    	for(int i = 0; i < 3; i++)
		    		array[i] = optFlags[i] ? (byte)1 : (byte)0;
	
	    		if(rs.getNumRecords() > 0)
		    		rs.setRecord(1, array, 0, 3);
		    	else
		    		rs.addRecord(array, 0, 3);
	
				array = null;
				rs.closeRecordStore();
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Any failure, including a missing store, falls back to saving the current flags. getRecord
	 * replaces the preallocated array.
	 */
	public void ReadOptions()
	{
		byte[] array = new byte[4];
		RecordStore rs = null;
		
	    try
	    {
			rs = RecordStore.openRecordStore ("opt_rms", false);

			if (null != rs)
			{
				array = rs.getRecord(1);
				for(int i = 0; i < 3; i++)
					optFlags[i] = array[i] == 1;

				array = null;
				rs.closeRecordStore();
			}
	    }
	    catch (Exception ex)
	    {
	    	WriteOptions();
	    }  
	}
	
	/**
	 * Each entry takes 11 bytes: a 5-byte name and the score as decimal text, space-padded to 6.
	 * For example 7500 is written as "7500  ", and digits past the sixth are dropped.
	 */
	public void WriteScores()
	{
		RecordStore rs = null;
		byte[] buffer = null;
		byte[] bufferFile = new byte[110];

		int off = 0;
		for(int i = 0; i < HIGHSCORE_COUNT; i++)
		{
			buffer = hsNames[i].getBytes();
			// names shorter than 5 bytes are padded with spaces
			for(int j = 0; j < 5; j++)
				bufferFile[off++] = (j < buffer.length) ? buffer[j] : (byte)' ';
			buffer = null;
			
			for(int j = 0; j < 6; j++)
			{
				try
				{
					bufferFile[off] = (byte)(String.valueOf(hsScores[i])).charAt(j);
				}
				catch (IndexOutOfBoundsException ex)
				{
					bufferFile[off] = (byte)' ';
				}
				off++;
			}
		}

		try
		{
	    	rs = RecordStore.openRecordStore("scores", true);

	    	if(rs.getNumRecords() != 0)
	    	    rs.setRecord(1, bufferFile, 0, 110);
	    	else
	    		rs.addRecord(bufferFile, 0, 110);
		
	    	rs.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
		buffer = null;
		bufferFile = null;
	}
  
	/**
	 * If the store is missing, the current table is saved and nothing is read. Names keep their
	 * padding. A score field that does not parse leaves the existing score in place.
	 */
	public void ReadScores()
	{
		RecordStore rs = null;
		byte[] bufferFile = new byte[110];

		try
		{
			rs = RecordStore.openRecordStore("scores", false);
		}
		catch (Exception ex)
		{
			WriteScores();
			return;
		}

		int off = 0;
		try
		{
			bufferFile = rs.getRecord(1);
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
		
		String s = null;
		for(int i = 0; i < HIGHSCORE_COUNT; i++)
		{
			hsNames[i] = null;
			hsNames[i] = new String(bufferFile, off, 5);
			off += 5;
			
			s = new String(bufferFile, off, 6);
			s = s.trim();
			try
			{
				hsScores[i] = Integer.parseInt(s);
			}
			catch (NumberFormatException ex)
			{
			}
			off += 6;
		}
		
		s = null;
		bufferFile = null;
	}
	
	/**
	 * Example: score 70000 is stored as bytes 0, 1, 17, 112. The level and difficulty each take
	 * one byte.
	 */
	public void WritePosition(int lvl, int score, byte diff)
	{
		RecordStore rs = null;
		byte[] array = new byte[6];

		array[0] = (byte)lvl;
		array[1] = (byte)(score >>> 24);
		array[2] = (byte)(score >>> 16);
		array[3] = (byte)(score >>> 8);
		array[4] = (byte)score;
		array[5] = diff;

		try
		{
	    	rs = RecordStore.openRecordStore("position", true);

			if(rs.getNumRecords() != 0)
		    	rs.setRecord(1, array, 0, 6);
			else
				rs.addRecord(array, 0, 6);
	    	
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
		array = null;
	}

	/**
	 * If the store is missing, the start position is saved and the level fields are left as they
	 * are.
	 */
	public void ReadPosition()
	{
		RecordStore rs = null;
		byte[] array = new byte[6];
		int sc = 0;
		
		try
		{
			rs = RecordStore.openRecordStore("position", false);
		}
		catch (Exception ex)
		{
			WritePosition(1, 0, (byte)1);
			return;
		}

		try
		{
			rs.getRecord(1, array, 0);
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
		
		gameCanvas.level.actualLvl = array[0];
		// Masking keeps bytes of 128 or more from sign-extending. Example: 0, 0, 0x9C, 0x40 gives
		// 156 × 256 + 64 = 40000.
		sc += unsignedByteToInt(array[1]) << 24;
		sc += unsignedByteToInt(array[2]) << 16;
		sc += unsignedByteToInt(array[3]) << 8;
		sc += unsignedByteToInt(array[4]);
		
		gameCanvas.level.difficulty = array[5];
		
		gameCanvas.score = sc;
		
		array = null;
	}
}
