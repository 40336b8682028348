/*
 * Plays the MIDlet through MicroEmulator's headless host. The first test starts the host with
 * Headless.main; later tests clear the record stores and start a new MIDlet through Common's
 * private instance. Each tap, press or drag is followed by flush, so asserts see the event
 * handled. The canvas's private fields are read and written by reflection, a sound is checked
 * through the Clip inside the emulator's player, and a screen is painted into a 240 by 400 image
 * whose pixels are sampled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.sound.sampled.Clip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.InputMethodImpl;

/**
 * Plays the game in MicroEmulator's headless host, tapping the canvas with the pointer calls that
 * the emulator makes. Each test starts the MIDlet afresh, with an empty record store.
 */
public class CuttheBirdTest {

	/**
	 * Button centres, tapped at x 120.
	 */
	static final int[] MENU = { 130, 172, 214, 256 }; // Play, Options, Score, About
	/**
	 * Without alpha, as pixel returns it; the screen-hit test expects it at (131, 387) after two
	 * hits and not yet at (179, 387).
	 */
	static final int MISS = 0xDC1E1E;

	/**
	 * Static, because Headless.main runs only once in the JVM; later launches reuse its host.
	 */
	private static boolean started;
	private CuttheBirdCanvas canvas;

	@Before
	public void start() throws Exception {
		// The first test needs no clearing: the memory record store starts empty.
		if (started) {
			MIDletBridge.getRecordStoreManager().deleteStores();
		}
		launch();
	}

	@After
	public void quit() {
		// Clears the canvas's bRunThread; quitApp runs only while this MIDlet is still current,
		// since the exit test has already destroyed it.
		canvas.bRunThread = false;
		if (MIDletBridge.getCurrentMIDlet() == CuttheBird.instance) {
			CuttheBird.quitApp();
		}
	}

