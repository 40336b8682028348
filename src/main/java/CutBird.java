/**
 * One cut of the current stroke: the tick it was made on and where.
 */
public class CutBird {
	int m_nCutTime;
	int m_cutXPos;
	int m_cutYPos;

	public CutBird(int time, int x, int y) {
		m_nCutTime = time;
		m_cutXPos = x;
		m_cutYPos = y;
	}
}
