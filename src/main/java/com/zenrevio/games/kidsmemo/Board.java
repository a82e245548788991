/*
 * Builds and lays out the memory-game grid: it picks a grid size from the difficulty and screen
 * orientation, derives a square card size, loads the shared front, highlight and back bitmaps for
 * the current theme, then deals shuffled picture pairs into mCards and shifts them toward the
 * centre. The constructor runs initCardSizes, loadCardBackgroundBitmaps and newGame in that order,
 * and newGame repeats the sizing and centring so each deal matches the view's current size. The
 * static CURRENT_GAME selects both the background theme and the card stack. Other methods rotate
 * the grid, reposition or resize cards after a size change, start shake or turn-back animations,
 * and recycle bitmaps.
 */
package com.zenrevio.games.kidsmemo;

import android.graphics.Bitmap;
import android.util.Log;

import com.zenrevio.globals.VomaDebugContext;
import com.zenrevio.globals.VomaDisplayContext;
import com.zenrevio.globals.VomaPrefs;

import java.util.Collections;
import java.util.Stack;

class Board
{
    /**
     * Theme ids compared against CURRENT_GAME in loadCardBackgroundBitmaps; GAME_ANIMALS and any
     * unlisted value fall through to the default branch there.
     */
    static final int GAME_HATS = 1;
    static final int GAME_CREATURES = 2;
    static final int GAME_ANIMALS = 3;
    static final int GAME_CARTOON_VEHICLES = 4;
    static final int GAME_HALLOWEEN = 5;
    static final int GAME_XMAS = 6;
    /**
     * Has the same value as GAME_ANIMALS, so demo mode forces the theme that the default branch
     * loads.
     */
    private static final int GAME_DEMO = 3;

    private CustomSurfaceView mSurfaceView;
    /**
     * Border thickness in pixels, at least 1, taken off each side of a grid cell to get the drawn
     * card size.
     */
    private int mBorder;
    private Bitmap mBitmapCardImage = null;

    private Bitmap mBitmapCardFront;
    private Bitmap mBitmapCardFrontHighlight;
    private Bitmap mBitmapCardBack;

    /**
     * Picture data consumed by newGame, one entry per pair; newGame clears it and sets it to null
     * afterwards, so shuffleCardStack must run before every deal.
     */
    private Stack<CardInfo> mCardStack;

    /**
     * Centring offsets computed by calcOffsetsToCenterCards and applied to every card in
     * centerCards.
     */
    private float mTransX;
    private float mTransY;
    /**
     * Vertical shift used instead of mTransY in centerCards when positive;
     * calcOffsetsToCenterCards resets it to 0.
     */
    private int mDistToAdView;

    static int CURRENT_GAME = 0;
    private static int LAST_GAME = -1;

    /**
     * Grid indexed [column][row]: the first index runs along x and the second along y.
     */
    Card[][] mCards;
    /**
     * Set to the total number of cards when a game is dealt.
     */
    int mCardsToComplete;

    Card mTurnedCard1 = null;
    Card mTurnedCard2 = null;
    Card mTurnedCardTemp = null;

    float mDelayDrawCards = 0;
    float mDelayOnDraw = 0;

    public boolean readyForTouchInput = false;

    /**
     * Side of one grid cell in pixels; mDimForTextureWithBorder is this minus a border on each
     * side and is the size cards and their bitmaps are drawn at.
     */
    private int mDimForTexture;
    private int mDimForTextureWithBorder;

    static boolean sAtLeastOneCardTouched = false;

