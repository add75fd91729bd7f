/*
 * Drives the real MIDlet end to end: the emulator starts it once, destroyApp ends its loop thread,
 * and every later frame comes from step calls made here. Keys go through the canvas, so key codes
 * map to game actions as on a device. The tests follow guides, results and retries by reading the
 * wrapped text of the shared message box.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The jobs, played as a user would: the MIDlet runs in MicroEmulator without a window, and the
 * test gives it keys and frames of 40 ms in place of its loop thread.
 */
public class GameTest
{
	static GameMIDlet midlet;

	@BeforeClass
	public static void startEmulator()
	{
		if(GameMIDlet.getInstance()==null)
		{
			Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
		}
		midlet = GameMIDlet.getInstance();
		// Clearing the loop thread leaves the tests as the only source of frames, so timings are
		// exact.
		midlet.destroyApp(true);
	}

	static void run(int ms)
	{
		// Rounds up to whole 40 ms frames: run(80) is two frames and run(30) is one.
		for(int t=0;t<ms;t+=40) midlet.step(40);
	}

	static void press(int action)
	{
		// getKeyCode turns the game action back into a key code, so GameCanvas maps it to the same
		// action.
		midlet.canvas.keyPressed(midlet.canvas.getKeyCode(action));
	}

	static void release(int action)
	{
		midlet.canvas.keyReleased(midlet.canvas.getKeyCode(action));
	}

	static void tap(int action)
	{
		press(action);
		release(action);
	}

	/** Picks STAGE index+1 on a new title, as a user does. */
	static void startStage(int index)
	{
		// A new GameScreen must finish loading before the title accepts keys; MessageBox.close
		// clears any box left by an earlier test, and DOWN wraps, so any index from 0 to 3 is
		// reached.
		midlet.showTitle();
		while(midlet.state!=GameMIDlet.STATE_TITLE) midlet.step(40);
		MessageBox.close();
		while(midlet.selection!=index) tap(Canvas.DOWN);
		tap(Canvas.FIRE);
	}

	/** The open message box's text, "" when closed. */
	static String box()
	{
		StringBuffer text = new StringBuffer();
		// Joining with single spaces undoes the wrapping of setText for text with single spaces
		// between words.
		for(int i=0;i<MessageBox.lines.size();i++) text.append(i>0 ? " " : "").append(MessageBox.lines.elementAt(i));
		return text.toString();
	}

	static void closeBox()
	{
		// At most ten taps, so a box that never closes cannot hang the test.
		for(int i=0;i<10 && MessageBox.lines.size()>0;i++) tap(Canvas.FIRE);
	}

	static String awaitMessage()
	{
		// Waits up to 20 seconds of game time.
		for(int t=0;t<20000 && box().length()==0;t+=40) midlet.step(40);
		return box();
	}

	/** A charged jump with a trick, landed and rated. */
	static void jump()
	{
		// Holding FIRE for a full second charges full power; UP 300 ms into the jump picks
		// BACKFLIP, and 3 seconds cover the flight and the one-second balance.
		press(Canvas.FIRE);
		run(1000);
		release(Canvas.FIRE);
		run(300);
		tap(Canvas.UP);
		run(3000);
	}

	@Test
	public void stageOneGuideIsClearedByAJumpAndTheNextGuideFollows()
	{
		startStage(0);
		String first = awaitMessage();
		assertTrue(first.startsWith("Welcome!"));
		closeBox();
		run(80);
		jump();
		assertEquals("Nice jump!", awaitMessage());
		closeBox();
		assertTrue(awaitMessage().startsWith("Hold FIRE longer"));
	}

	@Test
	public void stageOneGuideFailsAfterThirtySecondsAndIsRetried()
	{
		startStage(0);
		String guide = awaitMessage();
		closeBox();
		// Thirty seconds pass with no result shown, and the fail text is expected within 3.2
		// seconds more.
		run(30000);
		assertEquals("", box());
		run(3200);
		assertEquals("No jump landed. Try again.", box());
		closeBox();
		assertEquals(guide, awaitMessage());
	}

