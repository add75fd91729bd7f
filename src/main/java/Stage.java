/*
 * Holds the course as a chain of slopes and the rider on it, with phase as the index of the
 * rider's current slope. update ticks the mission timer, moves phase past each slope end, stops
 * the rider at the last slope's end and then moves the rider on the current slope. Drawing centres
 * a camera on the rider in play and on a scrolling point for the title.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * コース: 項目 1 に斜面の数 (short) と斜面
 */
public class Stage
{
	private Slope[] slopes;
	private PlayerCharacter player		= null;
	private int phase;
	private int scroll;
	public int getLoadCount()
	{
		return 1;
	}
	/**
	 * 0: コース, 1: 自キャラ
	 */
	public void load(int index)
	{
		if(index==0)
		{
			DataInputStream dis=new DataInputStream(new ByteArrayInputStream(Resource.loadBytes(1, "r")));
			try
			{
				slopes=new Slope[dis.readShort()];
			}
			catch(Exception e) {}
			for(int i=0;i<slopes.length;i++)
			{
				slopes[i]=new Slope(dis);
			}
		}
		else
		{
			player=new PlayerCharacter();
			// reset places the rider at the first slope's start, so index 0 must be loaded before
			// index 1.
			reset();
		}
	}
	public PlayerCharacter getPlayer()
	{
		return player;
	}
	public void setPhase(int index)
	{
		phase=index;
	}
	public void setScroll(int amount)
	{
		// Wraps at the goal's x so the title scroll loops over the course.
		scroll=amount % (int)goal().getX(1);
	}
	public void reset()
	{
		phase=0;
		player.reset((int)slopes[0].getX(0), (int)slopes[0].getY(0));
	}
	public boolean isGoalReached()
	{
		return player.position[0]>=goal().getX(1);
	}
	private Slope goal()
	{
		return slopes[slopes.length - 1];
	}
	/**
	 * @param	elapsed	前回の更新からの経過時間
	 */
	public void update(int elapsed)
	{
		Mission.update(elapsed);
		while(phase<slopes.length - 1 && player.position[0]>slopes[phase].getX(1))
		{
			phase++;
		}
		// Checking stopped makes the snap to the goal happen once; the following player.update
		// returns at once because the rider is stopped.
		if(isGoalReached() && !player.stopped)
		{
			// ゴールで止まる
			player.position[0]=(int)goal().getX(1);
			player.position[1]=(int)goal().getY(1);
			player.stop(0);
		}
		player.update(elapsed, slopes[phase]);
	}
	/**
	 * 自キャラを追って描画
	 */
	public void paint(Graphics graphics)
	{
		drawCourse(graphics, player.position[0], player.position[1]);
		player.paint(graphics, GameMIDlet.screenWidth/3, GameMIDlet.screenHeight/2);
	}
	/**
	 * スクロール位置のコースを描画
	 */
	public void paintScene(Graphics graphics)
	{
		// Camera height follows the straight line from start to goal: at half the goal's x it sits
		// halfway between their heights.
		drawCourse(graphics, scroll, (int)(slopes[0].getY(0) + (goal().getY(1) - slopes[0].getY(0))*scroll/goal().getX(1)));
	}
	/**
	 * 空と斜面: 8 単位が 1 ドット、(cameraX, cameraY) が画面の左から 1/3、上から 1/2
	 */
	private void drawCourse(Graphics graphics, int cameraX, int cameraY)
	{
		int width=GameMIDlet.screenWidth, height=GameMIDlet.screenHeight;
		graphics.setColor(0x9fd4ff);
		graphics.fillRect(0, 0, width, height);
		int x2=0, y2=0;
		for(int i=0;i<slopes.length;i++)
		{
			// World to screen is 8 units per pixel, with y flipped so that up in the world is up
			// on screen; for example, 80 units right of the camera is 10 pixels right of width/3.
			int x1=width/3 + (((int)slopes[i].getX(0) - cameraX)>>3);
			int y1=height/2 - (((int)slopes[i].getY(0) - cameraY)>>3);
			x2=width/3 + (((int)slopes[i].getX(1) - cameraX)>>3);
			y2=height/2 - (((int)slopes[i].getY(1) - cameraY)>>3);
			graphics.setColor(0xffffff);
			graphics.fillTriangle(x1, y1, x2, y2, x2, height);
			graphics.fillTriangle(x1, y1, x2, height, x1, height);
			graphics.setColor(0x6080a0);
			graphics.drawLine(x1, y1, x2, y2);
		}
		graphics.setColor(0xff0000);
		graphics.drawLine(x2, y2, x2, y2 - 20);
		graphics.fillRect(x2, y2 - 20, 10, 6);
	}
}