    public Board(Main activity, CustomSurfaceView surfaceView)
    {
        try
        {
            this.mSurfaceView = surfaceView;

            LAST_GAME = -1;
            this.mSurfaceView.mBoard = this;

            int width = VomaDisplayContext.tryGetWidthFromView(this.mSurfaceView);
            int height = VomaDisplayContext.tryGetHeightFromView(this.mSurfaceView);
            // Sizes come first because the background resources chosen, and the size they are
            // scaled to, depend on mDimForTextureWithBorder.
            this.initCardSizes(true, width, height);
            this.loadCardBackgroundBitmaps();
            this.newGame();

            this.mSurfaceView.mDrawContent = CustomSurfaceView.DRAWCONTENT_CARDS;
        }
        catch (Exception ex)
        {
            // Any failure during setup marks the game as fatally failed; the report dialog is
            // shown only if sErrorDialogShown is not already set.
            Globals.FatalError = true;
            Globals.sOptionalErrorDescription = "Error in Board constructor!";

            if (!Globals.sErrorDialogShown)
                Globals.showSendReportDialog(Globals.sContext, ex, null);
        }
    }

    /**
     * Returns true if all cards are turned back.
     */
    @SuppressWarnings("unused")
	boolean allCardsTurnedBack()
    {
        // Null cells are skipped; the inner break only leaves the row loop, so the check after it
        // is what stops the column loop.
        boolean allCardsOnBack = true;
        int nColumns = this.mCards.length;
        int nRows = this.mCards[0].length;

        for (int i = 0; i < nColumns; i++)
        {
            for (int j = 0; j < nRows; j++)
            {
                Card card = this.mCards[i][j];

                if (card != null && !card.isTurnedBack())
                {
                    allCardsOnBack = false;
                    break;
                }
            }

            if (!allCardsOnBack)
                break;
        }

        return allCardsOnBack;
    }

    void initCardSizes(boolean createNewCardsArray, int drawAreaWidth, int drawAreaHeight)
    {
        int nCardsMinOfSide = 0;
        int nCardsMaxOfSide = 0;
        int nCardsCols = 0;
        int nCardsRows = 0;
        boolean portraitMode = false;
        float dimPixelsAvailableMin = 0.0f;
        float dimPixelsAvailableMax = 0.0f;
        float widthPixelsPerCard = 0.0f;
        float heightPixelsPerCard = 0.0f;
        float pixelsPerCard = 0.0f;

        int width = drawAreaWidth;
        int height = drawAreaHeight;

        dimPixelsAvailableMin = Math.min(height, width);
        dimPixelsAvailableMax = Math.max(height, width);

        // Difficulty 3 gives a 4 by 7 grid and every other value gives 3 by 4; both totals (28 and
        // 12) are even, which the pair dealing in newGame needs.
        switch (Globals.Difficulty.CURRENT)
        {
            case 1:
                nCardsMinOfSide = 3;
                nCardsMaxOfSide = 4;
                break;

            case 3:
                nCardsMinOfSide = 4;
                nCardsMaxOfSide = 7;
                break;

            default:
                nCardsMinOfSide = 3;
                nCardsMaxOfSide = 4;
                break;
        }

        nCardsCols = nCardsMinOfSide;
        nCardsRows = nCardsMaxOfSide;

        // A square area counts as landscape, so its columns and rows are swapped.
        portraitMode = height > width;

        // For landscape mode we exchange columns and rows
        if (!portraitMode)
        {
            // For example, difficulty 3 in landscape ends up with 7 columns and 4 rows.
            int temp = nCardsCols;
            nCardsCols = nCardsRows;
            nCardsRows = temp;
        }

        // When false, only the sizes are recomputed and the existing grid keeps its shape and
        // cards.
        if (createNewCardsArray)
        {
            this.mCards = new Card[nCardsCols][nCardsRows];
        }

        // The cell side is the smaller of width per column and height per row, so the whole grid
        // fits. Example: 1080 by 1920 portrait at 3 by 4 gives 1080 / 3 = 360 and 1920 / 4 = 480,
        // so 360 is used.
        if (portraitMode)
            widthPixelsPerCard = dimPixelsAvailableMin / nCardsCols;
        else
            widthPixelsPerCard = dimPixelsAvailableMax / nCardsCols;

        // For landscape mode we exchange some values
        if (portraitMode)
            heightPixelsPerCard = dimPixelsAvailableMax / nCardsRows;
        else
            heightPixelsPerCard = dimPixelsAvailableMin / nCardsRows;

        pixelsPerCard = Math.min(widthPixelsPerCard, heightPixelsPerCard);

        // Continuing the example: 360 times 0.9 gives a 324-pixel cell, unless low-quality
        // textures apply the 0.85 factor instead.
        this.mDimForTexture = Math.round(pixelsPerCard);

        if (Globals.LowQualityTextures)
        {
            // Give the cards some "breathing" room
            double factor = 0.85;
            this.mDimForTexture = (int) (this.mDimForTexture * factor);
        }
        else
        {
            // Give the cards some "breathing" room
            double factor = 0.9;
            this.mDimForTexture = (int) (this.mDimForTexture * factor);
        }

        // Border is 2% of the cell truncated, at least 1 pixel: for 324 that is 6, leaving a
        // 312-pixel card.
        int temp = (int) (0.02 * this.mDimForTexture);
        if (temp > 0)
            this.mBorder = temp;
        else
            this.mBorder = 1;

        this.mDimForTextureWithBorder = this.mDimForTexture - (this.mBorder * 2);
    }

