/*
 * Reads the three shared strings in order with DataInputStream.readUTF, stopping silently at the
 * first read that fails.
 */
import java.io.DataInputStream;

/**
 * データレコードの共通部分: ミッションの説明、クリア時と失敗時のメッセージ
 */
public class DataRecord
{
	public String guide;
	public String clearMessage;
	public String failMessage;
	public void read(DataInputStream dis) 
	{
		try 
		{
			guide = dis.readUTF();
			clearMessage = dis.readUTF();
			failMessage = dis.readUTF();
		} 
		catch (Exception e) {}
	}
}
