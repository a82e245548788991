/*
 * Plays the game end to end through GameDriver under Robolectric: the start screen and its menu
 * layout, choosing a game from the menu, and a whole round from first mismatch to the win and the
 * next shuffled round. Each test builds its own GameDriver, which clears the game's static error
 * and ad flags before starting Main, and every frame it draws moves the clock on by 100 ms.
 * tapCard draws 15 frames after each tap, so a card has 1.5 s of clock to finish turning before
 * the test looks at it.
 */
package com.zenrevio.games.kidsmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.zenrevio.globals.VomaDisplayContext;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	@Test
	public void startOpensTheMainMenuFullScreen()
	{
		GameDriver game = new GameDriver();
		game.frames(5);
		MainMenu menu = game.main.mMainMenu;
		int width = VomaDisplayContext.getDisplayWidth();

		// The window flags are a bit set, so only the fullscreen bit is masked out and tested.
		assertTrue((game.main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(CustomSurfaceView.DRAWCONTENT_STARTSCREEN, game.view.mDrawContent);
		assertFalse(Globals.FatalError);

		// Six cards on the corners of a star around the middle of the screen
		Card[] cards = { menu.mGame_Hats, menu.mGame_Creatures, menu.mGame_Animals,
				menu.mGame_CartoonVehicles, menu.mGame_Halloween, menu.mGame_XMas };
		// The first card's distance sets the radius, and each card must lie within 2 px of it,
		// which leaves room for the card rectangles' centres being whole pixels.
		double radius = distanceToCenter(cards[0]);
		for (Card card : cards)
		{
			assertTrue(card.IsVisible);
			assertEquals(radius, distanceToCenter(card), 2.0);
		}

		// Settings top left, upgrade star top centre, info top right
		assertTrue(Globals.bbuttonProperties.isHit(1, 1));
		// Half the width hits the centred star, and width - 2 stays just inside the right edge for
		// the info button.
		assertTrue(Globals.bbuttonStar.isHit(width / 2, 1));
		assertTrue(Globals.bbuttonInfo.isHit(width - 2, 1));
	}

	private static double distanceToCenter(Card card)
	{
		// Halving with 2.0 keeps the half pixel of an odd size, so a width of 321 puts the centre
		// at 160.5 rather than 160.
		return Math.hypot(card.Area.centerX() - VomaDisplayContext.getDisplayWidth() / 2.0,
				card.Area.centerY() - VomaDisplayContext.getDisplayHeight() / 2.0);
	}

	@Test
	public void choosingAGameOpensAShuffledBoardOfItsPictures() throws Exception
	{
		GameDriver game = new GameDriver();
		Card hats = game.main.mMainMenu.mGame_Hats;

		// A tap beside the cards shakes them
		game.tap(VomaDisplayContext.getDisplayWidth() / 2, VomaDisplayContext.getDisplayHeight() / 2);
		assertTrue(hats.IsShaking);
		game.frames(10);

		// choose taps from a second thread while frames are drawn, because the menu tap waits for
		// an animation that only the frames move on.
		Board board = game.choose(hats);

		assertTrue(game.sounds.wasResourcePlayed(R.raw.match));
		assertEquals(Board.GAME_HATS, Board.CURRENT_GAME);
		assertEquals(CustomSurfaceView.DRAWCONTENT_CARDS, game.view.mDrawContent);
		// Three columns of four make 12 cards, which the loop below checks are 6 pictures dealt
		// twice each.
		assertEquals(3, board.mCards.length);
		assertEquals(4, board.mCards[0].length);
		Map<Integer, Integer> pictures = countPictures(board);
		assertEquals(6, pictures.size());
		for (Map.Entry<Integer, Integer> picture : pictures.entrySet())
		{
			String name = game.main.getResources().getResourceEntryName(picture.getKey());
			// Every front picture must be a small hats image, h followed by two digits and _small.
			assertTrue(name, name.matches("h\\d\\d_small"));
			assertEquals(2, (int) picture.getValue());
		}
	}

	/**
	 * Counts the cards showing each front picture, keyed by resource ID: the first card with a
	 * picture stores 1 and each later one adds one.
	 */
	static Map<Integer, Integer> countPictures(Board board)
	{
		Map<Integer, Integer> pictures = new HashMap<Integer, Integer>();
		for (Card card : GameDriver.cardsOf(board))
		{
			Integer count = pictures.get(card.mCardInfo.ResID_CardFrontPicture);
			pictures.put(card.mCardInfo.ResID_CardFrontPicture, count == null ? 1 : count + 1);
		}
		return pictures;
	}

	@Test
	public void aRoundIsPlayedToItsEndAndANewRoundStarts() throws Exception
	{
		GameDriver game = new GameDriver();
		Board board = game.choose(game.main.mMainMenu.mGame_Creatures);
		Card first = board.mCards[0][0];
		// If the card below first shows the same picture, the one under that is taken; as each
		// picture is dealt only twice, that third card cannot match too.
		Card other = board.mCards[1][0].equals(first) ? board.mCards[2][0] : board.mCards[1][0];

		// Two different cards turn back
		game.tapCard(first);
		game.tapCard(other);
		assertFalse(first.IsVisible);
		assertFalse(other.IsVisible);

		// A pair stays up with its match sound
		game.sounds.clearPlayed();
		game.tapCard(first);
		game.tapCard(first.OtherCard);
		assertTrue(game.sounds.wasResourcePlayed(R.raw.match));
		assertTrue(first.IsCompleted && first.OtherCard.IsCompleted);

		game.playToTheEnd(board);
		// playToTheEnd returns while the win animation still runs on its own thread, and the board
		// takes no touches until it ends.
		assertFalse("the UI thread waits for the win animation", board.readyForTouchInput);
		GameDriver.waitForTheWinAnimation(board);
		assertTrue(game.sounds.wasResourcePlayed(R.raw.win));

		// The cards turn back, then a new shuffled round starts
		game.frames(60);
		assertEquals(CustomSurfaceView.DRAWCONTENT_CARDS, game.view.mDrawContent);
		// All 12 cards are left to complete, so no pair of the new round is matched yet.
		assertEquals(12, board.mCardsToComplete);
		// A different Card object in the first place shows the board was dealt again.
		assertNotSame(first, board.mCards[0][0]);
		assertFalse(board.mCards[0][0].IsVisible);
	}
}
