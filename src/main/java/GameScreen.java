/*
 * Runs one play session of the stage. Resources load in steps through repeated loadResources
 * calls. After that, each update advances a state machine picked by the mode in
 * GameData.getInt(21), steps the stage except while a message box is open or a start countdown
 * runs, and counts down timeLeft. paint draws the stage, then a HUD of gauges, digits and labels,
 * then any open message. Key presses go to the message box while one is open and otherwise to the
 * player. Once timeLeft drops below zero a time-up image is overlaid and input is ignored; the
 * caller polls isFinished to learn that the session is over.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 遊戯画面
 */
public class GameScreen
{
	/**
	 * Static, so it keeps its value across GameScreen instances; mode 5 resets it to 1 in init,
	 * and updateStage3 uses it to pick missions and count stages.
	 */
	private static int stageIndex;
	/**
	 * Countdown separate from stateTimer. update lowers it only while it is not negative, so it
	 * stops just below zero; init resets it.
	 */
	private int timeLeft        = 45000;
	/**
	 * Loaded lazily by paint the first time timeLeft goes negative, then reused.
	 */
	private Image timeUpImage;

	public GameScreen() 
	{
		// 0 matches no state constant, so the stage handlers do nothing until init picks a start
		// state.
		state = 0;
	}

	/**
	 * Values come in blocks of ten per mode. paint tests the range above STATE_INTRO1 and below
	 * STATE_INTRO21 to show the warning image only in the first mode, so renumbering must keep
	 * these blocks apart.
	 */
	private final static int STATE_INTRO1 = 10;	//開始
	private final static int STATE_INTRO2 = 11;	//ガイダンス表示
	private final static int STATE_INTRO3 = 12;	//ガイダンスOK待ち
	private final static int STATE_INTRO4 = 13;	//操作待ち
	private final static int STATE_CLEAR_1  = 14;	//成功

	private final static int STATE_NEXTTIMING1 = 15;	//次へ
	private final static int STATE_OVER1 = 16;	//失敗

	private final static int STATE_NEXTTIMING_OVER1 = 17;	//失敗メッセージ表示後

	
	private final static int STATE_INTRO21 = 20;	//開始
	private final static int STATE_INTRO22 = 21;	//ガイダンス表示
	private final static int STATE_INTRO23 = 22;	//ガイダンスOK待ち
	private final static int STATE_INTRO24 = 23;	//スタート待ち
	private final static int STATE_PLAY2  = 24;	//プレイ中

	private final static int STATE_CLEAR_2 = 25;	//クリア
	private final static int STATE_NEXTTIMING2 = 26; //クリアメッセージ表示後
	private final static int STATE_OVER2   = 27;	//失敗
	private final static int STATE_NEXTTIMING_OVER2 = 28; //失敗メッセージ表示後


	private final static int STATE_INTRO31  = 30;	//開始
	private final static int STATE_INTRO32  = 31;	//ガイダンス表示
	private final static int STATE_INTRO33  = 32;	//ガイダンスOK待ち
	private final static int STATE_INTRO34  = 33;	//スタート待ち
	private final static int STATE_PLAY3    = 34;	//プレイ中
	private final static int STATE_CLEAR_3  = 35;	//クリア表示
	private final static int STATE_NEXTTIMING3  = 36; //クリアメッセージ表示後
	private final static int STATE_TILLEND    = 37;	//全て終了

	private int state;
	/**
	 * Adds up elapsed in update and is reset to 0 on most state changes, so each state measures
	 * time from its own entry.
	 */
	private int stateTimer;
	/**
	 * During the countdown states this is stateTimer/1000 (0 to 5); drawArrows uses it as the
	 * arrow frame. progressRemainder holds the time within the current second.
	 */
	private int progressStep;
	private int progressRemainder;
	private int missionNumber;
	/**
	 * Set by showMessage and cleared only when a key closes the box on its last page; while true,
	 * stage.update and keyReleased are skipped.
	 */
	private boolean msgShown		= false;
	private Stage stage  						= new Stage();
	private PlayerCharacter player						= null;
	private Image warningImage;

