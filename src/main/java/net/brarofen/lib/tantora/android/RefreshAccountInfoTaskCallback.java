package net.brarofen.lib.tantora.android;

import net.brarofen.lib.tantora.engine.core.My;

public interface RefreshAccountInfoTaskCallback {
	void onFinish(My my);
	void onError(My my, int errorCode);
	void onProgress(My my);
}
