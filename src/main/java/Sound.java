import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One of the game's nine sounds, played over the Mobile Media API. Each start makes a new player,
 * so a sound that was stopped, or that played to its end, plays again from its beginning. Where
 * the phone has no audio line createPlayer throws, and the sound stays silent.
 */
public class Sound {

	// The files of the canvas's SD_ constants, in their order
	static final String[] FILES = { "breakBird", "dispBomb", "breakBomb", "cutBird",
			"upgradeScore", "gameOver", "combo3", "backApp", "backPlay" };

	Player mPlayer;
	private int m_nType;
	private boolean m_bLoop = false;

	public Sound(int nUnused, int nType) {
		m_nType = nType;
	}

	/**
	 * Plays the sound: nTimes 1 loops it until stopSound, 0 plays it once. nType and bEffect
	 * name what the canvas plays; this sound's own type is fixed when it is made.
	 */
	public void startSound(int nType, int nTimes, boolean bEffect) {
		// A sound that plays once is left to end by itself: stopped while its line drains, it
		// makes MicroEmulator's own close hold the audio mixer, and every sound with it, for 2 s.
		if (m_bLoop || (mPlayer != null && mPlayer.getState() != Player.CLOSED)) {
			stopSound();
		}
		m_bLoop = nTimes == 1;
		try {
			mPlayer = Manager.createPlayer(getClass().getResourceAsStream(
					"/Res/sound/" + FILES[m_nType] + ".wav"), "audio/x-wav");
			if (nTimes == 1) {
				mPlayer.setLoopCount(-1);
			}
			mPlayer.start();
		}
		catch (Exception e) {
			mPlayer = null;
		}
	}

	public void stopSound() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
				// MicroEmulator closes a player itself once it stops
				if (mPlayer.getState() != Player.CLOSED) {
					mPlayer.close();
				}
			}
			catch (Exception e) {
			}
		}
	}
}
