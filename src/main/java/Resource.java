/*
 * Reads a classpath resource at /pack/id fully into a byte array in 1 KB chunks, returning null if
 * opening or reading fails; loadImage decodes those bytes into an Image.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * リソース読み出し: 項目 id はリソースパック pack の /pack/id
 */
public class Resource
{
	public static byte[] loadBytes(int id, String pack)
	{
		try
		{
			InputStream is=Resource.class.getResourceAsStream("/" + pack + "/" + id);
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			byte[] buffer=new byte[1024];
			for(int n=is.read(buffer);n>0;n=is.read(buffer))
			{
				bos.write(buffer, 0, n);
			}
			is.close();
			return bos.toByteArray();
		}
		catch(Exception e) { return null; }
	}
	public static Image loadImage(int id, String pack)
	{
		byte[] data=loadBytes(id, pack);
		return Image.createImage(data, 0, data.length);
	}
}
