package com.zenrevio.games.kidsmemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zenrevio.globals.VomaDebugContext;
import com.zenrevio.globals.VomaMemoryInfo;
import com.zenrevio.globals.VomaPrefs;

import java.util.Stack;

//============================================================================================
// MainMenu - The main menu screen
//============================================================================================
public class MainMenu 
{
	private int mLastCardDim;
	private int mLastMinDim;
	private int mCardDim;
	private int mTextureDim;
	private Bitmap mLogo;
	private int mDisplayMidY, mDisplayMidX;
	
	// The 6 buttons for selecting one of the 6 games that are available
	public Card mGame_Hats, mGame_CartoonVehicles, mGame_Animals, mGame_Creatures, mGame_Halloween, mGame_XMas;
	
	/**
	 * Recomputes the layout for a new size. The logo is reloaded only when the smaller dimension
	 * changes, and card bitmaps only when the card size changes. Needs the cards and logo made by
	 * the constructor.
	 */
	public void reInitPositions(int w, int h)
	{
		boolean bPortrait = (w < h);

		int smaller = Math.min(w, h);

		//send half of length and height to make sure it always fits display
		int centerx = (bPortrait ? w / 2 : h / 2);
		int centery = (bPortrait ? h / 2 : w / 2);
		// Both branches end with centerx = w/2 and centery = h/2. Example: 800x480 first gives
		// (240, 400), and the swap makes it (400, 240).
		if (!bPortrait)
		{
			int dummy = centerx;
			centerx = centery;
			centery = dummy;
		}
		
		// Next line: 6 = number of corners ; scale = radius based on smaller dimension ; centerx/centery = center of the circle
		int denominatorBase = 275;		// 2.75
		// Radius is smaller / 2.75; for 480 that is about 174.5.
		float scale = (float)smaller / ((float)denominatorBase / 100.0f);
		// The result holds x,y pairs, so vertex k sits at indices 2k and 2k+1; the six cards use
		// indices 0..11.
		float [] xyPositions = Globals.getInnerStarVertices(6, centerx, centery, scale);
		
		int newMinDim = Math.min(w, h);
		// The image selection card (max. 1/3 of screen ~ when user displays it):
		mTextureDim = (int)(0.33 * newMinDim);

		if (mLastMinDim != newMinDim)
		{
			mLastMinDim = newMinDim;
			
			loadLogo(newMinDim);
		}

		// The button cards to select a game (the 6 stars):
		mCardDim = (int)(Math.min(centerx, centery) * 0.5);		// Card dim is half of the shorter half-dimension
			
		// Uses the logo size, so the logo must already be loaded for this size.
		mDisplayMidY = (h - mLogo.getHeight()) / 2;	// to center the Vertical app logo text... 
		mDisplayMidX = (w - mLogo.getWidth()) / 2; // to center the Horizontal app logo text...
		
		mGame_CartoonVehicles.setPositionAndSize((int)xyPositions[2], (int)xyPositions[3], mCardDim);
		mGame_Animals.setPositionAndSize((int)xyPositions[4], (int)xyPositions[5], mCardDim);
		mGame_Creatures.setPositionAndSize((int)xyPositions[6], (int)xyPositions[7], mCardDim);
		mGame_Hats.setPositionAndSize((int)xyPositions[8], (int)xyPositions[9], mCardDim);
		
		// In landscape mode with ads supported, move the Halloween and XMas cards towards the center, else leave them on the star corners
		if ((w > h) && (VomaPrefs.IsAdSupported))
		{
			int deltaX = (int)Math.abs(xyPositions[10] - xyPositions[8]) / 4;	// a quarter of the distance between the two vertices
			mGame_Halloween.setPositionAndSize((int)xyPositions[8] + deltaX, (int)xyPositions[11], mCardDim);
			mGame_XMas.setPositionAndSize((int)xyPositions[2] - deltaX, (int)xyPositions[1], mCardDim);
		}
		else
		{
			mGame_Halloween.setPositionAndSize((int)xyPositions[10], (int)xyPositions[11], mCardDim);
			mGame_XMas.setPositionAndSize((int)xyPositions[0], (int)xyPositions[1], mCardDim);
		}
		
		// DO NOT recycle bitmaps (as user can still be distracted) - only reload bitmap if needed :)
		if (mLastCardDim != mCardDim)
		{
			mGame_Hats.reloadBitmaps(mCardDim, false);
			mGame_Animals.reloadBitmaps(mCardDim, false);
			mGame_Creatures.reloadBitmaps(mCardDim, false);
			mGame_CartoonVehicles.reloadBitmaps(mCardDim, false);
			mGame_Halloween.reloadBitmaps(mCardDim, false);
			mGame_XMas.reloadBitmaps(mCardDim, false);
		}
		
		// Recorded so the next call reloads bitmaps only on a real size change.
		mLastCardDim = mCardDim;
	}
	//--------------------------------------------------------------------------------------------
	// MainMenu::MainMenu - Constructor
	//--------------------------------------------------------------------------------------------
	public MainMenu(int w, int h) 
	{
		// Any failure here sets FatalError, so onDraw draws nothing, and cards built before the
		// failure are kept. The report dialog is shown only if none has been shown yet.
		try
		{
			if (VomaPrefs.DebugMode)
				VomaDebugContext.LogD("Used VM = " + VomaMemoryInfo.GetUsedVMMemory() + " MB");
		    			
			boolean bPortrait = (w < h);

			int smaller = Math.min(w, h);
				
			// The image selection card (max. 1/3 of screen ~ when user displays it):
			mLastMinDim = Math.min(w, h);
			mTextureDim = (int)(0.33 * mLastMinDim);
				
			//send half of length and height to make sure it always fits display
			int centerx = (bPortrait ? w / 2 : h / 2);
			int centery = (bPortrait ? h / 2 : w / 2);
			if (!bPortrait)
			{
				int dummy = centerx;
				centerx = centery;
				centery = dummy;
			}
					
			// Create 6 CardStacks (one for each game, later used to build the menu):
			Stack<CardInfo> creatureStack = Globals.createCardStack(Board.GAME_CREATURES, mTextureDim);			
			Stack<CardInfo> hatStack = Globals.createCardStack(Board.GAME_HATS, mTextureDim);
			Stack<CardInfo> animalStack = Globals.createCardStack(Board.GAME_ANIMALS, mTextureDim);
			Stack<CardInfo> cartoonVehicleStack = Globals.createCardStack(Board.GAME_CARTOON_VEHICLES, mTextureDim);
			Stack<CardInfo> halloweenStack = Globals.createCardStack(Board.GAME_HALLOWEEN, mTextureDim);
			Stack<CardInfo> xmasStack = Globals.createCardStack(Board.GAME_XMAS, mTextureDim);
			
			if (VomaPrefs.DebugMode)
				VomaDebugContext.LogD("Used VM = " + VomaMemoryInfo.GetUsedVMMemory() + " MB");
			
			loadLogo(mLastMinDim);
			
			// Next line: 6 = number of corners, scale = radius based on smaller dimension, centerx/centery = center of the circle
			int denominatorBase = 275;	// 2.75
			float scale = (float)smaller / ((float)denominatorBase / 100.0f);
			float [] xyPositions = Globals.getInnerStarVertices(6, centerx, centery, scale);
			
			// The button cards to select a game (the 6 stars):
			mCardDim = (int)(Math.min(centerx, centery) * 0.5);		// Card dim is half of the shorter half-dimension
			// Matching values make a later reInitPositions at the same size skip reloading the
			// card bitmaps.
			mLastCardDim = mCardDim; // we need this for reInitPositions() later on!			
				
			mDisplayMidY = (h - mLogo.getHeight()) / 2;	// to center the Vertical app logo text...
			mDisplayMidX = (w - mLogo.getWidth()) / 2; // to center the Horizontal app logo text...
				
			if (VomaPrefs.DebugMode)
				VomaDebugContext.LogD("Used VM = " + VomaMemoryInfo.GetUsedVMMemory() + " MB");
			
			int[] resIdArray;	
			
			// HATS:
			// ===============================================================================
			resIdArray = createResIdArray(	R.drawable.card_front_grey_small,
											R.drawable.card_front_blue_small,
											R.drawable.card_back_blackstripes_small,
											R.drawable.card_front_grey,
											R.drawable.card_front_blue,
											R.drawable.card_back_blackstripes);
			// The index is the x index into xyPositions. Hats 8, vehicles 2, animals 4, creatures
			// 6, Halloween 10 and XMas 0 must match reInitPositions.
			mGame_Hats = initCardFromStack(hatStack.peek(), mCardDim, mTextureDim, xyPositions, 8, resIdArray);
			
			// CARTOON VEHICLES:
			// ===============================================================================
			resIdArray = createResIdArray(	R.drawable.card_front_white_small,
											R.drawable.card_front_yellow_small,
											R.drawable.card_back_vehicles_small,
											R.drawable.card_front_white,
											R.drawable.card_front_yellow,
											R.drawable.card_back_vehicles);
			mGame_CartoonVehicles = initCardFromStack(cartoonVehicleStack.peek(), mCardDim, mTextureDim, xyPositions, 2, resIdArray);
			
			// ANIMALS:
			// ===============================================================================
			resIdArray = createResIdArray(	R.drawable.card_front_black_small,
											R.drawable.card_front_green_small,
											R.drawable.card_back_animal_small,
											R.drawable.card_front_black,
											R.drawable.card_front_green,
											R.drawable.card_back_animal);
			mGame_Animals = initCardFromStack(animalStack.peek(), mCardDim, mTextureDim, xyPositions, 4, resIdArray);
			
			// CREATURES:
			// ===============================================================================
			resIdArray = createResIdArray(	R.drawable.card_front_lightgray_256_small,
											R.drawable.card_front_lightblue_256_small,
											R.drawable.card_back_256_small,
											R.drawable.card_front_lightgray_256,
											R.drawable.card_front_lightblue_256,
											R.drawable.card_back_256);
			mGame_Creatures = initCardFromStack(creatureStack.peek(), mCardDim, mTextureDim, xyPositions, 6, resIdArray);
					
			// HALLOWEEN:
			// ===============================================================================
			resIdArray = createResIdArray(	R.drawable.card_front_blue_small,
											R.drawable.card_front_yellow_small,
											R.drawable.card_back_food_small,
											R.drawable.card_front_blue,
											R.drawable.card_front_yellow,
											R.drawable.card_back_food);
			mGame_Halloween = initCardFromStack(halloweenStack.peek(), mCardDim, mTextureDim, xyPositions, 10, resIdArray);
			
			// XMAS:
			// ===============================================================================
			resIdArray = createResIdArray(	R.drawable.card_front_summer_small,
											R.drawable.card_front_summer_high_small,
											R.drawable.card_back_summer_small,
											R.drawable.card_front_summer,
											R.drawable.card_front_summer_high,
											R.drawable.card_back_summer);
			mGame_XMas = initCardFromStack(xmasStack.peek(), mCardDim, mTextureDim, xyPositions, 0, resIdArray);
			
			if (VomaPrefs.DebugMode)
				VomaDebugContext.LogD("Used VM = " + VomaMemoryInfo.GetUsedVMMemory() + " MB");
		}
		catch (Exception ex) 
		{
			Globals.FatalError = true;
			Globals.sOptionalErrorDescription = "Error in MainMenu() constructor!";
			if (!Globals.sErrorDialogShown)
				Globals.showSendReportDialog(Globals.sContext, ex, null);
		}
	}
	/**
	 * Temporarily swaps the shared sBitmapOptions sample size and restores it, so later bitmap
	 * loads keep their own setting.
	 */
	private void loadLogo(int minDim)
	{
		final int oldSampleSize = Globals.sBitmapOptions.inSampleSize;
		Globals.sBitmapOptions.inSampleSize = Globals.sampleSizeForStarScreen;
		
		// Uses the same 128 px threshold as the card image choice.
		if (Globals.LowQualityTextures || (mTextureDim <= 128))
			mLogo = Globals.getResizedBitmap(R.drawable.main_small, minDim, minDim);
		else 
			mLogo = Globals.getResizedBitmap(R.drawable.main, minDim, minDim);
		
		Globals.sBitmapOptions.inSampleSize = oldSampleSize;
	}

