/*
 * Checks Name alone, with a 40x40 bitmap on an 800x800 canvas: wrapping at both edges as it falls
 * or rises, and being pushed away by a touch until it leaves reach.
 */
package com.cynovex.heartdropletslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NameTest {

	private final Name droplet = new Name(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 800, 800);

	@Test
	public void comesBackInAtTheOtherEdge() {
		// It starts just above the top, so rising takes it straight in at the bottom.
		droplet.handleFalling(false);
		// Rising from -40 by at least 2 gives y below -40, so it wraps to hCanvas, 800.
		assertEquals(800, droplet.getY(), 0);

		float y;
		do {
			y = droplet.getY();
			droplet.handleFalling(true);
		} while (droplet.getY() > y);
		// It went all the way down first.
		assertTrue(y > 790);
		// Once y passes 800 it is reset to minus the bitmap height.
		assertEquals(-40, droplet.getY(), 0);
		assertTrue(droplet.getX() >= 0 && droplet.getX() < 800);
	}

	@Test
	public void touchedDropletIsPushedAwayUntilOutOfReach() {
		float x = droplet.getX(), y = droplet.getY();
		// The touch is 30 px right of the centre at the same height, so dx is -30 and the push
		// goes straight left by PUSH_STEP.
		float touchX = x + 20 + 30, touchY = y + 20;
		droplet.setTouched(true);
		droplet.handleTouched(touchX, touchY);
		assertEquals(x - 10, droplet.getX(), 0.01);
		assertEquals(y, droplet.getY(), 0.01);

		int frames = 1;
		while (droplet.isTouched()) {
			droplet.handleTouched(touchX, touchY);
			frames++;
		}
		// The gap grows 10 per push: 40 after the first and 90 after the sixth, which is the first
		// past 80 and clears touched.
		assertEquals(6, frames);
		assertTrue(touchX - (droplet.getX() + 20) > 80);
		droplet.handleFalling(true);
		// handleFalling leaves touched alone, so it stays false.
		assertFalse(droplet.isTouched());
	}
}
