/*
 * Holds the memory game's process-wide state in static fields: error flags, bitmap decode options,
 * the frame clock, user settings, top-menu button bitmaps, sound ids and the card picture tables
 * of each game. initialize runs at start-up. It rates the device by its memory class, copies the
 * shared preferences into the settings fields, passes Volume on to the inherited sound volume and
 * loads the sounds once. update advances dt and dt_1000 on each frame. createCardStack joins a
 * game's picture table, its card backgrounds and the sound ids that initialize loaded into a
 * shuffled stack of CardInfo. The remaining helpers do star and throw-path geometry, bitmap
 * scaling and mirroring, banner-ad pausing, and error dialogs posted to the UI thread.
 */
package com.zenrevio.games.kidsmemo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.zenrevio.globals.VomaActivity;
import com.zenrevio.globals.VomaAdContext;
import com.zenrevio.globals.VomaContext;
import com.zenrevio.globals.VomaDebugContext;
import com.zenrevio.globals.VomaPrefs;
import com.zenrevio.globals.VomaSoundContext;

import java.util.Collections;
import java.util.Random;
import java.util.Stack;

//============================================================================================
// Globals - The game's shared state, settings, sounds and helpers
//============================================================================================
class Globals extends VomaContext
{
	/** Devices that give an app less memory than this (in MB) are low-quality devices */
	private static final int MIN_MEMORY_CLASS_FOR_HIGH_QUALITY = 24;

	static boolean FatalError = false;
	/**
	 * Text appended to the report by sendErrorReport; CatchOutOfMemoryException overwrites it with
	 * the place of each failure.
	 */
	static String sOptionalErrorDescription;
	/**
	 * Checked only by CatchOutOfMemoryException, so only its first call opens a dialog;
	 * showSendReportDialog sets it as well.
	 */
	static boolean sErrorDialogShown = false;

	/**
	 * One options object shared by every decode in getResizedBitmap, so changing a field here
	 * changes all later decodes.
	 */
	static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
	/**
	 * Set by initialize: 2 on a low-quality device, otherwise 1.
	 */
	static int sampleSizeForStarScreen = 1;
	/**
	 * Set by initialize: true on a low-quality device or when the high-quality graphics setting is
	 * off.
	 */
	static boolean LowQualityTextures = false;
	static boolean sLowQualityDevice = false;
	/**
	 * One generator for getRandomIntBetween and the card shuffle.
	 */
	static final Random s_Random = new Random();

	// Time of the last frame, and the time since then in ms and in seconds
	private static long t;
	/**
	 * Milliseconds between the last two update calls; 0 after the first call.
	 */
	static int dt;
	/**
	 * The same interval in seconds, e.g. dt 16 gives 0.016.
	 */
	static float dt_1000;

	// Settings
	static boolean Filtering = true;
	static boolean Antialiasing = true;
	static boolean DrawBackground = true;
	static boolean IgnoreAccidentalClicks = false;
	/**
	 * initialize sets this to 0.5 when the sounds setting is on and to 0 when it is off.
	 */
	static float Volume = 0.5f;
	static final int SDK = Build.VERSION.SDK_INT;

	// Bitmap buttons at the top of the main menu
	static BitmapButton bbuttonProperties, bbuttonStar, bbuttonInfo;
	/**
	 * Created once by Main.reInitForViewDimensions as squares one eighth of the smaller view side.
	 */
	static Bitmap sBitmapProperties, sBitmapPropertiesActive;
	static Bitmap sBitmapStar, sBitmapStarActive;
	static Bitmap sBitmapInfo, sBitmapInfoActive;

	static SurfaceThread sSurfaceThread;
	/**
	 * Set by Main.onCreate before initialize runs.
	 */
	static VomaActivity sVomaActivity;

	static class Difficulty
	{
		/**
		 * Only 1 and 3 are ever assigned, from the hard-difficulty setting in initialize.
		 */
		static int CURRENT = 1;	// 1 = easy, 3 = hard
	}

	static class SoundID
	{
		/**
		 * Sound ids; flip stays 0 until the first load, and initialize uses that to load only
		 * once.
		 */
		static int flip, match, win, wow1, wow2;
		/**
		 * One id per entry of ANIMAL_VOICES, in the same order; the array is sized when SoundID is
		 * first used.
		 */
		static final int[] animals = new int[ANIMAL_VOICES.length];
	}

