/*
 * Robolectric tests that play the game through GameDriver and check the ad behavior: banner
 * placement, the banner pause after an ad is opened, and the spacing of interstitials. They also
 * check the error-report dialog with its e-mail and the single out-of-memory dialog. The main
 * looper's clock drives SystemClock, so idleFor both runs posted UI work and moves the time that
 * the ad intervals are measured by.
 */
package com.zenrevio.games.kidsmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrevio.globals.VomaContext;
import com.zenrevio.globals.VomaPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsAndErrorsTest
{
	private static void idleFor(long ms)
	{
		// idleFor(0) only runs tasks already posted, such as runOnUiThread work from the game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void freeEditionShowsItsAdsAndPausesBannersAfterAnAdClick() throws Exception
	{
		GameDriver game = new GameDriver();
		AdView banner = VomaContext.sAdView_BANNER;
		Board board = game.choose(game.main.mMainMenu.mGame_Halloween);

		// onCreate placed the banner in this placeholder.
		assertEquals(R.id.gamelayout_placeholder_for_ad2, ((View) banner.getParent()).getId());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(CustomSurfaceView.sHouseAd.isVisible);

		banner.performClick();
		idleFor(0);
		assertEquals(View.GONE, banner.getVisibility());
		// Exactly the interval: the elapsed time is then no longer below TimeBetweenBannerAdsInMs,
		// so the next status refresh shows the banners again.
		idleFor(VomaPrefs.TimeBetweenBannerAdsInMs);
		game.tap(0, 0);
		idleFor(0);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// An interstitial at game over
		game.playToTheEnd(board);
		GameDriver.waitForTheWinAnimation(board);
		game.frames(60);
		// A non-zero time shows that an interstitial was actually shown at game over.
		assertNotEquals(0, game.main.mTimeOfLastInterstitialAd);
	}

	@Test
	public void interstitialAdsKeepTheirInterval()
	{
		GameDriver game = new GameDriver();

		// An ad that has not loaded yet is not shown, and holds the next one back no longer
		VomaContext.sInterstitialAd.show();
		game.main.showInterstitialAd(Main.sChartBoostTag_OnGameOver);
		// Nothing was loaded, so the time stays 0, though a new load was requested.
		assertEquals(0, game.main.mTimeOfLastInterstitialAd);

		game.main.showInterstitialAd(Main.sChartBoostTag_OnGameOver);
		long first = game.main.mTimeOfLastInterstitialAd;
		// 1000 ms short of the interval, so the third call must be held back.
		idleFor(VomaPrefs.TimeBetweenInterstitialAdsInMs - 1000);
		game.main.showInterstitialAd(Main.sChartBoostTag_OnGameOver);
		assertEquals(first, game.main.mTimeOfLastInterstitialAd);

		idleFor(1000);
		game.main.showInterstitialAd(Main.sChartBoostTag_OnGameOver);
		// At exactly the interval the >= check passes, and the stamp is the looper time, first
		// plus the interval.
		assertEquals(first + VomaPrefs.TimeBetweenInterstitialAdsInMs, game.main.mTimeOfLastInterstitialAd);
	}

	@Test
	public void aFailureInBuildingTheBoardOffersAnErrorReportByEmail()
	{
		GameDriver game = new GameDriver();

		// The null argument makes the Board constructor throw; the game is expected to set
		// FatalError and offer a report dialog.
		new Board(game.main, null);
		idleFor(0);

		assertTrue(Globals.FatalError);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.yes_no_textview)).getText().toString();
		assertTrue(text, text.startsWith(game.main.getString(R.string.errorReportDescr)));
		// Yes leads to sendErrorReport, which starts the mail intent checked below.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);

		Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:", email.getDataString());
		String report = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.contains("java.lang.NullPointerException") && report.contains("Board.<init>"));
		// The description added during the failure must come last in the report.
		assertTrue(report, report.endsWith("Error in Board constructor!"));
	}

	@Test
	public void outOfMemoryShowsOneErrorDialogWhoseOkClosesTheGame() throws Exception
	{
		GameDriver game = new GameDriver();
		Board board = game.choose(game.main.mMainMenu.mGame_Hats);

		// Card bitmaps far larger than the memory: three of them fail to load
		board.initCardSizes(false, 200000, 200000);
		board.loadCardBackgroundBitmaps();
		new Board(game.main, null);
		idleFor(0);

		// Several failures still give one dialog, because of the shown-dialog flag in Globals.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.yes_no_textview)).getText().toString();
		assertEquals(game.main.getString(R.string.outofmemory_text), text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		// Its OK button finishes the activity.
		assertTrue(game.main.isFinishing());
	}
}
