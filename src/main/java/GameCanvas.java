/*
 * A full-screen MIDP canvas runs a screen-by-screen flow. Its own thread repaints about every 100
 * ms, and paint dispatches on screenState to one draw method per screen. Those draw methods also
 * advance the timers and animations, by comparing System.currentTimeMillis with shared timestamp
 * fields, and some of them switch screenState. keyPressed sends keys to per-screen handlers that
 * change screenState and often call loadImages, which fills the static Assets image fields the
 * next screen draws. Text comes from a TextTable loaded from a language resource chosen on the
 * language menu and kept in a DataStore; wrapText and advanceText turn it into wrapped and
 * typed-out lines.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extending Canvas gives paint and key callbacks, and Runnable supplies the repaint thread. State
 * is kept in this object's fields and in static Assets fields, and both the repaint path and key
 * callbacks read and write it.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Used to end the application and to show the number entry form. It is cleared once the loop
	 * in run has ended.
	 */
	public Main midlet;
	/**
	 * Set by the last item of the main menu; run checks it once per loop pass, so the exit happens
	 * within about 100 ms.
	 */
	public boolean quitRequested = false;

	/**
	 * Height of the clip rectangle that reveals the video image on the zoom screen; it grows while
	 * that screen is shown and is set back to 20 when a round is reset.
	 */
	private int clipHeight = 20;
	/**
	 * Set by moveCursor once the cursor has visited every target. It decides whether the game
	 * screen shows its follow-up texts and whether FIRE opens the zoom screen.
	 */
	public boolean cursorArrived = false;

	/**
	 * Number of entries of Assets.lines drawn on the satellite screen. It starts at 3,
	 * fillMenuLines may recompute it, and the end of the satellite walk adds one so the next line
	 * is typed.
	 */
	public int lineCount = 3;
	
	// states
	public byte screenState = -1;
	/**
	 * Second result of wrapText: the number of lines produced by its most recent call. Readers
	 * must call wrapText first, and the help and list key handlers rely on the value left by the
	 * last repaint.
	 */
	public int wrappedLineCount = 0;
	/**
	 * Text id of the prompt on the number entry screen. It is 10 normally and 11 after select is
	 * pressed with too few digits.
	 */
	public int hintIndex = 10;
	
	/**
	 * Highlighted button on a menu screen. Up and down keep it between 0 and menuItems.length - 1.
	 */
	public int menuIndex = 0;
	/**
	 * Index of the splash logo on show; it advances every 2000 ms.
	 */
	public int splashIndex = 0;
	/**
	 * Text ids of the menu buttons. It is replaced by Assets.mainMenu or Assets.languageMenu, and
	 * drawMenu draws one button per entry.
	 */
	public int[] menuItems = new int[5];
	
	public Thread gameThread; 

	public MidiPlayer midi = null;
	/**
	 * Timer shared by several screens: splash, cover, satellite delay, background scroll, zoom
	 * transition and menu auto-fire. Resetting it in one place restarts the delay another screen
	 * may be measuring.
	 */
	public long lastTime = 0;
	/**
	 * Set when the intro scroll screen starts; that screen moves on after 3000 ms.
	 */
	public long transitionStart = 0;
	/**
	 * Time of the last blink toggle, shared by every screen that calls toggleBlink.
	 */
	public long blinkTime = 0;
	/**
	 * Step timer shared by the satellite walk, moveCursor and the zoom clip growth.
	 */
	public long frameTime = 0;
	/**
	 * Step timer of advanceText's typing effect.
	 */
	public long scrollTime = 0;

	/**
	 * Holds either the alphabet entries or the current language's texts, depending on which was
	 * loaded last.
	 */
	public TextTable texts;
	/**
	 * Record store holding the chosen language file path; drawCover reads its first entry at
	 * startup.
	 */
	public DataStore store = null;
	
	/**
	 * Index of the line being typed; lines before it are drawn in full.
	 */
	public int currentLine = 0;
	/**
	 * Number of characters of the current line already shown.
	 */
	public int charPos = 0;
	/**
	 * False while the two background copies on the game screen scroll up; scrollBackground sets it
	 * once they have moved one screen height.
	 */
	public boolean scrollDone = false;
	/**
	 * Set when the satellite reaches its last target. It switches to the lit image and starts the
	 * 2700 ms delay before the game screen.
	 */
	public boolean walkDone = false;
	/**
	 * False until FIRE is pressed on the satellite screen. Until then the intro text shows;
	 * afterwards the walk and the typed lines run.
	 */
	private boolean scrolling = false;
	/**
	 * Current phase of the blinking prompt texts.
	 */
	private boolean blinkOn = false;
	
	/**
	 * True while advanceText is still typing. The list screen shows scroll arrows and the OK
	 * label, and accepts scrolling, only when it is false.
	 */
	private boolean textPending = true;
	/**
	 * When true, drawMenu sends one KEY_NUM5 press through keyPressed 300 ms after lastTime and
	 * then clears the flag.
	 */
	private boolean autoFire = false;
	
	/**
	 * Index into Assets.zooms on the game and zoom screens. It is 0 during the first phase and 1
	 * after the intro scroll.
	 */
	public int imageIndex = 0;
	
	/**
	 * Appended to both record store names.
	 */
	public String storeSuffix = "PartnerTracker2011";
	/**
	 * Resource path of the language text file. drawCover replaces it with the stored entry, and
	 * the language menu replaces it with the user's choice.
	 */
	public String textFile = "/unicode_en.txt";
	
	/**
	 * Screen size is captured at the start of run, so it reads 0 until then.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;
	
	/**
	 * Pixels moved per step by the satellite walk and the cursor. Arrival is detected only by
	 * exact equality, so a target is reached only when its distance in each axis is a multiple of
	 * this value.
	 */
	public int moveSpeed = 5;
	
	/* --- constructor --- */
	public GameCanvas(Main midlet) {
		this.midlet = midlet;
		// Full-screen mode comes before any size query, so getWidth and getHeight report the whole
		// display.
		this.setFullScreenMode(true);
		midi = new MidiPlayer();
		midi.init((byte) 4);
		texts = new TextTable();
		new DataStore("Bd_Games"+storeSuffix);
		// The language choice is read from and written to this store.
		store = new DataStore("Bd_Idioms"+storeSuffix);
		gameThread = new Thread(this);
		// The thread starts last because run uses texts, midi and store, which are all set by
		// then.
		gameThread.start();
	}
		
	/* --- main loop --- */

	public final void run() {
		
		// Starts the first splash logo's 2000 ms timer.
		lastTime = System.currentTimeMillis();
		// The alphabet is read through texts before any language file. loadTextFile later loads
		// the same table again, so this order must be kept.
		Assets.alphabet = loadAlphabet();
		// Set before loadImages so the splash logos are loaded. Until this line paint sees -1 and
		// draws nothing.
		screenState = 0;
		loadImages();
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		
		// repaint only queues a paint. All drawing and every timed update run in paint, so checks
		// with 10 or 20 ms thresholds effectively fire at most once per roughly 100 ms pass.
		while (!quitRequested) {
			this.repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {
			}
		}
		// Cleanup happens only after the loop ends. The references are then dropped and MIDI
		// channel 0 is closed.
		midlet.exitMIDlet();
		midlet = null;
		gameThread = null;
		midi.close((byte) 0);
		midi = null;
	}
	
	/* --- resource methods --- */
	private void unloadImages() {
		// loadImages calls this after screenState already holds the new state. Each branch
		// therefore frees images from earlier screens that the screen being entered does not draw.
		if (this.screenState == 2) {
			Assets.coverImage = null;
			Assets.logos[0] = null;
			Assets.logos[1] = null;
		} else if (this.screenState == 15) {
			Assets.backgroundImage = null;
			Assets.buttonPressed = null;
			Assets.button = null;
		} else if (this.screenState == 13) {
			Assets.numberField = null;
			Assets.globe = null;
			Assets.sat = null;
			Assets.satLight = null;
		}
		// Asks the VM to reclaim the released images before loadImages allocates new ones.
		System.gc();
	}
	
	/**
	 * Callers set screenState first and then call this. Only states 0, 1, 2, 7, 9, 12, 13, 14 and
	 * 15 load anything. The others reuse what earlier screens loaded; state 14, for example,
	 * relies on the globe, text field and border from state 12.
	 */
	private void loadImages() {
		unloadImages();
		try {
			switch(this.screenState){
			case 0:
				// The logos are named /logo1.png up to /logoN.png, where N is Assets.logos.length.
				for (int i = 1; i <= Assets.logos.length; i++) {
					Assets.logos[i-1] = Image.createImage("/logo" + i + ".png");
				}
				break;
			case 1:
				Assets.coverImage = Image.createImage("/cover.png");
				Assets.whiteFont = Image.createImage("/white_med.png");
				Assets.greenFont = Image.createImage("/green_peq.png");
				Assets.arrowUp = Image.createImage("/flecha2.png");
				Assets.arrowDown = Image.createImage("/flecha1.png");
				// Stretched to the canvas size so it covers the whole screen.
				Assets.coverImage = scaleImage(Assets.coverImage, this.getWidth(), this.getHeight());
				break;
			case 2:
				Assets.backgroundImage = Image.createImage("/background.png");
				Assets.backgroundImage = scaleImage(Assets.backgroundImage, this.getWidth(), this.getHeight());
				Image.createImage("/logo.png");
				Assets.buttonPressed = Image.createImage("/button_pressed.png");
				Assets.button = Image.createImage("/button.png");
				break;
			// These screens draw only images loaded by the screens that precede them.
			case 5:
			case 6:
			case 10:
				break;
			case 7:
				Assets.backgroundImage = Image.createImage("/background.png");
				Assets.backgroundImage = scaleImage(Assets.backgroundImage, this.getWidth(), this.getHeight());
				Image.createImage("/logo.png");
				Assets.buttonPressed = Image.createImage("/button_pressed.png");
				Assets.button = Image.createImage("/button.png");
				break;
			case 9:
				Assets.backgroundImage = Image.createImage("/background.png");
				Assets.backgroundImage = scaleImage(Assets.backgroundImage, this.getWidth(), this.getHeight());
				Image.createImage("/logo.png");
				Assets.buttonPressed = Image.createImage("/button_pressed.png");
				Assets.button = Image.createImage("/button.png");
				break;
			case 12:
			// The list screen (15) and the number entry screen (12) share these images.
			case 15:
				Assets.border = Image.createImage("/border.png");
				// The border is drawn last on several screens, so it is stretched to the full
				// canvas.
				Assets.border = scaleImage(Assets.border, this.getWidth(), this.getHeight());
				Assets.numberField = Image.createImage("/numberfield.png");
				Assets.textField = Image.createImage("/textfield.png");
				Assets.globe = Image.createImage("/globe.png");
				Assets.globe = scaleImage(Assets.globe, this.getWidth(), this.getHeight());
				break;
			case 13:
				// The game screen's images are all loaded here, including those later used by the
				// intro scroll and zoom screens, which load nothing themselves.
				Assets.unsharp = Image.createImage("/unsharp.png");
				Assets.unsharp = scaleImage(Assets.unsharp, this.getWidth(), this.getHeight());
				Assets.zooms[0] = Image.createImage("/zoom1.png");
				Assets.zooms[1] = Image.createImage("/zoom2.png");
				Assets.textField = Image.createImage("/textfield.png");
				Assets.border = Image.createImage("/border.png");
				Assets.border = scaleImage(Assets.border, this.getWidth(), this.getHeight());
				Assets.cursor = Image.createImage("/cursor.png");
				Assets.video = Image.createImage("/video.png");
				Assets.profiles[0] = Image.createImage("/profile.png");
				Assets.profiles[1] = Image.createImage("/profile2.png");
				Assets.profiles[2] = Image.createImage("/profile3.png");
				break;
			case 14:
				Assets.sat = Image.createImage("/sat.png");
				Assets.satLight = Image.createImage("/satluz.png");
				break;
			}
		} catch (IOException ie) {}
	}

	/* --- draw methods --- */
	public final void paint(Graphics g) {
		
		// Any other value, including the initial -1, draws nothing.
		switch (this.screenState) {
		case 0:
			drawSplash(g);
			break;
		case 1:
			drawCover(g);
			break;
		case 2:
			// Arguments are message, message y, y of the first button centre and y of the first
			// label; no message is drawn when it is null.
			drawMenu(g, null, 10, 20, 15);
			break;
		case 5:
			drawCredits(g);
			break;
		case 6:
			drawHelp(g);
			break;
		case 7:
			drawMenu(g, null, 10, 20, 15);
			break;
		case 9:
			// The sound menu draws text 13 at y 110 above its buttons, which start at 145.
			drawMenu(g, texts.get(13), 110, 145, 140);
			break;
		case 10:
			drawZoom(g);
			break;
		case 12:
			drawQuestion(g);
			break;
		case 13:
			drawGame(g);
			break;
		case 14:
			drawSatellite(g);
			break;
		case 15:
			drawScrollableList(g);
			break;
		case 16:
			drawIntroScroll(g);
			break;
		}
	}
	
	/**
	 * Before FIRE, the satellite screen shows the intro text and a blinking prompt. After FIRE it
	 * walks the satellite through its targets while typing the lines prepared by fillMenuLines. It
	 * switches to the game screen 2700 ms after the walk ends.
	 */
	private void drawSatellite(Graphics g) {
		
		// -- draw background
		g.drawImage(Assets.globe, 0, 0, Graphics.TOP | Graphics.LEFT);
		// -- draw textField
		g.drawImage(Assets.textField, 0, screenHeight - Assets.textField.getHeight(), Graphics.TOP | Graphics.LEFT);
		
		// -- draw satellite
		if (walkDone) {
			// The lit image shows once the walk is done.
			g.drawImage(Assets.satLight, Assets.introX, Assets.introY, Graphics.TOP | Graphics.LEFT);
		}
		else {
			g.drawImage(Assets.sat, Assets.introX, Assets.introY, Graphics.TOP | Graphics.LEFT);
		}
		// -- draw fake drop shadows
		g.drawImage(Assets.border, 0, 0, Graphics.TOP | Graphics.LEFT);

		// -- update
		if (scrolling) {
			// lastTime was set when the walk ended, so the game screen starts 2700 ms later. Its
			// images are loaded as it is entered.
			if ((System.currentTimeMillis() - lastTime) >= 2700) {
				if (walkDone) {
					lastTime = System.currentTimeMillis();
					this.screenState = 13;
					loadImages();
				}
			}
			// -- update satellite walk
			if ((System.currentTimeMillis() - frameTime) >= 20) {
				// Each step moves x and y by moveSpeed toward the current target. The two arrival
				// flags stay set until both axes have arrived.
				frameTime = System.currentTimeMillis();
				if (!walkDone) {
					if (Assets.introX < Assets.introTargetX[Assets.introIndex]) {
						Assets.introX += moveSpeed;
					}
					else if (Assets.introX > Assets.introTargetX[Assets.introIndex]) {
						Assets.introX -= moveSpeed;
					}
					else Assets.xArrived = true;
					//--
					if (Assets.introY < Assets.introTargetY[Assets.introIndex]) {
						Assets.introY += moveSpeed;
					}
					else if(Assets.introY > Assets.introTargetY[Assets.introIndex]) {
						Assets.introY -= moveSpeed;
					}
					else Assets.yArrived = true;
					//--
					if (Assets.yArrived && Assets.xArrived) {
						// Clears both flags so the next target starts fresh; moveCursor uses the
						// same flags.
						Assets.xArrived = false;
						Assets.yArrived = false;
						Assets.introIndex++;
						if (Assets.introIndex > Assets.introTargetY.length - 1) {
							Assets.introIndex--;
							walkDone = true;
							lineCount++;
							textPending = true;
							lastTime = System.currentTimeMillis();
						}
					}
				}
			}
			
			// -- draw the typed lines: finished lines in full, one under another, the current line
			// up to charPos
			int y2 = Assets.listY;
			// Each line is 11 pixels below the previous one, starting at Assets.listY.
			for (int i = 0; i < lineCount; i ++) {
				if (i < currentLine) {
					TextRenderer.draw(g, this.screenWidth / 2, y2, Graphics.HCENTER, Assets.greenFont, Assets.lines[i], Assets.fontMap, Assets.alphabet, 10);
				} else if (i == currentLine) {
					try{
					// If charPos lies outside the line, the exception is caught and diagnostic
					// values are printed instead of drawing.
					TextRenderer.draw(g, this.screenWidth / 2, y2, Graphics.HCENTER, Assets.greenFont, Assets.lines[i].substring(0, charPos), Assets.fontMap, Assets.alphabet, 10);
					} catch (Exception e) { System.out.println(charPos + " line " + currentLine + texts.get(Assets.textIds[currentLine]).length()); }
				}
				y2 += 11;
			}
			
			// -- advance typing
			if (textPending) {
				// lineCount is passed as the total, so typing stops after the visible lines.
				advanceText(Assets.lines[currentLine], lineCount);
			}
		} else {
			// -- get text
			if (Assets.textOffset < texts.get(12).length()) {
				// Only element 0 of the buffer is read because wrapText is called with size 1.
				// Texts longer than Assets.textOffset are wrapped at that many characters from y
				// 140; shorter ones are drawn on one line at 152.
				String[] buffer = new String[10];
				buffer[0] = texts.get(12);
				String[] wrappedLines = wrapText(buffer, Assets.textOffset, 1);
				//--
				int y = 140;
				for (int i = 0; i < wrappedLineCount; i++) {
					TextRenderer.draw(g, this.screenWidth / 2, y, Graphics.HCENTER, Assets.greenFont, wrappedLines[i].trim(), Assets.fontMap, Assets.alphabet, 10);
					y += 11;
				}
			} else {
				TextRenderer.draw(g, this.screenWidth / 2, 152, Graphics.HCENTER, Assets.greenFont, texts.get(12), Assets.fontMap, Assets.alphabet, 10);
			}
			//--
			if (blinkOn) {
				// The blinking prompt (text 13) goes at y 170, wrapped the same way as the intro
				// text.
				int y2 = 0;
				if (Assets.textOffset < texts.get(13).length()) {
					String[] buffer = new String[10];
					buffer[0] = texts.get(13);
					String[] wrappedLines = wrapText(buffer, Assets.textOffset, 1);
					//--
					for (int i = 0; i < wrappedLineCount; i++) {
						TextRenderer.draw(g, this.screenWidth / 2, y2 + 170, Graphics.HCENTER, Assets.greenFont, wrappedLines[i].trim(), Assets.fontMap, Assets.alphabet, 10);
						y2 += 11;
					}
				} else {
					TextRenderer.draw(g, this.screenWidth / 2, y2 + 170, Graphics.HCENTER, Assets.greenFont, texts.get(13), Assets.fontMap, Assets.alphabet, 10);
				}
			}
			// Flips blinkOn every 300 ms, so the prompt shows for one phase and hides for the
			// next.
			toggleBlink();
		}
	}
	

	/* draw splash screen */
	private void drawSplash(Graphics g) {
		// draw background colour
		if (splashIndex == 0) g.setColor(0x00FE802B);
		else g.setColor(0x00FFFFFF);
		// Clears the screen with the colour chosen for this logo, then centres the logo.
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(Assets.logos[splashIndex], (getWidth() - Assets.logos[splashIndex].getWidth()) / 2, (getHeight() - Assets.logos[splashIndex].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		// Each logo stays 2000 ms. After the last one the cover screen starts.
		if ((System.currentTimeMillis() - lastTime) >= 2000) {
			lastTime = System.currentTimeMillis();
			if (splashIndex < Assets.logos.length - 1) splashIndex++;
			else {
				this.screenState = 1;
				loadImages();
			}
		}
	}

	/**
	 * Wraps the first size strings of input into lines of maxChars characters, breaking at the
	 * last space of each chunk. maxChars must be nonzero. For "aaa bbb ccc" with maxChars 5, the
	 * result is "aaa  ", "bbb " and "ccc", and wrappedLineCount is 3, as traced in the steps
	 * below.
	 */
	private String[] wrapText (String input[], int maxChars, int size){
		
		// Fixed at 100 slots; entries past wrappedLineCount stay null.
		String[] returnedBuf = new String [100];
		int l = 0;
		int extraChars = 0;
		int startIndex = 0;
		int endIndex = maxChars;
		int j;
		int totalStrLen;
		
		// split lines so they fit the screen 
		for (byte m = 0; m < size; m++) {
			extraChars = 0;
			startIndex = 0;
			endIndex = maxChars;
			totalStrLen = input[m].length();
			// First estimate of the full lines; 11 characters at maxChars 5 gives 2.
			int howmanylines = (totalStrLen ) / (maxChars);
			
			// cut into pieces of maxChars chars, breaking at the last space
			for (int k = 0; k < howmanylines; k++) {

				// The chunk is [startIndex, endIndex); in the example the first one is "aaa b".
				returnedBuf[l] =  input[m].substring( startIndex, endIndex);
				
				// The chunk does not end on a space, so it is cut at the last space inside it. In
				// the example the space is found at j = 3.
				if(returnedBuf[l].charAt(maxChars -1) != ' ') {
					for(j = maxChars -1; j> 0; j--) {
						if(returnedBuf[l].charAt(j) == ' ') {
							returnedBuf[l] = returnedBuf[l].substring(0, j);
							// Pads the cut line back to maxChars characters, "aaa" becoming "aaa
							// ", because the substring(j, maxChars) below needs that length.
							for(byte pad = 0 ; pad< (maxChars - j) ;pad++) {
								returnedBuf[l] = returnedBuf[l] + " ";
							}
							// The next chunk starts at the space that was cut: start 3, end 8,
							// giving " bbb ".
							startIndex = startIndex + j;
							endIndex = startIndex + maxChars;
							extraChars += maxChars - j;
							// The padding shifts the remaining text, so the line count is
							// recomputed: (11 + 2) / 5 = 2.
							howmanylines = (totalStrLen + extraChars) / (maxChars);
							break;
						}
					}
				} else {
					// The chunk ended on a space and is kept whole; the next chunk starts right
					// after it.
					startIndex = endIndex;
					endIndex += maxChars;
				}
				j = 0;
				// Drops leading spaces, " bbb " becoming "bbb ".
				while(returnedBuf[l].charAt(j) == ' ') {
					j++;
				}
				
				returnedBuf[l] = returnedBuf[l].substring( j , maxChars );
				l++;
			}

			//last line
			endIndex = endIndex - maxChars;
			totalStrLen = input[m].length();
			returnedBuf[l] = input[m].substring( endIndex , totalStrLen );
			l++;
		}
		
		// Callers read the line count from this field, not from the array.
		wrappedLineCount = l;
		return returnedBuf;
	}
	
	/**
	 * Types text 7, wrapped at Assets.listLineLength, into a window of Assets.menuRows rows
	 * starting at Assets.scrollOffset, each 13 pixels apart from y 150. FIRE then leads to the
	 * number entry screen.
	 */
	private void drawScrollableList(Graphics g) {
		// -- draw background
		g.drawImage(Assets.globe, 0, 0, Graphics.TOP | Graphics.LEFT);
		// -- draw textField
		g.drawImage(Assets.textField, 0, screenHeight - Assets.textField.getHeight(), Graphics.TOP | Graphics.LEFT);
		String[] buffer = new String[10];
		buffer[0] = texts.get(7);
		String[] wrappedLines = wrapText(buffer, Assets.listLineLength, 1);
		int y = 150;
		// -- scroll arrows once typing is finished
		if (!textPending) {
			// The arrows show only after typing, matching handleListKey, which scrolls only then.
			if (Assets.scrollOffset != 0) {
				g.drawImage(Assets.arrowUp, 7, 150, Graphics.TOP | Graphics.LEFT);
			}
			if (Assets.scrollOffset + Assets.menuRows < wrappedLineCount) {
				g.drawImage(Assets.arrowDown, 7, 195, Graphics.TOP | Graphics.LEFT);
			}
		}
		// -- finished lines in full, the current line up to the typed position
		for (int i = 0 + Assets.scrollOffset; i < Assets.menuRows + Assets.scrollOffset; i++) {
			// Rows before currentLine are shown in full and the current row up to charPos. Rows
			// after it stay blank until typed.
			if (i < currentLine) {
				TextRenderer.draw(g, getWidth() / 2, y, Graphics.HCENTER, Assets.greenFont, wrappedLines[i].trim(), Assets.fontMap, Assets.alphabet, 10);
			} else if (i == currentLine) {
				TextRenderer.draw(g, getWidth() / 2, y, Graphics.HCENTER, Assets.greenFont, wrappedLines[i].substring(0, charPos).trim(), Assets.fontMap, Assets.alphabet, 10);
			}
			y += 13;
		}
		// -- draw fake drop shadows
		g.drawImage(Assets.border, 0, 0, Graphics.TOP | Graphics.LEFT);
		// While typing, the method returns early, so the OK label appears only once all lines are
		// typed.
		if (textPending) {
			advanceText(wrappedLines[currentLine], wrappedLineCount);
			return;
		}
		TextRenderer.draw(g, 156, 200, Graphics.HCENTER, Assets.greenFont, "OK", Assets.fontMap, Assets.alphabet, 10);
	}
	
	/* types the text one character per step, moving on line by line */
	private void advanceText(String line, int lineTotal) {
		// Shows one more character every 20 ms. When the current line is complete it moves to the
		// next, and it stops with currentLine equal to lineTotal.
		if ((System.currentTimeMillis() - scrollTime) >= 20) {
			scrollTime = System.currentTimeMillis();
			charPos++;
			// The line is complete once charPos passes its last index.
			if (charPos > line.length() - 1) {
				currentLine++;
				if (currentLine < lineTotal) {
					charPos = 0;
					if (currentLine > Assets.menuRows - 1) {
						Assets.scrollOffset++;
						// Keeps the window from going past the last line.
						if (Assets.scrollOffset + Assets.menuRows > lineTotal) {
							Assets.scrollOffset--;
						}
					}
				} else {
					// currentLine now equals lineTotal, so the draw loops show every line in full.
					textPending = false;
					charPos = 0;
				}
			}
		}
	}
	
	/**
	 * Draws the entered digits in the number field and the prompt text hintIndex, wrapped at 28
	 * characters from y 140. It also draws the OK label and text 36 on the left.
	 */
	private void drawQuestion(Graphics g) {
		
		// -- draw background
		g.drawImage(Assets.globe, 0, 0, Graphics.TOP | Graphics.LEFT);
		//-- draw textFields
		g.drawImage(Assets.textField, 0, screenHeight - Assets.textField.getHeight(), Graphics.TOP | Graphics.LEFT);
		
		// draw number field
		g.drawImage(Assets.numberField, this.screenWidth / 2, screenHeight - Assets.textField.getHeight() / 2 + 5, Graphics.VCENTER | Graphics.HCENTER);
		// draw number
		TextRenderer.draw(g, this.screenWidth / 2, screenHeight - Assets.textField.getHeight() / 2
				, Graphics.HCENTER, Assets.whiteFont, Assets.enteredText,
				Assets.fontAlt, Assets.alphabet, 15);
		// draw message
		String[] buffer = new String[10];
		buffer[0] = texts.get(hintIndex);
		String[] wrappedLines = wrapText(buffer, 28, 1);
		//--
		int y = 140;
		// The prompt shown after too few digits (text 11) is drawn 10 pixels lower.
		if (hintIndex == 11) y += 10;
		for (int i = 0; i < wrappedLineCount; i++) {
			TextRenderer.draw(g, this.screenWidth / 2, y, Graphics.HCENTER, Assets.greenFont, wrappedLines[i].trim(), Assets.fontMap, Assets.alphabet, 10);
			y += 11;
		}
		
		// draw ok + backspace
		TextRenderer.draw(g, 156, 200, Graphics.HCENTER, Assets.greenFont, "OK", Assets.fontMap, Assets.alphabet, 10);
		TextRenderer.draw(g, 10, 200, Graphics.LEFT, Assets.greenFont,  texts.get(36), Assets.fontMap, Assets.alphabet, 10);
		
		// -- draw fake drop shadows
		g.drawImage(Assets.border, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
		
	/**
	 * Keeps the blurred background scrolling with text 21 and the blinking text 22. After 3000 ms
	 * it enters the game screen's second phase (imageIndex 1) with the cursor at its first target.
	 * No images are loaded because state 13 already loaded them.
	 */
	private void drawIntroScroll(Graphics g) {
		// - draw scrolling selection screen
		// -- draw unsharp selection screen
		g.drawImage(Assets.unsharp, 0, Assets.scrollY1, Graphics.TOP | Graphics.LEFT);
		// The second copy sits one screen height below the first, so the scroll shows no gap.
		g.drawImage(Assets.unsharp, 0, Assets.scrollY2, Graphics.TOP | Graphics.LEFT);
		// -- scroll background images
		scrollBackground();
		// -- draw textField
		g.drawImage(Assets.textField, 0, screenHeight - Assets.textField.getHeight(), Graphics.TOP | Graphics.LEFT);
		// -- draw fake drop shadows
		g.drawImage(Assets.border, 0, 0, Graphics.TOP | Graphics.LEFT);
		// -- draw welcome message
		TextRenderer.draw(g, this.screenWidth / 2, 152, Graphics.HCENTER, Assets.greenFont, texts.get(21), Assets.fontMap, Assets.alphabet, 10);
		if (blinkOn) TextRenderer.draw(g, this.screenWidth / 2, 170, Graphics.HCENTER, Assets.greenFont, texts.get(22), Assets.fontMap, Assets.alphabet, 10);
		toggleBlink();
		// update
		if ((System.currentTimeMillis() - transitionStart) >= 3000) {
			// Also reset here so this timer measures from the switch.
			transitionStart = System.currentTimeMillis();
			imageIndex = 1;
			Assets.cursorIndex = 0;
			this.screenState = 13;
		}
	}
	
	/**
	 * First phase: the background copies scroll with text 19 until scrollDone. Second phase,
	 * imageIndex 0: the cursor moves with texts 21 and 22, and updateTransition opens the intro
	 * scroll. Second phase, imageIndex 1: profiles and the cursor show, and once the cursor has
	 * arrived texts 24 and the blinking 13 appear.
	 */
	private void drawGame(Graphics g) {
		if (!scrollDone) {
			// -- draw unsharp zoom images
			g.drawImage(Assets.unsharp, 0, Assets.scrollY1, Graphics.TOP | Graphics.LEFT);
			// Assets.scrollY2 was set to the screen height on leaving the number entry screen.
			g.drawImage(Assets.unsharp, 0, Assets.scrollY2, Graphics.TOP | Graphics.LEFT);
			// -- scroll background images
			scrollBackground();
			// -- draw textField
			g.drawImage(Assets.textField, 0, screenHeight - Assets.textField.getHeight(), Graphics.TOP | Graphics.LEFT);
			// -- get text
			if (Assets.textOffset < texts.get(19).length()) {
				// Text 19 is wrapped at Assets.textOffset characters only when it is longer than
				// that; otherwise it is drawn as one line.
				String[] buffer = new String[10];
				buffer[0] = texts.get(19);
				String[] wrappedLines = wrapText(buffer, Assets.textOffset, 1);
				//--
				int y = 152;
				for (int i = 0; i < wrappedLineCount; i++) {
					TextRenderer.draw(g, this.screenWidth / 2, y, Graphics.HCENTER, Assets.greenFont, wrappedLines[i].trim(), Assets.fontMap, Assets.alphabet, 10);
					y += 11;
				}
			} else {
				TextRenderer.draw(g, this.screenWidth / 2, 152, Graphics.HCENTER, Assets.greenFont, texts.get(19), Assets.fontMap, Assets.alphabet, 10);
			}
		} else {
			
			// draw background image
			g.drawImage(Assets.zooms[imageIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
			// With imageIndex 0, this moves to the intro scroll 3600 ms after lastTime.
			// scrollBackground also updates lastTime, so the delay counts from the last scroll
			// step.
			updateTransition();
			if (imageIndex == 1) {
				// Each profile image is drawn at its own Assets.profileX and profileY position.
				for (int i = 0; i < 3; i++) {
					g.drawImage(Assets.profiles[i], Assets.profileX[i], Assets.profileY[i], Graphics.TOP | Graphics.LEFT);
				}
				// draw selection cross-hair lines around the cursor
				g.setColor(0x97FF66);
				// Four 2-pixel bars run from the screen edges to 3 pixels short of the cursor,
				// centred on its middle, forming a cross-hair.
				g.fillRect(0, Assets.cursorY + Assets.cursor.getHeight()/2, Assets.cursorX - 3, 2);
				g.fillRect(Assets.cursorX + Assets.cursor.getWidth() + 3, Assets.cursorY + Assets.cursor.getHeight()/2, screenWidth, 2);
				g.fillRect(Assets.cursorX + Assets.cursor.getWidth()/2, 0, 2, Assets.cursorY - 3);
				g.fillRect(Assets.cursorX + Assets.cursor.getWidth()/2, Assets.cursorY + Assets.cursor.getHeight() + 3, 2, screenHeight);
				// draw cursor
				g.drawImage(Assets.cursor, Assets.cursorX, Assets.cursorY, Graphics.TOP | Graphics.LEFT);
				// move cursor towards its next target
				if (!cursorArrived) moveCursor();
				// draw textField
				g.drawImage(Assets.textField, 0, screenHeight - Assets.textField.getHeight(), Graphics.TOP | Graphics.LEFT);

				// -- draw static message
				TextRenderer.draw(g, this.screenWidth / 2, 152, Graphics.HCENTER, Assets.greenFont, texts.get(23), Assets.fontMap, Assets.alphabet, 10);
				// Text 24 appears only after the cursor has visited all its targets; that is also
				// when handleMenuKey accepts FIRE here.
				if (cursorArrived) {
					if (Assets.textOffset < texts.get(24).length()) {
						String[] buffer = new String[10];
						buffer[0] = texts.get(24);
						String[] wrappedLines = wrapText(buffer, Assets.textOffset, 1);
						//--
						int y = 170;
						for (int i = 0; i < wrappedLineCount; i++) {
							TextRenderer.draw(g, this.screenWidth / 2, y, Graphics.HCENTER, Assets.greenFont, wrappedLines[i].trim(), Assets.fontMap, Assets.alphabet, 10);
							y += 11;
						}
					} else {
						TextRenderer.draw(g, this.screenWidth / 2, 170, Graphics.HCENTER, Assets.greenFont, texts.get(24), Assets.fontMap, Assets.alphabet, 10);
					}
				}
				if (blinkOn) {
					if (cursorArrived) {
						if (Assets.textOffset < texts.get(13).length()) {
							String[] buffer = new String[10];
							buffer[0] = texts.get(13);
							String[] wrappedLines = wrapText(buffer, Assets.textOffset, 1);
							//--
							int y = 190;
							for (int i = 0; i < wrappedLineCount; i++) {
								TextRenderer.draw(g, this.screenWidth / 2, y, Graphics.HCENTER, Assets.greenFont, wrappedLines[i].trim(), Assets.fontMap, Assets.alphabet, 10);
								y += 11;
							}
						} else {
							TextRenderer.draw(g, this.screenWidth / 2, 190, Graphics.HCENTER, Assets.greenFont, texts.get(13), Assets.fontMap, Assets.alphabet, 10);
						}
					}
				}
				toggleBlink();
			} else {
				// draw selection cross-hair lines around the cursor
				g.setColor(0x97FF66);
				// The same cross-hair as the imageIndex 1 branch.
				g.fillRect(0, Assets.cursorY + Assets.cursor.getHeight()/2, Assets.cursorX - 3, 2);
				g.fillRect(Assets.cursorX + Assets.cursor.getWidth() + 3, Assets.cursorY + Assets.cursor.getHeight()/2, screenWidth, 2);
				g.fillRect(Assets.cursorX + Assets.cursor.getWidth()/2, 0, 2, Assets.cursorY - 3);
				g.fillRect(Assets.cursorX + Assets.cursor.getWidth()/2, Assets.cursorY + Assets.cursor.getHeight() + 3, 2, screenHeight);
				// draw cursor
				g.drawImage(Assets.cursor, Assets.cursorX, Assets.cursorY, Graphics.TOP | Graphics.LEFT);
				// move cursor towards its next target
				if (!cursorArrived) moveCursor();
				// draw textField
				g.drawImage(Assets.textField, 0, screenHeight - Assets.textField.getHeight(), Graphics.TOP | Graphics.LEFT);
				//-- draw static message
				if (Assets.textOffset < texts.get(21).length()) {
					// Texts 21 and 22 are wrapped at Assets.textOffset when longer than that, like
					// the other messages.
					String[] buffer = new String[10];
					buffer[0] = texts.get(21);
					String[] wrappedLines = wrapText(buffer, Assets.textOffset, 1);
					//--
					int y = 152;
					for (int i = 0; i < wrappedLineCount; i++) {
						TextRenderer.draw(g, this.screenWidth / 2, y, Graphics.HCENTER, Assets.greenFont, wrappedLines[i].trim(), Assets.fontMap, Assets.alphabet, 10);
						y += 11;
					}
				} else {
					TextRenderer.draw(g, this.screenWidth / 2, 152, Graphics.HCENTER, Assets.greenFont, texts.get(21), Assets.fontMap, Assets.alphabet, 10);
				}
				if (blinkOn) {
					if (Assets.textOffset < texts.get(22).length()) {
						String[] buffer = new String[10];
						buffer[0] = texts.get(22);
						String[] wrappedLines = wrapText(buffer, Assets.textOffset, 1);
						//--
						int y = 170;
						for (int i = 0; i < wrappedLineCount; i++) {
							TextRenderer.draw(g, this.screenWidth / 2, y, Graphics.HCENTER, Assets.greenFont, wrappedLines[i].trim(), Assets.fontMap, Assets.alphabet, 10);
							y += 11;
						}
					} else {
						TextRenderer.draw(g, this.screenWidth / 2, 170, Graphics.HCENTER, Assets.greenFont, texts.get(22), Assets.fontMap, Assets.alphabet, 10);
					}
				}
				toggleBlink();
			}
		}
		// -- draw fake drop shadows
		g.drawImage(Assets.border, 0, 0, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Moves the cursor by moveSpeed per 20 ms toward targetX and targetY at Assets.cursorIndex.
	 * After the last target the index goes back to 0 and cursorArrived is set, which stops further
	 * calls from drawGame.
	 */
	private void moveCursor() {
		if ((System.currentTimeMillis() - frameTime) >= 20) {
			frameTime = System.currentTimeMillis();
			if (Assets.cursorX < Assets.targetX[Assets.cursorIndex]) Assets.cursorX += moveSpeed;
			else if (Assets.cursorX > Assets.targetX[Assets.cursorIndex]) Assets.cursorX -= moveSpeed;
			else Assets.xArrived = true;
			if (Assets.cursorY < Assets.targetY[Assets.cursorIndex]) Assets.cursorY += moveSpeed;
			else if (Assets.cursorY > Assets.targetY[Assets.cursorIndex]) Assets.cursorY -= moveSpeed;
			else Assets.yArrived = true;
			//--
			if (Assets.yArrived && Assets.xArrived) {
					// These arrival flags are shared with the satellite walk, so they are cleared
					// as soon as both axes have arrived.
					Assets.xArrived = false;
					Assets.yArrived = false;
					Assets.cursorIndex++;
					if (Assets.cursorIndex > Assets.targetY.length - 1) {
						Assets.cursorIndex = 0;
						cursorArrived = true;
					}
				}
		}
	}

	private void updateTransition() {
		// Only imageIndex 0 leads anywhere: the intro scroll screen starts, with its own start
		// time.
		if ((System.currentTimeMillis() - lastTime) >= 3600) {
			lastTime = System.currentTimeMillis();
			if (imageIndex==0) {
				this.screenState = 16;
				transitionStart = System.currentTimeMillis();
			}
		}
	}

	private void scrollBackground() {
		// Moves both background copies up 14 pixels per step. Starting from 0 on a 208-pixel
		// screen, the first copy reaches -210 after 15 steps. Both then go back to their starting
		// places and the scroll is marked done.
		if ((System.currentTimeMillis() - lastTime) >= 10) {
			lastTime = System.currentTimeMillis();
			Assets.scrollY1 -= 14;
			Assets.scrollY2 -= 14;
			if (Assets.scrollY1 <= screenHeight * -1) {
				Assets.scrollY1 = 0;
				Assets.scrollY2 = screenHeight;
				scrollDone = true;
			}
		}
	}
	
	/* draw cover screen */
	private void drawCover(Graphics g) {
		// After 2000 ms the stored language is checked. If the store is empty, the language menu
		// opens with the default text file. Otherwise the first stored path is loaded and the main
		// menu opens.
		g.drawImage(Assets.coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		if ((System.currentTimeMillis() - lastTime) >= 2000) {
			lastTime = System.currentTimeMillis();
			String[] list = store.readAll();
			if (store.count == 0) {
				screenState = 7;
				menuItems = Assets.languageMenu;
				// The texts are loaded before the menu is drawn so its button labels resolve.
				loadTextFile();
				loadImages();
			} else {
				textFile = list[0];
				loadTextFile();
				screenState = 2;
				menuItems = Assets.mainMenu;
				loadImages();
			}
		}
	}

	private void loadTextFile() {
		try { 
			// Replaces the table's contents with the file at textFile. On an IOException the
			// previous contents remain.
			InputStream is = this.getClass().getResourceAsStream(textFile);
			texts.load(null, is, 6653, 110);
			is.close();
		} catch (IOException io) { /* ignore */ }
	}
	
	/**
	 * Draws one button per menuItems entry, 43 pixels apart, with the highlighted one pressed. On
	 * the main menu the buttons are centred at 20, 63, 106 and so on, with labels at 15, 58, 101.
	 */
	private void drawMenu(Graphics g, String message, int messageY, int buttonY, int textY) {
		// -- start music
		startMusic("/menu.mid");
		// -- draw background
		g.drawImage(Assets.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Called on every menu repaint, startMusic restarts the menu music whenever channel 0
		// reports status 0.
		int y1 = buttonY;
		int y2 = textY;
		if (message != null) {
			TextRenderer.draw(g, this.screenWidth / 2, messageY, Graphics.HCENTER, Assets.whiteFont, message, Assets.fontAlt, Assets.alphabet, 15);
		}
		for (int i = 0; i < menuItems.length; i++) {
			if (menuIndex == i) g.drawImage(Assets.buttonPressed, this.screenWidth / 2, y1, Graphics.VCENTER | Graphics.HCENTER);
			else g.drawImage(Assets.button, this.screenWidth / 2, y1, Graphics.VCENTER | Graphics.HCENTER);
			TextRenderer.draw(g, this.screenWidth / 2, y2,
			Graphics.HCENTER, Assets.whiteFont, texts.get(menuItems[i]),
			Assets.fontAlt, Assets.alphabet, 15);
			y1 += 43;
			y2 += 43;
		}
		// Goes through keyPressed, so the current screen's handler decides what the simulated
		// press does.
		if (autoFire && ((System.currentTimeMillis() - lastTime) >= 300)) {
			keyPressed(Canvas.KEY_NUM5);
			autoFire = false;
		}
	}
	
	/**
	 * Reveals the video image from the top down by clipping it to clipHeight, which grows 10
	 * pixels per step, while text 33 blinks.
	 */
	private void drawZoom(Graphics g) {
		// -- draw background
		g.drawImage(Assets.zooms[imageIndex], 0, 0, Graphics.TOP | Graphics.LEFT);

		// draw selection cross-hair lines around the cursor
		g.setColor(0x97FF66);
		g.fillRect(0, Assets.cursorY + Assets.cursor.getHeight()/2, Assets.cursorX - 3, 2);
		g.fillRect(Assets.cursorX + Assets.cursor.getWidth() + 3, Assets.cursorY + Assets.cursor.getHeight()/2, screenWidth, 2);
		g.fillRect(Assets.cursorX + Assets.cursor.getWidth()/2, 0, 2, Assets.cursorY - 3);
		g.fillRect(Assets.cursorX + Assets.cursor.getWidth()/2, Assets.cursorY + Assets.cursor.getHeight() + 3, 2, screenHeight);

		// -- draw cursor
		g.drawImage(Assets.cursor, Assets.cursorX, Assets.cursorY, Graphics.TOP | Graphics.LEFT);

		// -- reveal the video image down to clipHeight
		g.setClip(0, 0, this.getWidth(), clipHeight);
		// Drawn beside the cursor, only inside the clip set just above. The full clip is restored
		// next so the text field, border and text are not cut.
		g.drawImage(Assets.video, Assets.cursorX + 3, Assets.cursorY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, this.getWidth(), this.getHeight());
		// -- draw textField
		g.drawImage(Assets.textField, 0, screenHeight - Assets.textField.getHeight(), Graphics.TOP | Graphics.LEFT);
		// -- draw fake drop shadows
		g.drawImage(Assets.border, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (blinkOn) TextRenderer.draw(g, this.screenWidth / 2, 170, Graphics.HCENTER, Assets.greenFont, texts.get(33), Assets.fontMap, Assets.alphabet, 10);
		toggleBlink();
		// update
		if ((System.currentTimeMillis() - frameTime) >= 20) {
			// On a 208-pixel screen clipHeight climbs to 230, exceeds 228 and drops to 210. It
			// then alternates between 210 and 220, leaving the video fully shown.
			frameTime = System.currentTimeMillis();
			clipHeight += 10;
			if (clipHeight > getHeight() + 20) clipHeight -= 20;
		}
	}
	
	private void toggleBlink() {
		// A 300 ms cadence shared by all blinking texts, because every screen uses the same
		// blinkTime.
		if ((System.currentTimeMillis() - blinkTime) >= 300) {
			blinkTime = System.currentTimeMillis();
			blinkOn = !blinkOn;
		}
	}
	
	/* draw credits screen */
	private void drawCredits(Graphics g) {
		// draw credits
		g.drawImage(Assets.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		TextRenderer.draw(g, this.screenWidth / 2, 20, Graphics.HCENTER, Assets.greenFont, "Partner Tracker 2011", Assets.fontMap, Assets.alphabet, 10);
		TextRenderer.draw(g, this.screenWidth / 2, 35, Graphics.HCENTER, Assets.greenFont, "Version 1.0", Assets.fontMap, Assets.alphabet, 10);
		TextRenderer.draw(g, this.screenWidth / 2, 50, Graphics.HCENTER, Assets.greenFont, "Developed by:", Assets.fontMap, Assets.alphabet, 10);
		TextRenderer.draw(g, this.screenWidth / 2, 65, Graphics.HCENTER, Assets.greenFont, "(c)  Example Studio Ltd.", Assets.fontMap, Assets.alphabet, 10);
		TextRenderer.draw(g, this.screenWidth / 2, 80, Graphics.HCENTER, Assets.greenFont, "www.studio.example", Assets.fontMap, Assets.alphabet, 10);
		TextRenderer.draw(g, this.screenWidth / 2, 95, Graphics.HCENTER, Assets.greenFont, "Published by:", Assets.fontMap, Assets.alphabet, 10);
		TextRenderer.draw(g, this.screenWidth / 2, 110, Graphics.HCENTER, Assets.greenFont, "Example Publishing", Assets.fontMap, Assets.alphabet, 10);
		TextRenderer.draw(g, this.screenWidth / 2, 125, Graphics.HCENTER, Assets.greenFont, "House of Media", Assets.fontMap, Assets.alphabet, 10);
		TextRenderer.draw(g, this.screenWidth / 2, 140, Graphics.HCENTER, Assets.greenFont, "Holdings Ltd.", Assets.fontMap, Assets.alphabet, 10);
		TextRenderer.draw(g, this.screenWidth / 2, 155, Graphics.HCENTER, Assets.greenFont, "www.publisher.example", Assets.fontMap, Assets.alphabet, 10);
		TextRenderer.draw(g, this.screenWidth / 2, 170, Graphics.HCENTER, Assets.greenFont, "All rights reserved", Assets.fontMap, Assets.alphabet, 10);
		if (blinkOn) TextRenderer.draw(g, this.screenWidth / 2, getHeight() - 20, Graphics.HCENTER, Assets.greenFont, texts.get(35), Assets.fontMap, Assets.alphabet, 10);
		toggleBlink();
	}
	
	/* draw help screen */
	private void drawHelp(Graphics g) {
		// -- draw background
		g.drawImage(Assets.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		//-- draw scrollable help text in green
		String[] buffer = new String[10];
		// Text 7 is wrapped at 22 characters and shown in Assets.helpRows rows from
		// Assets.scrollOffset, 13 pixels apart from y 60. Arrows show when more lines lie above or
		// below.
		buffer[0] = texts.get(7);
		String[] wrappedLines = wrapText(buffer, 22, 1);
		int y = 60;
		for (int i = 0 + Assets.scrollOffset; i < Assets.helpRows + Assets.scrollOffset; i++) {
			TextRenderer.draw(g, getWidth() / 2, y, Graphics.HCENTER, Assets.greenFont, wrappedLines[i].trim(), Assets.fontMap, Assets.alphabet, 10);
			y += 13;
		}
		if (Assets.scrollOffset != 0) g.drawImage(Assets.arrowUp, getWidth()/2 - Assets.arrowUp.getWidth() / 2, 45, Graphics.TOP | Graphics.LEFT);
		if ((Assets.scrollOffset + Assets.helpRows) < wrappedLineCount) g.drawImage(Assets.arrowDown, getWidth()/2 - Assets.arrowDown.getWidth() / 2, 190, Graphics.TOP | Graphics.LEFT);
		if (blinkOn) TextRenderer.draw(g, this.screenWidth / 2, getHeight() - 20, Graphics.HCENTER, Assets.greenFont, texts.get(35), Assets.fontMap, Assets.alphabet, 10);
		toggleBlink();
	}
	
	/* user input methods */
	public final void keyPressed(int keyCode) {
		
		// getGameAction can throw for key codes it does not know. The exception is caught and
		// gameAction stays 0, which isSelectKey and isBackKey read as no game action.
		int gameAction = 0;
		try { gameAction = getGameAction(keyCode); }
		catch (Exception e) {}
		
		switch (this.screenState) {
		case 0:
			break;
		case 1:
			break;
		case 2:
		case 5:
		case 7:
		case 9:
		case 10:
		case 13:
		case 14:
			// handleMenuKey switches on screenState again to decide what FIRE does on each of
			// these screens.
			handleMenuKey(keyCode, gameAction);
			break;
		case 6:
			handleHelpKey(keyCode, gameAction);
			break;
		case 12:
			handleDigitKey(keyCode, gameAction);
			break;
		case 15:
			handleListKey(keyCode, gameAction);
			break;
		}
	}

	
	/**
	 * Fills Assets.lines for the satellite screen. Text Assets.textIds[0] takes one line, and the
	 * next three texts are wrapped at Assets.textOffset when longer. For example, if only text 1
	 * wraps into 2 lines, there are 5 lines, listY moves to listStartY and lineCount becomes 4.
	 * The walk's end then raises it to 5.
	 */
	private void fillMenuLines() {
		int counter = 0;
		// first text stays on a single line
		Assets.lines[0] = texts.get(Assets.textIds[0]);
		counter++;
		// following texts are wrapped when too long
		boolean textWrapped = false;
		boolean lastLine = false;
		for (int i = 1; i < 4; i++) {
			if (Assets.textOffset < texts.get(Assets.textIds[i]).length()) {
				textWrapped = true;
				if (i == 3) lastLine = true;
				String[] buffer = new String[10];
				buffer[0] = texts.get(Assets.textIds[i]);
				String[] wrappedLines = wrapText(buffer, Assets.textOffset, 1);
				for (int j = 0; j < wrappedLineCount; j++) {
					Assets.lines[counter] = wrappedLines[j];
					counter++;
				}
			} else {
				Assets.lines[counter] = texts.get(Assets.textIds[i]);
				counter++;
			}
		}
		// More than four lines start the list higher up so they fit.
		if (counter > 4) {
			Assets.listY = Assets.listStartY;
		}
		// One or two lines are held back from lineCount, depending on whether the last text
		// wrapped. The end of the satellite walk adds one to it. If nothing wraps, lineCount keeps
		// its value.
		if (textWrapped) {
			if (lastLine) {
				lineCount = counter - 2;
			} else {
				lineCount = counter - 1;
			}
		}
	}
	
	private boolean handleDigitKey(int keyCode, int gameAction) {
		// Select with more than 6 digits moves on to the satellite screen. It builds its lines,
		// loads its images, stacks the scroll copies for the later game screen and sets that
		// screen's first phase.
		if (isSelectKey(keyCode, gameAction)) {
			if (Assets.enteredText.length() > 6) {
				this.screenState = 14;
				fillMenuLines();
				lastTime = System.currentTimeMillis();
				loadImages();
				Assets.scrollY2 = screenHeight;
				scrollDone = false;
				imageIndex = 0;
				return false;
			} else {
				// Too few digits: the longer prompt (text 11) is shown and nothing else changes.
				hintIndex = 11;
				return false;
			}
		}
		if (isBackKey(keyCode, gameAction)) {
			if (Assets.enteredText.length() > 0) {
				Assets.enteredText = Assets.enteredText.substring(0, Assets.enteredText.length() - 1);
			}
		}
		// Any other key brings back the normal prompt, even one that only deleted a digit.
		hintIndex = 10;
		switch (keyCode) {
			case Canvas.KEY_NUM0:
				// Each digit key appends its digit while the entry holds fewer than 15 characters.
				if (Assets.enteredText.length() < 15) {
					Assets.enteredText += "0";
				}
				break;
			case Canvas.KEY_NUM1:
				if (Assets.enteredText.length() < 15) {
					Assets.enteredText += "1";
				}
				break;
			case Canvas.KEY_NUM2:
				if (Assets.enteredText.length() < 15) {
					Assets.enteredText += "2";
				}
				break;
			case Canvas.KEY_NUM3:
				if (Assets.enteredText.length() < 15) {
					Assets.enteredText += "3";
				}
				break;
			case Canvas.KEY_NUM4:
				if (Assets.enteredText.length() < 15) {
					Assets.enteredText += "4";
				}
				break;
			case Canvas.KEY_NUM5:
				if (Assets.enteredText.length() < 15) {
					Assets.enteredText += "5";
				}
				break;
			case Canvas.KEY_NUM6:
				if (Assets.enteredText.length() < 15) {
					Assets.enteredText += "6";
				}
				break;
			case Canvas.KEY_NUM7:
				if (Assets.enteredText.length() < 15) {
					Assets.enteredText += "7";
				}
				break;
			case Canvas.KEY_NUM8:
				if (Assets.enteredText.length() < 15) {
					Assets.enteredText += "8";
				}
				break;
			case Canvas.KEY_NUM9:
				if (Assets.enteredText.length() < 15) {
					Assets.enteredText += "9";
				}
				break;
		default:
			// Keys that are not digits, including the back key after it deletes, return false;
			// digit keys return true.
			return false;
		}
		return true;
	}

	private void handleHelpKey(int keyCode, int gameAction) {
		// Leaves help for the main menu, with the scroll window back at the top for the next
		// visit.
		if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || isSelectKey(keyCode, gameAction)) {
			this.screenState = 2;
			Assets.scrollOffset = 0;
		} else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			if (Assets.scrollOffset - 1 >= 0) {
				Assets.scrollOffset--;
			}
		} else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			// wrappedLineCount holds the line count from the last drawHelp, so the window cannot
			// move past the last line.
			if ((Assets.scrollOffset + Assets.helpRows + 1) <= wrappedLineCount) {
				Assets.scrollOffset++;
			}
		}
	}

	
	private void handleListKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			// Scrolling works only after typing, when the arrows are shown.
			if (!textPending) {
				if (Assets.scrollOffset - 1 >= 0) {
					Assets.scrollOffset--;
				}
			}
		} else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			if (!textPending) {
				if ((Assets.scrollOffset + Assets.menuRows + 1) <= wrappedLineCount) {
					Assets.scrollOffset++;
				}
			}
		} else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || isSelectKey(keyCode, gameAction)) {
			if (!textPending) {
				// After typing, FIRE moves on to the number entry screen. The typing state is
				// reset for later use, and the midlet is asked to show its number form with texts
				// 10 and 11.
				this.screenState = 12;
				currentLine = 0;
				charPos = 0;
				textPending = true;
				loadImages();
				midlet.showNumberForm(texts.get(10), texts.get(11));
			} else {
				// skip the typing and show the whole text
				textPending = false;
				// During typing, FIRE skips ahead: setting currentLine to the line count makes
				// every row draw in full, and the window goes back to the top.
				currentLine = wrappedLineCount;
				Assets.scrollOffset = 0;
			}
		}
	}
	
	private void handleMenuKey(int keyCode, int gameAction) {
		// Back keys do nothing on these screens.
		if (isBackKey(keyCode, gameAction)) {
			return;
		} else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			switch (this.screenState) {
			case 2:
				// browse menu for selected item
				switch (menuIndex) {
				case 0:
					this.screenState = 15;
					loadImages();
					break;
				case 1:
					this.screenState = 7;
					menuItems = Assets.languageMenu;
					loadImages();
					break;
				case 2:
					this.screenState = 6;
					loadImages();
					break;
				case 3:
					this.screenState = 5;
					loadImages();
					break;
				case 4:
					// run notices the flag on its next pass and ends the application.
					quitRequested = true;
					break;
				}
				break;
			case 5:
			case 6:
				this.screenState = 2;
				loadImages();
				break;
			case 7:
				// browse menu for selected item
				switch (menuIndex) {
				case 0:
					textFile = "/unicode_en.txt";
					break;
				case 1:
					textFile = "/unicode_al.txt";
					break;
				case 2:
					textFile = "/unicode_es.txt";
					break;
				case 3:
					textFile = "/unicode_fr.txt";
					break;
				case 4:
					textFile = "/unicode_it.txt";
					break;
				case 5:
					textFile = "/unicode_ru.txt";
					break;
				case 6:
					textFile = "/unicode_pl.txt";
					break;
				case 7:
					textFile = "/unicode_cz.txt";
					break;
				}
				// The store is cleared before the choice is added, so it holds a single entry.
				// drawCover reads entry 0 at startup. A menuIndex above 7 keeps the previous file.
				store.clear();
				// The text table is reloaded for the chosen language before its path is stored.
				// The main menu then shows with its labels in that language.
				loadTextFile();
				store.add(textFile);
				this.screenState = 2;
				menuItems = Assets.mainMenu;
				menuIndex = 0;
				loadImages();
				break;
			case 13:
				// FIRE does nothing until the cursor has visited all its targets.
				if (cursorArrived) {
					this.screenState = 10;
					cursorArrived = false;
				}
				break;
			case 9:
				switch (menuIndex) {
				case 0:
					Assets.soundOn = true;
					playSound((byte) 0, "/menu.mid");
					break;
				case 1:
					Assets.soundOn = false;
					break;
				}
				this.screenState = 2;
				menuItems = Assets.mainMenu;
				loadImages();
				break;
			case 10:
				// Ending a round resets every field the flow changed so the next round starts like
				// the first. This covers the entered digits, the walk and typing state, the cursor
				// start (85, 85), the satellite start (-40, 50), the scroll window, the clip
				// height and the prompt.
				this.screenState = 2;
				menuIndex = 0;
				Assets.enteredText = "";
				walkDone = false;
				scrolling = false;
				lineCount = 3;
				Assets.cursorY = 85;
				Assets.cursorX = 85;
				Assets.introX = -40;
				Assets.introY = 50;
				Assets.scrollOffset = 0;
				clipHeight = 20;
				currentLine = 0;
				charPos = 0;
				textPending = true;
				Assets.introIndex = 0;
				hintIndex = 10;
				loadImages();
				break;
			case 14:
				// Starts the satellite walk and line typing; lastTime restarts the satellite
				// screen's timer.
				scrolling = true;
				lastTime = System.currentTimeMillis();
				break;
			}
		// browse menu for option
		} else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			if (menuIndex - 1 >= 0) {
				menuIndex--;
			}
		} else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			if (menuIndex + 1 <= menuItems.length - 1) {
				menuIndex++;
			}
		}
	}

	/* music methods */
	private void playSound(byte channel, String fileName) {
		// Nothing plays while sound is off, including the restarts from startMusic.
		if (Assets.soundOn) {
			// start music
			midi.reset(channel);
			midi.load(fileName, channel);
			midi.start(channel);
			midi.commit(channel);
		}
	}
	
	private void startMusic(String fileName) {
		// restart the music when channel 0 reports status 0
		if (0 == midi.status((byte) 0)) {
			// Closes the channel before loading the file again through playSound.
			midi.close((byte) 0);
			playSound((byte) 0, fileName);
		} 
	}
	
	/**
	 * Reads the alphabet file into texts and copies the first character of each entry from id 2 on
	 * into rows of 26. Ids 2 to 27 fill row 0, id 28 starts row 1, and so on until get returns
	 * null. The array holds 10 rows, so the file must have at most 260 entries.
	 */
	private char[][] loadAlphabet()
	{
		int entryId = 2;
		char[][] unicodeAlphabet = new char[10][26];
		int i = 0;
		int j = 0;
		InputStream is = null;
		try
		{
			is = this.getClass().getResourceAsStream("/Alfabeto_unicode.txt");
			// This overwrites the text table, which is why run calls this before any language file
			// is loaded.
			texts.load(null, is, 58, 630);
			while (texts.get(entryId) != null)
			{
				if (i > 25)
				{
					j++;
					i = 0;
				}
				unicodeAlphabet[j][i] = texts.get(entryId).charAt(0);
				i++;
				entryId++;
			}
			is.close();
		}
		catch (IOException io)
		{
			// ignore
		}
		return unicodeAlphabet;
	}
	
	/**
	 * Nearest-neighbour scaling: each target pixel copies the source pixel at the proportional
	 * position. For a 100-pixel-wide source scaled to 240, x = 120 reads source x 50. Both bitmaps
	 * are held in memory at once, and the result keeps alpha.
	 */
	private static Image scaleImage(Image image, int targetWidth, int targetHeight) {
		Image img = null;
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();

		int[] sourceBitmap = new int[sourceWidth * sourceHeight];
		image.getRGB(sourceBitmap, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);

		int[] targetBitmap = new int[targetWidth * targetHeight];

		for (int y = 0; y < targetHeight; y++) {
			int sourceY = y * sourceHeight / targetHeight;
			for (int x = 0; x < targetWidth; x++) {
				int sourceX = x * sourceWidth / targetWidth;
				targetBitmap[targetWidth * y + x] = sourceBitmap[sourceWidth
				* sourceY + sourceX];
			}
		}

		img = Image.createRGBImage(targetBitmap, targetWidth, targetHeight,
		true);
		return img;
	}
	
	/**
	 * True only for a fixed set of keyCode and gameAction pairs. gameAction 0 means the key has no
	 * game action.
	 */
	private static boolean isSelectKey(int keyCode, int gameAction) {
		if
		(
		 (gameAction == 0 && keyCode == -22) ||
		 ((gameAction == Integer.MIN_VALUE || gameAction == 0) && keyCode == -7) ||
		 ((gameAction == Canvas.FIRE || gameAction == 0) && keyCode == -4) ||
		 (gameAction == 0 && keyCode == 57346) ||
		 (gameAction == Canvas.FIRE && keyCode == -7) ||
		 (gameAction == 0 && keyCode == 22) ||
		 (gameAction == 0 && keyCode == -203)
		)
		return true;
		return false;
	}
	
	/**
	 * Uses the same structure as isSelectKey, with its own key-code pairs. It deletes a digit on
	 * the number entry screen and makes menu screens ignore the key.
	 */
	private static boolean isBackKey(int keyCode, int gameAction) {
		if
		(
		 (gameAction == 0 && keyCode == -21) ||
		 ((gameAction == Integer.MIN_VALUE || gameAction == 0) && keyCode == -6) ||
		 ((gameAction == Canvas.FIRE || gameAction == 0) && keyCode == -1) ||
		 (gameAction == 0 && keyCode == 57345) ||
		 (gameAction == Canvas.FIRE && keyCode == -6) ||
		 (gameAction == 0 && keyCode == 21) ||
		 (gameAction == 0 && keyCode == -202)
		)
		return true;
		return false;
	}
}