	// Card pictures of each game: pairs of the large and the small picture
	private static final int[] PICTURES_HATS =
	{
		R.drawable.h01, R.drawable.h01_small, R.drawable.h02, R.drawable.h02_small,
		R.drawable.h03, R.drawable.h03_small, R.drawable.h04, R.drawable.h04_small,
		R.drawable.h05, R.drawable.h05_small, R.drawable.h06, R.drawable.h06_small,
		R.drawable.h07, R.drawable.h07_small, R.drawable.h08, R.drawable.h08_small,
		R.drawable.h09, R.drawable.h09_small, R.drawable.h10, R.drawable.h10_small,
		R.drawable.h11, R.drawable.h11_small, R.drawable.h12, R.drawable.h12_small,
		R.drawable.h13, R.drawable.h13_small, R.drawable.h14, R.drawable.h14_small,
		R.drawable.h15, R.drawable.h15_small, R.drawable.h16, R.drawable.h16_small,
		R.drawable.h17, R.drawable.h17_small, R.drawable.h18, R.drawable.h18_small,
		R.drawable.h19, R.drawable.h19_small, R.drawable.h20, R.drawable.h20_small,
		R.drawable.h21, R.drawable.h21_small, R.drawable.h22, R.drawable.h22_small
	};
	/**
	 * Same layout as the hats table: even index is the large picture and the next odd index its
	 * small one. 15 pairs here, against 22 for hats.
	 */
	private static final int[] PICTURES_CREATURES =
	{
		R.drawable.creature01_256, R.drawable.creature01_256_small, R.drawable.creature02_256, R.drawable.creature02_256_small,
		R.drawable.creature03_256, R.drawable.creature03_256_small, R.drawable.creature04_256, R.drawable.creature04_256_small,
		R.drawable.creature05_256, R.drawable.creature05_256_small, R.drawable.creature06_256, R.drawable.creature06_256_small,
		R.drawable.creature07_256, R.drawable.creature07_256_small, R.drawable.creature08_256, R.drawable.creature08_256_small,
		R.drawable.creature09_256, R.drawable.creature09_256_small, R.drawable.creature10_256, R.drawable.creature10_256_small,
		R.drawable.creature11_256, R.drawable.creature11_256_small, R.drawable.creature12_256, R.drawable.creature12_256_small,
		R.drawable.creature13_256, R.drawable.creature13_256_small, R.drawable.creature14_256, R.drawable.creature14_256_small,
		R.drawable.creature15_256, R.drawable.creature15_256_small
	};
	/**
	 * Pair i of this table plays ANIMAL_VOICES[i] when matched, so both tables must keep the same
	 * order and count (15).
	 */
	private static final int[] PICTURES_ANIMALS =
	{
		R.drawable.a_bird, R.drawable.a_bird_small, R.drawable.a_cow, R.drawable.a_cow_small,
		R.drawable.a_dog, R.drawable.a_dog_small, R.drawable.a_duck, R.drawable.a_duck_small,
		R.drawable.a_frog, R.drawable.a_frog_small, R.drawable.a_gorilla, R.drawable.a_gorilla_small,
		R.drawable.a_hen, R.drawable.a_hen_small, R.drawable.a_horse, R.drawable.a_horse_small,
		R.drawable.a_lion, R.drawable.a_lion_small, R.drawable.a_monkey, R.drawable.a_monkey_small,
		R.drawable.a_owl, R.drawable.a_owl_small, R.drawable.a_pig, R.drawable.a_pig_small,
		R.drawable.a_sheep, R.drawable.a_sheep_small, R.drawable.a_tiger, R.drawable.a_tiger_small,
		R.drawable.a_whale, R.drawable.a_whale_small
	};
	private static final int[] PICTURES_CARTOON_VEHICLES =
	{
		R.drawable.vehicles_01, R.drawable.vehicles_01_small, R.drawable.vehicles_02, R.drawable.vehicles_02_small,
		R.drawable.vehicles_03, R.drawable.vehicles_03_small, R.drawable.vehicles_04, R.drawable.vehicles_04_small,
		R.drawable.vehicles_05, R.drawable.vehicles_05_small, R.drawable.vehicles_06, R.drawable.vehicles_06_small,
		R.drawable.vehicles_07, R.drawable.vehicles_07_small, R.drawable.vehicles_08, R.drawable.vehicles_08_small,
		R.drawable.vehicles_09, R.drawable.vehicles_09_small, R.drawable.vehicles_10, R.drawable.vehicles_10_small,
		R.drawable.vehicles_11, R.drawable.vehicles_11_small, R.drawable.vehicles_12, R.drawable.vehicles_12_small,
		R.drawable.vehicles_13, R.drawable.vehicles_13_small, R.drawable.vehicles_14, R.drawable.vehicles_14_small,
		R.drawable.vehicles_15, R.drawable.vehicles_15_small
	};
	private static final int[] PICTURES_HALLOWEEN =
	{
		R.drawable.food_01, R.drawable.food_01_small, R.drawable.food_02, R.drawable.food_02_small,
		R.drawable.food_03, R.drawable.food_03_small, R.drawable.food_04, R.drawable.food_04_small,
		R.drawable.food_05, R.drawable.food_05_small, R.drawable.food_06, R.drawable.food_06_small,
		R.drawable.food_07, R.drawable.food_07_small, R.drawable.food_08, R.drawable.food_08_small,
		R.drawable.food_09, R.drawable.food_09_small, R.drawable.food_10, R.drawable.food_10_small,
		R.drawable.food_11, R.drawable.food_11_small, R.drawable.food_12, R.drawable.food_12_small,
		R.drawable.food_13, R.drawable.food_13_small, R.drawable.food_14, R.drawable.food_14_small,
		R.drawable.food_15, R.drawable.food_15_small
	};
	private static final int[] PICTURES_XMAS =
	{
		R.drawable.summer_01, R.drawable.summer_01_small, R.drawable.summer_02, R.drawable.summer_02_small,
		R.drawable.summer_03, R.drawable.summer_03_small, R.drawable.summer_04, R.drawable.summer_04_small,
		R.drawable.summer_05, R.drawable.summer_05_small, R.drawable.summer_06, R.drawable.summer_06_small,
		R.drawable.summer_07, R.drawable.summer_07_small, R.drawable.summer_08, R.drawable.summer_08_small,
		R.drawable.summer_09, R.drawable.summer_09_small, R.drawable.summer_10, R.drawable.summer_10_small,
		R.drawable.summer_11, R.drawable.summer_11_small, R.drawable.summer_12, R.drawable.summer_12_small,
		R.drawable.summer_13, R.drawable.summer_13_small, R.drawable.summer_14, R.drawable.summer_14_small,
		R.drawable.summer_15, R.drawable.summer_15_small
	};
	/**
	 * One voice per animal picture pair, in the order of PICTURES_ANIMALS.
	 */
	private static final int[] ANIMAL_VOICES =
	{
		R.raw.a_bird, R.raw.a_cow, R.raw.a_dog, R.raw.a_duck, R.raw.a_frog,
		R.raw.a_gorilla, R.raw.a_hen, R.raw.a_horse, R.raw.a_lion, R.raw.a_monkey,
		R.raw.a_owl, R.raw.a_pig, R.raw.a_sheep, R.raw.a_tiger, R.raw.a_whale
	};

