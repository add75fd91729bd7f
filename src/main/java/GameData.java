/*
 * Keeps a table of ints from resource 0 of pack "r", decoded on first access as big-endian
 * four-byte values; getInt and setInt share that table, so writes change only the in-memory copy.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * ゲームデータ: 項目 0 の int の表
 */
public class GameData
{
	public static boolean messageVisible	= false;
	private static int[] values				= null;
	public static int getInt(int index)
	{
		return table()[index];
	}
	public static void setInt(int index, int value)
	{
		table()[index]=value;
	}
	private static int[] table()
	{
		if(values==null)
		{
			byte[] data=Resource.loadBytes(0, "r");
			values=new int[data.length/4];
			DataInputStream dis=new DataInputStream(new ByteArrayInputStream(data));
			try
			{
				for(int i=0;i<values.length;i++) values[i]=dis.readInt();
			}
			catch(Exception e) {}
		}
		return values;
	}
}
