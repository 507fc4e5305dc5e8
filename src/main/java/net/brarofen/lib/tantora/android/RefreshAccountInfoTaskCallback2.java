package net.brarofen.lib.tantora.android;

import java.util.List;
import net.brarofen.lib.tantora.engine.core.My;

public interface RefreshAccountInfoTaskCallback2 {
	void onProgress(List<My> myList);
	void onFinish(List<My> myList);
	void onError(List<My> myList, int errorCode);
}
