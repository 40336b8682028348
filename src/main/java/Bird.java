import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * A bird, or now and then a bomb, flying across the screen while it grows toward the player.
 * An uncut bird that grows to full size hits the screen; a cut one falls away.
 */
public class Bird {

	private static Random random = new Random();

	// Loaded once, for every bird of every game
	private static Image s_birdImage = loadImage("/Res/pic/bird.png");
	private static Image s_cutImage = loadImage("/Res/pic/birdCut.png");
	private static Image s_breakImage = loadImage("/Res/pic/birdBreak.png");
	private static Image s_bombImage = loadImage("/Res/pic/bomb.png");

	Image m_birdImage;
	Image m_cutImage;
	Image m_breakImage;
	boolean m_bBomb;
	boolean m_bCut = false;
	boolean m_bBreak = false;
	int m_nXPos;
	int m_nYPos;
	float m_fZoom = 0.2f;
	float m_fSinVal = 0.0f;
	float m_fCosVal = 1.0f;
	int m_nCutImageDelay = 10;

	private int m_nXSpeed;
	private int m_nYSpeed;
	private float m_fAngle = 0.0f;

	public Bird() {
		m_bBomb = random.nextInt(6) == 0;
		if (m_bBomb) {
			m_birdImage = s_bombImage;
			m_cutImage = s_bombImage;
		}
		else {
			m_birdImage = s_birdImage;
			m_cutImage = s_cutImage;
			m_breakImage = s_breakImage;
		}
		m_nXPos = random.nextInt(240 - m_birdImage.getWidth());
		m_nYPos = 60 + random.nextInt(240);
		// Never 0 across, so every bird that does not hit the screen leaves it at a side
		m_nXSpeed = 1 + random.nextInt(3);
		if (random.nextInt(2) == 0) {
			m_nXSpeed = -m_nXSpeed;
		}
		m_nYSpeed = random.nextInt(2);
	}

	private static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		}
		catch (java.io.IOException e) {
			System.out.println(e.getMessage());
			return null;
		}
	}

	/** One 50 ms tick of the game loop. */
	void Move() {
		if (m_bCut) {
			m_nYPos += m_nYSpeed;
			m_nYSpeed += 2;
			m_nCutImageDelay--;
			return;
		}
		m_nXPos += m_nXSpeed;
		m_nYPos += m_nYSpeed;
		if (m_fZoom < 1.0f) {
			m_fZoom = Math.min(1.0f, m_fZoom + 0.02f);
		}
		else if (!m_bBomb) {
			m_bBreak = true;
		}
		if (m_bBomb) {
			m_fAngle += 0.3f;
			m_fSinVal = (float) Math.sin(m_fAngle);
			m_fCosVal = (float) Math.cos(m_fAngle);
		}
	}
}
