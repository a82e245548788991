/*
 * Checks the game's rules without playing: which pictures and sounds each game number deals, and
 * how turning the device reorders the grid. The first test asks Globals for each game's card stack
 * and checks every card's pictures and match sound against resource names. The second checks
 * getRotateDirection for a few turns, then turns a real Board's grid left and right again and
 * compares it with a copy taken before.
 */
package com.zenrevio.games.kidsmemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.zenrevio.globals.VomaDisplayContext.DetailedOrientation;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Test
	public void eachGameDealsItsOwnPicturesAndTheAnimalsSayTheirNames()
	{
		GameDriver game = new GameDriver();
		Resources res = game.main.getResources();
		// Game numbers 1 to 6, and any other number deals the animals
		String[] pictures = { "h\\d\\d", "creature\\d\\d_256", "a_[a-z]+", "vehicles_\\d\\d", "food_\\d\\d", "summer_\\d\\d", "a_[a-z]+" };

		for (int gameNumber = 1; gameNumber <= 7; gameNumber++)
		{
			Set<Integer> dealt = new HashSet<Integer>();
			for (CardInfo card : Globals.createCardStack(gameNumber, 100))
			{
				String large = res.getResourceEntryName(card.ResID_CardFrontPictureHQ);
				assertTrue(large, large.matches(pictures[gameNumber - 1]));
				assertEquals(large + "_small", res.getResourceEntryName(card.ResID_CardFrontPicture));
				// Set.add returns false for a picture already dealt, so a picture in the stack
				// twice fails here.
				assertTrue(dealt.add(card.ResID_CardFrontPicture));

				game.sounds.clearPlayed();
				Globals.playSound(card.SoundID_Match);
				// An animal card must play the raw sound named after its large picture; every
				// other game plays the shared match sound.
				int matchSound = large.startsWith("a_") ? res.getIdentifier(large, "raw", game.main.getPackageName()) : R.raw.match;
				assertTrue(large, game.sounds.wasResourcePlayed(matchSound));
			}
			// Enough pairs for the hard board
			assertTrue(dealt.size() >= 14);
		}
	}

	@Test
	public void aQuarterTurnSwapsTheGridAndTurningBackRestoresIt()
	{
		assertEquals(DetailedOrientation.LEFT, DetailedOrientation.getRotateDirection(DetailedOrientation.PORTRAIT_UP, DetailedOrientation.LANDSCAPE_LEFT));
		assertEquals(DetailedOrientation.RIGHT, DetailedOrientation.getRotateDirection(DetailedOrientation.PORTRAIT_UP, DetailedOrientation.LANDSCAPE_RIGHT));
		assertEquals(DetailedOrientation.RIGHT, DetailedOrientation.getRotateDirection(DetailedOrientation.LANDSCAPE_LEFT, DetailedOrientation.PORTRAIT_UP));
		// Portrait up to portrait down is no quarter turn, so the direction is -1.
		assertEquals(-1, DetailedOrientation.getRotateDirection(DetailedOrientation.PORTRAIT_UP, DetailedOrientation.PORTRAIT_DOWN));

		GameDriver game = new GameDriver();
		Board board = new Board(game.main, game.view);
		// Each column's array is cloned so the saved grid keeps its order whatever
		// swapRowsAndColumns does to the board's own arrays.
		Card[][] portrait = new Card[3][];
		for (int i = 0; i < 3; i++)
			portrait[i] = board.mCards[i].clone();

		board.swapRowsAndColumns(DetailedOrientation.LEFT);
		assertEquals(4, board.mCards.length);
		// After a left turn the 3 by 4 grid is 4 by 3, and the card first in the first column ends
		// last in the first column.
		assertEquals(portrait[0][0], board.mCards[0][2]);
		board.swapRowsAndColumns(DetailedOrientation.RIGHT);
		assertArrayEquals(portrait, board.mCards);
	}
}