	/**
	 * The order matters: indices 0-2 hold the small front, highlight and back, 3-5 the large set.
	 * initCardFromStack reads them by position.
	 */
	private int[] createResIdArray(int front_smallpng, int front_highlight_smallpng, int back_smallpng,
			int front_largepng, int front_highlight_largepng, int back_largepng)
	{
		int [] resIdArray = {	front_smallpng, front_highlight_smallpng, back_smallpng,
				front_largepng, front_highlight_largepng, back_largepng	};
		return resIdArray;
	}
	private Card initCardFromStack(CardInfo cardInfo, int cardDim, int textureDim, float [] positionsXy, int positionIndexOfX, int [] resIdArray)
	{
		int front, front_highlight, back;
		
		// textureDim is (int)(0.33 * min dimension), so a min dimension up to 390 gives 128 or
		// less and uses the small images; 391 gives 129.
		if (Globals.LowQualityTextures || (textureDim <= 128))
		{
			if (VomaPrefs.DebugMode)
				VomaDebugContext.LogD("Using small PNGs for cards...");
		
			front = resIdArray[0];
			front_highlight = resIdArray[1];
			back = resIdArray[2];
		}
		else
		{
			if (VomaPrefs.DebugMode)
				VomaDebugContext.LogD("Using large PNGs for cards...");
		
			front = resIdArray[3];
			front_highlight = resIdArray[4];
			back = resIdArray[5];
		}
		
		// The picture is 90% of the card, e.g. 108 px on a 120 px card.
		Bitmap bitmapCardFrontImage = Globals.getResizedBitmap(cardInfo.ResID_CardFrontPicture, (int)(0.9 * cardDim), (int)(0.9 * cardDim));
		bitmapCardFrontImage = Globals.mirrorBitmap(bitmapCardFrontImage, true, false, true);
		
		Bitmap bitmapCardFront = Globals.getResizedBitmap(front, cardDim, cardDim);
		Bitmap bitmapCardFrontHighlight = Globals.getResizedBitmap(front_highlight, cardDim, cardDim);

		Card myCard = new Card(cardInfo,
								0, 0,	// initial position
								cardDim,
								cardDim,
								bitmapCardFront, bitmapCardFrontHighlight, bitmapCardFrontImage);

		myCard.SoundID_Flip = cardInfo.SoundID_Flip;
		myCard.SoundID_Match = cardInfo.SoundID_Match;
		
		// Force animation flag to true: all menu cards flip in unison
		myCard.IsTurning = true;
		
		// Placed after construction at (0, 0). The pair at positionIndexOfX and positionIndexOfX +
		// 1 must exist in positionsXy.
		myCard.setPosition((int)positionsXy[positionIndexOfX], (int)positionsXy[positionIndexOfX + 1]);

		return myCard;
	}
	
