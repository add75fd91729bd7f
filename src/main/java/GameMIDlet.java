/*
 * Runs the game as a MIDlet. startApp builds the canvas and a loop thread that calls step with the
 * real elapsed milliseconds, while key events arrive on the event thread through key. Both step
 * and key lock the MIDlet, so input never lands in the middle of an update. State moves from
 * loading, which takes one GameScreen resource per frame, to the title menu, then to play after
 * FIRE, and back to loading with a fresh GameScreen when play finishes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * アプリ本体: 読み込み、タイトル、プレイ
 */
public class GameMIDlet extends MIDlet implements CommandListener, Runnable
{
	public static int screenWidth;
	public static int screenHeight;
	private static GameMIDlet instance;
	public SoundPlayer sound				= new MusicPlayer();

	final static int STATE_LOADING	= 0;
	final static int STATE_TITLE	= 1;
	final static int STATE_PLAY		= 2;
	// STAGE 1..4 のモード (GameData 21)
	private final static int[] MODES		= { 2, 3, 5, 4 };

	private Command soundCommand			= new Command("Sound", Command.SCREEN, 1);
	private Command exitCommand				= new Command("Exit", Command.EXIT, 2);
	private boolean soundOn					= true;
	GameCanvas canvas;
	GameScreen screen;
	int state;
	private int loadIndex;
	int selection;
	private int scroll;
	private Thread thread;

	public GameMIDlet()
	{
		instance = this;
	}
	public static GameMIDlet getInstance()
	{
		return instance;
	}
	protected void startApp()
	{
		// Setup happens only on the first start; after pauseApp the same canvas and thread stay in
		// use.
		if(canvas==null)
		{
			canvas = new GameCanvas();
			canvas.addCommand(soundCommand);
			canvas.addCommand(exitCommand);
			canvas.setCommandListener(this);
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			showTitle();
			Display.getDisplay(this).setCurrent(canvas);
			thread = new Thread(this);
			thread.start();
		}
	}
	protected void pauseApp()
	{
		pause();
	}
	protected void destroyApp(boolean unconditional)
	{
		thread = null;
		sound.stopPlayback();
	}
	public void commandAction(Command command, Displayable displayable)
	{
		if(command==exitCommand)
		{
			destroyApp(true);
			notifyDestroyed();
		}
		else
		{
			soundOn = !soundOn;
			sound.setEnabled(soundOn);
		}
	}
	public void run()
	{
		long last = System.currentTimeMillis();
		// The loop ends once destroyApp clears thread, since the field then no longer names this
		// thread.
		while(thread==Thread.currentThread())
		{
			long now = System.currentTimeMillis();
			// The measured time includes the 30 ms sleep and the frame's own work, so game time
			// follows the wall clock.
			step((int)(now - last));
			last = now;
			try
			{
				Thread.sleep(30);
			}
			catch(InterruptedException e) {}
		}
	}
	/**
	 * 新しい GameScreen を読み込んでタイトルへ
	 */
	void showTitle()
	{
		screen = new GameScreen();
		loadIndex = 0;
		state = STATE_LOADING;
	}
	/**
	 * 1 フレーム
	 * @param	elapsed	前回からの経過時間
	 */
	void step(int elapsed)
	{
		// キー入力と排他。描画はイベントスレッドで行うので、その待ちは外で
		synchronized(this)
		{
			sound.onIdle(elapsed);
			if(state==STATE_LOADING)
			{
				// loadResources is given 0, 1, 2 and so on, one per frame, and the state turns to
				// title once it returns true.
				if(screen.loadResources(loadIndex++)) state = STATE_TITLE;
			}
			else if(state==STATE_TITLE)
			{
				scroll += elapsed/4;
				screen.setScroll(scroll);
			}
			else
			{
				screen.update(elapsed);
				if(screen.isFinished()) showTitle();
			}
		}
		canvas.repaint();
		canvas.serviceRepaints();
	}
	synchronized void key(int keyCode, int action, boolean pressed)
	{
		if(state==STATE_PLAY)
		{
			if(pressed) screen.keyPressed(keyCode, action);
			else screen.keyReleased(keyCode, action);
		}
		else if(state==STATE_TITLE && pressed)
		{
			// Adding the length before the modulo keeps the index non-negative: from 0, UP gives
			// (0+4-1)%4 = 3.
			if(action==Canvas.UP) selection = (selection + MODES.length - 1) % MODES.length;
			if(action==Canvas.DOWN) selection = (selection + 1) % MODES.length;
			if(action==Canvas.FIRE)
			{
				// The mode goes into data entry 21 before screen.init runs, and track 23 is
				// started with repeat -1.
				GameData.setInt(21, MODES[selection]);
				screen.init();
				sound.playTrack(23, -1);
				state = STATE_PLAY;
			}
		}
	}
	/**
	 * Shared by pauseApp and hideNotify; the game is paused only in play, but music stops in any
	 * state.
	 */
	private void pause()
	{
		if(state==STATE_PLAY) screen.pauseGame();
		sound.stopPlayback();
	}
	private void paint(Graphics graphics)
	{
		if(state==STATE_PLAY)
		{
			screen.paint(graphics);
		}
		else if(state==STATE_TITLE)
		{
			screen.paintScene(graphics);
			graphics.setColor(0);
			for(int i=0;i<MODES.length;i++)
			{
				// Menu rows sit 20 pixels apart from y = 40, and the chosen one is marked with ">
				// ".
				graphics.drawString((i==selection ? "> STAGE " : "STAGE ") + (i + 1), screenWidth>>1, 40 + i*20, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	class GameCanvas extends Canvas
	{
		protected void paint(Graphics graphics)
		{
			GameMIDlet.this.paint(graphics);
		}
		protected void keyPressed(int keyCode)
		{
			key(keyCode, getGameAction(keyCode), true);
		}
		protected void keyReleased(int keyCode)
		{
			key(keyCode, getGameAction(keyCode), false);
		}
		protected void hideNotify()
		{
			pause();
		}
		protected void showNotify()
		{
			// Only the game resumes here; music stopped by pause is not restarted.
			if(state==STATE_PLAY) screen.resumeGame();
		}
	}
}
