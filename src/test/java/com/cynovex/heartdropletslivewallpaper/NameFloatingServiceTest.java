/*
 * Drives NameFloatingService's engine under Robolectric: start() creates the engine on a shadowed
 * surface, frames() advances the main looper clock, droplets() reads the engine's private list by
 * reflection, and screenAt() reads the pixels it drew. Preferences are written through store()
 * while the engine runs, so each test checks the engine's response after the next frames. Every
 * test calls start() first, because the screen bitmap and the engine field are set there.
 */
package com.cynovex.heartdropletslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Runs the wallpaper as Android does: the service makes an engine, which is created and given a
 * 480x800 surface, and the main looper then draws its frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBaseSurfaceHolder.class)
public class NameFloatingServiceTest {

	/**
	 * The colour the bottom-right pixel shows when no background preference is stored.
	 */
	private static final int BACKGROUND1 = Color.rgb(25, 25, 30);

	private WallpaperService.Engine engine;

	/** The colour choice is static and would outlive the preferences that each test starts without. */
	@Before
	public void forgetColourChoice() {
		ReflectionHelpers.setStaticField(NameFloatingService.class, "flag", "0");
	}

	private void start() {
		// The shadow's lockCanvas wraps this bitmap, so it must exist before the engine is created
		// and draws.
		ShadowBaseSurfaceHolder.screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		engine = Robolectric.setupService(NameFloatingService.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// idle() runs only tasks already due, which is enough for the first assertions to see a
		// painted screen and a non-empty list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets n frames of the default 20 ms pass. */
	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Each idleFor moves the clock 20 ms and runs what falls due in that span, so at the
			// default delay one call lets one frame fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	@SuppressWarnings("unchecked")
	private List<Name> droplets() throws Exception {
		// The list is the engine's own, so the Name objects taken from it are the ones the engine
		// moves on later frames.
		Field list = engine.getClass().getDeclaredField("droplets");
		list.setAccessible(true);
		return (List<Name>) list.get(engine);
	}

	private static void store(String key, String value) {
		// commit() writes at once, and the tests check the engine's reaction as soon as store
		// returns.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(key, value).commit();
	}

	private static int screenAt(int x, int y) {
		return ShadowBaseSurfaceHolder.screen.getPixel(x, y);
	}

	@Test
	public void dropletsAppearOverTheBackgroundAndFallDown() throws Exception {
		start();
		assertEquals(BACKGROUND1, screenAt(479, 799));
		Name first = droplets().get(0);
		float y = first.getY();
		frames(1);
		// With no stored direction, y grows, so the droplet falls.
		assertTrue(first.getY() > y);

		// 30 droplets by now: those whose centre lies on the screen show there.
		frames(300);
		int shown = 0;
		for (Name droplet : droplets()) {
			// The centre is the top-left corner plus half the bitmap; x can still pass the right
			// edge because the corner may lie up to 479.
			int x = (int) droplet.getX() + droplet.getBitmap().getWidth() / 2;
			int centreY = (int) droplet.getY() + droplet.getBitmap().getHeight() / 2;
			if (x < 480 && centreY >= 0 && centreY < 800) {
				assertNotEquals(BACKGROUND1, screenAt(x, centreY));
				shown++;
			}
		}
		assertTrue(shown > 0);
	}

	@Test
	public void storedDirectionMakesThemRise() throws Exception {
		store("Name_moving_direction", "1");
		start();
		Name first = droplets().get(0);
		float y = first.getY();
		frames(1);
		assertTrue(first.getY() < y);
	}

	@Test
	public void touchPushesNearbyDropletAway() throws Exception {
		start();
		frames(5);
		Name first = droplets().get(0);
		float x = first.getX(), y = first.getY();
		float centreX = x + first.getBitmap().getWidth() / 2.0F;
		float centreY = y + first.getBitmap().getHeight() / 2.0F;
		// The touch is 30 px left of the centre, inside REACH of 80, so it marks the droplet; the
		// next push is dx 30 over distance 30, moving x right by 10 and y by 0.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, centreX - 30, centreY, 0));
		assertTrue(first.isTouched());
		frames(1);
		assertTrue(first.getX() > x);
		// The y value is unchanged, which shows that a touched droplet is pushed on that frame
		// rather than falling.
		assertEquals(y, first.getY(), 0.01);
	}

	@Test
	public void surfaceDestroyedStopsTheFrameLoopUntilItIsCreatedAgain() throws Exception {
		start();
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		Name first = droplets().get(0);
		float y = first.getY();
		frames(50);
		assertEquals(y, first.getY(), 0);
		// Only the droplet from before the surface was destroyed exists, and 50 frames added none.
		assertEquals(1, droplets().size());

		engine.onSurfaceCreated(engine.getSurfaceHolder());
		frames(50);
		assertTrue(first.getY() > y);
		assertTrue(droplets().size() > 1);
	}

	@Test
	public void preferenceChangesApplyWhileRunning() throws Exception {
		start();
		store("background", "1");
		frames(1);
		assertEquals(Color.rgb(60, 40, 25), screenAt(479, 799));

		store("Name_color", "2");
		// A colour change empties the list at once; 40 frames later it holds 4 droplets with the
		// new colour.
		assertTrue(droplets().isEmpty());
		frames(40);
		assertEquals(4, droplets().size());
		for (Name droplet : droplets()) {
			assertEquals(Color.rgb(40, 110, 255), droplet.getBitmap().getPixel(20, 20));
		}

		store("Name_number", "2");
		Name second = droplets().get(1), third = droplets().get(2);
		float secondY = second.getY(), thirdY = third.getY();
		frames(1);
		// After Name_number is set to "2", the droplet at index 1 still moves and the one at index
		// 2 does not.
		assertNotEquals(secondY, second.getY(), 0);
		assertEquals(thirdY, third.getY(), 0);

		store("Name_moving_direction", "1");
		float y = second.getY();
		frames(1);
		assertTrue(second.getY() < y);

		// The frame already queued keeps its delay; the one after it waits 40 ms.
		store("Name_falling_speed", "40");
		frames(1);
		// The frame at 291 was queued with 20 ms and queues the next at 40 ms, so the first 20 ms
		// below fires nothing and the second reaches it.
		y = second.getY();
		frames(1);
		assertEquals(y, second.getY(), 0);
		frames(1);
		assertNotEquals(y, second.getY(), 0);
	}

	@Test
	public void redChosenInOneEngineIsDrawnByTheNext() throws Exception {
		start();
		store("Name_color", "5");
		// The choice is kept in the static flag, so a fresh engine without that preference change
		// still draws red.
		engine.onDestroy();
		start();
		frames(1);
		assertFalse(droplets().isEmpty());
		assertEquals(Color.rgb(225, 25, 30), droplets().get(0).getBitmap().getPixel(20, 20));
	}
}
