/*
 * Tests the settings screen as a player reaches it: a tap on the top left corner of the game
 * starts it, the started intent is taken from Robolectric and PreferencesFromXml is built from
 * that intent. Check boxes are then clicked by their key strings and the results read from Globals
 * and from toasts. The tests cover settings kept over a restart, easy and hard acting as a pair,
 * and high quality graphics refused on a device that gives the app only 16 MB.
 */
package com.zenrevio.games.kidsmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private static PreferencesFromXml openSettings(GameDriver game)
	{
		game.tap(1, 1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PreferencesFromXml.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started activity, so the settings activity is built and set
		// up here from the same intent.
		return Robolectric.buildActivity(PreferencesFromXml.class, intent).setup().get();
	}

	private static CheckBoxPreference click(PreferencesFromXml settings, int keyId)
	{
		CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(settings.getString(keyId));
		box.performClick(settings.getPreferenceScreen());
		return box;
	}

	private static String latestToast()
	{
		// The toast has a view of its own, so its message is read from the toastText view in it.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
	}

	@Test
	public void settingsAreSavedAndInForceWhenTheGameStartsAgain() throws Exception
	{
		GameDriver game = new GameDriver();
		PreferencesFromXml settings = openSettings(game);

		click(settings, R.string.checkbox_sounds);
		// Unticking sounds sets the volume to 0 at once, before any restart.
		assertEquals(0f, Globals.Volume, 0f);
		click(settings, R.string.checkbox_difficulty_hard);
		click(settings, R.string.checkbox_use_highqualitygfx);
		// The toast says the app must restart, since graphics quality is read only when the game
		// starts.
		assertEquals(settings.getString(R.string.restart_app), latestToast());

		// Started again, as in a new process
		game.controller.pause().stop().destroy();
		// Volume and difficulty are set to other values first, so the checks below prove they are
		// read again from the saved settings and not left over in static fields.
		Globals.Volume = 0.5f;
		Globals.Difficulty.CURRENT = 1;
		game = new GameDriver();

		assertTrue(Globals.LowQualityTextures);
		Board board = game.choose(game.main.mMainMenu.mGame_XMas);
		assertEquals(4, board.mCards.length);
		// Hard deals 4 columns of 7, 28 cards.
		assertEquals(7, board.mCards[0].length);
		game.tapCard(board.mCards[0][0]);
		assertTrue(board.mCards[0][0].IsVisible);
		// A flip with sounds saved off must play no flip sound, though Volume was set to 0.5
		// before the restart.
		assertFalse(game.sounds.wasResourcePlayed(R.raw.flip));
	}

	@Test
	public void easyAndHardUncheckEachOther()
	{
		GameDriver game = new GameDriver();
		PreferencesFromXml settings = openSettings(game);
		CheckBoxPreference hard = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.checkbox_difficulty_hard));

		CheckBoxPreference easy = click(settings, R.string.checkbox_difficulty_easy);
		// Clicking easy unticks it, which ticks hard and sets difficulty 3; clicking hard then
		// unticks hard, ticks easy and sets 1, so one of them always stays ticked.
		assertFalse(easy.isChecked());
		assertTrue(hard.isChecked());
		assertEquals(3, Globals.Difficulty.CURRENT);

		click(settings, R.string.checkbox_difficulty_hard);
		assertTrue(easy.isChecked());
		assertFalse(hard.isChecked());
		assertEquals(1, Globals.Difficulty.CURRENT);
	}

	@Test
	public void highQualityGraphicsAreNotSupportedOnALowQualityDevice()
	{
		GameDriver game = new GameDriver(16);
		PreferencesFromXml settings = openSettings(game);

		CheckBoxPreference box = click(settings, R.string.checkbox_use_highqualitygfx);

		assertEquals(settings.getString(R.string.not_supported), latestToast());
		assertFalse(box.isChecked());
		// The box is also turned off, so high quality cannot be picked again on this device.
		assertFalse(box.isEnabled());
		assertTrue(Globals.LowQualityTextures);
	}
}
