package com.cynovex.heartdropletslivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * One heart droplet: its bitmap, its position on the canvas and whether a touch is pushing it.
 */
public class Name {

	private static final Random rand = new Random();

	// Pixels a touched droplet moves away from the touch point each frame
	private static final float PUSH_STEP = 10;

	// The reach within which onDown marks a droplet as touched
	static final float REACH = 80;

	private Bitmap bitmap;

	private int hCanvas, wCanvas;

	// Top-left corner
	private float x, y;

	// Pixels moved per frame, so that droplets do not all move together
	private int speed;

	private boolean touched;

	public Name(Bitmap bitmap, int hCanvas, int wCanvas) {
		this.bitmap = bitmap;
		this.hCanvas = hCanvas;
		this.wCanvas = wCanvas;
		speed = rand.nextInt(4) + 2;
		x = rand.nextInt(wCanvas);
		// Just above the top edge; a rising droplet is then off the canvas and comes in at the
		// bottom on its first move.
		y = -bitmap.getHeight();
	}

	public void handleFalling(boolean fallingDown) {
		if (fallingDown) {
			y += speed;
			if (y > hCanvas) {
				y = -bitmap.getHeight();
				x = rand.nextInt(wCanvas);
			}
		}
		else {
			y -= speed;
			if (y < -bitmap.getHeight()) {
				y = hCanvas;
				x = rand.nextInt(wCanvas);
			}
		}
	}

	public void handleTouched(float touchX, float touchY) {
		float dx = x + bitmap.getWidth() / 2.0F - touchX;
		float dy = y + bitmap.getHeight() / 2.0F - touchY;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		x += PUSH_STEP * dx / distance;
		y += PUSH_STEP * dy / distance;
		// Out of reach, it falls again.
		if (Math.abs(x + bitmap.getWidth() / 2.0F - touchX) > REACH
				|| Math.abs(y + bitmap.getHeight() / 2.0F - touchY) > REACH) {
			touched = false;
		}
	}

	public void drawName(Canvas c, Paint paint) {
		c.drawBitmap(bitmap, x, y, paint);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}
}