    void loadCardBackgroundBitmaps()
    {
        int resIDCardBackMulticolor = 0;
        int resIDCardBackGroundDisabled = 0;
        int resIDCardBackGroundHighlight = 0;

        // Demo mode overrides the selected theme before the branches below read it.
        if (VomaPrefs.DemoMode)
            CURRENT_GAME = GAME_DEMO;

        if (CURRENT_GAME == GAME_HATS)
        {
            // Full-size resources are used only when high-quality textures are on and the drawn
            // card is larger than 128 pixels; otherwise the small variants are used. newGame
            // applies the same test to each card's picture.
            if (!Globals.LowQualityTextures && this.mDimForTextureWithBorder > 128)
            {
                resIDCardBackGroundDisabled = R.drawable.card_front_grey;
                resIDCardBackGroundHighlight = R.drawable.card_front_blue;
                resIDCardBackMulticolor = R.drawable.card_back_blackstripes;
            }
            else
            {
                resIDCardBackGroundDisabled = R.drawable.card_front_grey_small;
                resIDCardBackGroundHighlight = R.drawable.card_front_blue_small;
                resIDCardBackMulticolor = R.drawable.card_back_blackstripes_small;
            }
        }
        else if (CURRENT_GAME == GAME_CREATURES)
        {
            if (!Globals.LowQualityTextures && this.mDimForTextureWithBorder > 128)
            {
                resIDCardBackGroundDisabled = R.drawable.card_front_lightgray_256;
                resIDCardBackGroundHighlight = R.drawable.card_front_lightblue_256;
                resIDCardBackMulticolor = R.drawable.card_back_256;
            }
            else
            {
                resIDCardBackGroundDisabled = R.drawable.card_front_lightgray_256_small;
                resIDCardBackGroundHighlight = R.drawable.card_front_lightblue_256_small;
                resIDCardBackMulticolor = R.drawable.card_back_256_small;
            }
        }
        else if (CURRENT_GAME == GAME_CARTOON_VEHICLES)
        {
            if (!Globals.LowQualityTextures && this.mDimForTextureWithBorder > 128)
            {
                resIDCardBackGroundDisabled = R.drawable.card_front_white;
                resIDCardBackGroundHighlight = R.drawable.card_front_yellow;
                resIDCardBackMulticolor = R.drawable.card_back_vehicles;
            }
            else
            {
                resIDCardBackGroundDisabled = R.drawable.card_front_white_small;
                resIDCardBackGroundHighlight = R.drawable.card_front_yellow_small;
                resIDCardBackMulticolor = R.drawable.card_back_vehicles_small;
            }
        }
        else if (CURRENT_GAME == GAME_HALLOWEEN)
        {
            if (!Globals.LowQualityTextures && this.mDimForTextureWithBorder > 128)
            {
                resIDCardBackGroundDisabled = R.drawable.card_front_blue;
                resIDCardBackGroundHighlight = R.drawable.card_front_yellow;
                resIDCardBackMulticolor = R.drawable.card_back_food;
            }
            else
            {
                resIDCardBackGroundDisabled = R.drawable.card_front_blue_small;
                resIDCardBackGroundHighlight = R.drawable.card_front_yellow_small;
                resIDCardBackMulticolor = R.drawable.card_back_food_small;
            }
        }
        else if (CURRENT_GAME == GAME_XMAS)
        {
            if (!Globals.LowQualityTextures && this.mDimForTextureWithBorder > 128)
            {
                resIDCardBackGroundDisabled = R.drawable.card_front_summer;
                resIDCardBackGroundHighlight = R.drawable.card_front_summer_high;
                resIDCardBackMulticolor = R.drawable.card_back_summer;
            }
            else
            {
                resIDCardBackGroundDisabled = R.drawable.card_front_summer_small;
                resIDCardBackGroundHighlight = R.drawable.card_front_summer_high_small;
                resIDCardBackMulticolor = R.drawable.card_back_summer_small;
            }
        }
        else // Default
        {
            if (!Globals.LowQualityTextures && this.mDimForTextureWithBorder > 128)
            {
                resIDCardBackGroundDisabled = R.drawable.card_front_black;
                resIDCardBackGroundHighlight = R.drawable.card_front_green;
                resIDCardBackMulticolor = R.drawable.card_back_animal;
            }
            else
            {
                resIDCardBackGroundDisabled = R.drawable.card_front_black_small;
                resIDCardBackGroundHighlight = R.drawable.card_front_green_small;
                resIDCardBackMulticolor = R.drawable.card_back_animal_small;
            }
        }

        this.loadCardBackgroundBitmaps(resIDCardBackGroundDisabled, resIDCardBackGroundHighlight, resIDCardBackMulticolor);
    }

