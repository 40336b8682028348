/*
 * Loads the five option ints from record 1 of the record store, then builds the canvas once, on
 * the first startApp; later startApp calls only show that canvas again. destroyApp frees the
 * canvas's sounds and writes the ints back, and quitApp runs it before notifyDestroyed, so every
 * exit through quitApp saves the options.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: shows the game's canvas and keeps the options and scores in a record store.
 */
public class CuttheBird extends MIDlet {

	static final String RMS_NAME = "CuttheBird";

	/**
	 * Set by the constructor so that static quitApp and other code reach the running MIDlet; each
	 * new MIDlet replaces it.
	 */
	static CuttheBird instance;

	// [0] music, [1] vibration, [2] sound effects (0 on, -1 off), [3] best score, [4] last score
	int[] nOptionData = new int[5];

	private CuttheBirdCanvas m_canvas;

	public CuttheBird() {
		instance = this;
	}

	protected void startApp() {
		// The null check keeps the canvas and its state when startApp runs again, and nOptionData
		// is filled before the canvas is constructed.
		if (m_canvas == null) {
			loadOptionData();
			m_canvas = new CuttheBirdCanvas();
		}
		Display.getDisplay(this).setCurrent(m_canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		m_canvas.freeSoundMem();
		saveOptionData();
	}

	static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	void loadOptionData() {
		try {
			RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);
			// A fresh store has no record, so all five ints stay 0: music, vibration and effects
			// on, both scores 0.
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				// Reads in the order saveOptionData writes; a shorter record throws into the
				// catch, keeping the values read so far.
				for (int i = 0; i < nOptionData.length; i++) {
					nOptionData[i] = in.readInt();
				}
			}
			rs.closeRecordStore();
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	void saveOptionData() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < nOptionData.length; i++) {
				out.writeInt(nOptionData[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);
			// Only record 1 is used; the first addRecord in an empty store gets id 1.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			}
			else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
