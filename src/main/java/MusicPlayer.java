/*
 * Plays MIDI tracks from resources through one MMAPI Player, with the volume set to 50. The
 * listener replays a track on END_OF_MEDIA while numRepeat allows, and -1 means loop forever.
 * playTrack closes any current player first, and disabling stops playback. Creation and restart
 * errors are swallowed.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * ミュージックプレイヤー
 */
public class MusicPlayer implements PlayerListener,SoundPlayer
{
	private Player player				= null;
	private int numRepeat				= 0;
	private boolean active				= true;
	private boolean loaded					= false;
	public void onIdle(int amount)
	{
	}
	public void setEnabled(boolean enabled)
	{
		active = enabled;
		if(!active) restart();
	}
	/**
	 * 音楽を再生
	 * @param resId	データ
	 * @param repeat	繰り返し回数
	 */
	public void playTrack(int resId, int repeat)
	{
		if(active && resId!=-1)
		{
			stopPlayback();
			loaded=true;
			startTrack(resId, repeat);
		}
	}
	public void resumePlayback()
	{
		if(player!=null && !loaded)
		{
			closePlayer();
		}
	}
	public void stopPlayback()
	{
		if(player!=null && loaded)
		{
			closePlayer();
		}
		loaded=false;
	}
	public void restart()
	{
		stopPlayback();
		resumePlayback();
	}
	public void playerUpdate(Player plyr, String event, Object eventData) 
	{
		if(event == PlayerListener.END_OF_MEDIA && plyr == player) 
		{
			if(numRepeat == 0)
			{
				closePlayer();
			}
			else 
			{
				if(numRepeat != -1) numRepeat--;
				try 
				{
					player.start();
				} 
				catch (Exception e) { }
			}
		}
	}
	private void startTrack(int dataId, int repeat)
	{
		try 
		{
			player = Manager.createPlayer(
			new ByteArrayInputStream(Resource.loadBytes(dataId, "r")), "audio/midi");
			player.addPlayerListener(this);
			player.prefetch();
			VolumeControl vol = (VolumeControl) player.getControl("VolumeControl");
			if(vol!=null) 
			{
				vol.setLevel(50);
			}
			
			player.start();
			numRepeat = repeat;
			// Counts the play just started; e.g. repeat 1 leaves 0, so the end closes the player,
			// and repeat 3 allows two more plays.
			if(numRepeat!=-1) numRepeat--;
		}
		catch(Exception e) { }
	}
	private void closePlayer() 
	{
		player.close();
		player = null;
	}
}
