/*
 * Holds the current mission in static state: start loads its record, update counts down its timer,
 * addPoints banks landed jumps, and finish or timeOver end it; getMessage then picks the guide, or
 * the clear or fail text.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * ミッション: 項目 2 に番号順のレコード (Rating、制限時間の秒数)
 */
public class Mission
{
	private static Rating rating		= new Rating();
	private static int timeLimit		= 0;
	private static int timeLeft			= 0;
	private static boolean finished		= false;
	private static boolean timedOut		= false;
	private static String[] labels		= new String[2];
	public static void start(int number)
	{
		DataInputStream dis=new DataInputStream(new ByteArrayInputStream(Resource.loadBytes(2, "r")));
		try
		{
			// Each pass reads the next record over the last, so the one kept is record number,
			// counted from 1; its seconds become milliseconds, for example 8 becomes 8000.
			for(int i=0;i<number;i++)
			{
				rating=new Rating();
				rating.read(dis);
				timeLimit=dis.readShort()*1000;
			}
		}
		catch(Exception e) {}
		timeLeft=timeLimit;
		labels[0]=labels[1]=null;
		finished=timedOut=false;
	}
	/**
	 * @param	elapsed	前回の更新からの経過時間
	 */
	public static void update(int elapsed)
	{
		if(!finished && timeLimit>0)
		{
			timeLeft=Math.max(timeLeft-elapsed, 0);
		}
	}
	/**
	 * 着地したジャンプの得点: 制限時間内だけ数える
	 */
	public static void addPoints(int points, String trick, String landing)
	{
		// A limit of 0 means untimed, so points count until finish.
		if(!finished && (timeLimit==0 || timeLeft>0))
		{
			rating.points+=points;
			labels[0]=trick;
			labels[1]=landing;
		}
	}
	public static void finish()
	{
		finished=true;
	}
	public static void timeOver()
	{
		timedOut=true;
	}
	public static boolean isCleared()
	{
		return !timedOut && rating.points>=rating.getLimit(rating.points);
	}
	public static String getMessage()
	{
		if(!finished) return rating.guide;
		return isCleared() ? rating.clearMessage : rating.failMessage;
	}
	public static int getScore()
	{
		return rating.points;
	}
	public static int getTimeGauge()
	{
		// The gauge is 65536 when full; long keeps timeLeft*65536 in range, for example 4000 of
		// 8000 ms gives 32768.
		return timeLimit>0 ? (int)((long)timeLeft*65536/timeLimit) : 0;
	}
	public static int getTimeValue()
	{
		// Hundredths of a second: 4000 ms reads as 400.
		return timeLeft/10;
	}
	public static String getLabel(int index)
	{
		return labels[index];
	}
}
