import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

/**
 * The online leaderboard screen. The player's name and score are kept in a record store of
 * their own; cmdSend sends them to the JAD's URL-Leaderboard, which answers with the player's
 * place and the number of players, as "place total".
 */
final class Leaderboard extends Form {
	/** The player's name, kept across restarts */
	static String playerName = "";
	/** Name and score, then the place last answered, for the score info screen */
	static String statusText, statusDetail;
	static String leaderboardUrl;
	private int score;

	Leaderboard() {
		super(Labels.text39);
		addCommand(GameMidlet.cmdSend);
		addCommand(GameMidlet.cmdBack);
		statusDetail = Labels.text46;
		try {
			RecordStore store = RecordStore.openRecordStore("leaderboard", true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				playerName = in.readUTF();
				score = in.readInt();
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		setScore(score);
	}

	void setScore(int score) {
		this.score = score;
		statusText = playerName + ", " + score + Labels.text47;
		deleteAll();
		append(Labels.text40 + "\n" + Labels.text41 + playerName + "\n" + Labels.text42 + score);
	}

	void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(playerName);
			out.writeInt(score);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("leaderboard", true);
			if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
			else                            store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Sends name and score, and shows the answer, or that there was none, on a screen whose
	 * cmdStart returns here.
	 */
	void send() {
		String answer = LanguageMenu.warningText;
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(leaderboardUrl);
			connection.setRequestMethod(HttpConnection.POST);
			OutputStream out = connection.openOutputStream();
			out.write((playerName + "\n" + score).getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
				InputStream in = connection.openInputStream();
				StringBuffer text = new StringBuffer();
				for (int c = in.read(); c != -1; c = in.read()) text.append((char) c);
				in.close();
				String place = text.toString().trim();
				int gap = place.indexOf(' ');
				statusDetail = Integer.parseInt(place.substring(0, gap)) + Labels.text44 + Integer.parseInt(place.substring(gap + 1));
				answer = Labels.text45 + "* *" + Labels.text43 + statusDetail;
			}
		} catch (Exception e) {
		}
		try {
			if (connection != null) connection.close();
		} catch (Exception e) {
		}

		CreditsCanvas screen = new CreditsCanvas(Labels.text39, answer, false);
		screen.addCommand(GameMidlet.cmdStart);
		screen.scrollY = 73;
		GameMidlet.screenState = (GameMidlet.screenState == 20) ? 31 : 32;
		GameMidlet.display.setCurrent(screen);
	}
}
