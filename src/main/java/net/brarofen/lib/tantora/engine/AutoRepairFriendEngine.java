package net.brarofen.lib.tantora.engine;

import android.graphics.BitmapFactory;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import net.brarofen.lib.tantora.engine.core.AutoRepairFriendParameter;
import net.brarofen.lib.tantora.engine.core.My;
import net.brarofen.lib.tantora.engine.core.Net;

/** The game protocol over one session. */
public class AutoRepairFriendEngine {
	public enum AUTO_REPAIR_RESULT { SUCCESS, ABORT, ERROR }

	public interface ProgressListener { void onProgress(String message); }

	private final My my;
	private final Net net = new Net();
	private volatile boolean aborted;

	public AutoRepairFriendEngine(My my) {
		this.my = my;
	}

	public void login() throws IOException {
		net.post(Net.GAME_URL + "login", "email", my.getAccount().getEmail(), "password", my.getAccount().getPassword());
	}

	// Two lines: name, level
	public void loadStatus() throws IOException {
		String[] lines = net.get(Net.GAME_URL + "status").split("\n");
		my.getAccount().setName(lines[0]);
		my.setLevel(Integer.parseInt(lines[1]));
	}

	public void loadAvatar() throws IOException {
		byte[] png = net.getBytes(Net.GAME_URL + "avatar");
		my.setAvatarImage(BitmapFactory.decodeByteArray(png, 0, png.length));
	}

	// Lines of id TAB name TAB state; also sets my's counts
	public List<String[]> loadFriends() throws IOException {
		List<String[]> friends = new ArrayList<>();
		int repaired = 0, unrepaired = 0;
		for (String line : net.get(Net.GAME_URL + "friends").split("\n")) {
			if (line.isEmpty()) continue;
			String[] friend = line.split("\t");
			friends.add(friend);
			if (friend[2].equals("repaired")) repaired++;
			if (friend[2].equals("unrepaired")) unrepaired++;
		}
		my.setFriendCounts(friends.size(), repaired, unrepaired, friends.size() - repaired - unrepaired);
		return friends;
	}

	public void repair(String id) throws IOException {
		net.post(Net.GAME_URL + "repair", "id", id);
	}

	// Repairs each unrepaired friend, reporting "n/m"
	public AUTO_REPAIR_RESULT autoRepair(AutoRepairFriendParameter param, ProgressListener listener) {
		try {
			login();
			List<String> ids = new ArrayList<>();
			for (String[] friend : loadFriends()) {
				if (friend[2].equals("unrepaired")) ids.add(friend[0]);
			}
			for (int n = 0; n < ids.size(); n++) {
				if (n > 0) Thread.sleep(param.getInterval());
				if (aborted) return AUTO_REPAIR_RESULT.ABORT;
				repair(ids.get(n));
				listener.onProgress((n + 1) + "/" + ids.size());
			}
			return AUTO_REPAIR_RESULT.SUCCESS;
		} catch (IOException | InterruptedException e) {
			return AUTO_REPAIR_RESULT.ERROR;
		}
	}

	public void abort() {
		aborted = true;
	}
}