	//--------------------------------------------------------------------------------------------
	// Start-up step: reads the saved settings, loads the sounds once and tells a low-quality device
	//--------------------------------------------------------------------------------------------
	static void initialize(Context context)
	{
		// getMemoryClass is the app's heap limit in MB; a 16 MB device falls below 24 and counts
		// as low quality, so the star screen uses sample size 2.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		sLowQualityDevice = activityManager.getMemoryClass() < MIN_MEMORY_CLASS_FOR_HIGH_QUALITY;
		sampleSizeForStarScreen = sLowQualityDevice ? 2 : 1;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Volume = prefs.getBoolean(context.getString(R.string.checkbox_sounds), true) ? 0.5f : 0;
		Antialiasing = prefs.getBoolean(context.getString(R.string.checkbox_antialiasing), true);
		Filtering = prefs.getBoolean(context.getString(R.string.checkbox_filtering), true);
		DrawBackground = prefs.getBoolean(context.getString(R.string.checkbox_draw_background), true);
		IgnoreAccidentalClicks = prefs.getBoolean(context.getString(R.string.checkbox_ui), false);
		// A low-quality device always gets low-quality textures, whatever the setting says.
		LowQualityTextures = sLowQualityDevice || !prefs.getBoolean(context.getString(R.string.checkbox_use_highqualitygfx), true);
		Difficulty.CURRENT = prefs.getBoolean(context.getString(R.string.checkbox_difficulty_hard), false) ? 3 : 1;
		// Comes after Volume is read, so the sound context gets the fresh value.
		refreshStream();

		// initialize can run again when a new activity is created; the ids already loaded are kept
		// and not loaded a second time.
		if (SoundID.flip == 0)
		{
			SoundID.flip = VomaSoundContext.loadSound(R.raw.flip);
			SoundID.match = VomaSoundContext.loadSound(R.raw.match);
			SoundID.win = VomaSoundContext.loadSound(R.raw.win);
			SoundID.wow1 = VomaSoundContext.loadSound(R.raw.wow1);
			SoundID.wow2 = VomaSoundContext.loadSound(R.raw.wow2);
			for (int i = 0; i < ANIMAL_VOICES.length; i++)
				SoundID.animals[i] = VomaSoundContext.loadSound(ANIMAL_VOICES[i]);
		}
	}