	private void launch() throws Exception {
		if (!started) {
			started = true;
			// Memory stores, the test's own class loader so CuttheBird.instance is the field the
			// test reads, and a 240 by 400 screen that every tap and shot assumes.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "240", "400", "CuttheBird" });
		}
		else {
			// initMIDlet(true) makes a new CuttheBird, whose constructor replaces
			// CuttheBird.instance.
			Field common = Common.class.getDeclaredField("instance");
			common.setAccessible(true);
			((Common) common.get(null)).initMIDlet(true);
		}
		// startApp runs on the emulator's thread, so the canvas is taken only once the display
		// shows it.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Display.getDisplay(CuttheBird.instance).getCurrent() instanceof CuttheBirdCanvas;
			}
		});
		canvas = (CuttheBirdCanvas) Display.getDisplay(CuttheBird.instance).getCurrent();
	}

	@Test
	public void splashBlinksAndATapAsksForSound() throws Exception {
		// Waits for one flip of bShowKeyImage, proving the splash blinks, before tapping.
		final boolean shown = canvas.bShowKeyImage;
		await(new Callable<Boolean>() {
			public Boolean call() {
				return canvas.bShowKeyImage != shown;
			}
		});
		tap(120, 200);
		assertEquals(CuttheBirdCanvas.gm_sound, get("current_screen"));
		shot();
	}

	@Test
	public void soundQuestionYesPlaysMusicAndNoSilencesAll() throws Exception {
		toMenu(true);
		assertTrue(canvas.m_bEnableMusic && canvas.m_bEnableSound);
		assertTrue(playing(CuttheBirdCanvas.SD_BACK_APP));
		// Starts a new MIDlet in the same test, whose splash asks again, so the No answer can be
		// checked.
		launch();
		toMenu(false);
		assertFalse(canvas.m_bEnableMusic || canvas.m_bEnableSound);
		assertFalse(playing(CuttheBirdCanvas.SD_BACK_APP));
	}

	@Test
	public void menuOpensEachScreenAndItsBackButtonReturns() throws Exception {
		toMenu(true);
		int[] screens = { CuttheBirdCanvas.gm_option, CuttheBirdCanvas.gm_score,
				CuttheBirdCanvas.gm_about, CuttheBirdCanvas.gm_help };
		// Three screens open from menu buttons; help opens from the bottom-right tap, and (10,
		// 390) is the back button on each.
		for (int i = 0; i < 4; i++) {
			if (i < 3) {
				tap(120, MENU[i + 1]);
			}
			else {
				tap(220, 390);
			}
			assertEquals(screens[i], get("current_screen"));
			shot();
			tap(10, 390);
			assertEquals(CuttheBirdCanvas.gm_menu, get("current_screen"));
		}
	}

	@Test
	public void optionSwitchesTurnOver() throws Exception {
		toMenu(true);
		tap(120, MENU[1]);
		// Taps at y 155, 210 and 260 turn over music, vibration and sound; vibration shows as
		// nOptionData[1] going 0, -1, 0.
		tap(100, 155);
		assertFalse(canvas.m_bEnableMusic);
		assertFalse(playing(CuttheBirdCanvas.SD_BACK_APP));
		tap(100, 155);
		assertTrue(canvas.m_bEnableMusic);
		assertTrue(playing(CuttheBirdCanvas.SD_BACK_APP));
		tap(100, 210);
		assertEquals(-1, CuttheBird.instance.nOptionData[1]);
		tap(100, 210);
		assertEquals(0, CuttheBird.instance.nOptionData[1]);
		tap(100, 260);
		assertFalse(canvas.m_bEnableSound);
		shot();
	}

	@Test
	public void scoreScreenShowsLastAndBest() throws Exception {
		// Set in memory before the score screen opens; digits step 20 px, so 57 reads at x 105 and
		// 125, and 257 at 95, 115 and 135.
		CuttheBird.instance.nOptionData[3] = 257;
		CuttheBird.instance.nOptionData[4] = 57;
		toMenu(true);
		tap(120, MENU[2]);
		Image screen = shot();
		// the last score at y 160 without its hundreds, the best at y 240 with them
		assertEquals(5, digit(screen, 105, 160));
		assertEquals(7, digit(screen, 125, 160));
		assertEquals(2, digit(screen, 95, 240));
		assertEquals(5, digit(screen, 115, 240));
		assertEquals(7, digit(screen, 135, 240));
	}

	@Test
	public void exitClosesTheSoundsSavesTheOptionsAndTheNextStartReadsThem() throws Exception {
		toMenu(true);
		tap(120, MENU[1]);
		tap(100, 210);
		tap(100, 260);
		tap(10, 390);
		// Vibration and effects are off, yet the menu music still runs; its clip is kept to check
		// it closes on exit.
		Clip music = clip(CuttheBirdCanvas.SD_BACK_APP);
		assertTrue(music.isRunning());
		// Only in memory; the next launch reads 42 only if exit saves nOptionData.
		CuttheBird.instance.nOptionData[3] = 42;
		final CuttheBird old = CuttheBird.instance;
		// no flush: the MIDlet's display goes with it
		press(10, 390);
		pointer().pointerReleased(10, 390);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return MIDletBridge.getCurrentMIDlet() != old;
			}
		});
		// Exit frees the sounds, leaving snd null and the music clip closed; the next start reads
		// music 0, vibration -1, sound -1 and best 42.
		assertNull(canvas.snd);
		assertFalse(music.isOpen());
		launch();
		assertTrue(CuttheBird.instance != old);
		assertEquals(0, CuttheBird.instance.nOptionData[0]);
		assertEquals(-1, CuttheBird.instance.nOptionData[1]);
		assertEquals(-1, CuttheBird.instance.nOptionData[2]);
		assertEquals(42, CuttheBird.instance.nOptionData[3]);
	}

	@Test
	public void playSpawnsBirdsSoonerAndSoonerThatFlyAndGrow() throws Exception {
		play();
		assertTrue(playing(CuttheBirdCanvas.SD_BACK_PLAY));
		assertFalse(playing(CuttheBirdCanvas.SD_BACK_APP));
		set("iRunCount", 0);
		final Vector birds = (Vector) get("birdObject");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return birds.size() > 0;
			}
		});
		assertEquals(97, get("nRunCount"));
		final Bird bird = (Bird) birds.firstElement();
		final int x = bird.m_nXPos;
		final float zoom = bird.m_fZoom;
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Both must change, showing Move runs each tick; a bird's x speed is never 0.
				return bird.m_nXPos != x && bird.m_fZoom > zoom;
			}
		});
		shot();
	}

	@Test
	public void aDragCutsTheBirdItCrossesOnceAndItsEffectPlaysOnce() throws Exception {
		play();
		Bird bird = bird(false);
		// cut drags through (x + 10, y + 8), inside the bird's image.
		cut(bird);
		assertTrue(bird.m_bCut);
		assertEquals(1, get("m_nSuccessNumber"));
		Player effect = canvas.snd[CuttheBirdCanvas.SD_CUT_BIRD].mPlayer;
		assertTrue(effect != null);
		// A bird already cut scores nothing, and the same player shows the effect was not started
		// again.
		cut(bird);
		assertEquals(1, get("m_nSuccessNumber"));
		assertTrue(effect == canvas.snd[CuttheBirdCanvas.SD_CUT_BIRD].mPlayer);
		final Clip clip = clip(CuttheBirdCanvas.SD_CUT_BIRD);
		// A sound played once is left to end, and the emulator closes its clip by itself.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !clip.isOpen();
			}
		});
	}

	@Test
	public void threeCutsInAStrokeHeldPast13TicksScoreACombo() throws Exception {
		play();
		// One stroke through three birds: 3 cuts score 3 and the combo of 3 adds 3 more, giving 6.
		Bird[] birds = { bird(false), bird(false), bird(false) };
		press(0, 0);
		for (int i = 0; i < 3; i++) {
			drag(birds[i].m_nXPos + 10, birds[i].m_nYPos + 8);
		}
		final Vector labels = (Vector) get("comboLabels");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return labels.size() > 0;
			}
		});
		assertEquals(3, ((ComboLabel) labels.firstElement()).m_nComboSize);
		assertEquals(6, get("m_nSuccessNumber"));
		// Released only after the label appears, so the stroke is held long enough.
		pointer().pointerReleased(0, 0);
	}

	@Test
	public void cuttingABombEndsTheGameInFireAndKeepsTheScores() throws Exception {
		play();
		// One cut first, so the scores kept at game over are 1.
		cut(bird(false));
		Bird bomb = bomb();
		assertTrue(playing(CuttheBirdCanvas.SD_DISP_BOMB));
		// it outlasts its 0.2 s file and the line's drain
		Thread.sleep(1500);
		assertTrue(playing(CuttheBirdCanvas.SD_DISP_BOMB));
		cut(bomb);
		// Cutting the bomb switches straight to GAME_OVERINGBOMB and stops its sound;
		// GAME_OVERBOMB follows with the fire grown past 10 and 1 shown at (180, 205).
		assertEquals(CuttheBirdCanvas.GAME_OVERINGBOMB, get("nPlayState"));
		assertFalse(playing(CuttheBirdCanvas.SD_DISP_BOMB));
		shot();
		awaitState(CuttheBirdCanvas.GAME_OVERBOMB);
		assertTrue((Float) get("fFireSize") > 10.0f);
		assertEquals(1, CuttheBird.instance.nOptionData[3]);
		assertEquals(1, CuttheBird.instance.nOptionData[4]);
		assertEquals(1, digit(shot(), 180, 205));
	}

	@Test
	public void fiveBirdsHittingTheScreenShakeItAndEndTheGame() throws Exception {
		play();
		// Two birds at full zoom set m_bBreak on their next Move; three more make five and end the
		// game.
		hitTheScreen(2);
		Image screen = shot();
		assertEquals(MISS, pixel(screen, 131, 387));
		assertTrue(pixel(screen, 179, 387) != MISS);
		hitTheScreen(3);
		awaitState(CuttheBirdCanvas.GAME_OVERINGBREAK);
		shot();
		awaitState(CuttheBirdCanvas.GAME_OVERBREAK);
	}

	@Test
	public void retryStartsAfresh() throws Exception {
		play();
		cut(bird(false));
		hitTheScreen(5);
		awaitState(CuttheBirdCanvas.GAME_OVERBREAK);
		// On the game-over screen the bottom-left tap retries: score 0, no broken birds, the play
		// music again.
		tap(10, 390);
		assertEquals(CuttheBirdCanvas.GAME_PLAYING, get("nPlayState"));
		assertEquals(0, get("m_nSuccessNumber"));
		assertEquals(0, ((Vector) get("breakBirds")).size());
		assertTrue(playing(CuttheBirdCanvas.SD_BACK_PLAY));
	}

	@Test
	public void pauseResumesVisitsOptionsAndExitsOnYesOnly() throws Exception {
		play();
		// one bird spawns, and the next spawns come sooner
		set("iRunCount", 0);
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get("nRunCount").equals(Integer.valueOf(97));
			}
		});
		set("iRunCount", Integer.MAX_VALUE);
		bomb();
		tap(10, 390);
		assertEquals(CuttheBirdCanvas.GAME_PAUSE, get("nPlayState"));
		assertFalse(playing(CuttheBirdCanvas.SD_DISP_BOMB));
		shot();
		// Pause stops the bomb's sound and resume at (120, 140) starts it again; (120, 190) opens
		// the options.
		tap(120, 140);
		assertEquals(CuttheBirdCanvas.GAME_PLAYING, get("nPlayState"));
		assertTrue(playing(CuttheBirdCanvas.SD_DISP_BOMB));
		tap(10, 390);
		tap(120, 190);
		assertEquals(CuttheBirdCanvas.gm_option, get("current_screen"));
		// the options' sound and music switches stop and restart the game's sounds
		tap(100, 260);
		assertFalse(playing(CuttheBirdCanvas.SD_DISP_BOMB));
		tap(100, 260);
		assertTrue(playing(CuttheBirdCanvas.SD_DISP_BOMB));
		tap(100, 155);
		assertFalse(playing(CuttheBirdCanvas.SD_BACK_PLAY));
		tap(100, 155);
		assertTrue(playing(CuttheBirdCanvas.SD_BACK_PLAY));
		tap(10, 390);
		assertEquals(CuttheBirdCanvas.gm_play, get("current_screen"));
		assertEquals(CuttheBirdCanvas.GAME_PAUSE, get("nPlayState"));
		// (120, 245) asks to exit: No at (170, 220) returns to the pause, Yes at (85, 220) ends
		// the game with the menu music; a new game has no birds and nRunCount 100.
		tap(120, 245);
		assertEquals(CuttheBirdCanvas.GAME_EXIT, get("nPlayState"));
		shot();
		tap(170, 220);
		assertEquals(CuttheBirdCanvas.GAME_PAUSE, get("nPlayState"));
		tap(120, 245);
		tap(85, 220);
		assertEquals(CuttheBirdCanvas.gm_menu, get("current_screen"));
		assertEquals(CuttheBirdCanvas.GAME_NOPLAY, get("nPlayState"));
		assertTrue(playing(CuttheBirdCanvas.SD_BACK_APP));
		tap(120, MENU[0]);
		assertEquals(CuttheBirdCanvas.GAME_PLAYING, get("nPlayState"));
		assertEquals(0, ((Vector) get("birdObject")).size());
		assertEquals(100, get("nRunCount"));
	}

	@Test
	public void resizerScalesAndTurnsKeepingAlpha() {
		int red = 0xFFFF0000;
		// A 2 by 1 image: opaque red, then fully transparent 0.
		Image image = Image.createRGBImage(new int[] { red, 0 }, 2, 1, true);
		// Width 4; x 1 reads source 1 * 2 / 4 = 0, red, and x 2 reads 2 * 2 / 4 = 1, transparent.
		// Zoom 0.1 gives (int) 0.2 = 0, raised to 1.
		Image zoomed = Resizer.zoomImage(image, 2.0f);
		int[] rgb = new int[4];
		zoomed.getRGB(rgb, 0, 4, 0, 0, 4, 1);
		assertEquals(red, rgb[1]);
		assertEquals(0, rgb[2] >>> 24);
		assertEquals(1, Resizer.zoomImage(image, 0.1f).getWidth());
		// half a turn about the red pixel keeps it; the other one's source lies outside the image
		Image turned = Resizer.rotateImage(image, 0.0f, -1.0f, 0, 0);
		turned.getRGB(rgb, 0, 2, 0, 0, 2, 1);
		assertEquals(red, rgb[0]);
		assertEquals(0, rgb[1] >>> 24);
	}

	// ---- playing

	private void toMenu(boolean bSound) throws Exception {
		// (120, 200) leaves the splash; the sound question answers Yes at x 85, No at x 170.
		tap(120, 200);
		tap(bSound ? 85 : 170, 222);
		assertEquals(CuttheBirdCanvas.gm_menu, get("current_screen"));
	}

	private void play() throws Exception {
		toMenu(true);
		tap(120, MENU[0]);
		assertEquals(CuttheBirdCanvas.gm_play, get("current_screen"));
		// no bird but the test's own, unless a test asks for one
		set("iRunCount", Integer.MAX_VALUE);
	}

	private Bird bird(boolean bBomb) throws Exception {
		Bird bird = new Bird();
		// A Bird is a bomb 1 time in 6, so birds are made until the kind matches.
		while (bird.m_bBomb != bBomb) {
			bird = new Bird();
		}
		// From 0.5 a bird needs (1.0 - 0.5) / 0.02 = 25 ticks, 1.25 s, before it can hit the
		// screen.
		bird.m_fZoom = 0.5f;
		((Vector) get("birdObject")).addElement(bird);
		return bird;
	}

	/** A bomb that appears as the game makes it, with its sound. */
	private Bird bomb() throws Exception {
		Vector birds = (Vector) get("birdObject");
		do {
			// Each try starts from an empty list, so lastElement is the bird newBird just added,
			// with its sound.
			birds.removeAllElements();
			canvas.newBird();
		} while (!((Bird) birds.lastElement()).m_bBomb);
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return playing(CuttheBirdCanvas.SD_DISP_BOMB);
			}
		});
		Bird bomb = (Bird) birds.lastElement();
		// mid-screen, so that it stays for seconds
		bomb.m_nXPos = 100;
		return bomb;
	}

	private void cut(Bird bird) throws Exception {
		// The stroke starts and ends at (0, 0) and crosses the bird once.
		press(0, 0);
		drag(bird.m_nXPos + 10, bird.m_nYPos + 8);
		pointer().pointerReleased(0, 0);
		flush();
	}

	private void hitTheScreen(int nBirds) throws Exception {
		final Vector broken = (Vector) get("breakBirds");
		// Counted from the current size, so earlier breaks do not satisfy the wait.
		final int nBroken = broken.size() + nBirds;
		for (int i = 0; i < nBirds; i++) {
			bird(false).m_fZoom = 1.0f;
		}
		await(new Callable<Boolean>() {
			public Boolean call() {
				return broken.size() >= nBroken;
			}
		});
	}

	private void awaitState(final int nState) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get("nPlayState").equals(Integer.valueOf(nState));
			}
		});
	}

	// ---- the emulator's pointer calls

	private static InputMethodImpl pointer() {
		// Events go through the emulator's input method, as a device's pointer would send them.
		return (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
	}

	private void tap(int x, int y) throws Exception {
		press(x, y);
		pointer().pointerReleased(x, y);
		flush();
	}

	private void press(int x, int y) throws Exception {
		pointer().pointerPressed(x, y);
		flush();
	}

	private void drag(int x, int y) throws Exception {
		pointer().pointerDragged(x, y);
		flush();
	}

	/** Waits until the canvas has handled every event sent so far. */
	private void flush() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events queued before it; the test fails if that takes over 5
		// s.
		Display.getDisplay(CuttheBird.instance).callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	// ---- what the player would see and hear

	/** Paints the current screen; an image too small for its draw calls throws here. */
	private Image shot() {
		// Matches the 240 by 400 device, so pixel positions agree with the taps.
		Image screen = Image.createImage(240, 400);
		canvas.paint(screen.getGraphics());
		return screen;
	}

	private static int pixel(Image screen, int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** The digit drawn at (x, y): each digit of number.png has its own red. */
	private static int digit(Image screen, int x, int y) {
		// Each digit's red is 10 + 25 times the digit: red 135 gives (135 - 10) / 25 = 5.
		return ((pixel(screen, x + 9, y + 13) >> 16) - 10) / 25;
	}

	private Clip clip(int nSound) throws Exception {
		Player player = canvas.snd[nSound].mPlayer;
		if (player == null) {
			return null;
		}
		// The emulator's player keeps its javax.sound Clip in the private field clip; a null
		// player, where the sound failed or never started, gives null.
		Field clip = player.getClass().getDeclaredField("clip");
		clip.setAccessible(true);
		return (Clip) clip.get(player);
	}

	private boolean playing(int nSound) throws Exception {
		Clip clip = clip(nSound);
		// An open clip gets up to 20 × 50 ms = 1 s to start running; a missing or closed one
		// returns false at once.
		for (int i = 0; i < 20 && clip != null && clip.isOpen() && !clip.isRunning(); i++) {
			Thread.sleep(50);
		}
		return clip != null && clip.isOpen() && clip.isRunning();
	}

	// ---- the canvas's own state

	private Object get(String name) throws Exception {
		// Ints come back boxed as Integer, hence the equals(Integer.valueOf(...)) checks.
		Field field = CuttheBirdCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}

	private void set(String name, int value) throws Exception {
		Field field = CuttheBirdCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		// Only for int fields, such as iRunCount.
		field.setInt(canvas, value);
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 8 s, then fails with "timed out".
		long end = System.currentTimeMillis() + 8000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
