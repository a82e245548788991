package com.zenrevio.games.kidsmemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;

import com.zenrevio.globals.VomaContext;
import com.zenrevio.globals.VomaPrefs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Starts Main as Android starts it, with Robolectric as the host, and stands in for
 * the surface thread: each frame advances the clock, updates the frame time and draws
 * the view on a bitmap canvas.
 */
class GameDriver
{
	/**
	 * Each frame moves the main looper on by 100 ms, so frames(15) is 1.5 s of game time.
	 */
	static final int FRAME_MS = 100;

	final ActivityController<Main> controller;
	final Main main;
	final CustomSurfaceView view;
	final ShadowSoundPool sounds;
	private final Canvas mCanvas;

	/** A device that gives the app this much memory (in MB) */
	GameDriver(int memoryClass)
	{
		// The game's static state outlives an activity, as in one process
		Globals.FatalError = false;
		Globals.sErrorDialogShown = false;
		Main.sTimeStampOfAdClick = 0;
		VomaPrefs.BannerAdsGone = false;

		controller = Robolectric.buildActivity(Main.class);
		main = controller.get();
		// Set before setup(), which runs onCreate, so anything read there already sees this memory
		// class.
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(memoryClass);
		controller.setup();
		view = main.mCustomSurfaceView;
		mCanvas = new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
		sounds = shadowOf(soundPool());
		// Cleared so that tests see only sounds played after start-up.
		sounds.clearPlayed();
		// One frame, so the view has been drawn once before a test acts.
		frames(1);
	}

	GameDriver()
	{
		this(64);
	}

	static SoundPool soundPool()
	{
		try
		{
			// Read by reflection, so renaming this private static field turns every test into an
			// AssertionError.
			Field field = VomaContext.class.getDeclaredField("sSoundPool");
			field.setAccessible(true);
			return (SoundPool) field.get(null);
		}
		catch (ReflectiveOperationException ex)
		{
			throw new AssertionError(ex);
		}
	}

	void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			Globals.update();
			view.onDraw(mCanvas);
		}
	}

	void tap(int x, int y)
	{
		// Only an ACTION_UP is sent, with down and event time 0, so the view sees no ACTION_DOWN
		// first.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	/**
	 * Taps from a second thread while frames are drawn, for a tap that waits for an animation
	 */
	void tapWhileDrawing(final int x, final int y) throws InterruptedException
	{
		Thread touch = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				tap(x, y);
			}
		});
		touch.start();
		// The tap thread may wait on a frame, so frames are drawn here until it ends. A tap that
		// never returns keeps this loop going.
		while (touch.isAlive())
		{
			frames(1);
			Thread.sleep(20);
		}
		// Runs what the tap posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tapCard(Card card)
	{
		tap(card.Area.centerX(), card.Area.centerY());
		frames(15);
	}

	/** Finds the pairs that are left, then draws on until the win animation has started */
	void playToTheEnd(Board board)
	{
		// A pair is completed by its first card, so its other card is skipped when the loop
		// reaches it.
		for (Card card : cardsOf(board))
		{
			if (!card.IsCompleted)
			{
				tapCard(card);
				tapCard(card.OtherCard);
			}
		}
		frames(20);
	}

	/** Waits for the win animation, which runs on a thread of its own, and fails if it does not end */
	static void waitForTheWinAnimation(Board board) throws InterruptedException
	{
		// Wall-clock time, not looper time, because the animation thread runs in real time.
		long deadline = System.currentTimeMillis() + 30000;
		while (!board.readyForTouchInput)
		{
			assertTrue("the win animation ends", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
		}
	}

	static List<Card> cardsOf(Board board)
	{
		List<Card> cards = new ArrayList<Card>();
		for (Card[] column : board.mCards)
			cards.addAll(Arrays.asList(column));
		return cards;
	}

	/** Opens a game from the main menu by tapping its card */
	Board choose(Card menuCard) throws InterruptedException
	{
		tapWhileDrawing(menuCard.Area.centerX(), menuCard.Area.centerY());
		frames(5);
		return view.mBoard;
	}
}
