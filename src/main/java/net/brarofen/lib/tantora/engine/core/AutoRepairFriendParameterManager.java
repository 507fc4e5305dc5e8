package net.brarofen.lib.tantora.engine.core;

import android.content.Context;

public class AutoRepairFriendParameterManager {
	public static AutoRepairFriendParameter loadAutoRepairFriendParameter(Context context) {
		return new AutoRepairFriendParameter();
	}
}
