/*
 * Runs a live wallpaper that draws a stretched background bitmap with a growing list of heart
 * droplet sprites (Name objects) on top, driven by a Handler loop. The engine reads falling speed,
 * droplet count, direction, color and background from the default shared preferences when it is
 * created, and updates them as they change. onSurfaceCreated sizes a square drawing area, builds
 * the background and posts the first DRAW_MSG. Each drawPaper call may add a droplet, moves and
 * draws the first `amount` droplets, then schedules itself again after `interval` ms. Touches pass
 * through a GestureDetector, and onDown marks nearby droplets as touched so later frames move them
 * with handleTouched instead of handleFalling.
 */
package com.cynovex.heartdropletslivewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

public class NameFloatingService extends WallpaperService {

	/**
	 * Holds the most recently created engine; onDestroy clears it.
	 */
	private WallpaperEngine myEngine;
	/**
	 * Both fields are static, so every engine in the process shares them; drawBackground reads
	 * backfile and updateBackground may rescale the existing one.
	 */
	public static Bitmap btp1, backfile = null;
	/**
	 * Records the last color choice applied in onSharedPreferenceChanged; because it is static, a
	 * later engine's onCreate loads bitmaps for that choice rather than for the stored preference.
	 */
	private static String flag = "0";
	
	/**
	 * While this is 0, updateBackground decodes a background resource; any other value makes it
	 * rescale the current backfile instead.
	 */
	public static int temp = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		myEngine = new WallpaperEngine();
		return myEngine;
	}

	@Override
	public void onDestroy() {
		myEngine = null;
		super.onDestroy();
	}

	private class WallpaperEngine extends Engine implements GestureDetector.OnGestureListener, SharedPreferences.OnSharedPreferenceChangeListener{
		
		/**
		 * Message code for one frame; mHandler answers it by calling drawPaper.
		 */
		private static final int DRAW_MSG = 0;

		// Counter value
		private int count;
		
		/**
		 * Last down position, -1 until the first touch; drawPaper passes it to handleTouched for
		 * touched droplets.
		 */
		private float touchX, touchY;
		
		// Store the time interval for redrawing the love droplet on surface
		private int interval;
		
		// Store the number of love droplet on screen at same time
		private int amount;
		
		/**
		 * Together with btp1 these fill slots 1 to 5, which drawPaper chooses from through
		 * colorFlag; this engine decodes them and onDestroy recycles them.
		 */
		private Bitmap btp2, btp3, btp4, btp5;
		/**
		 * "0" picks a random slot from 1 to 5 for each new droplet, "1" to "5" always pick that
		 * slot.
		 */
		private String colorFlag;

		/**
		 * "1", "2" and "3" select background2 to background4, and any other value selects
		 * background1.
		 */
		private String backgroundFlag;
		/**
		 * drawPaper stops adding droplets once the list holds 101.
		 */
		private static final int MAX_SIZE = 101;
		private GestureDetector detector;

		/**
		 * True when "Name_moving_direction" is "0"; passed to handleFalling every frame.
		 */
		private boolean fallingDown;

		/**
		 * Gains one droplet every tenth frame; only the first `amount` entries are moved and
		 * drawn, so raising amount reveals droplets that already exist.
		 */
		private ArrayList<Name> droplets;

		private Paint paint;

		private Random rand;

		/**
		 * wCanvas and hCanvas are both set to the larger screen side, so droplets and background
		 * use a square area, for example 1080x1920 gives 1920 for both.
		 */
		private int wCanvas;

		private int hCanvas;

		Rect rect;
		
		RectF rectF;
		
		private float bgX = 0;

		/**
		 * drawPaper posts a delayed DRAW_MSG to this handler, which forms the frame loop; removing
		 * DRAW_MSG stops it.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case DRAW_MSG:
					drawPaper();
					break;
				}
			}
		};

		/**
		 * Kept as a field so the finally block in drawPaper can unlock the canvas it locked.
		 */
		Canvas c;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			droplets = new ArrayList<Name>();

			paint = new Paint(); // initialize the paint

			paint.setAntiAlias(true);
			
			// Starting at -1 means the first drawPaper raises count to 0, a multiple of 10, so a
			// droplet is added on the very first frame.
			count = -1;
			rand = new Random();
			
			// This engine is the gesture listener; onTouchEvent feeds events to the detector.
			detector = new GestureDetector(this);
			touchX = -1;
			touchY = -1;
			
			// Chooses bitmaps from the static flag; colorFlag is read from preferences further
			// down and only decides which slot each new droplet uses.
			if (flag.equals("0")) {
				btp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.trans);
				btp2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.blue);
				btp3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.green);
				btp4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.pink);
				btp5 = BitmapFactory.decodeResource(getResources(),
						R.drawable.red);
			}
			else if (flag.equals("1")) {
				btp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.trans);
				btp2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.trans);
				btp3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.trans);
				btp4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.trans);
			}
			else if (flag.equals("2")) {
				btp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.blue);
				btp2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.blue);
				btp3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.blue);
				btp4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.blue);
			}
			else if (flag.equals("3")) {
				btp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.green);
				btp2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.green);
				btp3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.green);
				btp4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.green);
			}
			else if (flag.equals("4")) {
				btp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.pink);
				btp2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.pink);
				btp3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.pink);
				btp4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.pink);
			}
			else if (flag.equals("5")) {
				btp1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.red);
				btp2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.red);
				btp3 = BitmapFactory.decodeResource(getResources(),
						R.drawable.red);
				btp4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.red);
				btp5 = BitmapFactory.decodeResource(getResources(),
						R.drawable.red);
			}
			
			// Registered here and unregistered in onDestroy. Integer.parseInt throws
			// NumberFormatException if a stored value is not a decimal integer.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NameFloatingService.this);
			prefs.registerOnSharedPreferenceChangeListener(this);
			
			// interval is the frame delay in ms (default 20) and amount is how many droplets are
			// drawn (default 50).
			String speedFlag = prefs.getString("Name_falling_speed", "20");
			String numberFlag = prefs.getString("Name_number", "50");
			interval  = Integer.parseInt(speedFlag);
			amount = Integer.parseInt(numberFlag);
			colorFlag = prefs.getString("Name_color", "0");
			backgroundFlag = prefs.getString("background", "0");
			String directionFlag = prefs.getString("Name_moving_direction", "0");
			if (directionFlag.equals("0")) {
				fallingDown = true;
			}
			else {
				fallingDown = false;
			}
			
			
			// let the surface can be touched
			setTouchEventsEnabled(true);

		}

		@Override
		public void onDestroy() {
			// Pending frames are removed before recycling so that no frame draws a recycled bitmap.
			// A surface can be created again for the same engine, so the bitmaps live until here.
			// btp1 is static and is not recycled here.
			mHandler.removeMessages(DRAW_MSG);

			if (btp2 != null) {
				btp2.recycle();
				btp2 = null;
			}
			if (btp3 != null) {
				btp3.recycle();
				btp3 = null;
			}
			if (btp4 != null) {
				btp4.recycle();
				btp4 = null;
			}
			if (btp5 != null) {
				btp5.recycle();
				btp5 = null;
			}
			PreferenceManager.getDefaultSharedPreferences(NameFloatingService.this).unregisterOnSharedPreferenceChangeListener(this);
			System.out.println("hello inside destory sdfsdf");
			super.onDestroy();
		}
		
		/**
		 * Both branches set the two sizes to the larger of width and height, for example 1920x1080
		 * gives 1920, so the area stays square.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			super.onSurfaceChanged(holder, format, width, height);
			
			//if height smaller than width
			if (height < width) {
				System.out.println("inside surface changed if");
				hCanvas = width;
				wCanvas = width;
			}
			else {
				hCanvas = height;
				wCanvas = height;
			}
			
		}


		/**
		 * The canvas is locked only to read its size and is posted without drawing. The background
		 * is built before the first DRAW_MSG because drawBackground needs backfile.
		 */
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			Canvas canvas = holder.lockCanvas();
			
			hCanvas = canvas.getHeight();
			wCanvas = canvas.getWidth();
			
			if (hCanvas < wCanvas) {
				hCanvas = wCanvas;
			}
			else {
				wCanvas = hCanvas;
			}
			updateBackground(backgroundFlag);
			holder.unlockCanvasAndPost(canvas);
			mHandler.sendEmptyMessage(DRAW_MSG);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// The loop stops here and onSurfaceCreated starts it again.
			mHandler.removeMessages(DRAW_MSG);
			
			super.onSurfaceDestroyed(holder);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			// Stores the latest horizontal pixel offset reported by the system.
			bgX = xPixelOffset;
		}

		/**
		 * count runs from 0 to 9999 and wraps; with the default 20 ms interval a droplet is added
		 * about every 200 ms plus drawing time. Since 10000 resets to 0, a multiple of 10, the
		 * every-tenth-frame pattern is kept across the wrap.
		 */
		private void drawPaper() {
			count++;
			if (count >= 10000)
				count = 0;

			// decide the amount the love droplets need to be drawn
			if (count % 10 == 0 && droplets.size() < MAX_SIZE) {
				// Defaulting to btp1 means a colorFlag outside "0" to "5" uses slot 1.
				Bitmap temp = btp1;
				
				if (colorFlag.equals("0")) {
				// nextInt(5) gives 0 to 4, so x ranges from 1 to 5 and each slot is equally
				// likely.
				int x = rand.nextInt(5)+1;
				switch (x) {
				case 1:
					temp = btp1;
					break;
				case 2:
					temp = btp2;
					break;
				case 3:
					temp = btp3;
					break;
				case 4:
					temp = btp4;
					break;
				case 5:
					temp = btp5;
					break;
				}
				}
				else {
					if (colorFlag.equals("1")) {
						temp = btp1;
					}
					else if (colorFlag.equals("2")) {
						temp = btp2;
					}
					else if (colorFlag.equals("3")) {
						temp = btp3;
					}
					else if (colorFlag.equals("4")) {
						temp = btp4;
					}
					else if (colorFlag.equals("5")) {
						temp = btp5;
					}
				}
				Name l = new Name(temp, hCanvas, wCanvas);
				droplets.add(l);
			}

			// get the surface holder
			SurfaceHolder holder = getSurfaceHolder();
			try {
				c = holder.lockCanvas();
				if (c != null) {
					drawBackground(c);

					// With amount 50 and 120 droplets only the first 50 are moved and drawn; the
					// rest keep their position until amount rises.
					int size = Math.min(amount, droplets.size());

					Name temp;
					for (int i = 0; i < size; i++) {
						temp = droplets.get(i);
						if (temp.isTouched()) {
							temp.handleTouched(touchX, touchY);
						}
						else {
							temp.handleFalling(fallingDown);
						}
						temp.drawName(c, paint);
					}
				}

			} finally {
				// Unlocking in finally posts the frame even if a droplet throws; an
				// IllegalArgumentException from the unlock is printed and dropped.
				try {
					if (c != null)
						holder.unlockCanvasAndPost(c);
				} catch (IllegalArgumentException exception) {
					exception.printStackTrace();
				}
			}
			// Rescheduled even when no canvas was obtained, so the loop keeps running until
			// DRAW_MSG is removed in onSurfaceDestroyed or onDestroy.
			mHandler.sendEmptyMessageDelayed(DRAW_MSG, interval);
		}

		/**
		 * Stretches backfile over the whole canvas, whatever its own size; backfile must already
		 * be set.
		 */
		private void drawBackground(Canvas c) {
			rect = new Rect(0, 0, c.getWidth(), c.getHeight());
			rectF = new RectF(rect);
			
			c.drawBitmap(backfile, null, rectF, paint);
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// Only onDown among the listener callbacks changes any state.
			detector.onTouchEvent(event);
		}


		/**
		 * Uses the droplet's center, its position plus half its bitmap size, so a droplet at
		 * (100,200) with a 40x40 bitmap is tested at (120,220). Untouched droplets within REACH on
		 * both axes, a square box, are marked touched. Returning true lets the detector go on
		 * handling the gesture.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			touchX = e.getX();
			touchY = e.getY();

			int number = Math.min(amount, droplets.size());
			Name temp;
			for (int i = 0; i < number; i++) {
				temp = droplets.get(i);
				float x = temp.getX() + temp.getBitmap().getWidth()/2.0F;
				float y = temp.getY() + temp.getBitmap().getHeight()/2.0F;
				if (!temp.isTouched() && Math.abs(x-touchX) <= Name.REACH && Math.abs(y-touchY)<= Name.REACH) {
					// A droplet whose center x equals the touch x exactly is not marked.
					if (x != touchX) {
						temp.setTouched(true);
					}
				}
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		/**
		 * Updates only the setting named by key. A color change reloads the bitmaps, stores flag
		 * for later engines and empties the list so new droplets use the new bitmaps. A background
		 * change rebuilds backfile.
		 */
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			
			if (key.equals("Name_falling_speed")) {
				String fallingSpeed = sharedPreferences.getString(key, "20");
				interval = Integer.parseInt(fallingSpeed);
			}
			else if (key.equals("Name_number")) {
				String number = sharedPreferences.getString(key, "50");
				amount = Integer.parseInt(number);
			}
			else if (key.equals("Name_moving_direction")) {
				String direction = sharedPreferences.getString(key, "0");
				if (direction.equals("0")) {
					fallingDown = true;
				}
				else {
					fallingDown = false;
				}
			}
			else if (key.equals("Name_color")) {
				colorFlag = sharedPreferences.getString(key, "0");
				if (colorFlag.equals("0")) {
					btp1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.trans);
					btp2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.blue);
					btp3 = BitmapFactory.decodeResource(getResources(),
							R.drawable.green);
					btp4 = BitmapFactory.decodeResource(getResources(),
							R.drawable.pink);
					btp5 = BitmapFactory.decodeResource(getResources(),
							R.drawable.red);
					flag = "0";
				}
				else if (colorFlag.equals("1")) {
					btp1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.trans);
					btp2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.trans);
					btp3 = BitmapFactory.decodeResource(getResources(),
							R.drawable.trans);
					btp4 = BitmapFactory.decodeResource(getResources(),
							R.drawable.trans);
					flag = "1";
				}
				else if (colorFlag.equals("2")) {
					btp1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.blue);
					btp2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.blue);
					btp3 = BitmapFactory.decodeResource(getResources(),
							R.drawable.blue);
					btp4 = BitmapFactory.decodeResource(getResources(),
							R.drawable.blue);
					flag = "2";
				}
				else if (colorFlag.equals("3")) {
					btp1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.green);
					btp2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.green);
					btp3 = BitmapFactory.decodeResource(getResources(),
							R.drawable.green);
					btp4 = BitmapFactory.decodeResource(getResources(),
							R.drawable.green);
					flag = "3";
				}
				else if (colorFlag.equals("4")) {
					btp1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.pink);
					btp2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.pink);
					btp3 = BitmapFactory.decodeResource(getResources(),
							R.drawable.pink);
					btp4 = BitmapFactory.decodeResource(getResources(),
							R.drawable.pink);
					flag = "4";
				}
				else if (colorFlag.equals("5")) {
					btp1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.red);
					btp2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.red);
					btp3 = BitmapFactory.decodeResource(getResources(),
							R.drawable.red);
					btp4 = BitmapFactory.decodeResource(getResources(),
							R.drawable.red);
					btp5 = BitmapFactory.decodeResource(getResources(),
							R.drawable.red);
					flag = "5";
				}
				// Empties the list; drawPaper then refills it at one droplet per ten frames.
				droplets.removeAll(droplets);
			}
			else if (key.equals("background")) {
				backgroundFlag = sharedPreferences.getString(key, "0");
				updateBackground(backgroundFlag);
			}
			
		}

		/**
		 * Decodes the chosen resource and scales it to its own width and hCanvas in height, so
		 * hCanvas must be set before the call; the other branch rescales the current backfile to
		 * the new height.
		 */
		private void updateBackground(String string) {
			Bitmap temp;
			if (NameFloatingService.temp == 0) {
				if (string.equals("1")) {
					temp = BitmapFactory.decodeResource(getResources(),
							R.drawable.background2);
				}
				else if(string.equals("2")) {
					temp = BitmapFactory.decodeResource(getResources(),
							R.drawable.background3);
				}
				else if (string.equals("3")) {
					temp = BitmapFactory.decodeResource(getResources(),
							R.drawable.background4);
				}
				else {
					temp = BitmapFactory.decodeResource(getResources(), R.drawable.background1);						
				}
				backfile = Bitmap.createScaledBitmap(temp, temp.getWidth(), hCanvas, true);
			}
			else {
				backfile = Bitmap.createScaledBitmap(
						backfile, backfile.getWidth(), hCanvas, true);
				
			}
		}
	}
}
