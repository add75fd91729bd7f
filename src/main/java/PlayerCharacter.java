/*
 * Simulates the rider in course units with y pointing up. Sliding keeps only a speed and takes its
 * direction from the slope each frame, and a released FIRE charge launches a ballistic jump.
 * Landing starts a one-second balance whose drift the player steers against, after which the
 * landing is rated and its points go to Mission.addPoints. stop and reset freeze and restart all
 * motion.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 自キャラ
 * state 0: 滑走中, 1: ジャンプ中, 2: 着地のバランス
 */
public class PlayerCharacter
{
	private final static float GRAVITY	= 600.0f;	//単位/秒^2
	private final static float DRAG		= 0.2f;
	private final static String[] LANDINGS	= { "GREAT", "GOOD", "BAD" };
	public float power					= 0.0f;
	int[] position						= new int[2];
	private Vector3 velocity			= new Vector3();
	private Random random				= new Random();
	private int state;
	private int pose;		//0: 通常, 1: ガイド成功, 2: クリア, 3: 失敗
	boolean stopped;
	private boolean paused;
	private boolean charging;
	private int airTime;
	private int balanceTime;
	private float offset;
	private int drift;
	private int steer;
	private String trick;
	public Vector3 getVelocity()
	{
		return velocity;
	}
	public int getState()
	{
		return state;
	}
	public int getOffset()
	{
		return (int)offset;
	}
	public void onGuideSuccess()
	{
		stop(1);
	}
	public void onClear()
	{
		stop(2);
	}
	public void onFail()
	{
		stop(3);
	}
	public void pause()
	{
		paused = true;
	}
	public void resume()
	{
		paused = false;
	}
	/**
	 * 止まって reset までそのポーズを取る
	 */
	void stop(int newPose)
	{
		pose = newPose;
		stopped = true;
		state = 0;
		power = 0.0f;
		charging = false;
		velocity.set(0, 0, 0);
	}
	/**
	 * スタート地点に静止
	 */
	void reset(int x, int y)
	{
		stop(0);
		stopped = false;
		position[0] = x;
		position[1] = y;
	}
	public void keyPressed(int key, int action)
	{
		if(paused || stopped) return;
		if(state==0 && action==Canvas.FIRE)
		{
			charging = true;
		}
		else if(state==1 && trick==null && (action==Canvas.UP || action==Canvas.DOWN || action==Canvas.LEFT || action==Canvas.RIGHT))
		{
			// Only the first arrow in a jump sets the trick; once it is set, LEFT and RIGHT steer
			// instead.
			trick = action==Canvas.UP ? "BACKFLIP" : action==Canvas.DOWN ? "FRONTFLIP" : "SPIN";
		}
		else if(action==Canvas.LEFT || action==Canvas.RIGHT)
		{
			steer = action==Canvas.LEFT ? -1 : 1;
		}
	}
	public void keyReleased(int key, int action)
	{
		if(paused || stopped) return;
		if(action==Canvas.FIRE && charging)
		{
			// 溜めた力の分だけ高く跳ぶ
			charging = false;
			// A full charge adds 500 units/s upward on top of the slope velocity, which keeps the
			// forward motion.
			velocity.y += 150.0f + 350.0f * power;
			power = 0.0f;
			trick = null;
			airTime = 0;
			state = 1;
		}
		else if(action==Canvas.LEFT || action==Canvas.RIGHT)
		{
			steer = 0;
		}
	}
	/**
	 * @param	elapsed	前回の更新からの経過時間
	 * @param	slope	いま滑っている斜面
	 */
	public void update(int elapsed, Slope slope)
	{
		if(paused || stopped) return;
		float dt = elapsed / 1000.0f;
		if(state==1)
		{
			airTime += elapsed;
			velocity.y -= GRAVITY * dt;
			move(dt);
			// 斜面への垂線の足より下なら着地
			int[] ground = { position[0], position[1] };
			// A throwaway vector is passed so the velocity in the air is left as it is.
			slope.projectPoint(ground, new Vector3());
			if(position[1] <= ground[1])
			{
				position[1] = ground[1];
				velocity.y = 0.0f;
				offset = 0.0f;
				// The drift side is random, and it pushes 60 units per second until steered.
				drift = random.nextInt(2)==0 ? -60 : 60;
				balanceTime = 0;
				state = 2;
			}
			return;
		}
		if(charging)
		{
			// Power fills in one second of holding FIRE.
			power = Math.min(power + dt, 1.0f);
		}
		if(state==2)
		{
			// Steering adds ±150 against the ±60 drift, and the offset stays in -100..100.
			offset = Math.min(Math.max(offset + (drift + steer * 150) * dt, -100.0f), 100.0f);
			balanceTime += elapsed;
			if(balanceTime >= 1000)
			{
				// 着地の評価: 中心に近いほど得点が高い
				int rank = Math.abs(offset) < 30 ? 0 : Math.abs(offset) < 70 ? 1 : 2;
				// Example: 1500 ms in the air with a trick gives 150 + 100 = 250, halved once per
				// rank: GOOD 125, BAD 62.
				int points = (airTime / 10 + (trick!=null ? 100 : 0)) >> rank;
				Mission.addPoints(points, trick!=null ? trick : "JUMP", LANDINGS[rank]);
				state = 0;
			}
		}
		// 斜面に沿って重力で加速する
		float speed = velocity.length();
		// With (1,0,0) passed in, projectPoint leaves the slope's unit direction in velocity and
		// snaps position onto the slope.
		velocity.set(1, 0, 0);
		slope.projectPoint(position, velocity);
		// -velocity.y is the slope's drop per unit length; on a 0.6 drop, speed gains 360 units/s²
		// less drag and levels out at 1800.
		speed += (-velocity.y * GRAVITY - speed * DRAG) * dt;
		velocity.scale(speed);
		move(dt);
	}
	private void move(float dt)
	{
		// Each axis is truncated every frame, so motion of less than one unit in a frame is lost.
		position[0] += (int)(velocity.x * dt);
		position[1] += (int)(velocity.y * dt);
	}
	/**
	 * 足元を (x, y) にして描画
	 */
	public void paint(Graphics graphics, int x, int y)
	{
		graphics.setColor(0x2040c0);
		if(pose==3)
		{
			graphics.fillRect(x - 10, y - 5, 20, 5);
			return;
		}
		// Lean moves the body up to 5 pixels either way.
		int lean = getOffset() / 20;
		graphics.fillRect(x - 3 + lean, y - 14, 6, 10);
		graphics.fillArc(x - 3 + lean, y - 20, 6, 6, 0, 360);
		graphics.setColor(0);
		if(state==1 && trick!=null)
		{
			graphics.drawLine(x - 2, y - 10, x + 2, y + 2);
		}
		else
		{
			graphics.drawLine(x - 8, y - 3, x + 8, y - 3);
		}
		if(pose!=0)
		{
			graphics.drawLine(x - 3, y - 13, x - 7, y - 20);
			graphics.drawLine(x + 3, y - 13, x + 7, y - 20);
		}
	}
}
