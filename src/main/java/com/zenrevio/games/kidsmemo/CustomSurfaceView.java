/*
 * Draws and drives a memory card game on a translucent surface placed above the window, switching
 * between a start menu, the playing board and a game-over phase by the value of mDrawContent. A
 * SurfaceThread built with this view's holder calls onDraw frame after frame. Meanwhile
 * onTouchEvent writes the same Board fields (the two turned-card slots, the temp slot and
 * readyForTouchInput) that drawBoard and checkTurnedCards read. Touches fill the turned-card
 * slots; each frame drawBoard advances the card animations, compares a full pair after a delay and
 * counts down mCardsToComplete until the win animation and a new game follow. The surface
 * callbacks pause the thread, let the activity re-lay out for the new dimensions and then start or
 * resume it.
 */
package com.zenrevio.games.kidsmemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zenrevio.globals.VomaAppRater;
import com.zenrevio.globals.VomaContext;
import com.zenrevio.globals.VomaDebugContext;
import com.zenrevio.globals.VomaDisplayContext;
import com.zenrevio.globals.VomaMemoryInfo;
import com.zenrevio.globals.VomaPrefs;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	public static final int DRAWCONTENT_STARTSCREEN = 0;
	static final int DRAWCONTENT_GAMEOVER = 1;
	public static final int DRAWCONTENT_CARDS = 2;

	/**
	 * Holds one of the three DRAWCONTENT values, which onDraw and onTouchEvent switch on;
	 * drawBoard moves it to DRAWCONTENT_GAMEOVER when the last pair completes, and the game-over
	 * branch of onDraw moves it back to DRAWCONTENT_CARDS.
	 */
	public int mDrawContent; //0 = Start screen, 1 = Game over, 2 = Cards/In game

	Main mActivity;
	public SurfaceThread mSurfaceThread;
	Board mBoard;

	/**
	 * DRAWING AND THREADING RELATED
	 */
	private Context mContext;

	/**
	 * Both flags are read only in fillAdArea: the house ad is drawn when either is true and hidden
	 * when both are false.
	 */
	boolean mRoomForAdsExistsEvenWithTransY; //Relates to the ads drawing section. If there is room even with translateY values into account.
	boolean mRoomForAdsExistsWithoutTransY; //Relates to the ads drawing section. If there is room without translateY values into account.

	boolean mIsLoading; //Not implemented

	boolean isFirstGenerationNook;
	boolean adRequestedInDraw;

	private Paint mPaint;
	/**
	 * Toggled after each special match so that the two wow sounds alternate.
	 */
	private boolean playOtherWowSound;

	/**
	 * Static, so the banner chosen by the latest init is shared by every instance and outlives the
	 * view.
	 */
	public static BitmapButton sHouseAd = null;
	/**
	 * Banner size in pixels: the 320 x 50 base size multiplied by the display density factor and
	 * truncated, so a factor of 1.5 gives 480 x 75.
	 */
	private final int mAdHeightScaled;
	private final int mAdWidthScaled;
	public static final int sAdWidth = 320;
	public static final int sAdHeight = 50;
	private Rect mDrawArea;
	private int mAdCoordY;
	private int mAdCoordX_L;
	private int mAdCoordX_R;
	private int mAdCoordY_Border; //Not used currently

	/**
	 * Each constructor reads the device flag, scales the ad size and saves the ShowHouseAds
	 * preference before calling init, because init and surfaceChanged depend on these values.
	 */
	public CustomSurfaceView(Context context) 
	{
		super(context);

		isFirstGenerationNook = Globals.isFirstGenerationNook();
		mAdHeightScaled = (int) (sAdHeight * VomaDisplayContext.getDensityFactor());
		mAdWidthScaled = (int) (sAdWidth * VomaDisplayContext.getDensityFactor());
		showHouseAdsBackup = VomaPrefs.ShowHouseAds;

		init();
	}

	public CustomSurfaceView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		isFirstGenerationNook = Globals.isFirstGenerationNook();		
		mAdHeightScaled = (int) (sAdHeight * VomaDisplayContext.getDensityFactor());
		mAdWidthScaled = (int) (sAdWidth * VomaDisplayContext.getDensityFactor());
		showHouseAdsBackup = VomaPrefs.ShowHouseAds;

		init();
	}

	public CustomSurfaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		isFirstGenerationNook = Globals.isFirstGenerationNook();		
		mAdHeightScaled = (int) (sAdHeight * VomaDisplayContext.getDensityFactor());
		mAdWidthScaled = (int) (sAdWidth * VomaDisplayContext.getDensityFactor());
		showHouseAdsBackup = VomaPrefs.ShowHouseAds;

		init();
	}

	/**
	 * Recomputes the drawing rectangle and the bottom-centred ad slot for the given view size.
	 * With a 480 x 75 scaled ad on an 800 x 1280 view, mAdCoordY = 1280 - 75 = 1205, mAdCoordX_L =
	 * 400 - 240 - 1 = 159 and mAdCoordX_R = 480 + 159 + 1 = 640. If a house ad exists, it is
	 * re-centred at the bottom using its own bitmap size.
	 */
	public void reInitDrawArea(int viewWidth, int viewHeight) 
	{
		if(VomaPrefs.DebugMode) VomaDebugContext.LogD("Used VM = " + VomaMemoryInfo.GetUsedVMMemory() + " MB (before)");
		// Created once and reused on later calls, so a resize does not allocate a new Rect.
		if (mDrawArea == null)
			mDrawArea = new Rect();
		mDrawArea.set(0, 0, viewWidth, viewHeight); //get the game board's width
		mAdCoordY = viewHeight - mAdHeightScaled;
		mAdCoordX_L = (viewWidth / 2) - ((mAdWidthScaled / 2)) - 1;
		mAdCoordX_R = mAdWidthScaled + mAdCoordX_L + 1;
		mAdCoordY_Border = mAdCoordY - 1;
		// On the first call, from init, the banner has not been built yet, so this branch is
		// skipped there.
		if (sHouseAd != null)
		{
			int top = (viewHeight - sHouseAd.mBitmap.getHeight());
			int left = (viewWidth/2 - sHouseAd.mBitmap.getWidth()/2);
			sHouseAd.SetArea(left, top);
		}
		if(VomaPrefs.DebugMode) VomaDebugContext.LogD("Used VM = " + VomaMemoryInfo.GetUsedVMMemory() + " MB (after)=");
	}

	/**
	 * Stops the render thread and blocks until it has ended; the join is retried after any
	 * exception, such as an interrupt, so the method returns only once the thread has finished.
	 */
	void destroyThread()
	{
		boolean retry = true;
		if (mSurfaceThread != null) 
		{
			mSurfaceThread.setRunning(false);
			mSurfaceThread.finish();
			while (retry) 
			{
				try {
					mSurfaceThread.join();
					retry = false;
				}
				catch (Exception ex) 
				{
					ex.printStackTrace();
					Log.e(Globals.ERROR_TAG, "destroyThread");
				}
			}
		}
	}

	/**
	 * Clears the canvas to opaque black when Globals.DrawBackground is false, otherwise to full
	 * transparency so that whatever lies behind the translucent surface shows through. The top
	 * menu buttons are painted only on the start screen.
	 */
	void drawBackground(Canvas canvas)
	{
		if (!Globals.DrawBackground)
			canvas.drawColor(Color.BLACK);
		else
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		if (mDrawContent == DRAWCONTENT_STARTSCREEN) //Draw bitmap buttons for the main menu
		{
			if (Globals.bbuttonProperties != null)
				Globals.bbuttonProperties.draw(canvas);
			if (VomaAppRater.ShowIcon && (Globals.bbuttonStar != null))
				Globals.bbuttonStar.draw(canvas); 
			if (Globals.bbuttonInfo != null)
				Globals.bbuttonInfo.draw(canvas);
		}
	}

	/**
	 * Runs one frame of the game: update every card, paint the cards in three passes, then advance
	 * the win delay and the turned-pair logic. The passes paint resting cards first, then
	 * completing cards, then specially completing cards, so each later group lands on top of the
	 * earlier ones. Assumes board.mCards has at least one column, because the row count is taken
	 * from column 0.
	 */
	void drawBoard(Canvas canvas, Board board)
	{
		drawBackground(canvas);

		Card [][] cards = board.mCards;
		int nCols = cards.length;
		int nRows = cards[0].length;

		// Every card is updated before any is drawn, so the draw passes all see the same state for
		// this frame.
		for (int i=0; i<nCols; ++i)
		{
			for (int j=0; j<nRows; ++j)
			{
				Card c = cards[i][j];
				if ( c != null)
				{
					c.update();
				}
			}
		}

		for (int i=0; i<nCols; ++i)
		{
			for (int j=0; j<nRows; ++j)
			{
				Card c = cards[i][j];
				if ( c != null && !c.IsCompleting)
				{
					c.onDraw(canvas);
				}
			}
		}

		for (int i=0; i<nCols; ++i)
		{
			for (int j=0; j<nRows; ++j)
			{
				Card c = cards[i][j];
				if ( c != null && c.IsCompleting)
				{
					c.onDraw(canvas);
				}
			}
		}

		for (int i=0; i<nCols; ++i)
		{
			for (int j=0; j<nRows; ++j)
			{
				Card c = cards[i][j];
				if ( c != null && c.IsSpecialCompleting)
				{
					c.onDraw(canvas);
				}
			}
		}

		// Once every pair is matched, mDelayDrawCards grows by 2 * dt_1000 per frame until it
		// passes 2. With dt_1000 at 0.016 that takes 63 frames; then the win animation starts and
		// the phase becomes game over.
		if (board.mCardsToComplete <= 0)
		{
			if (board.mDelayDrawCards > 2)
			{
				board.mDelayDrawCards = 0f;
				// The phase check keeps runWinAnimation from starting a second time, since the
				// game-over phase keeps calling drawBoard.
				if (mDrawContent != DRAWCONTENT_GAMEOVER)
				{
					runWinAnimation(mBoard);
					mDrawContent = DRAWCONTENT_GAMEOVER; //Game over
				}
			}
			else
			{
				board.mDelayDrawCards += (2*Globals.dt_1000);
			}
		}

		// Two filled slots are resolved by checkTurnedCards; otherwise a card queued in
		// mTurnedCardTemp by onTouchEvent moves into the first empty slot and the queue is
		// cleared.
		if (board.mTurnedCard2 != null && board.mTurnedCard1 != null)
		{
			checkTurnedCards(board);
		}
		else
		{
			if (board.mTurnedCardTemp != null)
			{
				if (board.mTurnedCard1 != null)
					board.mTurnedCard2 = board.mTurnedCardTemp;
				else
					board.mTurnedCard1 = board.mTurnedCardTemp;

				board.mTurnedCardTemp = null;
			}
		}
	}

	/**
	 * Resolves a full pair once both cards are face up and mDelayDrawCards has passed 1 (about 32
	 * frames if dt_1000 is 0.016), giving the player time to see both faces. A match whose cards
	 * each have mTurns of at most 1 and a non-null OtherCard gets special completion on whichever
	 * card was touched last; a mismatch turns both back. Both slots are cleared either way. Any
	 * exception sets Globals.FatalError, after which onDraw paints only the background, and stores
	 * the three slots' debug strings for the report.
	 */
	private void checkTurnedCards(Board board)
	{
		try
		{
			if (board == null)
				throw new NullPointerException("Parameter board is null!");

			if (board.mTurnedCard2.IsVisible && board.mTurnedCard1.IsVisible)
			{
				// This delay counter is shared with the win delay in drawBoard and is reset here
				// before each comparison.
				if (board.mDelayDrawCards > 1)
				{
					board.mDelayDrawCards = 0f;
					if (board.mTurnedCard1.equals(board.mTurnedCard2))
					{
						if (board.mTurnedCard2.OtherCard != null && board.mTurnedCard2.mTurns <= 1 && board.mTurnedCard2.OtherCard.mTurns <= 1)
						{
							if (board.mTurnedCard2.m_i == Card.sLastTouched_i && board.mTurnedCard2.m_j == Card.sLastTouched_j)
							{
								board.mTurnedCard2.IsSpecialCompleting = true;
							}
							else if (board.mTurnedCard1.m_i == Card.sLastTouched_i && board.mTurnedCard1.m_j == Card.sLastTouched_j)
							{
								board.mTurnedCard1.IsSpecialCompleting = true;
							}
						}

						startMatchSequence(board);
					}
					else
					{
						board.mTurnedCard1.IsTurningBack = true;
						board.mTurnedCard2.IsTurningBack = true;
					}
					board.mTurnedCard1 = null;
					board.mTurnedCard2 = null;
				}
				else
				{
					board.mDelayDrawCards += (2*Globals.dt_1000);
				}
			}
		}
		catch (Exception ex)
		{
			Globals.FatalError = true; //Disable onDraw and other functions to avoid cascading errors

			String debugMsg = "";

			if (board != null)
			{				
				debugMsg += "Card 1: " + ((board.mTurnedCard1 != null) ? board.mTurnedCard1.debugString() : "null") + "\n";
				debugMsg += "Card 2: " + ((board.mTurnedCard2 != null) ? board.mTurnedCard2.debugString() : "null") + "\n";
				debugMsg += "Card 3: " + ((board.mTurnedCardTemp != null) ? board.mTurnedCardTemp.debugString() : "null") + "\n";
			}
			else
				debugMsg+="Board: null";

			Globals.sOptionalErrorDescription = debugMsg;

			// The report dialog is shown only if none has been shown yet.
			if(!Globals.sErrorDialogShown) //Don't show the error dialog more than once please :)
			{
				Globals.showSendReportDialog(Globals.sContext, ex, null);
			}
		}
	}

	/**
	 * For a special match, plays one of two alternating wow sounds; otherwise plays the second
	 * card's match sound. Then both cards are marked completing and the remaining count drops by
	 * 2, and once mCardsToComplete reaches 0 or below, drawBoard starts the win delay.
	 */
	private void startMatchSequence(Board board)
	{
		if (board.mTurnedCard2.IsSpecialCompleting || board.mTurnedCard1.IsSpecialCompleting)
		{
			if (playOtherWowSound)
				Globals.playSound(Globals.SoundID.wow2);
			else
				Globals.playSound(Globals.SoundID.wow1);

			playOtherWowSound = !playOtherWowSound;
		}
		else
		{
			Globals.playSound(board.mTurnedCard2.SoundID_Match);
		}
		
		board.mTurnedCard1.IsCompleting = true;
		board.mTurnedCard2.IsCompleting = true;
		board.mCardsToComplete -= 2;
	}

	/**
	 * In the cards phase onDraw sets the ad visible before each call, so an ad hidden here becomes
	 * visible again on the next frame.
	 */
	private void fillAdArea(Canvas canvas) 
	{
		if (mRoomForAdsExistsEvenWithTransY || mRoomForAdsExistsWithoutTransY)
		{
			if(sHouseAd != null && sHouseAd.isVisible) 
			{
				sHouseAd.draw(canvas);
			}
		} 
		else
		{
			if(sHouseAd != null) sHouseAd.isVisible = false;
		}
	}

	/**
	 * Copy of the ShowHouseAds preference taken at construction; surfaceChanged restores it when
	 * the view is in portrait and isFirstGenerationNook is set.
	 */
	private boolean showHouseAdsBackup;
	/**
	 * Debug frame timing: curr counts frames up to avg, accu sums Globals.dt over those frames,
	 * and fps_string is rebuilt once every avg frames.
	 */
	private int curr = 0;
	private int avg = 60;
	private int accu = 0;
	private float fps = 0;
	private String fps_string = "0";



	/**
	 * When isInEditMode is true, all setup is skipped. The view's context must be a Main activity
	 * because of the cast. A random banner from twelve resources is scaled to the ad size and
	 * placed bottom-centre on the display, and reInitDrawArea later re-centres it on the view. The
	 * holder callback is registered last, so surface events reach this view only after the fields
	 * are ready.
	 */
	private void init()
	{
		if (!isInEditMode())
		{
			mPaint = new Paint();

			mDrawContent = DRAWCONTENT_STARTSCREEN;

			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(10);
			mPaint.setAlpha(200);
			mPaint.setTextSize(36f);
			mPaint.setStyle(Paint.Style.FILL);

			mContext = getContext();
			if(mContext != null)
			{
				mActivity = (Main) mContext;
				int width = VomaDisplayContext.tryGetWidthFromView(this);
				int height = VomaDisplayContext.tryGetHeightFromView(this);
				reInitDrawArea(width, height);
			}
			else if(!Globals.sErrorDialogShown) //Don't show the error dialog more than once please :)
			{
				Globals.showSendReportDialog(mContext, null , VomaDebugContext.LogDAndReturnLog());
			}

			//Init the bitmap buttons for display on the main menu/start page
			positionTopBitmapButtons();
	
			if (VomaPrefs.ShowHouseAds)
			{
				// Any value outside 1 to 12 falls through to the default case, which uses banner
				// 11.
				int bannerNumber = Globals.getRandomIntBetween(1, 12);

				Bitmap banner = null;

				switch(bannerNumber)
				{
				case 1: banner = Globals.getResizedBitmap(R.drawable.banner_1, mAdWidthScaled, mAdHeightScaled);
				break;
				case 2: banner = Globals.getResizedBitmap(R.drawable.banner_2, mAdWidthScaled, mAdHeightScaled);
				break;
				case 3: banner = Globals.getResizedBitmap(R.drawable.banner_3, mAdWidthScaled, mAdHeightScaled);
				break;
				case 4: banner = Globals.getResizedBitmap(R.drawable.banner_4, mAdWidthScaled, mAdHeightScaled);
				break;
				case 5: banner = Globals.getResizedBitmap(R.drawable.banner_5, mAdWidthScaled, mAdHeightScaled);
				break;
				case 6: banner = Globals.getResizedBitmap(R.drawable.banner_6, mAdWidthScaled, mAdHeightScaled);
				break;
				case 7: banner = Globals.getResizedBitmap(R.drawable.banner_7, mAdWidthScaled, mAdHeightScaled);
				break;
				case 8: banner = Globals.getResizedBitmap(R.drawable.banner_8, mAdWidthScaled, mAdHeightScaled);
				break;
				case 9: banner = Globals.getResizedBitmap(R.drawable.banner_9, mAdWidthScaled, mAdHeightScaled);
				break;
				case 10: banner = Globals.getResizedBitmap(R.drawable.banner_10, mAdWidthScaled, mAdHeightScaled);
				break;
				case 11: banner = Globals.getResizedBitmap(R.drawable.banner_11, mAdWidthScaled, mAdHeightScaled);
				break;
				case 12: banner = Globals.getResizedBitmap(R.drawable.banner_12, mAdWidthScaled, mAdHeightScaled);
				break;
				default: banner = Globals.getResizedBitmap(R.drawable.banner_11, mAdWidthScaled, mAdHeightScaled);
				break;
				}

				if (banner != null)
				{
					int left = VomaDisplayContext.getDisplayWidth()/2 - banner.getWidth()/2;
					int top = VomaDisplayContext.getDisplayHeight() - banner.getHeight();
					sHouseAd = new BitmapButton(banner, banner, left, top);
				}
			}

			// Places the surface above the window; with a translucent format, the transparent
			// clear in drawBackground lets the views beneath show through.
			setZOrderOnTop(true);			
			SurfaceHolder holder = getHolder();
			holder.setFormat(PixelFormat.TRANSLUCENT);
			holder.addCallback(this);

			mIsLoading = false;
		}
	}
	


	/**
	 * Builds or re-places the three start-screen buttons along the top edge: properties at the
	 * left, star centred, info at the right, each only when both its normal and active bitmaps
	 * exist. A button is rebuilt when it is missing or needsReload reports true, and is otherwise
	 * just moved. With a display 720 wide and 96-wide bitmaps, the star sits at x = 360 - 48 = 312
	 * and the info button at x = 720 - 96 = 624.
	 */
	void positionTopBitmapButtons()
	{
		//Bitmap button management for the topmost part of the screen - only shown on the main menu/start screen (not the board)

		if (Globals.sBitmapProperties != null && Globals.sBitmapPropertiesActive != null)
		{
			if (Globals.bbuttonProperties == null || (Globals.bbuttonProperties != null && Globals.bbuttonProperties.needsReload()))
			{
				Globals.bbuttonProperties = new BitmapButton(Globals.sBitmapProperties, Globals.sBitmapPropertiesActive, 0, 0);
			}
			else
				Globals.bbuttonProperties.SetArea(0, 0);

			Globals.bbuttonProperties.isVisible = true;
		}

		if (Globals.sBitmapStar != null && Globals.sBitmapStarActive != null)
		{
			if (Globals.bbuttonStar == null || (Globals.bbuttonStar != null && Globals.bbuttonStar.needsReload()))
			{
				Globals.bbuttonStar = new BitmapButton(Globals.sBitmapStar, Globals.sBitmapStarActive, VomaDisplayContext.getDisplayWidth()/2 - Globals.sBitmapStar.getWidth()/2, 0);
			}
			else
				Globals.bbuttonStar.SetArea(VomaDisplayContext.getDisplayWidth()/2 - Globals.sBitmapStar.getWidth()/2, 0);

			Globals.bbuttonStar.isVisible = true;
		}

		if (Globals.sBitmapInfo != null && Globals.sBitmapInfoActive != null)
		{
			if (Globals.bbuttonInfo == null || (Globals.bbuttonInfo != null && Globals.bbuttonInfo.needsReload()))
			{
				Globals.bbuttonInfo = new BitmapButton(Globals.sBitmapInfo, Globals.sBitmapInfoActive, (VomaDisplayContext.getDisplayWidth() - Globals.sBitmapInfo.getWidth()), 0);
			}
			else
				Globals.bbuttonInfo.SetArea((VomaDisplayContext.getDisplayWidth() - Globals.sBitmapInfo.getWidth()), 0);

			Globals.bbuttonInfo.isVisible = true;
		}
	}




	/**
	 * Called once per frame; nothing is drawn while mIsLoading is true.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(!Globals.FatalError)
		{
			if (!mIsLoading)
			{
				switch(mDrawContent)
				{
				case DRAWCONTENT_STARTSCREEN: //Start screen
					drawBackground(canvas);
					if (mActivity.mMainMenu != null)
					{
						mActivity.mMainMenu.onDraw(canvas);
					}
					break;
				// In the game-over phase the board keeps drawing while the win animation turns the
				// cards back. After all are back, mDelayOnDraw grows by dt_1000 per frame until it
				// passes 1. Then the menu cards are reset, an upgrade dialog or an interstitial
				// may be shown, and a new game starts in the cards phase.
				case DRAWCONTENT_GAMEOVER: //Game Over Screen clears and returns to draw level 2 if closed
					drawBoard(canvas, mBoard);
					if (mBoard.allCardsTurnedBack())
					{
						if (mBoard.mDelayOnDraw > 1)
						{
							Card g1 = mActivity.mMainMenu.mGame_Hats;
							Card g2 = mActivity.mMainMenu.mGame_Creatures;
							Card g3 = mActivity.mMainMenu.mGame_Animals;
							Card g4 = mActivity.mMainMenu.mGame_CartoonVehicles;
							Card g5 = mActivity.mMainMenu.mGame_Halloween;
							Card g6 = mActivity.mMainMenu.mGame_XMas;

							if (g1!=null) g1.IsCompleted = false;
							if (g2!=null) g2.IsCompleted = false;
							if (g3!=null) g3.IsCompleted = false;
							if (g4!=null) g4.IsCompleted = false;
							if (g5!=null) g5.IsCompleted = false;
							if (g6!=null) g6.IsCompleted = false;


							mBoard.mDelayDrawCards = 0f;

							System.gc();
							if(VomaPrefs.DemoMode)
							{
								// The upgrade prompt needs more than 10 launches, an even launch
								// count and a random draw of 2; when isFirstGenerationNook is set,
								// it also needs a portrait view (height greater than width).
								if(VomaAppRater.LaunchCount > 10 && (!isFirstGenerationNook || getHeight() > getWidth()))
								{
									int random = Globals.getRandomIntBetween(1, 3);
									if(VomaAppRater.LaunchCount%2 == 0 && random == 2) //Only on even launch counts and at random
									{
										mActivity.showUpgradeDialog(true);
									}
								}
							}
							else if(VomaPrefs.IsAdSupported && VomaPrefs.AllowAdsOnGameOver)
							{
								mActivity.showInterstitialAd(Main.sChartBoostTag_OnGameOver); //Regular free version: display an interstitial ad on game over									
							}

							mBoard.newGame();
							mDrawContent = DRAWCONTENT_CARDS;
						}
						else
						{
							mBoard.mDelayOnDraw+=Globals.dt_1000;
						}
					}
					break;

				case DRAWCONTENT_CARDS: //Board in which the user is playing
					drawBoard(canvas, mBoard);

					if (VomaPrefs.IsAdSupported || VomaPrefs.ShowHouseAds)
					{
						if(sHouseAd != null) sHouseAd.isVisible = true;
						fillAdArea(canvas);
					}
					break;
				default:
					drawBoard(canvas, mBoard);
					break;
				}
			}
		}
		else
		{
			//We got a fatal error, show the background and draw nothing/no content on the canvas
			drawBackground(canvas);
		}

		//Draw current frames per second and memory usage when in debug mode
		if(VomaPrefs.DebugMode)
		{
			// Example: 60 frames summing to accu = 1000 give fps = 16.67, shown as "17 ms / 60
			// fps".
			curr++;
			accu += Globals.dt;
			if(curr == avg)
			{
				curr = 0;
				fps = accu/(float)avg;
				fps_string = Math.round(fps) + " ms / " + Math.round(1000/fps) + " fps\r\nVM Used: "+VomaMemoryInfo.GetUsedVMMemory()+" MB";
				accu = 0;
			}
			canvas.drawText(fps_string, 0, mDrawArea.centerY(), mPaint);
		}
	}


	/**
	 * Only finger lifts are handled, and true is always returned so the view keeps receiving the
	 * gesture. A house-ad hit is handled first and ends processing; otherwise the action depends
	 * on the phase, and the game-over phase ignores touches.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Globals.refreshAdStatus(Main.sTimeStampOfAdClick);
		if (event.getAction() == MotionEvent.ACTION_UP) //When the action was lifting the finger
		{
			int x = (int) event.getX();
			int y = (int) event.getY();
			
			if(VomaPrefs.ShowHouseAds && sHouseAd != null)
			{
				boolean houseAdIsHit = sHouseAd.isHit(x, y);
				if (houseAdIsHit)
				{
					sHouseAd.isActive = true;
					Globals.doNothing(66L); //Show button press graphically
					// The upgrade intent is started on a separate thread, which prepares a Looper
					// of its own before the call.
					Thread thread = new Thread()
					{
						@Override
						public void run() 
						{
							Looper.prepare();
							Intent intent = VomaAppRater.getUpgradeIntent();
							VomaContext.startIntent(intent);
							Looper.myLooper().quit(); //Nothing is left to handle: loop() returns at once
							Looper.loop();
		
						}
					};
					thread.start();	
					sHouseAd.isActive = false;
					return true; //Handled already above
				}
			}
			if (VomaPrefs.DebugMode)
				VomaDebugContext.LogD(VomaDebugContext.getDeviceInfo());
			switch(mDrawContent)
			{
				case DRAWCONTENT_STARTSCREEN:
					MainMenu mainMenu = mActivity.mMainMenu;
					Card g1 = mainMenu.mGame_Halloween;
					Card g2 = mainMenu.mGame_Hats;
					Card g3 = mainMenu.mGame_Creatures;
					Card g4 = mainMenu.mGame_Animals;
					Card g5 = mainMenu.mGame_CartoonVehicles;
					Card g6 = mainMenu.mGame_XMas;

					// In demo mode all six slots point at the Animals card, so a touch on any card
					// starts the Animals game.
					if(VomaPrefs.DemoMode)
					{
						g1 = mainMenu.mGame_Animals;
						g2 = mainMenu.mGame_Animals;
						g3 = mainMenu.mGame_Animals;
						g4 = mainMenu.mGame_Animals;
						g5 = mainMenu.mGame_Animals;
						g6 = mainMenu.mGame_Animals;
					}
					//If Info  button or PROPERTIES bitmap button was clicked
					if (Globals.bbuttonInfo != null && Globals.bbuttonProperties != null && Globals.bbuttonStar != null)
					{
						boolean infoIsHit = Globals.bbuttonInfo.isHit(x, y);
						boolean propIsHit = Globals.bbuttonProperties.isHit(x, y);
						boolean starIsHit = VomaAppRater.ShowIcon && Globals.bbuttonStar.isHit(x, y);

						if (infoIsHit || propIsHit || starIsHit)
						{
							if (VomaPrefs.ShowBannerAds)
							{
								if (VomaContext.sAdView_BANNER != null)
									VomaContext.sAdView_BANNER.setVisibility(View.VISIBLE);
							}


							if (infoIsHit)
							{
								Globals.bbuttonInfo.isActive = true;
								Globals.doNothing(66L); //Show button press graphically
								Globals.bbuttonInfo.isActive = false;
								Globals.bbuttonInfo.runRunnableIfHit(x, y, mActivity.mHandler);
								break;
							}
							else if (propIsHit)
							{
								Globals.bbuttonProperties.isActive = true;
								Globals.doNothing(66L); //Show button press graphically
								Intent i = new Intent(Globals.sContext, PreferencesFromXml.class);
								Globals.sContext.startActivity(i);
								Globals.bbuttonProperties.isActive = false;
								break;
							}
							else if (starIsHit)
							{
								Main.sLastBackButtonClickTime = SystemClock.elapsedRealtime();
								Globals.bbuttonStar.isActive = true;
								Globals.doNothing(66L); //Show button press graphically
								mActivity.showUpgradeDialog(true);
								Globals.bbuttonStar.isActive = false;
								break;
							}

						}
					}

					//None of the bitmap buttons at the top of the main menu were clicked, check cards clicked
					if (g1 == null || g2 == null || g3 == null || g4 == null || g5 == null || g6 == null)
						return true;

					// A card hit marks that card completing, clears the other cards' completed
					// flags, selects the game and plays its sound. It then polls until the card's
					// IsCompleted flag turns true, set by code outside this method, and only then
					// builds a new Board for the chosen game.
					if (g1.Area.contains(x, y))
					{
						//Halloween
						g1.IsCompleting = true;
						g2.IsCompleted = false;
						g3.IsCompleted = false;
						g4.IsCompleted = false;
						g5.IsCompleted = false;
						g6.IsCompleted = false;

						Board.CURRENT_GAME = Board.GAME_HALLOWEEN;

						Globals.playSound(g1.SoundID_Match);
						while (g1.IsCompleted == false)
							Globals.doNothing(166L); //Wait for the card animation to finish

						//Prepare the board	for display
						mBoard = new Board(mActivity, this);
					}
					else if (g2.Area.contains(x, y))
					{
						//Hats
						g1.IsCompleted = false;
						g2.IsCompleting = true;
						g3.IsCompleted = false;
						g4.IsCompleted = false;
						g5.IsCompleted = false;
						g6.IsCompleted = false;

						Board.CURRENT_GAME = Board.GAME_HATS;

						Globals.playSound(g2.SoundID_Match);
						while (g2.IsCompleted == false)
							Globals.doNothing(166L); //Wait for the card animation to finish

						//Prepare the board	for display
						mBoard = new Board(mActivity, this);
					}
					else if (g3.Area.contains(x, y))
					{
						//Creatures
						g1.IsCompleted = false;
						g2.IsCompleted = false;
						g3.IsCompleting = true;
						g4.IsCompleted = false;
						g5.IsCompleted = false;
						g6.IsCompleted = false;

						Board.CURRENT_GAME = Board.GAME_CREATURES;

						Globals.playSound(g3.SoundID_Match);
						while (g3.IsCompleted == false)
							Globals.doNothing(166L); //Wait for the card animation to finish

						//Prepare the board	for display
						mBoard = new Board(mActivity, this);
					}
					else if (g4.Area.contains(x, y))
					{
						//Animals
						g1.IsCompleted = false;
						g2.IsCompleted = false;
						g3.IsCompleted = false;
						g4.IsCompleting = true;
						g5.IsCompleted = false;
						g6.IsCompleted = false;

						Board.CURRENT_GAME = Board.GAME_ANIMALS;

						Globals.playSound(g4.SoundID_Flip);
						while (g4.IsCompleted == false)
							Globals.doNothing(166L); //Wait for the card animation to finish

						//Prepare the board	for display
						mBoard = new Board(mActivity,  this);
					}
					else if (g5.Area.contains(x, y))
					{
						//Cartoon Vehicles
						g1.IsCompleted = false;
						g2.IsCompleted = false;
						g3.IsCompleted = false;
						g4.IsCompleted = false;
						g5.IsCompleting = true;
						g6.IsCompleted = false;

						Board.CURRENT_GAME = Board.GAME_CARTOON_VEHICLES;

						Globals.playSound(g5.SoundID_Match);
						while (g5.IsCompleted == false)
							Globals.doNothing(166L); //Wait for the card animation to finish

						//Prepare the board	for display
						mBoard = new Board(mActivity, this);
					}
					else if (g6.Area.contains(x, y))
					{
						//Christmas
						g1.IsCompleted = false;
						g2.IsCompleted = false;
						g3.IsCompleted = false;
						g4.IsCompleted = false;
						g5.IsCompleted = false;
						g6.IsCompleting = true;

						Board.CURRENT_GAME = Board.GAME_XMAS;

						Globals.playSound(g6.SoundID_Match);
						while (g6.IsCompleted == false)
							Globals.doNothing(166L); //Wait for the card animation to finish

						//Prepare the board	for display
						mBoard = new Board(mActivity, this);
					}
					else
					{
						// A touch that hits no card shows the banner ad if enabled and shakes all
						// six cards one after another, in the order g1, g3, g2, g4, g5, g6.
						if (VomaPrefs.ShowBannerAds)
						{
							if (VomaContext.sAdView_BANNER != null)
								VomaContext.sAdView_BANNER.setVisibility(View.VISIBLE);
						}

						if(VomaPrefs.DemoMode)
						{
							Globals.playSound(g3.SoundID_Flip);
						}

						g1.IsShaking = true;
						Globals.doNothing(100L); //Stagger the card shakes
						g3.IsShaking = true;
						Globals.doNothing(100L);
						g2.IsShaking = true;
						Globals.doNothing(100L);
						g4.IsShaking = true;
						Globals.doNothing(100L);
						g5.IsShaking = true;
						Globals.doNothing(100L);
						g6.IsShaking = true;
					}
					break;

				case DRAWCONTENT_GAMEOVER:
					break;

				case DRAWCONTENT_CARDS: //Game is in game mode
					// Touches are ignored while readyForTouchInput is false, which runWinAnimation
					// sets during the win sequence.
					if (mBoard.readyForTouchInput)
					{
						Card [][] cards = mBoard.mCards;
						int nColumns = cards.length;
						int nRows = cards[0].length;
	
						// With both slots full, a further touch counts only when the pair matches.
						// That card is queued in mTurnedCardTemp if the queue is empty and turned
						// at once, and drawBoard moves it into a slot after the pair clears.
						if (mBoard.mTurnedCard2 != null && mBoard.mTurnedCard1 != null)
						{
							//When the two turned cards match, allow the next card to be turned in advance
							if (mBoard.mTurnedCard1 != null && mBoard.mTurnedCard2 != null && mBoard.mTurnedCard1.equals(mBoard.mTurnedCard2))
							{
								for (int i=0; i<nColumns; ++i)
								{
									for (int j=0; j<nRows; ++j)
									{
										if (cards[i][j] != null && !cards[i][j].IsCompleted)
										{
											if (!cards[i][j].equals(mBoard.mTurnedCard2) && cards[i][j].Area.contains(x, y))
											{
												if (mBoard.mTurnedCardTemp == null)
												{
													mBoard.mTurnedCardTemp = cards[i][j];
													cards[i][j].turn();
												}
											}
										}
									}
								}
							}
						}
						else
						{
							// With a free slot, a touched card that is face down and not turning
							// fills the first empty slot and is turned; touching any uncompleted
							// card also sets Board.sAtLeastOneCardTouched.
							for (int i=0; i<nColumns; ++i)
							{
								for (int j=0; j<nRows; ++j)
								{
									if (cards[i][j] != null && !cards[i][j].IsCompleted && cards[i][j].Area.contains(x,y)) //ifcard is not null and contains coords
									{
										Board.sAtLeastOneCardTouched = true;
										if ((!cards[i][j].IsVisible) && (!cards[i][j].IsTurning))
										{
											if (mBoard.mTurnedCard1 == null)
												mBoard.mTurnedCard1 = cards[i][j];
											else if (mBoard.mTurnedCard2 == null)
												mBoard.mTurnedCard2 = cards[i][j];
	
											cards[i][j].turn();
										}
									}
									else if (cards[i][j] == null)
									{
										//Missing card: close the activity
										((Activity) getContext()).finish();
										// This break leaves only the inner row loop; the outer
										// column loop goes on.
										break;
									}
								}
							}
						}
					}
					break;
			}
		}
		return true;
	}

	/**
	 * Pauses the surface thread
	 */
	void pauseThread()
	{
		// Only clears the running flag. The thread object is kept so that startOrResumeThread can
		// reuse it unless it reports threadDone.
		if (mSurfaceThread != null) 
			mSurfaceThread.setRunning(false);

		if(VomaPrefs.DebugMode) VomaDebugContext.LogD(toString());
	}

	/**
	 * Runs the win sequence on its own thread: a half-second pause, the win sound, a shake of all
	 * cards, a three-second pause, then all cards turned back, with touch input disabled until the
	 * end. The integer divisions give shakeAllCards(66, 6) and turnBackAllCards(166).
	 */
	private void runWinAnimation(final Board board)
	{
		if (mBoard != null)
			mBoard.readyForTouchInput = false;

		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				Globals.doNothing(500);
				Globals.playSound(Globals.SoundID.win);
				if (mBoard != null)
					mBoard.readyForTouchInput = false;
				board.shakeAllCards(1000/15, 6);
				Globals.doNothing(3000);
				board.turnBackAllCards(1000/6);
				if (mBoard != null)
					mBoard.readyForTouchInput = true;
			}
		};
		new Thread(r).start(); //The animation waits between its steps: not on the UI thread
	}
	

	/**
	 * Starts or resumes the surface thread
	 */
	void startOrResumeThread() 
	{
		if(VomaPrefs.DebugMode) VomaDebugContext.LogD(toString());
		// A Java Thread can be started only once, so a new SurfaceThread is made when none exists
		// or the old one has finished; a paused thread is simply set running again.
		boolean createThread = mSurfaceThread == null || mSurfaceThread.threadDone;

		if (createThread)
			mSurfaceThread = new SurfaceThread(getHolder(), this);

		// The running flag is set before start, so it is already true when a new thread begins.
		mSurfaceThread.setRunning(true);

		if (createThread)
			mSurfaceThread.start();

		if(VomaPrefs.DebugMode) VomaDebugContext.LogD(toString()); //Now at the end to show that the thread is now an active thread
	}

	/**
	 * When isFirstGenerationNook is set, house ads are turned off in landscape (width greater than
	 * height) and restored from the saved preference in portrait. Zero sizes fall back to the
	 * display size. The thread is paused while the activity re-lays out for the new size, then
	 * resumed.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int pixelFormat,
			int width, int height)
	{
		//First generation Nook: no house ads in landscape
		if (isFirstGenerationNook)
		{
			if (width > height)
				VomaPrefs.ShowHouseAds = false;
			else
				VomaPrefs.ShowHouseAds = showHouseAdsBackup;
		}

		if(VomaPrefs.DebugMode) VomaDebugContext.LogD();

		int viewWidth = (width > 0) ? width : VomaDisplayContext.getDisplayWidth();
		int viewHeight = (height > 0) ? height : VomaDisplayContext.getDisplayHeight();

		pauseThread();
		mActivity.reInitForViewDimensions(viewWidth, viewHeight);
		startOrResumeThread();
	}

	/**
	 * Starts or resumes rendering as soon as the surface exists.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if(VomaPrefs.DebugMode) VomaDebugContext.LogD(toString());
		startOrResumeThread();
	}

	/**
	 * Pauses rendering; the thread is not joined here.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if(VomaPrefs.DebugMode) VomaDebugContext.LogD(toString());
		pauseThread();
	}

	/**
	 * Used by the debug logs in the surface callbacks and the thread control methods.
	 */
	@Override
	public String toString() 
	{
		return "CustomSurfaceView " + getWidth() + " x " + getHeight();
	}

}