    void loadCardBackgroundBitmaps(int resIDCardBackGroundDisabled, int resIDCardBackGroundHighlight, int resIDCardBackMulticolor)
    {
        Globals.sBitmapOptions.outHeight = this.mDimForTextureWithBorder;
        Globals.sBitmapOptions.outWidth = this.mDimForTextureWithBorder;

        try
        {
            // Each bitmap loads in its own try block, so running out of memory leaves only that
            // field null and the other two still load.
            this.mBitmapCardFront = Globals.getResizedBitmap(resIDCardBackGroundDisabled, this.mDimForTextureWithBorder, this.mDimForTextureWithBorder);
        }
        catch (OutOfMemoryError ex)
        {
            Globals.CatchOutOfMemoryException(ex, "Exception in Board.loadBitmaps");
            ex.printStackTrace();
            Log.e(Globals.ERROR_TAG, "Out of memory for mBitmapCardFront");
            this.mBitmapCardFront = null;
            System.gc();
        }

        try
        {
            this.mBitmapCardBack = Globals.getResizedBitmap(resIDCardBackMulticolor, this.mDimForTextureWithBorder, this.mDimForTextureWithBorder);
        }
        catch (OutOfMemoryError ex)
        {
            Globals.CatchOutOfMemoryException(ex, "Exception in Board.loadBitmaps");
            ex.printStackTrace();
            Log.e(Globals.ERROR_TAG, "Out of memory for mBitmapCardBack");
            this.mBitmapCardBack = null;
            System.gc();
        }

        try
        {
            this.mBitmapCardFrontHighlight = Globals.getResizedBitmap(resIDCardBackGroundHighlight, this.mDimForTextureWithBorder, this.mDimForTextureWithBorder);
        }
        catch (OutOfMemoryError ex)
        {
            Globals.CatchOutOfMemoryException(ex, "Exception in Board.loadBitmaps");
            ex.printStackTrace();
            Log.e(Globals.ERROR_TAG, "Out of memory for mBitmapCardFrontHighlight");
            this.mBitmapCardFrontHighlight = null;
            System.gc();
        }

        System.gc();
    }

