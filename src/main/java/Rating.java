/*
 * Adds two shorts to a record; getLimit returns the override when it is positive, otherwise the
 * base value, and ignores its argument.
 */
import java.io.DataInputStream;

public class Rating extends DataRecord
{
	private int baseValue;
	private int overrideValue;
	private int level			= 0;
	public int points;
	public void read(DataInputStream dis) 
	{
		super.read(dis);
		try 
		{
			baseValue = dis.readShort();
			overrideValue = dis.readShort();
		} 
		catch (Exception e) {}
	}
	public int getLimit(int actualValue) 
	{
		if(overrideValue>0) return overrideValue;
		return baseValue;
	}
}