	/**
	 * Draws nothing once FatalError is set. Each card is updated before drawing so its flip
	 * animation advances every frame. The null checks cover recycled or never-built cards.
	 */
	void onDraw(Canvas canvas)
	{						
		if (Globals.FatalError == false)
		{
			// First draw the logo
			if ((mLogo != null) && (mLogo.isRecycled() == false))
				canvas.drawBitmap(mLogo, mDisplayMidX, mDisplayMidY, null);
			
			if (mGame_Hats != null)
			{
				mGame_Hats.update();
				mGame_Hats.onDraw(canvas);
			}
			
			if (mGame_Creatures != null)
			{
				mGame_Creatures.update();
				mGame_Creatures.onDraw(canvas);
			}
			
			if (mGame_Animals != null)
			{
				mGame_Animals.update();
				mGame_Animals.onDraw(canvas);
			}
			
			if (mGame_CartoonVehicles != null)
			{
				mGame_CartoonVehicles.update();
				mGame_CartoonVehicles.onDraw(canvas);
			}
			
			if (mGame_Halloween != null)
			{
				mGame_Halloween.update();
				mGame_Halloween.onDraw(canvas);
			}
			
			if (mGame_XMas != null)
			{
				mGame_XMas.update();
				mGame_XMas.onDraw(canvas);
			}
		}
	}
	
	/**
	 * Recycles every bitmap holder and nulls it, so a second call does nothing. reInitPositions
	 * must not be called afterwards.
	 */
	void recycle()
	{
		if (mGame_Hats != null)
		{
			mGame_Hats.recycle();
			mGame_Hats = null;
		}
		
		if (mGame_Creatures != null)
		{
			mGame_Creatures.recycle();
			mGame_Creatures = null;
		}
		
		if (mGame_Animals != null)
		{
			mGame_Animals.recycle();
			mGame_Animals = null;
		}
		
		if (mGame_CartoonVehicles != null)
		{
			mGame_CartoonVehicles.recycle();
			mGame_CartoonVehicles = null;
		}
		
		if (mGame_Halloween != null)
		{
			mGame_Halloween.recycle();
			mGame_Halloween = null;
		}
		
		if (mGame_XMas != null)
		{
			mGame_XMas.recycle();
			mGame_XMas = null;
		}

		if (mLogo != null)
		{
			mLogo.recycle();
			mLogo = null;
		}
	}
}
