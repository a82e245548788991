/*
 * Turns the device during a game and after a resize, and checks that the game keeps its state and
 * lays itself out again. turn adds an orientation qualifier, hands the new configuration to the
 * running activity, gives Main the new view size and draws one frame, so the board and the house
 * ad are laid out for that size before anything is checked.
 */
package com.zenrevio.games.kidsmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotationTest
{
	/** Turns the device as Android does for an activity that handles the change itself */
	private static void turn(GameDriver game, String orientation, int width, int height)
	{
		// The leading plus adds the orientation to the current qualifiers instead of replacing
		// them all.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		game.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// The same Main must still be running, so the change was handled in place and the board
		// held by the test is still the live one.
		assertSame(game.main, game.controller.get());
		game.main.reInitForViewDimensions(width, height);
		game.frames(1);
	}

	@Test
	public void turningMidGameKeepsTheBoardAndLaysItOutAgain() throws Exception
	{
		GameDriver game = new GameDriver();
		Board board = game.choose(game.main.mMainMenu.mGame_Animals);
		Card found = board.mCards[0][0];
		game.tapCard(found);
		game.tapCard(found.OtherCard);
		// turned must not be the partner of found, which is already completed; if the card at
		// [1][1] is, the one at [2][2] is taken.
		Card turned = board.mCards[1][1] == found.OtherCard ? board.mCards[2][2] : board.mCards[1][1];
		// A bare tap with 4 frames, not tapCard's 15, leaves turned face up and waiting for its
		// partner when the device turns.
		game.tap(turned.Area.centerX(), turned.Area.centerY());
		game.frames(4);
		Set<Card> cards = new HashSet<Card>(GameDriver.cardsOf(board));

		turn(game, "land", 470, 320);

		// At 470 by 320 the grid becomes 4 columns of 3, and turning back to portrait gives 3 of 4
		// again.
		assertEquals(4, board.mCards.length);
		assertEquals(3, board.mCards[0].length);
		// The same Card objects are all on the board, only moved, so completed pairs and the
		// face-up card keep their state.
		assertEquals(cards, new HashSet<Card>(GameDriver.cardsOf(board)));
		assertTrue(found.IsCompleted && found.OtherCard.IsCompleted);
		assertTrue(turned.IsVisible);
		Rect view = new Rect(0, 0, 470, 320);
		for (Card card : cards)
			assertTrue(card.Area.toShortString(), view.contains(card.Area));

		turn(game, "port", 320, 470);
		assertEquals(3, board.mCards.length);
		assertEquals(4, board.mCards[0].length);

		// The round goes on to its end
		game.tapCard(turned.OtherCard);
		game.playToTheEnd(board);
		GameDriver.waitForTheWinAnimation(board);
		assertTrue(game.sounds.wasResourcePlayed(R.raw.win));
	}

	@Test
	public void houseAdSitsCentredAtTheBottomAfterAResize()
	{
		GameDriver game = new GameDriver();
		BitmapButton houseAd = CustomSurfaceView.sHouseAd;
		int height = houseAd.mBitmap.getHeight();

		turn(game, "land", 470, 320);

		// 235 is half of 470: one pixel inside each side edge hits, from the bottom row 319 up to
		// the top row 320 - height, and the row just above misses.
		assertTrue(houseAd.isHit(235 - houseAd.mBitmap.getWidth() / 2 + 1, 319));
		assertTrue(houseAd.isHit(235 + houseAd.mBitmap.getWidth() / 2 - 1, 320 - height));
		assertFalse(houseAd.isHit(235, 320 - height - 1));
	}
}
