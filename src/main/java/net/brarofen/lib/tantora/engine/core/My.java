package net.brarofen.lib.tantora.engine.core;

import android.graphics.Bitmap;

/** An account with the information loaded from the game. */
public class My {
	private final Account account;
	private boolean needReload;
	private int level;
	private Bitmap avatarImage;
	private int numTotalFriend, numRepair, numUnrepair, numSuspend;

	public My(Account account) {
		this.account = account;
	}

	public Account getAccount() { return account; }
	public boolean isNeedReload() { return needReload; }
	public void setNeedReload(boolean needReload) { this.needReload = needReload; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public Bitmap getAvatarImage() { return avatarImage; }
	public void setAvatarImage(Bitmap avatarImage) { this.avatarImage = avatarImage; }
	public int getNumTotalFriend() { return numTotalFriend; }
	public int getNumRepair() { return numRepair; }
	public int getNumUnrepair() { return numUnrepair; }
	public int getNumSuspend() { return numSuspend; }

	public void setFriendCounts(int total, int repair, int unrepair, int suspend) {
		numTotalFriend = total;
		numRepair = repair;
		numUnrepair = unrepair;
		numSuspend = suspend;
	}
}