	@Test
	public void stageTwoClearsWithItsJingleAndAdvancesThenFailsAndRetries()
	{
		final Vector tracks = new Vector();
		// The replacement only records track ids; the FIRE on the title itself adds track 23, and
		// the jingles are expected after it.
		midlet.sound = new MusicPlayer()
		{
			public void playTrack(int resId, int repeat)
			{
				tracks.addElement(new Integer(resId));
			}
		};
		startStage(1);
		assertEquals("Score 100 points before the goal.", awaitMessage());
		closeBox();
		run(5100);
		jump();
		assertEquals("Mission clear!", awaitMessage());
		assertEquals(new Integer(25), tracks.elementAt(1));
		closeBox();
		String next = awaitMessage();
		assertEquals("Score 200 points within 8 seconds.", next);
		closeBox();
		run(5100);
		assertEquals("Too slow!", awaitMessage());
		assertEquals(new Integer(26), tracks.lastElement());
		closeBox();
		assertEquals(next, awaitMessage());
	}

	@Test
	public void stageFourRunsItsOneMissionAndReturnsToTheTitle()
	{
		startStage(3);
		assertEquals("Free run: score as many points as you can.", awaitMessage());
		closeBox();
		run(5100);
		assertEquals("Run over. Well done!", awaitMessage());
		closeBox();
		run(80);
		assertTrue(midlet.state!=GameMIDlet.STATE_PLAY);
	}

	@Test
	public void stageThreeRunsEachMissionThenItsFinalMessage()
	{
		startStage(2);
		assertEquals("Run 1 of 2: score 150 points.", awaitMessage());
		closeBox();
		run(5100);
		assertEquals("Run 1 missed.", awaitMessage());
		closeBox();
		assertEquals("Run 2 of 2: score 300 points within 10 seconds.", awaitMessage());
		closeBox();
		run(5100);
		assertEquals("Run 2 missed.", awaitMessage());
		closeBox();
		assertEquals("Run 2 missed.", awaitMessage());
		closeBox();
		run(80);
		assertTrue(midlet.state!=GameMIDlet.STATE_PLAY);
	}

	@Test
	public void messageBoxPagesWithDownFireAndUpAndReopensWithZero()
	{
		startStage(0);
		String guide = awaitMessage();
		assertFalse(MessageBox.isLastPage());
		tap(Canvas.DOWN);
		assertTrue(MessageBox.isLastPage());
		tap(Canvas.UP);
		assertFalse(MessageBox.isLastPage());
		tap(Canvas.FIRE);
		assertTrue(MessageBox.isLastPage());
		tap(Canvas.DOWN);
		assertEquals("", box());
		run(80);
		// Raw key code 48, the '0' key, is expected to reopen the current guide.
		midlet.canvas.keyPressed(48);
		assertEquals(guide, box());
	}

	@Test
	public void inputIsIgnoredOnceTheTrialTimeIsUp()
	{
		startStage(1);
		// After 45040 ms of play with the guide still open, FIRE must leave the text unchanged.
		run(45040);
		tap(Canvas.FIRE);
		assertEquals("Score 100 points before the goal.", box());
	}

	@Test
	public void hudShowsPowerAndScore()
	{
		startStage(1);
		run(80);
		closeBox();
		run(7000);
		press(Canvas.FIRE);
		run(500);
		Image image = Image.createImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		midlet.screen.paint(image.getGraphics());
		int[] pixel = new int[1];
		// The mask keeps the top 5, 6 and 5 bits of red, green and blue, so the check holds on
		// 16-bit displays.
		image.getRGB(pixel, 0, 1, 6, 11, 1, 1);
		assertEquals(0x72ff00 & 0xf8fcf8, pixel[0] & 0xf8fcf8);
		image.getRGB(pixel, 0, 1, GameMIDlet.screenWidth - 6, 11, 1, 1);
		assertEquals(0, pixel[0] & 0xffffff);
	}

	@Test
	public void musicRepeatsAsAskedAndStopsWhenSoundIsTurnedOff() throws Exception
	{
		MusicPlayer music = new MusicPlayer();
		Field field = MusicPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		// Repeat 2 keeps the player through one end of media and drops it at the second, while -1
		// keeps it through any number.
		music.playTrack(25, 2);
		Player player = (Player)field.get(music);
		music.playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
		assertSame(player, field.get(music));
		music.playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
		assertNull(field.get(music));
		music.playTrack(23, -1);
		player = (Player)field.get(music);
		for(int i=0;i<3;i++) music.playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
		assertSame(player, field.get(music));
		// Turning sound off closes the player, and playTrack then creates none.
		music.setEnabled(false);
		assertEquals(Player.CLOSED, player.getState());
		music.playTrack(23, -1);
		assertNull(field.get(music));
	}
}
