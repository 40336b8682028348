/**
 * The "Combo+N" label, shown where a combo ended for m_nDisTime ticks.
 */
public class ComboLabel {
	int m_nXPos;
	int m_nYPos;
	int m_nComboSize;
	int m_nDisTime = 20;

	public ComboLabel(int x, int y, int comboSize) {
		m_nXPos = x;
		m_nYPos = y;
		m_nComboSize = comboSize;
	}

	void decreaseTime() {
		m_nDisTime--;
	}
}
