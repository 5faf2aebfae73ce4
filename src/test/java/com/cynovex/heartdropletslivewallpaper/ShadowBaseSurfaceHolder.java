package com.cynovex.heartdropletslivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Does the system's part for the engine's SurfaceHolder: no window is attached under Robolectric,
 * so the canvas it hands out draws on a screen-sized bitmap that the tests read.
 */
@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
public class ShadowBaseSurfaceHolder {

	static Bitmap screen;

	@Implementation
	protected Canvas lockCanvas() {
		return new Canvas(screen);
	}

	@Implementation
	protected void unlockCanvasAndPost(Canvas canvas) {
	}
}