	/**
	 * Frame time: dt in ms and dt_1000 in seconds since the last call
	 */
	static void update()
	{
		long newTime = SystemClock.elapsedRealtime();
		// Example: t 1000 and newTime 1016 give dt 16. The cast to int holds gaps up to about 24
		// days.
		dt = (t == 0) ? 0 : (int) (newTime - t);	// no time has passed before the first frame
		dt_1000 = 0.001f * dt;
		t = newTime;
	}

	/**
	 * Returns a random number between min and max, both included
	 */
	static int getRandomIntBetween(int min, int max)
	{
		// nextInt(max - min + 1) gives 0 to max - min; with min 2 and max 5, nextInt(4) gives 2 to
		// 5. max below min gives a non-positive bound, and nextInt throws on it.
		return min + s_Random.nextInt(max - min + 1);
	}

	/**
	 * The i-th of n points on the unit circle, the first one on top
	 */
	static float circleX(int n, int i)
	{
		// The offset of -π/2 puts i = 0 at (0, -1), which is the top on a canvas whose y grows
		// downward. With n = 4, i = 1 gives angle 0, so (1, 0).
		return (float) Math.cos(2.0 * Math.PI * i / n - Math.PI / 2.0);
	}

	static float circleY(int n, int i)
	{
		return (float) Math.sin(2.0 * Math.PI * i / n - Math.PI / 2.0);
	}

	/**
	 * The n outer points of a star around (x, y) with radius r, as x0, y0, x1, y1, ...
	 */
	static float[] getOuterStarVertices(int n, float x, float y, float r)
	{
		return getStarVertices(n, x, y, r, 0);
	}

	/**
	 * The n inner points of a star, each half a step from the outer ones
	 */
	static float[] getInnerStarVertices(int n, float x, float y, float r)
	{
		return getStarVertices(n, x, y, r, 1);
	}

	private static float[] getStarVertices(int n, float x, float y, float r, int halfSteps)
	{
		// x and y are interleaved, so the array holds 2n floats.
		float[] vertices = new float[2 * n];
		for (int i = 0; i < n; i++)
		{
			// The circle is cut into 2n steps. Outer points take even steps and inner points odd
			// ones: for n = 5, outer at 0°, 72°, … and inner shifted by 36°, both at radius r.
			vertices[2 * i] = x + r * circleX(2 * n, 2 * i + halfSteps);
			vertices[2 * i + 1] = y + r * circleY(2 * n, 2 * i + halfSteps);
		}
		return vertices;
	}

	/**
	 * Path of a body thrown at speed v0 and angle beta: its x and y after the time t
	 */
	static double calcFireArmX(double t, double v0, double beta)
	{
		// beta is in radians; x grows along the direction of the throw.
		return v0 * t * Math.cos(beta);
	}

	static double calcFireArmY(double t, double v0, double beta, double g)
	{
		// y is positive upward and gravity takes g·t²/2 off it: v0 10, beta π/2, g 10 and t 1 give
		// 10 - 5 = 5.
		return v0 * t * Math.sin(beta) - 0.5 * g * t * t;
	}

