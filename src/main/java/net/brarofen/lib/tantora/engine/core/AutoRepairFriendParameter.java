package net.brarofen.lib.tantora.engine.core;

/** Settings of an automatic repair run. */
public class AutoRepairFriendParameter {
	private int interval = 1500;

	// Wait between repairs in ms
	public int getInterval() { return interval; }
	public void setInterval(int interval) { this.interval = interval; }
}
