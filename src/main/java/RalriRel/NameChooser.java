/*
 * Lets the user spell a name of up to a set number of letters by moving a cursor over a grid of
 * letter sprites and pressing fire. Key presses only change focus and selection state, while
 * paint, repeated by the run loop, advances every animation one step per frame: the shooter
 * follows the focused row, a shot flies left to the chosen cell, and a copy of that letter then
 * drifts down into the name row. The rotator, text, shooter and shot setters must run before
 * Reset, and the text sprites must exist before the first paint. Finishing with End, or calling
 * destroy, stops the loop, and the listener then receives the end command. After an idle
 * countdown, a wave runs over the letters, and when it reaches the cursor's cell the cursor can
 * start bouncing as a screen saver.
 */
package RalriRel;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.GraphicObject;
import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Sprite;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NameChooser extends Canvas implements Runnable{

	// fly states of the chosen letters
	private final static int FS_NONE = 0, FS_TO_POS = 1, FS_LEAVE = 2, FS_UP = 3;
	


	/**
	 * The run loop repaints while this is above 0, and setting it to 0 ends the chooser and fires
	 * the end command.
	 */
	private int drawItem = 1;

	private int focusX, focusY;
	
	private int targetY, targetX;

	/**
	 * Cell (x, y) sits at (x*spacing+left, y*spacing+top), and the name row sits just below the
	 * grid at y = top + rows*spacing.
	 */
	private int top, left, spacing;

	private int iTop, iLeft;

	private int bgTop, bgLeft;
	
	private int firstShooterFrame, lastShooterFrame, shooterOffset;

	private int rotatorLastFrame;

	private int flyState[];

	/**
	 * Extra size in pixels of the focus rectangle, shrunk by 4 per frame to 0; 60 gives a 15-frame
	 * zoom and 20 gives a 5-frame pulse.
	 */
	private int scaleAdd = 60;
	

	/**
	 * wave counts frames down, and wave>>2 picks the letter being lifted; shotTime counts frames
	 * between screen-saver shots.
	 */
	private int wave = 500, shotTime = 250, nameRectXPos = 0;

	private boolean nameRectMoving = false;
	private Tumbler tumbler = new Tumbler(2, 32, true);
	

	private Image selectImage;
	private ctSperm parent;
	private GraphicObjectManager gfxMan;

	private Image bgImage;

	private Sprite shooter;

	private Sprite shot;

	private Sprite rotator;

	private Sprite bgSprite;

	private Sprite text[];
	private Sprite choosenText[];
	

	private Command endCommand;
	private CommandListener commandListener;
	private ExtendedImage bgExtendedImage;

	private boolean screenSaving = false;
	// screen saver cursor position and direction, fixed point with 4 fraction bits
	private int rDirX = 0, rPosX = 0, rDirY = 0, rPosY = 0;

	/**
	 * Row-major order must match the text sprite frames, because a cell's position in this table
	 * is used as its frame index; "Del" and "End" are recognised by their text in Select.
	 */
	private String digits[][] = { { "A", "B", "C", "D", "E", "F", "G" },
			{ "H", "I", "J", "K", "L", "M", "N" },
			{ "O", "P", "Q", "R", "S", "T", "U" },
			{ "V", "W", "X", "Y", "Z", "Del", "End" }
	};

	private int maxStringSize;
	public String string;

	private String[] choosenString;


	/**
	 * Returns the row-major position of the entry, for example "C" gives 2 and "H" gives 7; if
	 * nothing matches, it returns the total cell count.
	 */
	public int getIndexOfString(String iString) {
		int pos = 0;
		for (int i = 0; i < digits.length; ++i) {
			for (int j = 0; j < digits[i].length; ++j) {
				if (digits[i][j].compareTo(iString) == 0)
					return pos;
				++pos;
			}
		}
		return pos;
	}

	/**
	 * Draws the sprites into the off-screen image, blits it, and then draws the rectangles
	 * straight onto G; every call moves each animation one step.
	 */
	protected void paint(Graphics G) {

		if (bgExtendedImage != null) {
			bgExtendedImage.clear((byte) 0);
			gfxMan.paint(bgExtendedImage, 0, 0);
			if (shooter != null) {
				// Moves the shooter 2 px per frame toward the focused row plus its offset.
				if ((focusY * spacing + top + shooterOffset) > shooter
						.getYPosition())
					shooter.setPosition(getWidth() - 16,
							(shooter.getYPosition() + 2));
				else if ((focusY * spacing + top + shooterOffset) < shooter
						.getYPosition())
					shooter.setPosition(getWidth() - 16,
							(shooter.getYPosition() - 2));

				// Any frame above the first means a firing animation is running: it steps to the
				// last frame, wraps to the first, and then stops, because the first frame fails
				// this test.
				if (shooter.getFrame() > firstShooterFrame) {
					if (shooter.getFrame() == lastShooterFrame)
						shooter.setFrame(firstShooterFrame);
					else
						shooter.setFrame((shooter.getFrame() + 1));
				}
			}

			// Plays the rotator once and hides it on its last frame.
			if (rotator != null) {
				if (rotator.getFrame() == rotatorLastFrame)
					rotator.setVisible(false);
				else
					rotator.setFrame((rotator.getFrame() + 1));
			}

			if (choosenText != null) {
				for (int i = 0; i < maxStringSize; ++i) {
					switch (flyState[i]) {
					case FS_TO_POS: {
						// Drifts the letter 2 px per frame toward its slot x (plus the tumbler
						// value) while it falls 1 px per frame.
						if (choosenText[i].getXPosition() > i * spacing + left)
							choosenText[i].setPosition(choosenText[i]
									.getXPosition()
									+ tumbler.getValue()
									- 2, (choosenText[i].getYPosition() + 1));
						else if (
						(choosenText[i].getXPosition()) < i * spacing + left)
							choosenText[i].setPosition(choosenText[i]
									.getXPosition()
									+ tumbler.getValue() + 2, (choosenText[i]
									.getYPosition() + 1));
						else
							choosenText[i]
									.setPosition((choosenText[i].getXPosition() + tumbler
											.getValue()), (choosenText[i]
											.getYPosition() + 1));
						// Once the letter passes the name row, it snaps exactly into slot i and
						// comes to rest.
						if (choosenText[i].getYPosition() > digits.length
								* spacing + top) {
							flyState[i] = FS_NONE;
							choosenText[i].setPosition(i * spacing + left,
									(digits.length * spacing + top));
						}
						break;
					}
					// A deleted letter keeps falling until it leaves the bottom of the screen, and
					// is then hidden.
					case FS_LEAVE: {
						choosenText[i].setPosition(choosenText[i]
								.getXPosition()
								+ tumbler.getValue(), (choosenText[i]
								.getYPosition() + 1));
						if (choosenText[i].getYPosition() > getHeight()) {
							flyState[i] = FS_NONE;
							choosenText[i].setVisible(false);
						}
						break;
					}

					// Letters rise 2 px per frame, and the first one above y=-8 ends the run loop.
					case FS_UP: {
						choosenText[i]
								.setPosition((choosenText[i].getXPosition() + tumbler
										.getValue()), (choosenText[i]
										.getYPosition() - 2));
						if (choosenText[i].getYPosition() < -8)
							drawItem = 0;
						break;

					}
					default:
						break;

					}

				}
			}

			if (shot != null) {
				// A shot parked at x = width counts as idle; in flight it moves 4 px left and up
				// to 2 px toward targetY each frame.
				if (shot.getXPosition() < getWidth()) {
					if (shot.getYPosition() < targetY)
						shot.setPosition((shot.getXPosition() - 4), (shot
								.getYPosition() + 2));
					else if (shot.getYPosition() > targetY)
						shot.setPosition((shot.getXPosition() - 4), (shot
								.getYPosition() - 2));
					else
						shot.setPosition((shot.getXPosition() - 4), shot
								.getYPosition());

					// shot reached the letter: start the rotator and let the letter fly down
					if (shot.getXPosition() < targetX) {
						rotator.setPosition(targetX, targetY);
						rotator.setFrame(0);
						rotator.setVisible(true);
						shot.setPosition(getWidth(), 0);
						shot.setVisible(false);
						// Select has already appended the letter, so the newest slot is length-1,
						// and its frame comes from the letter's table position.
						if (string.length() > 0) {
							choosenText[string.length() - 1].setPosition(
									rotator.getXPosition(), rotator
											.getYPosition());
							choosenText[string.length() - 1].setVisible(true);
							flyState[string.length() - 1] = FS_TO_POS;
							choosenText[string.length() - 1]
									.setFrame(getIndexOfString(choosenString[string
											.length() - 1]));
						}
					}

				}
			}

			// The sprites appear on screen only from this blit; the rectangles below are drawn
			// over it.
			bgExtendedImage.blitToScreen(iLeft, iTop);

		}

		G.setColor(0x000000);
		// The name frame slides left 2 px per frame after End is chosen with a non-empty name.
		if (nameRectMoving)
			nameRectXPos -= 2;
		G
				.drawRoundRect(left - 2 + nameRectXPos, top + digits.length
						* spacing - 2, maxStringSize * spacing, spacing, 4, 4);
		// Decreasing before drawing means a start value of 20 is first drawn as 16.
		if (scaleAdd > 0)
			scaleAdd -= 4;

		if (!screenSaving) {
			// Black outer and white inner squares are centred on the cell, each grown by scaleAdd
			// split over both sides.
			G.drawRect(focusX * spacing + left - 2 - (scaleAdd >> 1), focusY
					* spacing + top - 2 - (scaleAdd >> 1), 11 + scaleAdd,
					11 + scaleAdd);
			G.setColor(0xFFFFFF);
			G.drawRect(focusX * spacing + left - 2 - (scaleAdd >> 1) + 1,
					focusY * spacing + top - 2 - (scaleAdd >> 1) + 1,
					9 + scaleAdd, 9 + scaleAdd);
		} else {
			// Screen saver: the cursor position is kept in sixteenths of a pixel.
			--shotTime;

			// bounce the cursor around the screen with gravity
			rDirY += 8;
			// Gravity adds 8/16 px per frame each frame; a floor bounce reverses and damps the
			// speed, so 100 becomes -80, and a wall bounce adds 5 to the speed.
			if ((rPosY >> 4) > getHeight() - 11)
				rDirY = -Math.abs((rDirY - 20));
			if (rPosY < 0)
				rDirY = Math.abs((rDirY));
			if (rPosX < 0)
				rDirX = Math.abs((rDirX + 5));
			if ((rPosX >> 4) > getWidth() - 11)
				rDirX = -Math.abs((rDirX - 5));

			// After 250 frames, the shooter moves 4 px per frame toward the cursor's row.
			if (shotTime < 0) {

				if (shooter.getYPosition() < (rPosY >> 4)) {
					shooter.setPosition(shooter.getXPosition(),
							(shooter.getYPosition() + 4));

				} else if (shooter.getYPosition() > (rPosY >> 4)) {
					shooter.setPosition(shooter.getXPosition(),
							(shooter.getYPosition() - 4));
				}
				// Once the shooter is aligned within 2 px, it fires and the cursor is kicked up by
				// 140/16 px and left by 40/16 px per frame, and the countdown restarts.
				if (Math.abs(shooter.getYPosition() - (rPosY >> 4)) < 2) {
					shotTime = 250;
					shooter.setFrame(1);
					rDirY -= 140;
					rDirX -= 40;
				}
			}
			rPosX += rDirX;
			rPosY += rDirY;

			G.drawRect(rPosX >> 4, rPosY >> 4, 11, 11);
			G.setColor(0xFFFFFF);
			G.drawRect((rPosX >> 4) + 1, (rPosY >> 4) + 1, 9, 9);

		}

		// Each waveLow value lasts 4 frames, going from the last letter down to -1; at -2 the idle
		// pause restarts at 300.
		--wave;
		int waveLow = wave >> 2;
		if (waveLow == -2) {
			wave = 300;
			waveLow = wave >> 2;
		}

		// The current letter moves up-left by (1,2) each frame, so it lifts 4 px left and 8 px up
		// over its 4 frames.
		if (waveLow < text.length && waveLow > -1) {
			text[waveLow]
					.setPosition((text[waveLow].getXPosition() - 1), (text[waveLow]
							.getYPosition() - 2));
			// Once the wave reaches the letter under the cursor position, the cursor is kicked and
			// screen saving begins.
			if (text[waveLow].isCollidingWithPos((rPosX >> 4), (rPosY >> 4))) {
				rDirX -= 5;
				rDirY -= 50;
				screenSaving = true;
			}

		}
		// The previous letter moves back by the same amount, so each letter returns to its cell
		// after 8 frames.
		if (waveLow < (text.length - 1)) {
			text[waveLow + 1].setPosition((text[waveLow + 1].getXPosition() + 1),
					(text[waveLow + 1].getYPosition() + 2));
		}
		
		if (selectImage != null) {
			G.drawImage(selectImage, (getWidth()), (getHeight()), Graphics.RIGHT
					| Graphics.BOTTOM);
		}
	}

	/**
	 * Allocates one sprite slot, letter and fly state for each name position; the sprites
	 * themselves come from the setters.
	 */
	public NameChooser(int newMaxStringSize, int newLeft, int newTop,
			int newSpacing) {

		maxStringSize = newMaxStringSize;

		choosenText = new Sprite[maxStringSize];
		choosenString = new String[maxStringSize];
		flyState = new int[maxStringSize];

		focusX = 0;
		focusY = 0;

		spacing = newSpacing;

		string = "";

		top = newTop;
		left = newLeft;

		gfxMan = new GraphicObjectManager();

		// Off-screen buffer of 104 by 80 pixels that gfxMan paints into each frame.
		bgExtendedImage = new ExtendedImage(Image.createImage(8 * 13,8 * 10));

	}

	/**
	 * Restores the start state for a new name; rotator, shot, shooter and text must already be
	 * set, or this fails.
	 */
	public void Reset() {
		string = "";
		focusX = 0;
		focusY = 0;

		scaleAdd = 60;

		wave = 500;
		shotTime = 250;
		nameRectXPos = 0;
		drawItem = 1;
		screenSaving = false;
		nameRectMoving = false;
		rotator.setFrame(0);
		rotator.setPosition(0, 0);
		rotator.setVisible(false);

		for (int i = 0; i < maxStringSize; ++i) {
			choosenText[i].setFrame(0);
			choosenText[i].setPosition(0, 0);
			choosenText[i].setVisible(false);
			flyState[i] = FS_NONE;
		}

		shot.setPosition(getWidth(), 0);
		shot.setVisible(false);

		shooter.setFrame(firstShooterFrame);
		shooter.setPosition(getWidth() - 16, getHeight() - 16);
		shooter.setVisible(true);

		int pos = 0;

		for (int i = 0; i < digits.length; ++i) {
			for (int j = 0; j < digits[i].length; ++j) {
				text[pos].setFrame(pos);
				text[pos].setPosition((j * spacing + left),
						(i * spacing + top));
				text[pos].setVisible(true);
				++pos;

			}
		}
	}

	/**
	 * Drops the references and sets drawItem to 0, so the run loop ends after its current pass.
	 */
	public void destroy() {
		gfxMan = null;
		flyState = null;
		tumbler = null;
		selectImage = null;
		bgImage = null;
		shooter = null;
		shot = null;
		rotator = null;
		text = null;
		choosenText = null;
		endCommand = null;
		commandListener = null;
		bgExtendedImage = null;
		digits = null;
		choosenString = null;
		drawItem = 0;
	}

	public void setEndCommand(Command newEndCommand) {

		endCommand = newEndCommand;
	}

	public void setCommandListener(CommandListener newCommandListener) {
		commandListener = newCommandListener;
	}

	public void keyPressed(int keyCode) {
		screenSaving = false;
		rDirX = 0;
		rDirY = 0;
		// A key press during the idle pause shortens it to 100 frames' worth beyond the letters,
		// which restarts the idle countdown.
		if ((wave >> 2) > text.length) {
			wave = (text.length << 2) + 100;

		}
		switch (getGameAction(keyCode)) {
		case LEFT:
			Left();
			break;
		case RIGHT:
			Right();
			break;

		case UP:
			Up();
			break;

		case DOWN:
			Down();
			break;

		case FIRE:
			Select();
			break;
		default:
			break;
		}

	}

	/**
	 * Wraps within the row, then places the screen-saver cursor on the new cell.
	 */
	private void Right() {
			focusX++;
			if (focusX > digits[focusY].length - 1)
				focusX = 0;
			// The whole sum is shifted, because + binds tighter than <<; for focusX=2, spacing=10,
			// left=5 this gives (-2+20+5)<<4 = 368.
			rPosX = -2 + focusX * spacing + left << 4;
			rPosY = -2 + focusY * spacing + top << 4;
	}

	public void Left() {

		focusX--;
		if (focusX < 0)
			focusX = digits[focusY].length - 1;
		rPosX = -2 + focusX * spacing + left << 4;
		rPosY = -2 + focusY * spacing + top << 4;
	}

	/**
	 * Wraps across rows and clamps focusX when the new row is shorter.
	 */
	private void Up() {

		focusY--;
		if (focusY < 0)
			focusY = digits.length - 1;
		if (focusX > digits[focusY].length - 1)
			focusX = digits[focusY].length - 1;
		rPosX = -2 + focusX * spacing + left << 4;
		rPosY = -2 + focusY * spacing + top << 4;
	}

	private void Down() {

		focusY++;
		if (focusY > digits.length - 1)
			focusY = 0;
		if (focusX > digits[focusY].length - 1)
			focusX = digits[focusY].length - 1;
		rPosX = -2 + focusX * spacing + left << 4;
		rPosY = -2 + focusY * spacing + top << 4;
	}

	/**
	 * End with a listener set finishes the name; Del removes the last letter; any other cell fires
	 * at that letter.
	 */
	private void Select() {

		if (digits[focusY][focusX].compareTo("End") == 0
				&& commandListener != null) {
			// A non-empty name flies up before the loop ends, while an empty name ends it at once.
			if (string.length() != 0) {
				for (int i = 0; i < string.length(); ++i)
					flyState[i] = FS_UP;
				nameRectMoving = true;
			} else
				drawItem = 0;
		}

		else if (digits[focusY][focusX].compareTo("Del") == 0)
			Delete();

		else {
			// Only one shot may be in flight at a time, and the name cannot grow past
			// maxStringSize.
			if (string.length() < maxStringSize && !shot.getVisible()) {
				string = string + digits[focusY][focusX];
				choosenString[string.length() - 1] = digits[focusY][focusX];
				shooter.setFrame(firstShooterFrame + 1);
				shot.setPosition(getWidth() - 16, shooter.getYPosition() + 4);
				shot.setVisible(true);
				targetY = focusY * spacing + top;
				targetX = focusX * spacing + left;
				scaleAdd = 20;
				// A full name moves the focus to the last cell of the last row.
				if (string.length() == maxStringSize) {
					focusY = digits.length - 1;
					focusX = digits[digits.length - 1].length - 1;
				}
			}
		}
	}

	/**
	 * Only the fly state changes here, so the sprite falls away on later frames; nothing happens
	 * on an empty name.
	 */
	private void Delete() {
		if (string.length() > 0) {
			flyState[string.length() - 1] = FS_LEAVE;
			string = string.substring(0, (string.length() - 1));
			scaleAdd = 20;
		}
	}

	public void setRotatorSprite(byte[] map, byte[] transMap, int width,
			int height, int frames) {
		rotator = new Sprite(map, 0, 8, 8, transMap, 0, frames);
		rotator.setFrame(0);
		rotator.setPosition(0, 0);
		rotator.setVisible(false);

		gfxMan.addObject(rotator);
		rotatorLastFrame = frames - 1;
	}

	/**
	 * Creates one 8x8 sprite per table cell, each showing its own frame, so frames must be at
	 * least the cell count; it uses spacing, left and top, which the constructor sets.
	 */
	public void setTextSprite(byte[] map, byte[] transMap, int width,
			int height, int frames) {
		text = new Sprite[frames];
		int pos = 0;

		for (int i = 0; i < digits.length; ++i) {
			for (int j = 0; j < digits[i].length; ++j) {
				text[pos] = new Sprite(map, 0, 8, 8, transMap, 0, frames);
				text[pos].setFrame(pos);
				text[pos].setPosition((j * spacing + left),
						(i * spacing + top));
				text[pos].setVisible(true);
				gfxMan.addObject(text[pos]);
				++pos;

			}
		}

		// Hidden copies of the same letter sheet, one for each name slot.
		for (int i = 0; i < maxStringSize; ++i) {
			choosenText[i] = new Sprite(map, 0, 8, 8, transMap, 0,
					frames);
			choosenText[i].setFrame(0);
			choosenText[i].setPosition(0, 0);
			choosenText[i].setVisible(false);
			flyState[i] = FS_NONE;

			gfxMan.addObject(choosenText[i]);
		}

	}

	public void setBackground(Image image, int imageLeft, int imageTop) {

		bgSprite = new Sprite(image, image, 1);
		bgSprite.setPosition(imageLeft, imageTop);
		bgSprite.setFrame(0);
		bgSprite.setVisible(true);
		gfxMan.addObject(bgSprite);
	}

	/**
	 * Parks the shooter 16 px in from the bottom-right corner and shows its first frame.
	 */
	public void setShooter(Sprite newShooter, int firstFrame, int lastFrame,
			int heightOffset) {
		shooter = newShooter;
		firstShooterFrame = firstFrame;
		lastShooterFrame = lastFrame;
		shooterOffset = heightOffset;
		shooter.setFrame(firstShooterFrame);
		shooter.setPosition(getWidth() - 16, getHeight() - 16);
		shooter.setVisible(true);

		gfxMan.addObject(shooter);
	}

	/**
	 * Parks the shot at x = width, hidden, which paint treats as idle.
	 */
	public void setShot(Sprite newShot, int frame) {
		shot = newShot;
		shot.setFrame(frame);
		shot.setPosition(getWidth(), 0);
		shot.setVisible(false);

		gfxMan.addObject(shot);
	}

	public void setSelectImage(Image newSelectImage) {

		selectImage = newSelectImage;

	}

	public void setDigits(String newDigits[][]) {
		digits = newDigits;
	}

	/**
	 * Synchronized, because wait needs the monitor; it repaints about every millisecond until
	 * drawItem drops to 0.
	 */
	public synchronized void run() {

		while (drawItem > 0) {
			try {
				this.repaint();
				this.wait(1);
			} catch (InterruptedException e) {
			}
		}
		// Runs once, after the loop ends, to hand control back to the listener.
		commandListener.commandAction(endCommand, this);

	}
}