	/**
	 * リソースを読み出す
	 */
	public boolean loadResources(int index) 
	{
		// Reads the count before loading. Example with a count of 3: indices 0 to 2 return false,
		// and index 3 also calls stage.load, then fetches the player and HUD assets and returns
		// true.
		int max = stage.getLoadCount();
		stage.load(index);
		if(index >= max)
		{
			player         = stage.getPlayer();
			warningImage      = Resource.loadImage(20, "r");
			digitImage        = Resource.loadImage(10, "r");
			progressBarImage  = Resource.loadImage(12, "r");
			arrowImage        = Resource.loadImage(11, "r");
			font              = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			return true;
		}
		return false;
	}

	public void init() 
	{
		// Modes outside 2 to 5 leave state unchanged.
		timeLeft   = 45000;
		finished   = false;
		// Mode 4 starts the single mission run by updateStage4, and mode 5 starts the multi-stage
		// run in updateStage3; both share the STATE_INTRO31 entry.
		switch(GameData.getInt(21))
		{
		case 2:
			state = GameScreen.STATE_INTRO1;
			break;
		case 3:
			state = GameScreen.STATE_INTRO21;
			break;
		case 4:
			state = GameScreen.STATE_INTRO31;
			break;
		case 5:
			stageIndex = 1;
			state = GameScreen.STATE_INTRO31;
			break;
		default:
		}
	}

	/**
	 * @param	elapsed	前回の更新からの経過時間
	 */
	public void update(int elapsed) 
	{
		// Advanced before dispatch, so the handlers already see this frame's time.
		stateTimer += elapsed;
		switch(GameData.getInt(21))
		{
		case 2:
			updateStage1(elapsed);
			break;
		case 3:
			updateStage2(elapsed);
			break;
		case 4:
			updateStage4(elapsed);
			break;
		case 5:
			updateStage3(elapsed);
			break;
		default:
		}
		// The stage is frozen while a message is open and during the pre-start countdown.
		if(!msgShown && state != GameScreen.STATE_INTRO24 && state != GameScreen.STATE_INTRO34)
		{
			stage.update(elapsed);
		}
		if(timeLeft>=0)
		{
			timeLeft-=elapsed;
		}
	}