	/**
	 * Decodes a bitmap resource and scales it to width x height; the result is mutable
	 */
	static Bitmap getResizedBitmap(int resId, int width, int height)
	{
		Bitmap decoded = BitmapFactory.decodeResource(sContext.getResources(), resId, sBitmapOptions);
		// Scaled with filtering; when the size already matches, createScaledBitmap can hand back
		// the decoded bitmap itself.
		Bitmap resized = Bitmap.createScaledBitmap(decoded, width, height, true);
		// Only an immutable result is copied, as ARGB_8888, so the caller can draw into what it
		// gets.
		Bitmap mutable = resized.isMutable() ? resized : resized.copy(Bitmap.Config.ARGB_8888, true);
		// Each intermediate is recycled only when it is not the bitmap returned, so the caller
		// receives a live bitmap and owns it.
		if (resized != mutable)
			resized.recycle();
		if (decoded != resized)
			decoded.recycle();
		return mutable;
	}

	static Bitmap mirrorBitmap(Bitmap bitmap, boolean horizontal, boolean vertical, boolean recycleSource)
	{
		Matrix matrix = new Matrix();
		// A scale of -1 flips that axis; with both flags false the matrix stays the identity.
		matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
		Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the source itself when nothing changes, and the check keeps that
		// bitmap from being recycled.
		if (recycleSource && mirrored != bitmap)
			bitmap.recycle();
		return mirrored;
	}

	static void drawBitmapOnCanvas(Canvas canvas, Bitmap bitmap, Rect area, Paint paint)
	{
		// Null or recycled bitmaps are skipped without drawing. The null source rect draws the
		// whole bitmap, stretched to area.
		if (bitmap != null && !bitmap.isRecycled())
			canvas.drawBitmap(bitmap, null, area, paint);
	}

	/**
	 * A shuffled stack with one card of each picture of the game
	 */
	static Stack<CardInfo> createCardStack(int game, int dim)
	{
		int[] pictures;
		int[] background;	// front, highlight and back: small, then large

		// Any game id not listed falls to the animal pictures and backgrounds.
		switch (game)
		{
			case Board.GAME_HATS:
				pictures = PICTURES_HATS;
				background = new int[] { R.drawable.card_front_grey_small, R.drawable.card_front_blue_small, R.drawable.card_back_blackstripes_small,
						R.drawable.card_front_grey, R.drawable.card_front_blue, R.drawable.card_back_blackstripes };
				break;
			case Board.GAME_CREATURES:
				pictures = PICTURES_CREATURES;
				background = new int[] { R.drawable.card_front_lightgray_256_small, R.drawable.card_front_lightblue_256_small, R.drawable.card_back_256_small,
						R.drawable.card_front_lightgray_256, R.drawable.card_front_lightblue_256, R.drawable.card_back_256 };
				break;
			case Board.GAME_CARTOON_VEHICLES:
				pictures = PICTURES_CARTOON_VEHICLES;
				background = new int[] { R.drawable.card_front_white_small, R.drawable.card_front_yellow_small, R.drawable.card_back_vehicles_small,
						R.drawable.card_front_white, R.drawable.card_front_yellow, R.drawable.card_back_vehicles };
				break;
			case Board.GAME_HALLOWEEN:
				pictures = PICTURES_HALLOWEEN;
				background = new int[] { R.drawable.card_front_blue_small, R.drawable.card_front_yellow_small, R.drawable.card_back_food_small,
						R.drawable.card_front_blue, R.drawable.card_front_yellow, R.drawable.card_back_food };
				break;
			case Board.GAME_XMAS:
				pictures = PICTURES_XMAS;
				background = new int[] { R.drawable.card_front_summer_small, R.drawable.card_front_summer_high_small, R.drawable.card_back_summer_small,
						R.drawable.card_front_summer, R.drawable.card_front_summer_high, R.drawable.card_back_summer };
				break;
			default:
				pictures = PICTURES_ANIMALS;
				background = new int[] { R.drawable.card_front_black_small, R.drawable.card_front_green_small, R.drawable.card_back_animal_small,
						R.drawable.card_front_black, R.drawable.card_front_green, R.drawable.card_back_animal };
				break;
		}

		Stack<CardInfo> cardStack = new Stack<CardInfo>();
		// Steps over pairs: pictures[i] is large and pictures[i + 1] small. For animals, i = 4 is
		// the dog pair and i / 2 = 2 picks the dog voice.
		for (int i = 0; i < pictures.length; i += 2)
		{
			// The animals say their own name when a pair is found
			int soundIdMatch = (pictures == PICTURES_ANIMALS) ? SoundID.animals[i / 2] : SoundID.match;
			// CardInfo gets the small picture with the three small backgrounds, then the large
			// picture with the three large ones, then the flip and match sound ids.
			cardStack.push(new CardInfo(pictures[i + 1], background[0], background[1], background[2],
					pictures[i], background[3], background[4], background[5],
					null, SoundID.flip, soundIdMatch));
		}
		// The stack holds 22 entries for hats and 15 for each other game.
		Collections.shuffle(cardStack, s_Random);
		return cardStack;
	}

