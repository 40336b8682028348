/**
 * One segment of a knife stroke, drawn for a few ticks of the game loop.
 */
public class KnifeLine {
	int m_nXStartPos;
	int m_nYStartPos;
	int m_nXEndPos;
	int m_nYEndPos;
	int m_nLifeDelay = 3;

	public KnifeLine(int xStart, int yStart, int xEnd, int yEnd) {
		m_nXStartPos = xStart;
		m_nYStartPos = yStart;
		m_nXEndPos = xEnd;
		m_nYEndPos = yEnd;
	}
}