	/**
	 * 描画
	 */
	public void paint(Graphics graphics) 
	{
		stage.paint(graphics);
		drawHud(graphics);
		if(msgShown) 
		{
			GameData.messageVisible = true;
			MessageBox.paint(graphics);
			// Limited to mode-1 states after STATE_INTRO1.
			if(state>STATE_INTRO1 && state < STATE_INTRO21) 
			{
				graphics.drawImage(warningImage, 16, 31, Graphics.TOP | Graphics.LEFT);
			}
		}
		if(timeLeft<0)
		{
			if(timeUpImage==null)
			{
				timeUpImage = Resource.loadImage(21, "r");
			}
			graphics.drawImage(timeUpImage, 16, 16, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawArrows(Graphics graphics, int step, int backOff)
	{
		// Horizontally centred, a quarter of the way down. backOff is the 0–999 time within the
		// second, so >>5 moves the arrow down by up to 31 pixels and it jumps back each second.
		int baseX=GameMIDlet.screenWidth>>1, baseY=(GameMIDlet.screenHeight>>2)+(backOff>>5);
		// A 21×18 clip selects one frame of the strip: step 3 shows offset 0, step 2 offset 21,
		// step 1 offset 42. Step 0 and step 5 draw nothing.
		if(step >= 1 && step < 4)
		{
			baseX-=10; baseY-=9;
			graphics.setClip(baseX,baseY,21,18);
			graphics.drawImage(arrowImage,baseX - (3-step)*21,baseY,Graphics.TOP|Graphics.LEFT);
			return;
		}
		else if(step == 4)
		{
			// Step 4 shows a wider 49-pixel region that starts 63 pixels into the strip.
			baseX-=24; baseY-=9;
			graphics.setClip(baseX,baseY,49,18);
			graphics.drawImage(arrowImage,baseX - 63,baseY,Graphics.TOP|Graphics.LEFT);
			return;
		}
	}

	/**
	 * ステータスを描画
	 */
	private void drawHud(Graphics graphics) 
	{
		// Earlier drawing may leave a narrower clip, so the full screen is restored first.
		graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		// Scales 60 pixels on a 176-pixel-wide screen; e.g. a width of 240 gives 60*240/176 = 81.
		int gaugeWidth=60*GameMIDlet.screenWidth/176;
		// Maps speed to a 16.16 fraction, where 700 fills the bar; e.g. a length of 350 gives
		// 32768 (half). Clamped at full.
		int scaled=((int)(player.getVelocity().length()*65536.0f/700.0f));
		if(scaled>65536) scaled=65536;
		drawGauge(graphics, 5, 10, gaugeWidth, 11, 0xff3b02, scaled, false,true);
		// Drawn over the speed bar in the same box with no background, and 1.0 fills it.
		if(player.power>0.0f)
		{
			scaled=((int)(player.power * 65536.0f));
			drawGauge(graphics, 5, 10, gaugeWidth, 11, 0x72ff00, scaled, false,false);
		}
		// A positive time gauge shows a mirrored bar at top right with the time value below it;
		// otherwise the score appears in a box as wide as the gauge.
		int timeGauge=Mission.getTimeGauge();
		if(timeGauge>0)
		{
			drawGauge(graphics, GameMIDlet.screenWidth - (gaugeWidth+5), 10, gaugeWidth, 11, 0xfedc20, timeGauge, true,true);
			drawDigits(graphics, GameMIDlet.screenWidth - 5, 10+13, Mission.getTimeValue(), 0);
		}
		else
		{
			drawDigits(graphics, GameMIDlet.screenWidth - 5, 10, Mission.getScore(), gaugeWidth);
		}
		String skillName=Mission.getLabel(0);
		if(skillName!=null)
		{
			graphics.setFont(font);
			graphics.setColor(0);
			graphics.drawString(skillName, 5, 23, Graphics.TOP | Graphics.LEFT);
		}
		String effectName=Mission.getLabel(1);
		if(effectName!=null)
		{
			graphics.setFont(font);
			graphics.setColor(0);
			graphics.drawString(effectName, GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight - 30, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if(player.getState()==2)
		{
			// Subtraction binds tighter than >>, so this is (screenWidth - gaugeWidth)/2, which
			// centres the bar.
			int x=GameMIDlet.screenWidth - gaugeWidth >> 1;
			int y=GameMIDlet.screenHeight - 11 >> 1;
			// Maps an offset of ±100 to ±gaugeWidth/2 around the centre; e.g. offset 100 with
			// width 60 lands 30 pixels right of centre, at the bar's right edge.
			int pos = (player.getOffset() * gaugeWidth / 200) + (GameMIDlet.screenWidth >> 1);
			graphics.setColor(0x97bdd2);
			graphics.fillRect(x,y,gaugeWidth,11);
			graphics.setClip(x,y,gaugeWidth,11);
			graphics.drawImage(progressBarImage,pos,y + 1,Graphics.TOP|Graphics.HCENTER);
			graphics.setClip(0,0,GameMIDlet.screenWidth,GameMIDlet.screenHeight);
			graphics.setColor(0);
			graphics.drawRect(x,y,gaugeWidth,11);
		}
		if(state == GameScreen.STATE_INTRO24||state == GameScreen.STATE_INTRO34)
		{ drawArrows(graphics,progressStep,progressRemainder); }
	}

	private void drawDigits(Graphics graphics, int x, int y, int value, int boxWidth) 
	{
		graphics.setColor(0);
		// Always six digits with leading zeros, each 9 pixels apart, right-aligned at x.
		int digits=6;
		if(boxWidth>0)
		{
			graphics.fillRect(x - boxWidth, y, boxWidth, 12);
			x -= 9 * digits + 1;
		}
		else
		{
			x -= 9 * digits;
			graphics.fillRect(x, y, 9 * digits + 1, 12);
		}
		x++;
		y++;
		// Peels digits from the most significant one. A quotient over 9 is clamped, so 1234567
		// shows as 934567.
		int divisor=100000;
		for(int digitIndex=0;digitIndex<digits;digitIndex++) 
		{
			int remainder=value/divisor;
			value-=remainder*divisor;
			if(remainder>9) remainder=9;
			// Each glyph in the digit strip is 8×10 pixels, chosen by its digit times 8.
			graphics.drawRegion(digitImage, 8 * remainder, 0, 8, 10, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			x += 9;
			divisor /= 10;
		}
	}

	/**
	 * ゲージを描画
	 */
	private void drawGauge(Graphics graphics, int x, int y, int width, int height, int color, int scaled, boolean mirrored
	, boolean border) 
	{
		if(border==true)
		{
			graphics.setColor(0x97bdd2);
			graphics.fillRect(x, y, width, height);
		}
		// scaled is a 16.16 fraction of the width; e.g. 32768 with width 60 gives 30 pixels.
		int partialWidth=(scaled * width) >> 16;
		int endY = y + height;
		int r = (color & 0xff0000) >> 16;
		int g = (color & 0xff00  ) >> 8;
		int b = (color & 0xff    );
		// Fills in 2-pixel bands that darken downward: each channel is multiplied by
		// gradIndex/height. With height 11 there are 6 bands, and the last is at 6/11 brightness.
		int gradIndex=height;
		// A mirrored bar grows leftward from the right edge.
		if(mirrored)
		{
			for(int scanline=y; scanline<endY; scanline+=2) 
			{
				graphics.setColor((r*gradIndex/height<<16)|(g*gradIndex/height<<8)|(b*gradIndex/height));
				graphics.fillRect(x + width - partialWidth, scanline, partialWidth, 2);
				gradIndex--;
			}
		}
		else
		{
			for(int scanline=y; scanline<endY; scanline+=2) 
			{
				graphics.setColor((r*gradIndex/height<<16)|(g*gradIndex/height<<8)|(b*gradIndex/height));
				graphics.fillRect(x, scanline, partialWidth, 2);
				gradIndex--;
			}
		}
		graphics.setColor(0);
		graphics.drawRect(x, y, width, height);
		// Tick marks at 2/16, 5/16 and 9/16 of the width, only on non-mirrored bars.
		if(!mirrored)
		{
			graphics.drawLine(x+(width*2>>4),y,x+(width*2>>4),endY);
			graphics.drawLine(x+(width*5>>4),y,x+(width*5>>4),endY);
			graphics.drawLine(x+(width*9>>4),y,x+(width*9>>4),endY);
		}
				
	}

	// ****ここからSTAGE設定部分****

	/**
	 * STAGEINIT 2
	 */
	private void updateStage2(int elapsed) 
	{
		// Mode 3 runs missions from GameData.getInt(26)+7 through 18, with a countdown before each
		// one, and retries a failed mission.
		if(state == GameScreen.STATE_INTRO21) 
		{
			missionNumber = GameData.getInt(26) + 7;
			msgShown = false;
			stateTimer = 0;
			state = GameScreen.STATE_INTRO22;
			stage.setPhase(0);
		}
		else if(state == GameScreen.STATE_INTRO22) 
		{
			// stateTimer was just set to 0, so this waits exactly one update with a positive
			// elapsed.
			if(stateTimer > 0)
			{
				stage.reset();
				Mission.start(missionNumber);
				showMessage(Mission.getMessage(), true);
				state = GameScreen.STATE_INTRO23;
			}
		}
		else if(state == GameScreen.STATE_INTRO23) 
		{
			if(!msgShown)
			{
				stateTimer=0;
				state=GameScreen.STATE_INTRO24;
			}
		}
		else if(state==GameScreen.STATE_INTRO24)
		{
			// The countdown lasts 5000; e.g. stateTimer 2500 gives step 2 and remainder 500.
			progressStep=stateTimer*5/5000;
			progressRemainder=stateTimer%1000;
			if(stateTimer>5000)
			{
				stateTimer=0;
				state=GameScreen.STATE_PLAY2;
			}
		}
		else if(state==GameScreen.STATE_PLAY2)
		{
			// A round ends on reaching the goal or after 240000. On a timeout, Mission.timeOver is
			// called before finish so the result counts it.
			if(stage.isGoalReached()||stateTimer>240000) 
			{
				if(stateTimer>240000) 
				{
					Mission.timeOver();
				}
				stateTimer=0;
				Mission.finish();
				// The result picks both the jingle and the branch: clear advances, fail retries.
				if(Mission.isCleared()) 
				{
					GameMIDlet.getInstance().sound.playTrack(25, 1);
					player.onClear();
					state=GameScreen.STATE_CLEAR_2;
				}
				else
				{
					GameMIDlet.getInstance().sound.playTrack(26, 1);
					player.onFail();
					state = GameScreen.STATE_OVER2;
				}
			}
		}
		else if(state==GameScreen.STATE_CLEAR_2)
		{
			if(stateTimer>3000) 
			{
				showMessage(Mission.getMessage(), true);
				stateTimer = 0;
				state = GameScreen.STATE_NEXTTIMING2;
			}
		}
		else if(state==GameScreen.STATE_NEXTTIMING2)
		{
			if(!msgShown) 
			{
				missionNumber++;
				stateTimer  = 0;
				stage.setPhase(0);
				if(missionNumber>13+5) 
				{
					finished = true;
				}
				else 
				{
					stage.reset();
					Mission.start(missionNumber);
					GameMIDlet.getInstance().sound.playTrack(23, -1);
					state = GameScreen.STATE_INTRO22;
				}

			}
		}
		else if(state == GameScreen.STATE_OVER2) 
		{
			if(stateTimer>3000) 
			{
				showMessage(Mission.getMessage(), true);
				stateTimer = 0;
				state = GameScreen.STATE_NEXTTIMING_OVER2;
			}
		}
		else if(state == GameScreen.STATE_NEXTTIMING_OVER2) 
		{
			if(!msgShown)
			{
				stateTimer=0;
				stage.setPhase(0);
				// A failed round restarts the same mission without advancing missionNumber.
				stage.reset();
				Mission.start(missionNumber);
				GameMIDlet.getInstance().sound.playTrack(23, -1);
				state=GameScreen.STATE_INTRO22;
			}
		}
	}

	/**
	 * STAGEINIT 1
	 */
	private void updateStage1(int elapsed) 
	{
		// Mode 2 runs missions 1 to 7 with small message boxes and no countdown. STATE_INTRO4 is
		// the play phase itself.
		if(state == GameScreen.STATE_INTRO1) 
		{
			missionNumber = 1;
			msgShown = false;
			stateTimer = 0;
			state = GameScreen.STATE_INTRO2;
			stage.setPhase(0);
		}
		else if(state == GameScreen.STATE_INTRO2) 
		{
			// Waits 1000 before the guidance message; failed rounds come back here, so the mission
			// is started again.
			if(stateTimer > 1000)
			{
				stage.reset();
				Mission.start(missionNumber);
				showMessage(Mission.getMessage(), false);
				state = GameScreen.STATE_INTRO3;
			}
		}
		else if(state == GameScreen.STATE_INTRO3) 
		{
			if(!msgShown)							
			{
				stateTimer=0;
				state=GameScreen.STATE_INTRO4;
			}
		}
		else if(state == GameScreen.STATE_INTRO4) 
		{
			// Both success and the 30000 timeout wait until the player is back in state 0.
			if(Mission.isCleared() && player.getState()==0) 
			{
				Mission.finish();
				player.onGuideSuccess();
				stateTimer=0;
				state=GameScreen.STATE_CLEAR_1;
			}
			else
			{
				if(stateTimer>30000 && player.getState()==0) 
				{
					player.onFail();
					stateTimer=0;
					state = GameScreen.STATE_OVER1;
				}
			}
		}
		else if(state==GameScreen.STATE_CLEAR_1)
		{
			if(stateTimer>3000) 
			{
				showMessage(Mission.getMessage(), false);
				stateTimer=0;
				state=GameScreen.STATE_NEXTTIMING1;
			}	
		}
		else if(state==GameScreen.STATE_NEXTTIMING1)
		{
			if(!msgShown) 
			{
				missionNumber++;
				stateTimer  = 0;
				// Marks the session finished after mission 7.
				if(missionNumber>7) 
				{
					finished = true;
				}
				else 
				{
					state = GameScreen.STATE_INTRO2;
					stage.setPhase(0);
				}

			}
		}
		else if(state == GameScreen.STATE_OVER1) 
		{
			if(stateTimer>3000) 
			{
				Mission.finish();
				showMessage(Mission.getMessage(), false);
				stateTimer = 0;
				state = GameScreen.STATE_NEXTTIMING_OVER1;
			}
		}
		else if(state == GameScreen.STATE_NEXTTIMING_OVER1) 
		{
			if(!msgShown)
			{
				stateTimer=0;
				stage.reset();
				stage.setPhase(0);
				state=GameScreen.STATE_INTRO2;
			}
		}
	}

	/**
	 * STAGEINIT 3
	 */
	private void updateStage3(int elapsed)
	{
		// Mode 5 plays mission 19+stageIndex for each stage until stageIndex passes
		// GameData.getInt(38), then shows one more message. Every round counts as cleared.
		if(state == GameScreen.STATE_INTRO31) 
		{
			missionNumber = 19 + stageIndex;
			msgShown = false;
			stateTimer = 0;
			state = GameScreen.STATE_INTRO32;
			stage.setPhase(0);
		}
		else if(state == GameScreen.STATE_INTRO32) 
		{
			if(stateTimer > 0)
			{
				stage.reset();
				Mission.start(missionNumber);
				showMessage(Mission.getMessage(), true);
				state = GameScreen.STATE_INTRO33;
			}
		}
		else if(state == GameScreen.STATE_INTRO33) 
		{
			if(!msgShown)
			{
				stateTimer=0;
				state=GameScreen.STATE_INTRO34;
			}
		}
		else if(state==GameScreen.STATE_INTRO34)
		{
			progressStep=stateTimer*5/5000;
			progressRemainder=stateTimer%1000;
			if(stateTimer>5000)
			{
				stateTimer=0;
				state=GameScreen.STATE_PLAY3;
			}
		}
		else if(state==GameScreen.STATE_PLAY3)
		{
			if(stage.isGoalReached()||stateTimer>240000) 
			{
				if(stateTimer>240000) 
				{
					Mission.timeOver();
				}
				stateTimer=0;
				Mission.finish();
				player.onClear();
				state=GameScreen.STATE_CLEAR_3;
			}
		}
		else if(state==GameScreen.STATE_CLEAR_3)
		{
			if(stateTimer>3000) 
			{
				showMessage(Mission.getMessage(), true);
				stateTimer = 0;
				state = GameScreen.STATE_NEXTTIMING3;
			}
		}
		else if(state==GameScreen.STATE_NEXTTIMING3)
		{
			if(!msgShown) 
			{
				stateTimer  = 0;
				stageIndex++;
				// E.g. with a limit of 3: stages 1, 2 and 3 play missions 20, 21 and 22, and then
				// stageIndex 4 leads to the final message.
				if(stageIndex>GameData.getInt(38)) 
				{
					showMessage(Mission.getMessage(), true);
					state = GameScreen.STATE_TILLEND;

				}
				else 
				{
					// Going back to STATE_INTRO31 recomputes missionNumber from the new
					// stageIndex.
					stage.reset();
					state = GameScreen.STATE_INTRO31;
				}
			}
		}
		else if(state==GameScreen.STATE_TILLEND)
		{
			if(!msgShown) 
			{
				stateTimer  = 0;
				finished = true;
			}
		}
	}

	/**
	 * STAGEINIT 4
	 */
	private void updateStage4(int elapsed) 
	{
		// Mode 4 plays only mission 19 and finishes once its clear message is closed.
		if(state == GameScreen.STATE_INTRO31) 
		{
			missionNumber = 19;
			msgShown = false;
			stateTimer = 0;
			state = GameScreen.STATE_INTRO32;
			stage.setPhase(0);
		}
		else if(state == GameScreen.STATE_INTRO32) 
		{
			if(stateTimer > 0)
			{
				stage.reset();
				Mission.start(missionNumber);
				showMessage(Mission.getMessage(), true);
				state = GameScreen.STATE_INTRO33;
			}
		}
		else if(state==GameScreen.STATE_INTRO33)
		{
			if(!msgShown)
			{
				stateTimer=0;
				state=GameScreen.STATE_INTRO34;
			}
		}
		else if(state==GameScreen.STATE_INTRO34)
		{
			progressStep=stateTimer*5/5000;
			progressRemainder=stateTimer%1000;
			if(stateTimer>5000)
			{
				stateTimer=0;
				state=GameScreen.STATE_PLAY3;
			}
		}
		else if(state==GameScreen.STATE_PLAY3)
		{
			if(stage.isGoalReached()||stateTimer>240000) 
			{
				if(stateTimer>240000) 
				{
					Mission.timeOver();
				}
				stateTimer=0;
				Mission.finish();
				player.onClear();
				state=GameScreen.STATE_CLEAR_3;
			}
		}
		else if(state==GameScreen.STATE_CLEAR_3)
		{
			if(stateTimer>3000) 
			{
				showMessage(Mission.getMessage(), true);
				stateTimer = 0;
				state = GameScreen.STATE_NEXTTIMING3;
			}
		}
		else if(state==GameScreen.STATE_NEXTTIMING3)
		{
			if(!msgShown) 
			{
				stateTimer  = 0;
				finished = true;

			}
		}
	}

	/**
	 * ダイアログを表示
	 * @param descr	説明
	 */
	private void showMessage(String descr, boolean bigBox) 
	{
		int boxWidth=GameMIDlet.screenWidth - 16;
		if(bigBox==true)
		{
			// The big box leaves an 8-pixel margin and starts 32 pixels down; the small box starts
			// 96 pixels down.
			MessageBox.open(8, 32, boxWidth, GameMIDlet.screenHeight - 40, 255, 0,0);
			MessageBox.setText(descr);
		}
		else
		{
			MessageBox.open(8, 96, boxWidth, GameMIDlet.screenHeight - 104, 255, 1,0);
			MessageBox.setText(descr);
		}
		msgShown = true;
	}

	public void keyPressed(int key, int keyCode) 
	{
		// Once the countdown is past zero, all input is dropped.
		if(timeLeft<0)
		{
			return;
		}
		if(msgShown) 
		{
			// keyCode is compared against game-action constants. UP scrolls back, while DOWN and
			// FIRE page forward or close the box on its last page.
			switch(keyCode) {
			case Canvas.UP:
				MessageBox.scroll(-1);
				break;
			case Canvas.DOWN:
				if(MessageBox.isLastPage()) 
				{
					MessageBox.close();
					msgShown = false;
				}
				else
				{
					MessageBox.scroll(1);
				}
				break;
			case Canvas.FIRE:
				if(MessageBox.isLastPage()) 
				{
					MessageBox.close();
					msgShown = false;
				}
				else 
				{
					MessageBox.scroll(1);
				}
				break;
			}
		}
		else if(state==GameScreen.STATE_PLAY2||state==GameScreen.STATE_PLAY3||state==GameScreen.STATE_INTRO4) 
		{
			// The '0' key reopens the current mission message instead of reaching the player.
			if(key==Canvas.KEY_NUM0)
			{
				// Mode 3 reopens in the big box and mode 2 in the small one; in other modes the
				// key is swallowed.
				if(GameData.getInt(21) == 3) 
				{
					showMessage(Mission.getMessage(), true);
				}
				else if(GameData.getInt(21) == 2) 
				{
					showMessage(Mission.getMessage(), false);
				}
			}
			else
			{
				player.keyPressed(key, keyCode);
			}
		}
	}

	public void keyReleased(int key, int keyCode) 
	{
		if(timeLeft<0)
		{
			return;
		}
		// Releases are dropped while a message is open, so the player may not see the release of a
		// key pressed before the box opened.
		if(!msgShown) 
		{
			player.keyReleased(key, keyCode);
		}
	}

	public boolean isFinished()
	{
		return finished;
	}

	public void setScroll(int amount) 
	{
		stage.setScroll(amount);
	}

	public void paintScene(Graphics graphics) 
	{
		stage.paintScene(graphics);
	}

	public void pauseGame()
	{
		player.pause();
	}

	public void resumeGame()
	{
		player.resume();
	}

	private Image digitImage;
	private Image progressBarImage;
	private Image arrowImage;
	private Font font;
	/**
	 * Set by the stage handlers and polled through isFinished.
	 */
	private boolean finished;
}
