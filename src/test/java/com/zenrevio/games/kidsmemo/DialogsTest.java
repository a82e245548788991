/*
 * Robolectric tests for the dialogs opened from the menu and at start-up. They cover the about
 * dialog from the info button and the upgrade dialog from the star, with its store link and "don't
 * show again" flag, plus the house ad's link. They also cover when the rate dialog appears, using
 * the "apprater" preferences shared across GameDriver starts. click presses a dialog button by
 * view id and then runs the main looper, so the button's posted work is done before the asserts.
 */
package com.zenrevio.games.kidsmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenrevio.globals.VomaDisplayContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	/**
	 * Used to move the stored first launch one day into the past.
	 */
	private static final long ONE_DAY_MS = 24L * 60 * 60 * 1000;

	private final Application mApp = RuntimeEnvironment.getApplication();

	private Intent nextStartedActivity()
	{
		return shadowOf(mApp).getNextStartedActivity();
	}

	private static void click(Dialog dialog, int buttonId)
	{
		dialog.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void infoButtonShowsTheAboutDialog()
	{
		GameDriver game = new GameDriver();

		// A point at the top right edge, where the info button is laid out.
		game.tap(VomaDisplayContext.getDisplayWidth() - 2, 1);
		shadowOf(Looper.getMainLooper()).idle();

		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("Kids Memo 1.0", shadowOf(about).getTitle().toString());
		String text = ((TextView) about.findViewById(R.id.yes_no_textview)).getText().toString();
		assertTrue(text, text.contains(game.main.getString(R.string.copyright)));
		click(about, R.id.btnNo);
		assertTrue(shadowOf(about).hasBeenDismissed());
	}

	@Test
	public void starButtonShowsTheUpgradeDialog() throws Exception
	{
		GameDriver game = new GameDriver();
		String storePage = "market://details?id=" + Main.ADFREE_PACKAGE_NAME;

		// Top center is where the star button sits.
		game.tap(VomaDisplayContext.getDisplayWidth() / 2, 1);
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertEquals(game.main.getString(R.string.upgrade_Adfree), shadowOf(upgrade).getTitle().toString());
		click(upgrade, R.id.btnYes);
		Intent intent = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(storePage, intent.getDataString());

		game.tap(VomaDisplayContext.getDisplayWidth() / 2, 1);
		click(ShadowDialog.getLatestDialog(), R.id.btnNo);
		// No stores a flag that keeps the upgrade dialog from showing again.
		assertTrue(mApp.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dont_show_again_upgrade_dialog", false));

		// The house ad leads to the same store page
		game.tap(VomaDisplayContext.getDisplayWidth() / 2, VomaDisplayContext.getDisplayHeight() - 2);
		intent = null;
		// The intent appears from another thread, so this polls up to 100 times at 20 ms, about
		// two seconds.
		for (int i = 0; i < 100 && intent == null; i++)
		{
			Thread.sleep(20);
			intent = nextStartedActivity();
		}
		assertEquals(storePage, intent.getDataString());
	}

	@Test
	public void rateDialogShowsOnTheThirdStartADayAfterTheFirst()
	{
		new GameDriver().controller.pause().stop().destroy();
		new GameDriver().controller.pause().stop().destroy();
		// Two starts within a day show no rate dialog.
		assertNull(ShadowDialog.getLatestDialog());
		mApp.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
				.putLong("date_firstlaunch", System.currentTimeMillis() - ONE_DAY_MS).commit();

		GameDriver game = new GameDriver();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertEquals(game.main.getString(R.string.rate), shadowOf(rate).getTitle().toString());
		click(rate, R.id.btnYes);
		// The rate link points to this app's own store page.
		assertEquals("market://details?id=com.zenrevio.games.kidsmemo", nextStartedActivity().getDataString());
		game.controller.pause().stop().destroy();

		// "No, don't show again" keeps it away on later starts
		new GameDriver();
		rate = ShadowDialog.getLatestDialog();
		click(rate, R.id.btnNo);
		new GameDriver();
		// The fourth start shows no new dialog, so the latest one is still the dialog dismissed
		// with No.
		assertSame(rate, ShadowDialog.getLatestDialog());
	}
}