	/**
	 * Plays at Volume, which refreshStream hands on to the sound context
	 */
	static void playSound(int soundId)
	{
		VomaSoundContext.playSound(soundId);
	}

	/**
	 * The volume keys control the music stream, which the game's sounds use
	 */
	static void setStream(Activity activity)
	{
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * The sound volume follows the Volume setting
	 */
	static void refreshStream()
	{
		// Copies the setting into the volume field inherited from VomaContext.
		sVolume = Volume;
	}

	static void doNothing(long ms)
	{
		try
		{
			// An interrupt ends the sleep early; the exception is printed and the method returns
			// normally.
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	static boolean isFirstGenerationNook()
	{
		return "BarnesAndNoble".equalsIgnoreCase(Build.MANUFACTURER) && "NookColor".equalsIgnoreCase(Build.MODEL);
	}

	/**
	 * Banner ads stay hidden for a while after an ad was clicked, then come back
	 */
	static void refreshAdStatus(long timeOfAdClick)
	{
		// Gone only if an ad was ever opened (0 means never) and the interval has not yet passed.
		// With a click at 10000 and an interval of 60000, the banners are hidden at 30000 and back
		// at 70000.
		boolean bannerAdsGone = timeOfAdClick > 0 && SystemClock.elapsedRealtime() - timeOfAdClick < VomaPrefs.TimeBetweenBannerAdsInMs;
		// Acts only on a change, so repeated calls do not keep re-posting the same visibility to
		// the UI thread.
		if (bannerAdsGone != VomaPrefs.BannerAdsGone)
		{
			VomaPrefs.BannerAdsGone = bannerAdsGone;
			// Banners come back only in an ad-supported edition.
			VomaPrefs.ShowBannerAds = VomaPrefs.IsAdSupported && !bannerAdsGone;
			VomaAdContext.showAdmobAdOnUiThread(VomaPrefs.ShowBannerAds, sAdView_BANNER);
		}
	}

	static void showSendReportDialog(final Context context, final Throwable t, final String description)
	{
		// Set before posting, so an out-of-memory error in the meantime opens no second dialog.
		sErrorDialogShown = true;
		// Dialogs are built and shown on the UI thread, because callers may be on the surface
		// thread.
		sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Dialogs.createSendReportDialog(context, t, description).show();
			}
		});
	}

	/**
	 * Sends the device info, the stack trace and the optional error description by e-mail
	 */
	static void sendErrorReport(Throwable t)
	{
		String report = VomaDebugContext.getDeviceInfoAndStackTrace(t);
		if (sOptionalErrorDescription != null)
			report += "\n\n" + sOptionalErrorDescription;

		// A bare mailto: address leaves the recipient to the user's mail app.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, sContext.getString(R.string.errorReport));
		intent.putExtra(Intent.EXTRA_TEXT, report);
		startIntent(intent);
	}

	static void CatchOutOfMemoryException(Throwable t, String where)
	{
		// Overwritten even when a dialog is already up, so a later report names the latest place
		// of failure.
		sOptionalErrorDescription = where;
		if (!sErrorDialogShown)
		{
			sErrorDialogShown = true;
			sActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Dialogs.createErrorDialog(sContext, sContext.getString(R.string.error), sContext.getString(R.string.outofmemory_text)).show();
				}
			});
		}
	}
}
