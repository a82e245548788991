/*
 * Caches display size and density from the shared display metrics and derives orientation from
 * them. The size and density getters fill their cache lazily from sMetrics on first use. reInit
 * rereads the display into sMetrics and overwrites the cached width and height. The two
 * orientation methods call reInit first, so they compare fresh sizes. getDetailedOrientation
 * combines the size-based shape with the display rotation into a DetailedOrientation bit mask,
 * which the nested class can split back into direction and shape, or compare to find a quarter
 * turn.
 */
package com.zenrevio.globals;

import android.view.Display;
import android.view.View;

import java.lang.reflect.Method;

public class VomaDisplayContext extends VomaContext {
	/**
	 * Codes returned by getSimpleOrientation, which uses 0 separately for an unknown size.
	 */
	private static final int ORIENTATION_UNKNOWN = -1;
	private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
	private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
	private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
	private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;

	private static int sDisplayWidth;
	private static int sDisplayHeight;
	private static float sDensityFactor;
	private static boolean sPortraitOrientedDevice;
	/**
	 * Resolved once at class load, so VomaContext.sActivity must be set before this class is first
	 * used.
	 */
	private static Display sDisplay = VomaDisplayContext.sActivity.getWindowManager().getDefaultDisplay();
	
	public static int getDisplayWidth() {
		// A positive cached value is returned without rereading sMetrics, and only reInit
		// refreshes it; zero comes back while sMetrics is null.
		if(sDisplayWidth > 0) return sDisplayWidth;		
		if(sMetrics != null) {
			sDisplayWidth = sMetrics.widthPixels;
			return sDisplayWidth;
		} else {
			return 0;
		}			
	}
	
	public static int getDisplayHeight() {
		if(sDisplayHeight > 0) return sDisplayHeight;		
		if(sMetrics != null) {
			sDisplayHeight = sMetrics.heightPixels;
			return sDisplayHeight;
		} else {
			return 0;
		}
	}
	
	public static float getDensityFactor() {
		// Returns 1 while metrics are missing, so the conversions below leave values unchanged;
		// reInit never refreshes the density.
		if(sDensityFactor > 0) return sDensityFactor;		
		if(sMetrics != null) {
			sDensityFactor = sMetrics.density;
			return sDensityFactor;
		} else {
			return 1;
		}
	}
	
	public static int dpToPx(int dp) {
		float factor = getDensityFactor();
		// Truncates toward zero: 10 dp at density 1.5 gives 15 px, and 7 dp gives 10 px (10.5
		// cut).
		int pixels = (int)(dp*factor);
		return pixels;
	}
	
	public static int pxToDp(int px) {
		float factor = getDensityFactor();
		// Also truncates: 15 px at density 2 gives 7 dp.
		int dp = (int)(px/factor);
		return dp;
	}	

	/**
	 * Classifies the orientation only by comparing the current display width and height;
	 * returns 0 if the display size is not known.
	 */
	public static int getSimpleOrientation() {
		reInit();
		if(sDisplayWidth == 0 || sDisplayHeight == 0) return 0;
		// A square display counts as landscape-normal, and a wider-than-tall display returns
		// ORIENTATION_PORTRAIT_INVERTED, which getDetailedOrientation handles as the wide-screen
		// case.
		if(sDisplayWidth == sDisplayHeight)
			return ORIENTATION_LANDSCAPE_NORMAL;
		else if(sDisplayWidth < sDisplayHeight) {
			return ORIENTATION_PORTRAIT_NORMAL;
		} else {
			return ORIENTATION_PORTRAIT_INVERTED;
		}
	}
	
	/**
	 * Orientation as a bit mask: the low four bits hold a direction flag and bits 4 and 5 hold the
	 * screen shape, so PORTRAIT_LEFT is 16 | 4 = 20.
	 */
	public static class DetailedOrientation {
		public static final int UP = 1 << 0;
		public static final int DOWN = 1 << 1;
		public static final int LEFT = 1 << 2;
		public static final int RIGHT = 1 << 3;
		public static final int PORTRAIT = 1 << 4;
		public static final int LANDSCAPE = 1 << 5;
		public static final int PORTRAIT_UP = PORTRAIT | UP;
		public static final int PORTRAIT_DOWN = PORTRAIT | DOWN;
		public static final int PORTRAIT_LEFT = PORTRAIT | LEFT;
		public static final int PORTRAIT_RIGHT = PORTRAIT | RIGHT;
		public static final int LANDSCAPE_UP = LANDSCAPE | UP;
		public static final int LANDSCAPE_DOWN = LANDSCAPE | DOWN;
		public static final int LANDSCAPE_LEFT = LANDSCAPE | LEFT;
		public static final int LANDSCAPE_RIGHT = LANDSCAPE | RIGHT;
		
		public static int extractUpDownLeftRight(int detailedOrientation) {				
			// Checks direction bits in the order LEFT, RIGHT, UP, DOWN and returns the first one
			// set, or -1 if none is; e.g. 20 gives LEFT.
			return isLeft(detailedOrientation) ? LEFT :
				isRight(detailedOrientation) ? RIGHT :				
				isUp(detailedOrientation) ? UP :
				isDown(detailedOrientation) ? DOWN : -1;
		}

		public static int extractLandscapePortrait(int detailedOrientation) {
			// With UP or DOWN the stored shape is returned as it is, while LEFT or RIGHT swaps it,
			// so LANDSCAPE_LEFT (36) yields PORTRAIT; a mask lacking a direction or shape bit
			// gives -1.
			if(isUp(detailedOrientation) || isDown(detailedOrientation)) {
				if(isLandScape(detailedOrientation)) return LANDSCAPE;
				else if(isPortrait(detailedOrientation)) return PORTRAIT;
			}
			else if(isLeft(detailedOrientation) || isRight(detailedOrientation)) {
				if(isLandScape(detailedOrientation)) return PORTRAIT;
				else if(isPortrait(detailedOrientation)) return LANDSCAPE;
			}			
			return -1;
		}
		