	void reInitCardPositions()
    {
        int nColumns = 0;
        int nRows = 0;
        int xPos = 0;
        int yPos = 0;
        Card card = null;

        if (this.mCards != null)
        {
            nColumns = this.mCards.length;
            nRows = this.mCards[0].length;

            for (int i = 0; i < nColumns; i++)
            {
                for (int j = 0; j < nRows; j++)
                {
                    // Cell corner from the grid index, then offset by half the drawn card size.
                    // Example: column 2 with a 324 cell and 312 card gives 648 + 156 = 804.
                    xPos = i * this.mDimForTexture;
                    yPos = j * this.mDimForTexture;
                    card = this.mCards[i][j];

                    if (card != null)
                    {
                        // A card already at the current drawn size only moves; otherwise it is
                        // resized and its own bitmaps reloaded at the new size.
                        if (this.mDimForTextureWithBorder == card.Area.width() && this.mDimForTextureWithBorder == card.Area.height())
                        {
                            card.setPosition(xPos + (this.mDimForTextureWithBorder / 2), yPos + (this.mDimForTextureWithBorder / 2));
                        }
                        else
                        {
                            // The shared backgrounds are reloaded once, at the first cell, before
                            // any card reloads its own bitmaps at the new size.
                            if (i == 0 && j == 0)
                            {
                                // Reload card bitmaps, since Dimension for Texture with Border has changed...
                                this.loadCardBackgroundBitmaps();
                            }

                            card.setPositionAndSize(xPos + (this.mDimForTextureWithBorder / 2), yPos + (this.mDimForTextureWithBorder / 2), this.mDimForTextureWithBorder);
                            card.reloadBitmaps(this.mDimForTextureWithBorder, true);
                        }
                    }
                }
            }
        }
    }
	
