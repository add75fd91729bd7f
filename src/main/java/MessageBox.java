/*
 * Holds one shared text box in static fields: open sets its rectangle, colours and starting page,
 * setText wraps text into lines, paint draws the current page, scroll moves between pages, and
 * close empties the lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * メッセージボックス
 */
public class MessageBox
{
	private static int boxX, boxY, boxWidth, boxHeight;
	private static int background;
	private static int border;
	static int page;
	static Vector lines				= new Vector();
	private static Font font		= Font.getDefaultFont();
	/**
	 * @param	color	背景色
	 * @param	frame	枠線の太さ
	 * @param	first	最初に表示するページ
	 */
	public static void open(int x, int y, int width, int height, int color, int frame, int first)
	{
		boxX=x; boxY=y; boxWidth=width; boxHeight=height;
		background=color;
		border=frame;
		page=first;
	}
	/**
	 * 枠の幅に収まるように単語で折り返す
	 */
	public static void setText(String text)
	{
		lines.removeAllElements();
		String line="";
		// Using <= lets the last word, which has no space after it, pass through the loop once
		// with end set to the text length.
		for(int start=0;start<=text.length();)
		{
			int end=text.indexOf(' ', start);
			if(end<0) end=text.length();
			String word=text.substring(start, end);
			// A word wider than the box still starts a line, because an empty line always takes
			// the word; the 8 leaves the 4-pixel inset that paint uses on each side.
			if(line.length()>0 && font.stringWidth(line + " " + word)>boxWidth - 8)
			{
				lines.addElement(line);
				line=word;
			}
			else
			{
				line=line.length()>0 ? line + " " + word : word;
			}
			start=end + 1;
		}
		lines.addElement(line);
	}
	private static int linesPerPage()
	{
		// At least one line, so scroll never divides by zero; for example, a height of 8 plus two
		// font heights gives 2.
		return Math.max((boxHeight - 8)/font.getHeight(), 1);
	}
	public static void paint(Graphics graphics)
	{
		graphics.setColor(background);
		graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
		graphics.setColor(0xffffff);
		for(int i=0;i<border;i++)
		{
			graphics.drawRect(boxX + i, boxY + i, boxWidth - 1 - 2*i, boxHeight - 1 - 2*i);
		}
		graphics.setFont(font);
		int perPage=linesPerPage();
		for(int i=page*perPage;i<lines.size() && i<(page + 1)*perPage;i++)
		{
			graphics.drawString((String)lines.elementAt(i), boxX + 4, boxY + 4 + (i - page*perPage)*font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		if(!isLastPage())
		{
			// 続きがある印
			int x=boxX + boxWidth - 10, y=boxY + boxHeight - 8;
			graphics.fillTriangle(x, y, x + 6, y, x + 3, y + 4);
		}
	}
	public static void scroll(int amount)
	{
		// Clamps to 0..(lines-1)/perPage: 5 lines at 2 per page allow pages 0 to 2.
		page=Math.min(Math.max(page + amount, 0), (lines.size() - 1)/linesPerPage());
	}
	public static boolean isLastPage()
	{
		return (page + 1)*linesPerPage()>=lines.size();
	}
	public static void close()
	{
		lines.removeAllElements();
	}
}
