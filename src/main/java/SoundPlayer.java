/**
 * サウンド再生
 */
public interface SoundPlayer
{
	/**
	 * GameMIDlet.step calls this once per frame with the milliseconds since the last frame.
	 */
	public void onIdle(int amount);
	public void setEnabled(boolean enabled);
	public void playTrack(int resId, int repeat);
	public void resumePlayback();
	public void stopPlayback();
	public void restart();
}