    void newGame()
    {
        // Touch input stays off while dealing and is switched back on at the end even if dealing
        // throws.
        this.readyForTouchInput = false;
        Board.sAtLeastOneCardTouched = false;

        // The stack is rebuilt here because the previous deal cleared and nulled it; it is built
        // with mDimForTextureWithBorder from the last sizing pass, since initCardSizes runs after
        // this.
        this.shuffleCardStack();

        int width = VomaDisplayContext.tryGetWidthFromView(this.mSurfaceView);
        int height = VomaDisplayContext.tryGetHeightFromView(this.mSurfaceView);

        // Passing true creates a new, empty mCards array, so cards from an earlier deal leave the
        // grid here.
        this.initCardSizes(true, width, height);

        this.calcOffsetsToCenterCards(width, height);

        try
        {
            int nCardsCols = 0;
            int nCardsRows = 0;

            nCardsCols = this.mCards.length;
            nCardsRows = this.mCards[0].length;

            // The view's loading flag is set before dealing and cleared after centring; it is
            // cleared only if nothing in between throws.
            this.mSurfaceView.mIsLoading = true;
            this.mSurfaceView.adRequestedInDraw = false;

            this.mCardsToComplete = nCardsCols * nCardsRows;

            if (VomaPrefs.IsAdSupported)
                this.mSurfaceView.mActivity.showBannerAd(this.mSurfaceView.mRoomForAdsExistsWithoutTransY);

            try
            {
                // Hold indexes for cards
                Stack<Integer> indexStack = new Stack<Integer>();

                // One index per cell; shuffling them gives the random order in which cells receive
                // cards.
                for (int i = 0; i < (nCardsCols * nCardsRows); i++)
                {
                    indexStack.push(i);
                }

                Collections.shuffle(indexStack);

                int dimForTextureWithBorder = this.mDimForTextureWithBorder;
                int frontResId = 0;
                
                // Each pass takes one CardInfo and two cell indexes, placing the same picture in
                // two cells, so the loop relies on the cell count being even.
                while (!indexStack.empty())
                {
                    CardInfo cardInfo = mCardStack.pop();

                    if (Globals.LowQualityTextures || this.mDimForTextureWithBorder <= 128)
                    {
                        if (VomaPrefs.DebugMode)
                            VomaDebugContext.LogD("Using small PNGs for cards...");

                        frontResId = cardInfo.ResID_CardFrontPicture;
                    }
                    else
                    {
                        if (VomaPrefs.DebugMode)
                            VomaDebugContext.LogD("Using large PNGs for cards...");

                        frontResId = cardInfo.ResID_CardFrontPictureHQ;
                    }

                    try
                    {
                        this.mBitmapCardImage = null;
                        // One picture bitmap is decoded per pair and the same instance is given to
                        // both cards; afterwards mBitmapCardImage holds the last pair's picture.
                        this.mBitmapCardImage = Globals.getResizedBitmap(frontResId, dimForTextureWithBorder, dimForTextureWithBorder);
                        this.mBitmapCardImage = Globals.mirrorBitmap(this.mBitmapCardImage, true, false, true);
                    }
                    catch (OutOfMemoryError ex)
                    {
                        Globals.CatchOutOfMemoryException(ex, "Exception in newGame");
                        ex.printStackTrace();
                        Log.e(Globals.ERROR_TAG, "Out of memory for bitmapCardFrontLayer1");
                        // On out of memory dealing stops and the remaining cells stay null;
                        // centerCards then stops at the first null cell it meets.
                        break;
                    }

                    // Get next position and create Card
                    int idxRand = indexStack.pop();
                    // Index to cell: with 4 rows, index 9 gives column 9 / 4 = 2 and row 9 % 4 =
                    // 1.
                    int i = idxRand / nCardsRows;
                    int j = idxRand % nCardsRows;
                    int xPos = i * this.mDimForTexture;
                    cardInfo.Description = i + ", " + j;
                    // The card is created at its cell's top-left corner; centerCards later shifts
                    // it by the centring offsets.
                    this.mCards[i][j] = new Card(cardInfo, // CardInfo 
                            xPos, this.mDimForTexture * j, // Position 
                            dimForTextureWithBorder, dimForTextureWithBorder, // width and height 
                            this.mBitmapCardFront, this.mBitmapCardFrontHighlight, this.mBitmapCardImage, this.mBitmapCardBack); // Bitmaps 
                    this.mCards[i][j].Description = cardInfo.Description;
                    this.mCards[i][j].m_i = (byte)i;
                    this.mCards[i][j].m_j = (byte)j;
                    int old_i = i;
                    int old_j = j;

                    // 2nd of pair
                    idxRand = indexStack.pop();
                    i = idxRand / nCardsRows;
                    j = idxRand % nCardsRows;
                    xPos = i * this.mDimForTexture;
                    cardInfo.Description = i + ", " + j;
                    this.mCards[i][j] = new Card(cardInfo, // CardInfo 
                            xPos, this.mDimForTexture * j, // Position 
                            dimForTextureWithBorder, dimForTextureWithBorder, // width and height 
                            this.mBitmapCardFront, this.mBitmapCardFrontHighlight, this.mBitmapCardImage, this.mBitmapCardBack); // Bitmaps
                    this.mCards[i][j].Description = cardInfo.Description;
                    // Only the second card of each pair gets mOtherAnimation set.
                    this.mCards[i][j].mOtherAnimation = true;
                    this.mCards[i][j].m_i = (byte)i;
                    this.mCards[i][j].m_j = (byte)j;

                    // Partners point at each other both ways, so either card of a pair can reach
                    // its match.
                    this.mCards[i][j].OtherCard = this.mCards[old_i][old_j];
                    this.mCards[old_i][old_j].OtherCard = this.mCards[i][j];
                }

                indexStack.clear();
                // The used stack is dropped; shuffleCardStack has to build a new one before the
                // next deal.
                this.mCardStack.clear();
                this.mCardStack = null;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Runs after every card is placed, since it stops at the first null cell.
            this.centerCards();

            this.mSurfaceView.mIsLoading = false;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        this.readyForTouchInput = true;
    }

    public void centerCards()
    {
        int nColumns = 0;
        int nRows = 0;
        boolean errorOccured = false;

        if (this.mCards != null)
        {
            nColumns = this.mCards.length;
            nRows = this.mCards[0].length;

            for (int i = 0; i < nColumns; i++)
            {
                for (int j = 0; j < nRows; j++)
                {
                    // A null cell ends the whole pass; cards visited before it have already been
                    // shifted.
                    if (this.mCards[i][j] == null)
                    {
                        errorOccured = true;
                        break;
                    }

                    // With room for ads, the vertical shift is mDistToAdView when positive,
                    // otherwise mTransY or 0 depending on mRoomForAdsExistsEvenWithTransY. After
                    // calcOffsetsToCenterCards, which sets both flags true and the distance to 0,
                    // every path shifts by (mTransX, mTransY).
                    if (this.mSurfaceView.mRoomForAdsExistsWithoutTransY && (VomaPrefs.IsAdSupported || VomaPrefs.ShowHouseAds))
                    {
                        if (this.mSurfaceView.mRoomForAdsExistsEvenWithTransY)
                        {
                            if (this.mTransX != 0f || this.mTransY != 0f)
                            {
                                if (this.mDistToAdView > 0)
                                    this.mCards[i][j].translate((int) this.mTransX, this.mDistToAdView);
                                else
                                    this.mCards[i][j].translate((int) this.mTransX, (int) this.mTransY);
                            }
                        }
                        else
                        {
                            if (this.mTransX != 0f || this.mTransY != 0f)
                            {
                                if (this.mDistToAdView > 0)
                                    this.mCards[i][j].translate((int) this.mTransX, this.mDistToAdView);
                                else
                                    this.mCards[i][j].translate((int) this.mTransX, 0);
                            }
                        }
                    }
                    else if (this.mTransX != 0f || this.mTransY != 0f)
                    {
                        // The float offsets are truncated to whole pixels, so 60.5 becomes 60.
                        this.mCards[i][j].translate((int) this.mTransX, (int) this.mTransY);
                    }
                }

                if (errorOccured)
                    break;
            }
        }
    }

    public void swapRowsAndColumns(int screenRotation)
    {
        int nColumns = this.mCards.length;
        int nRows = this.mCards[0].length;
        // The new array has rows and columns exchanged, turning the grid a quarter turn; the Card
        // objects are moved between cells, not repositioned.
        Card[][] cardsSwapped = new Card[nRows][nColumns];

        for (int i = 0; i < nColumns; i++)
        {
            Card[] card = this.mCards[i];

            for (int j = 0; j < nRows; j++)
            {
                switch (screenRotation)
                {
                    case VomaDisplayContext.DetailedOrientation.LEFT:
                        // Cell (i, j) moves to (j, nColumns - 1 - i): with 3 columns, the card at
                        // (0, 1) lands at (1, 2).
                        cardsSwapped[j][nColumns - i - 1] = card[j];
                        break;

                    case VomaDisplayContext.DetailedOrientation.RIGHT:
                        // Cell (i, j) moves to (nRows - 1 - j, i): with 4 rows, the card at (0, 1)
                        // lands at (2, 0).
                        cardsSwapped[nRows - j - 1][i] = card[j];
                        break;

                    default:
                        // For any other rotation the display shape decides: wider than tall uses
                        // the LEFT mapping, otherwise the RIGHT one.
                        if (VomaDisplayContext.getDisplayHeight() < VomaDisplayContext.getDisplayWidth())
                            cardsSwapped[j][nColumns - i - 1] = card[j];
                        else
                            cardsSwapped[nRows - j - 1][i] = card[j];
                        break;
                }
            }
        }

        this.mCards = cardsSwapped;
    }

    public void calcOffsetsToCenterCards(int pDisplayWidth, int pDisplayHeight)
    {
        int nColumns = this.mCards.length;
        int nRows = this.mCards[0].length;

        // Half the space left after the grid, plus one border. Example: width 1080 with 3 columns
        // of 324 gives (1080 - 972 + 12) / 2 = 60.
        this.mTransX = (pDisplayWidth - (this.mDimForTexture * nColumns) + (2 * this.mBorder)) / 2.0f;
        this.mTransY = (pDisplayHeight - (this.mDimForTexture * nRows) + (2 * this.mBorder)) / 2.0f;

        this.mDistToAdView = 0;

        // Both ad-room flags are set true unconditionally, which decides the branch centerCards
        // takes.
        this.mSurfaceView.mRoomForAdsExistsWithoutTransY = true;
        this.mSurfaceView.mRoomForAdsExistsEvenWithTransY = true;
    }

    void recycle()
    {
        // Shared bitmaps are recycled and nulled first, then each card is recycled and its cell
        // cleared, so mCards keeps its shape but holds only nulls.
        if (this.mBitmapCardImage != null)
            this.mBitmapCardImage.recycle();

        if (this.mBitmapCardFront != null)
            this.mBitmapCardFront.recycle();

        if (this.mBitmapCardBack != null)
            this.mBitmapCardBack.recycle();

        if (this.mBitmapCardFrontHighlight != null)
            this.mBitmapCardFrontHighlight.recycle();

        this.mBitmapCardImage = null;
        this.mBitmapCardFront = null;
        this.mBitmapCardBack = null;
        this.mBitmapCardFrontHighlight = null;

        int nColumns = 0;
        int nRows = 0;

        if (this.mCards != null)
        {
            nColumns = this.mCards.length;
            nRows = this.mCards[0].length;

            for (int i = 0; i < nColumns; i++)
            {
                for (int j = 0; j < nRows; j++)
                {
                    if (this.mCards[i][j] != null)
                    {
                        this.mCards[i][j].recycle();
                        this.mCards[i][j] = null;
                    }
                }
            }
        }
    }

    void shakeAllCards(int delayInMS, int shakingTimeInSeconds)
    {
        Card[][] cards = this.mCards;
        int nColumns = cards.length;
        int nRows = cards[0].length;

        for (int i = 0; i < nColumns; i++)
        {
            for (int j = 0; j < nRows; j++)
            {
                Card card = cards[i][j];

                // Cards already completing are skipped, so a repeated call does not restart them;
                // the delay call runs once for each card started.
                if (card != null && !card.IsCompleting)
                {
                    card.mTurns = 2;
                    card.setShakingTimeOnceTo(shakingTimeInSeconds);
                    card.IsCompleting = true;

                    Globals.doNothing(delayInMS);
                }
            }
        }
    }

    void shuffleCardStack()
    {
        int currentGame = Board.CURRENT_GAME;
        // The stack depends on the current theme and on the drawn card size at the time of the
        // call.
        this.mCardStack = Globals.createCardStack(currentGame, this.mDimForTextureWithBorder);
    }

    void turnBackAllCards(int delayInMS)
    {
        Card[][] cards = this.mCards;
        int nColumns = cards.length;
        int nRows = cards[0].length;

        for (int i = 0; i < nColumns; i++)
        {
            for (int j = 0; j < nRows; j++)
            {
                Card card = cards[i][j];

                // Cards already turning back are skipped; the delay call runs once for each card
                // flagged.
                if (card != null && !card.IsTurningBack)
                {
                    card.IsTurningBack = true;

                    Globals.doNothing(delayInMS);
                }
            }
        }
    }
}
