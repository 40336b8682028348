/**
 * The knife in a game: the last point of the current stroke, parked outside the screen between
 * strokes, and the ways it is heading.
 */
public class GameEngine {
	int m_nCursorXPos = 1000;
	int m_nCursorYPos = 1000;
	boolean m_bCursorToLeft;
	boolean m_bCursorToRight;
	boolean m_bCursorToTop;
	boolean m_bCursorToBottom;
}