		/**
		 * Returns LEFT or RIGHT for a quarter turn between the two orientations, otherwise -1.
		 */
		public static int getRotateDirection(int from, int to) {
			int direction = -1;
			int fromUpDownLeftRight = extractUpDownLeftRight(from);
			int toUpDownLeftRight = extractUpDownLeftRight(to);
			// Opposite directions, the same direction or an unknown direction all leave -1; e.g.
			// DOWN to LEFT is a RIGHT turn.
			switch(fromUpDownLeftRight) {
				case UP: {
					if(toUpDownLeftRight == LEFT)
						direction = LEFT;
					else if(toUpDownLeftRight == RIGHT)
						direction = RIGHT;
					break;
				}
				case DOWN: {					
					if(toUpDownLeftRight == LEFT)
						direction = RIGHT;
					else if(toUpDownLeftRight == RIGHT)
						direction = LEFT;
					break;
				}
				case LEFT: {					
					if(toUpDownLeftRight == UP)
						direction = RIGHT;
					else if(toUpDownLeftRight == DOWN)
						direction = LEFT;
					break;
				}
				case RIGHT: {					
					if(toUpDownLeftRight == UP)
						direction = LEFT;
					else if(toUpDownLeftRight == DOWN)
						direction = RIGHT;
					break;
				}
				default: {
					break;
				}
			}
			return direction;
		}		
		
		private static boolean is(int detailedOrientation, int toCompareWith) {
			// True only when every bit of toCompareWith is set, which for the single-bit flags
			// used here is a plain bit test.
			return (toCompareWith & detailedOrientation) == toCompareWith;
		}
		
		private static boolean isLandScape(int detailedOrientation) {
			return is(detailedOrientation, LANDSCAPE);
		}
		
		private static boolean isPortrait(int detailedOrientation) {
			return is(detailedOrientation, PORTRAIT);
		}
		
		private static boolean isLeft(int detailedOrientation) {
			return is(detailedOrientation, LEFT);
		}
		
		private static boolean isRight(int detailedOrientation) {
			return is(detailedOrientation, RIGHT);
		}
		
		private static boolean isUp(int detailedOrientation) {
			return is(detailedOrientation, UP);
		}
		
		private static boolean isDown(int detailedOrientation) {
			return is(detailedOrientation, DOWN);
		}
	}
	
	public static int getDetailedOrientation() {
		reInit();
		// A square or unknown size matches neither branch and returns ORIENTATION_UNKNOWN, and a
		// rotation outside 0 to 3 leaves only the shape flag.
		int retVal = ORIENTATION_UNKNOWN;
		int rot = getRotation();
		int screenSizeSimple = getSimpleOrientation();
		// Rotation counts quarter turns from the natural orientation; e.g. a wide screen at
		// rotation 1 gives PORTRAIT_LEFT.
		if(screenSizeSimple == ORIENTATION_PORTRAIT_INVERTED) {
			retVal = DetailedOrientation.LANDSCAPE;
			switch(rot) {
				case 0: {
					retVal = DetailedOrientation.LANDSCAPE_UP;
					break;
				}
				case 1: {
					retVal = DetailedOrientation.PORTRAIT_LEFT;
					break;
				}
				case 2: {
					retVal = DetailedOrientation.LANDSCAPE_DOWN;
					break;
				}
				case 3: {
					retVal = DetailedOrientation.PORTRAIT_RIGHT;
					break;
				}				
			}
		} else if(screenSizeSimple == ORIENTATION_PORTRAIT_NORMAL) {
			retVal = DetailedOrientation.PORTRAIT;
			switch(rot) {
				case 0: {
					retVal = DetailedOrientation.PORTRAIT_UP;
					break;
				}
				case 1: {
					retVal = DetailedOrientation.LANDSCAPE_LEFT;
					break;
				}
				case 2: {
					retVal = DetailedOrientation.PORTRAIT_DOWN;
					break;
				}
				case 3: {
					retVal = DetailedOrientation.LANDSCAPE_RIGHT;
					break;
				}				
			}
		}
		
		return retVal;
	}
	
	
	public static int getRotation() {
		try {
			// Calls Display.getRotation by reflection; on any failure it guesses 1 for a
			// wider-than-tall cached size and 0 otherwise, using whatever sizes were last cached.
			Method m = Display.class.getMethod("getRotation", (Class[]) null);
			return (Integer)m.invoke(sDisplay, (Object[]) null);
		} catch (Exception e) {
			return sDisplayWidth > sDisplayHeight ? 1 : 0;
		}
	}
	
	public static int tryGetWidthFromView(View view) {
		// A null view, or one not yet laid out and so reporting 0, falls back to the display
		// width.
		int width = view==null ? 0 : view.getWidth();
		return width > 0 ? width : getDisplayWidth();
	}

	public static int tryGetHeightFromView(View view) {
		int height = view==null ? 0 : view.getHeight();
		return height > 0 ? height : getDisplayHeight();
	}
	
	/**
	 * Refreshes the cached display size from the current display metrics.
	 */
	public static void reInit() {
		// Writes into the shared sMetrics object, which must already exist.
		sDisplay.getMetrics(sMetrics);
		sDisplayWidth = sMetrics.widthPixels;
		sDisplayHeight = sMetrics.heightPixels;
	}	
}
