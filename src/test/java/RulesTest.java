/*
 * Checks the rules that the gameplay tests depend on, one piece at a time: slope projection,
 * staying on the course, rating limits, vector normalising, box wrapping and paging, mission
 * timing and scoring, and the loading of data entries. It starts the same emulator first, because
 * fonts and images need it.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the jobs rest on.
 */
public class RulesTest
{
	@BeforeClass
	public static void startEmulator()
	{
		GameTest.startEmulator();
	}

	static DataInputStream shorts(int... values) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		// writeShort writes big-endian, the byte order that readShort expects.
		for(int value : values) dos.writeShort(value);
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void slopeProjectsThePointOntoItsLineAndTurnsTheVelocityAlongIt() throws Exception
	{
		Slope slope = new Slope(shorts(0, 0, 0, 400, -300, 0));
		int[] point = { 400, 200 };
		Vector3 velocity = new Vector3(0, 100, 0);
		slope.projectPoint(point, velocity);
		// The expected point (160, -120) is the foot of the perpendicular from (400, 200) to a
		// line through the origin with direction (0.8, -0.6), and the velocity is expected to keep
		// its length 100 along that direction.
		assertEquals(160, point[0], 2);
		assertEquals(-120, point[1], 2);
		assertEquals(80, velocity.x, 2);
		assertEquals(-60, velocity.y, 2);
	}

	@Test
	public void stageKeepsTheRiderOnEachSlopeDownToTheGoal() throws Exception
	{
		DataInputStream course = new DataInputStream(new ByteArrayInputStream(Resource.loadBytes(1, "r")));
		Slope[] slopes = new Slope[course.readShort()];
		for(int i=0;i<slopes.length;i++) slopes[i] = new Slope(course);
		Stage stage = new Stage();
		stage.load(0);
		stage.load(1);
		int[] position = stage.getPlayer().position;
		// Steps the stage in 40 ms frames for up to 20 seconds with no input, so the rider only
		// slides.
		for(int t=0;t<20000 && !stage.isGoalReached();t+=40)
		{
			stage.update(40);
			for(Slope slope : slopes)
			{
				if(position[0]>=slope.getX(0) && position[0]<=slope.getX(1))
				{
					float along = (position[0] - slope.getX(0)) / (slope.getX(1) - slope.getX(0));
					// A tolerance of 16 units is two pixels at the course's 8 units per pixel.
					assertEquals(slope.getY(0) + along * (slope.getY(1) - slope.getY(0)), position[1], 16);
				}
			}
		}
		assertTrue(stage.isGoalReached());
	}

	@Test
	public void ratingLimitIsTheOverrideWhenPositiveElseTheBase() throws Exception
	{
		Rating rating = new Rating();
		rating.read(new DataInputStream(new ByteArrayInputStream(new byte[] { 0, 1, 'g', 0, 1, 'c', 0, 1, 'f', 1, 0x2c, 0, 0 })));
		assertEquals("g", rating.guide);
		assertEquals(300, rating.getLimit(0));
		rating.read(new DataInputStream(new ByteArrayInputStream(new byte[] { 0, 0, 0, 0, 0, 0, 1, 0x2c, 0, (byte)250 })));
		assertEquals(250, rating.getLimit(0));
	}

	@Test
	public void normalizeGivesUnitLengthForSmallAndLargeVectorsAndKeepsZero()
	{
		Vector3 small = new Vector3(1, 1, 0);
		small.normalize();
		assertEquals(0.707f, small.x, 0.01f);
		assertEquals(0.707f, small.y, 0.01f);
		Vector3 large = new Vector3(30000, 40000, 0);
		large.normalize();
		// 30000² + 40000² exceeds the int range, so this checks that normalize copes with large
		// components; a length of 50000 gives (0.6, 0.8).
		assertEquals(0.6f, large.x, 0.02f);
		assertEquals(0.8f, large.y, 0.02f);
		Vector3 zero = new Vector3();
		zero.normalize();
		assertEquals(0, zero.length(), 0);
	}

	@Test
	public void messageBoxWrapsWordsToItsWidthAndPagesWithinItsText()
	{
		String text = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen";
		Font font = Font.getDefaultFont();
		// A height of 8 plus two font lines gives two lines per page, and a width of 80 leaves 72
		// pixels for text.
		MessageBox.open(0, 0, 80, 8 + font.getHeight() * 2, 255, 1, 0);
		MessageBox.setText(text);
		StringBuffer joined = new StringBuffer();
		for(int i=0;i<MessageBox.lines.size();i++)
		{
			String line = (String)MessageBox.lines.elementAt(i);
			assertTrue(line, font.stringWidth(line) <= 72);
			joined.append(i>0 ? " " : "").append(line);
		}
		assertEquals(text, joined.toString());
		// The page count is the line count halved, rounded up.
		int pages = (MessageBox.lines.size() + 1) / 2;
		assertTrue(pages > 1);
		MessageBox.scroll(-1);
		assertEquals(0, MessageBox.page);
		for(int i=0;i<pages + 2;i++) MessageBox.scroll(1);
		assertEquals(pages - 1, MessageBox.page);
		assertTrue(MessageBox.isLastPage());
		MessageBox.close();
	}

	@Test
	public void missionCountsPointsOnlyWithinItsTimeLimit()
	{
		Mission.start(9);
		assertEquals("Score 200 points within 8 seconds.", Mission.getMessage());
		// Record 9 has an 8-second limit, so 4000 ms leave half of it: gauge 32768, value 400.
		Mission.update(4000);
		assertEquals(32768, Mission.getTimeGauge());
		assertEquals(400, Mission.getTimeValue());
		Mission.addPoints(150, "SPIN", "GOOD");
		Mission.update(5000);
		// After 9 seconds the timer is at 0, so this second 150 is not counted.
		Mission.addPoints(150, "SPIN", "GOOD");
		assertEquals(150, Mission.getScore());
		assertFalse(Mission.isCleared());
		Mission.finish();
		assertEquals("Too slow!", Mission.getMessage());
	}

	@Test
	public void missionClearsAtItsLimitUnlessTimeIsOver()
	{
		Mission.start(11);
		// Record 11 is untimed, so the gauge reads 0.
		assertEquals(0, Mission.getTimeGauge());
		assertNull(Mission.getLabel(0));
		Mission.addPoints(250, "BACKFLIP", "GREAT");
		assertEquals("BACKFLIP", Mission.getLabel(0));
		assertEquals("GREAT", Mission.getLabel(1));
		assertTrue(Mission.isCleared());
		Mission.finish();
		assertEquals("Mission clear!", Mission.getMessage());
		// timeOver overrides a score that meets the limit.
		Mission.timeOver();
		assertFalse(Mission.isCleared());
	}

	@Test
	public void dataEntriesLoad()
	{
		assertEquals(1, GameData.getInt(26));
		// Mission 19 + entry 38 must exist and the next must not, so getMessage, called before
		// finish, returns a null guide for it.
		Mission.start(19 + GameData.getInt(38));
		assertNotNull(Mission.getMessage());
		Mission.start(20 + GameData.getInt(38));
		assertNull(Mission.getMessage());
		assertEquals(80, Resource.loadImage(10, "r").getWidth());
		assertEquals(112, Resource.loadImage(11, "r").getWidth());
		GameScreen screen = new GameScreen();
		// GameScreen loads in two steps: step 0 reports more to come, and step 1 reports that
		// loading is done.
		assertFalse(screen.loadResources(0));
		assertTrue(screen.loadResources(1));
	}
}
