/*
 * Models one memory-game card: its screen rectangle, its front, highlighted front and shared back
 * bitmaps, and the timers that drive flipping, shaking, completion and a star burst. The game
 * calls update() once per frame to advance whichever animation flags are set and to recompute the
 * four corner points of the card. onDraw() then maps the flat card rectangle onto those corners
 * with a polygon matrix, so the card narrows and skews as it flips. setCoords() must run before
 * the star-burst setup, because the star directions and sizes depend on Area.
 */
package com.zenrevio.games.kidsmemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.zenrevio.globals.VomaDebugContext;
import com.zenrevio.globals.VomaDisplayContext;
import com.zenrevio.globals.VomaPrefs;

public class Card {

	/**
	 * Passed as g to the star trajectory so stars fall back after being shot upward.
	 */
	private static final double GRAVITY = 9.81;
	
	/**
	 * Taken from the front picture resource id, so both cards of a pair share it and equals()
	 * treats them as equal; -1 when no CardInfo is given.
	 */
	private final int ID;
	
	/**
	 * The card is playing its completion animation
	 */
	public boolean IsCompleting;
	
	/**
	 * The card has been completed
	 */
	public boolean IsCompleted;
	
	/**
	 * The card turns its face towards the player
	 */
	public boolean IsTurning;
	
	/**
	 * The card turns it face from the player
	 */
	public boolean IsTurningBack;
	
	/**
	 * The card is shaking
	 */
	public boolean IsShaking;
	
	/**
	 * The card shoots out stars
	 */
	public boolean IsSpecialCompleting;
	
	/**
	 * Not read or written by any method here.
	 */
	public boolean mOtherAnimation;
	
	public boolean IsVisible;
	
	/**
	 * Sound ids copied from CardInfo in the constructor; the flip sound plays in turn().
	 */
	public int SoundID_Match, SoundID_Flip;
	public CharSequence Description;
	/**
	 * Screen rectangle of the card, rebuilt by every call to setCoords(); position, size,
	 * perspective and star origin are all derived from it.
	 */
	public Rect Area;
	
	/**
	 * This card's "corresponding" card, if it's a pair
	 */
	public Card OtherCard;
	
	private Paint mPaint;
	private Matrix mMatrix;
	
	private double[] mShootDirAngle;
	
	/**
	 * The corner coordinates of the card and their turned counterparts
	 */
	private float[] mCorners, mCornersTransformed;
		
	/**
	 * Points to the card front bitmap, highlighted or not...
	 */
	private Bitmap mBitmapCardFront, mBitmapCardFrontMatched;
	/**
	 * Static, so every card draws the same back; each constructor call overwrites it with its
	 * bBack argument, which may be null.
	 */
	private static Bitmap sBitmapCardBack;

	/**
	 * The position of the card in the card matrix
	 */
	public byte m_i, m_j;
	
	/**
	 * Animation progress values, each running from 0 to 1; tTurn 0 means back showing and 1 means
	 * face showing.
	 */
	private float tTurn, tComplete, tSpecialComplete, tShake;
	/**
	 * Static grid position of the most recently turned card, set in turn().
	 */
	static byte sLastTouched_i, sLastTouched_j;

	/**
	 * The resource and sound details of this card
	 */
	CardInfo mCardInfo;
	
	/**
	 * The initial velocity of the stars
	 */
	private float[] mVelocity;
	
	/**
	 * The rotation angle of each star to shoot out
	 */
	private static float[] sStarRotationAngle;
	
	/**
	 * Some colors for the stars
	 */
	private static int[] sStarFillColor, sStarStrokeColor;
	
	
	/**
	 * The star shapes
	 */
	private static Path[] sStarPaths;
	
	/**
	 * The total turns of this card
	 */
	public int mTurns = 0;
	/**
	 * Not set by any method here.
	 */
	public boolean mTurnedAtLeastOnce;

	/**
	 * Starts the flip; update() then advances tTurn until the face is up. The turn counter grows
	 * on each call, including repeated turns of the same card.
	 */
	public void turn() {
		sLastTouched_i = m_i; sLastTouched_j = m_j;
		mTurns++;
		IsTurning = true;
		Globals.playSound(SoundID_Flip);
	}

	/**
	 * Creates a card without a card back bitmap.
	 * 
	 * @param ci
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param bFront
	 * @param bFrontHighlight
	 * @param bCardPict
	 */
	public Card(CardInfo ci, int x, int y, int w, int h, Bitmap bFront, Bitmap bFrontHighlight, Bitmap bCardPict) {
		this(ci, x, y, w, h, bFront, bFrontHighlight, bCardPict, null);
	}
	
	/**
	 * Width and height are clamped to the back bitmap size when a back is given, e.g. w 120 with a
	 * 100-pixel back gives a 100-pixel card. bakeBitmaps() needs mPaint, and
	 * initDataForFireArmsShot() reads Area, so setCoords() has to come before it.
	 */
	public Card(CardInfo ci, int x, int y, int w, int h, Bitmap bFront, Bitmap bFrontHighlight, Bitmap bCardPict, Bitmap bBack) {
		this.mCardInfo = ci;
		
		// Without CardInfo the sound ids and description keep their defaults and reloadBitmaps()
		// cannot be used.
		if(ci != null) {
			ID = ci.ResID_CardFrontPicture;
			SoundID_Match = ci.SoundID_Match;
			SoundID_Flip = ci.SoundID_Flip;
			Description = ci.Description;
		} else {
			ID = -1;
			VomaDebugContext.LogE("CardInfo must not be null!");
		}
		
		IsTurning = IsTurningBack = IsVisible = IsCompleted = false;
		tTurn = tComplete = tShake = tSpecialComplete = 0.0F;
		sBitmapCardBack = bBack;
		
		int myWidth, myHeight;
		int backWidth =  sBitmapCardBack != null ? sBitmapCardBack.getWidth() : w;
		int backHeight = sBitmapCardBack != null ? sBitmapCardBack.getHeight() : h;
		
		if(VomaPrefs.DebugMode && bFront.getWidth() < bCardPict.getWidth()) VomaDebugContext.LogD("Der Hintergrund sollte nicht kleiner sein als das Vordergrundmotiv...");
		myWidth = w > backWidth ? backWidth : w;
		myHeight = h > backHeight ? backHeight : h;
		
		// If copying runs out of memory, the front fields can stay null; bakeBitmaps() then skips
		// drawing.
		try {
			mBitmapCardFront = Bitmap.createBitmap(bFront);
			mBitmapCardFrontMatched = Bitmap.createBitmap(bFrontHighlight);
		} catch(OutOfMemoryError ooe) {
			ooe.printStackTrace();
			Log.e(Globals.ERROR_TAG, "Error in Card-Constructor (Out of Memory) [1]");
			Globals.CatchOutOfMemoryException(ooe, "Exception in CardConstructor");
		}
		
		mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setTextSize(24.0F);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2.0F * VomaDisplayContext.getDensityFactor());
		mPaint.setStrokeCap(Paint.Cap.BUTT);
		mPaint.setStrokeJoin(Paint.Join.MITER);
		
		// Paints the card picture onto both front copies, so they must exist first.
		bakeBitmaps(bCardPict);
		
		mMatrix = new Matrix();
		setCoords(x, y, myWidth, myHeight);
		initDataForFireArmsShot(8);
	}
	
	/**
	 * Draws the card bitmap onto the front and the matched card
	 * bitmap, using an appropriate border if necessary
	 */
	private void bakeBitmaps(Bitmap bCardPict) {
		// Border centres the picture on the front, e.g. front 100 and picture 80 give an offset of
		// 10 on both axes; a picture wider than the front is drawn at 0.
		int border;
		int width = mBitmapCardFront != null ? mBitmapCardFront.getWidth() - bCardPict.getWidth() : 0;
		
		border = width >= 0 ? width / 2 : 0;
		
		
		if(mBitmapCardFront != null) {
			try {
				
				// Filtering is on only for these two draws, then switched off again for the rest
				// of the paint's use.
				mPaint.setFilterBitmap(true);
				
				if(!mBitmapCardFront.isMutable()) VomaDebugContext.LogE("mBitmapCardFront is immutable!!!");
				Canvas c1 = new Canvas(mBitmapCardFront);
				c1.drawBitmap(bCardPict, border, border, mPaint);
								
				if(!mBitmapCardFrontMatched.isMutable()) VomaDebugContext.LogE("mBitmapCardFrontMatched is immutable!!!");
				Canvas c2 = new Canvas(mBitmapCardFrontMatched);
				c2.drawBitmap(bCardPict, border, border, mPaint);
				
				mPaint.setFilterBitmap(false);
			
			} catch(OutOfMemoryError ooe) {
				ooe.printStackTrace();
				Log.e(Globals.ERROR_TAG, "Error in Card-Constructor (Out of Memory) [2]");
				Globals.CatchOutOfMemoryException(ooe, "Exception in CardConstructor");
			}
		}
	}
	
	/**
	 * Reloads the bitmaps if necessary, using a new size.
	 * 
	 * @param newSize would normally the real card width
	 * @param cardBack either you're reloading both card front
	 * AND the card back, or neither them both...
	 */
	public void reloadBitmaps(int newSize, boolean cardBack) {
		// Each flag marks a bitmap that is missing, recycled or not newSize square, so only those
		// are reloaded.
		boolean bFront = mBitmapCardFront == null || (mBitmapCardFront != null && mBitmapCardFront.isRecycled());
		boolean bMatched = mBitmapCardFrontMatched == null || (mBitmapCardFrontMatched != null && mBitmapCardFrontMatched.isRecycled());
		boolean bBack = sBitmapCardBack == null || (sBitmapCardBack != null && sBitmapCardBack.isRecycled());
		
		bFront = bFront || (!bFront && mBitmapCardFront.getWidth() != newSize || mBitmapCardFront.getHeight() != newSize);
		bMatched = bMatched || (!bMatched && mBitmapCardFrontMatched.getWidth() != newSize || mBitmapCardFrontMatched.getHeight() != newSize);
		// The back is reloaded only when cardBack is true, whatever its state.
		bBack = cardBack && (bBack || (sBitmapCardBack.getWidth() != newSize || sBitmapCardBack.getHeight() != newSize));
		
		if(bFront || bBack || bMatched) {
			Bitmap scaledPicture;
			// Sizes up to 128 pixels load the normal resources; larger sizes load the HQ set.
			if(newSize <= 128) {
				if(bFront) mBitmapCardFront = Globals.getResizedBitmap(mCardInfo.ResID_CardFrontNormal, newSize, newSize);
				if(bMatched) mBitmapCardFrontMatched = Globals.getResizedBitmap(mCardInfo.ResID_CardFrontHighlight, newSize, newSize);
				if(bBack) sBitmapCardBack = Globals.getResizedBitmap(mCardInfo.ResID_CardBack, newSize, newSize);		
			
				scaledPicture = Globals.getResizedBitmap(mCardInfo.ResID_CardFrontPicture, newSize, newSize);
			
			} else {
				if(bFront) mBitmapCardFront = Globals.getResizedBitmap(mCardInfo.ResID_CardFrontNormalHQ, newSize, newSize);
				if(bMatched) mBitmapCardFrontMatched = Globals.getResizedBitmap(mCardInfo.ResID_CardFrontHighlightHQ, newSize, newSize);
				if(bBack) sBitmapCardBack = Globals.getResizedBitmap(mCardInfo.ResID_CardBackHQ, newSize, newSize);		

				scaledPicture = Globals.getResizedBitmap(mCardInfo.ResID_CardFrontPictureHQ, newSize, newSize);
			}
			// The picture is mirrored before baking, as the flip matrix maps the card with its
			// left and right corners swapped once tTurn reaches 1.
			scaledPicture = Globals.mirrorBitmap(scaledPicture, true, false, true);
			bakeBitmaps(scaledPicture);
		}
	}
	
	/**
	 * Prepares count stars with random direction, speed, spin, colour and size. The middle-screen
	 * branch fills the arrays two at a time, so count must be even.
	 */
	private void initDataForFireArmsShot(int count) {

		mShootDirAngle = new double[count];
		mVelocity = new float[count];
		sStarFillColor = new int[count];
		sStarStrokeColor = new int[count];
		sStarPaths = new Path[count];
		sStarRotationAngle = new float[count];
				
		double range = VomaDisplayContext.getDisplayWidth() * 0.33;
		boolean isLeft = false;
		boolean isMiddle = false;
		
		// Which third of the screen the card is in
		if(Area.centerX() < range) isLeft = true; // left
		else if(Area.centerX() >= range && Area.centerX() <= 2.0 * range) isMiddle = true; // middle

		// Calculate the rotation and direction
		int min, max;
		
		// Left-third cards shoot at 70 to 95 degrees, mostly up and rightwards; right-third cards
		// use pi minus that angle to mirror the spread leftwards.
		if(isLeft) {
			min = 70; max = 95;
			for(int i = 0; i < count; i++)
				mShootDirAngle[i] = Math.toRadians(Globals.getRandomIntBetween(min, max));
		
		} else if(isMiddle) {
			min = 80; max = 87;
			// Middle cards alternate between a right-leaning and a mirrored left-leaning angle in
			// the narrower 80 to 87 degree band.
			for(int i = 0; i < count; i+=2) {
				mShootDirAngle[i] = Math.toRadians(Globals.getRandomIntBetween(min, max));
				mShootDirAngle[i+1] = Math.PI - Math.toRadians(Globals.getRandomIntBetween(min, max));
			}
		
		} else {
			min = 70; max = 95;
			for(int i = 0; i < count; i++)
				mShootDirAngle[i] = Math.PI - Math.toRadians(Globals.getRandomIntBetween(min, max));
		} 
		
		// Calculate velocity
		int v_min, v_max;
		double rel_y;
		
		// Fourth root of the card's relative height, e.g. centerY 400 on a 1600-pixel screen gives
		// 0.25 and then about 0.707.
		rel_y = Math.sqrt(Math.sqrt((double)Area.centerY() / (double)VomaDisplayContext.getDisplayHeight()));
		
		// With a 1600-pixel long side, 1600 / 10 is 160 in integer division, times 0.707 gives
		// v_min 113 and v_max 169, so cards lower on the screen shoot faster.
		v_min = (int) (Math.max(VomaDisplayContext.getDisplayHeight(), VomaDisplayContext.getDisplayWidth()) / 10 * rel_y);
		v_max = (int) (v_min * 1.5);
		
		// Calculate outer and inner radius for star
		int co, ci;
		// Star outer radius is a quarter of the card width and inner radius an eighth, each later
		// varied by about 20 to 25 percent.
		co = Area.width() / 4;
		ci = Area.width() / 8;
	
		// Calculate stroke width
		float sw = ci / 6;
		if(sw < 2.0F) sw = 2.0F;
		mPaint.setStrokeWidth(sw);
		
		int co_min = (int) (co * 0.8), ci_min = (int) (ci * 0.75);
		int co_max = (int) (co * 1.2), ci_max = (int) (ci * 1.25);
		
		float[] hsv = new float[3];
		boolean rot = false;
		
		for(int i = 0; i < count; i++) {
			rot = Globals.s_Random.nextBoolean();
			mVelocity[i] = Globals.getRandomIntBetween(v_min, v_max);
			sStarRotationAngle[i] = Globals.getRandomIntBetween(180, 720);
			
			if(rot)	sStarRotationAngle[i] *= -1.0F;
						
			// The stroke colour is the fill colour at half brightness, giving each star a darker
			// outline.
			sStarFillColor[i] = Globals.getRandomIntBetween(0, 0xffffff);
			Color.colorToHSV(sStarFillColor[i], hsv);
			hsv[2] *= 0.5F;
			sStarStrokeColor[i] = Color.HSVToColor(hsv);
			sStarPaths[i] = getStarAsPath(5, 0, 0, Globals.getRandomIntBetween(co_min, co_max), Globals.getRandomIntBetween(ci_min, ci_max));
		}
		
	}
	
	/**
	 * Maps the four from-corners to the four to-corners, so the flat rectangle is drawn distorted
	 * into the current flip shape.
	 */
	private void doDraw(Canvas canvasCard, float[] from, float[] to, float cx, float cy) {
		canvasCard.save();
		mMatrix.setPolyToPoly(from, 0, to, 0, from.length >> 1);
		canvasCard.concat(mMatrix);
		
		// if the size of the card or the rotation angle changes during user interaction
		if(IsCompleting) {
			// Completing and shaking enlarge the card by 5 percent and rock it by up to 4 degrees
			// around its centre; completing wins when both flags are set.
			canvasCard.scale(1.05F, 1.05F, cx, cy);
			canvasCard.rotate((float)Math.sin(tComplete * 25.0F) * 4.0F, cx, cy);
		}
		
		else if(IsShaking) {
			canvasCard.scale(1.05F, 1.05F, cx, cy);
			canvasCard.rotate((float)Math.sin(tShake  * 25.0F) * 4.0F, cx, cy);
		}
		
		// Back until the card is edge-on at tTurn 0.5, then the front, switching to the
		// highlighted front once completion has started.
		if(tTurn < 0.5) {
			Globals.drawBitmapOnCanvas(canvasCard, sBitmapCardBack, Area, mPaint);
		} else {
			if(!IsCompleted && !IsCompleting)
				Globals.drawBitmapOnCanvas(canvasCard, mBitmapCardFront, Area, mPaint);
			else 
				Globals.drawBitmapOnCanvas(canvasCard, mBitmapCardFrontMatched, Area, mPaint);
		}
		canvasCard.restore();
		
		// Stars are drawn after restore(), so they use screen coordinates and not the flip matrix.
		if(IsSpecialCompleting)
			for(int i = 0; i < mShootDirAngle.length; i++)
				shootStar(i, tSpecialComplete, mVelocity[i], mShootDirAngle[i], GRAVITY, canvasCard, sStarFillColor[i], sStarStrokeColor[i]);
	}
	
	/**
	 * This doesn't use a path, but only plain lines
	 * @param canvas
	 * @param numPoints
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void drawStarWithLines(Canvas canvas, Paint paint, int numPoints, int x, int y, int w, int h) {
		// Joining each vertex to the one two steps on draws a pentagram for five points.
		int x1, x2, y1, y2;
		// this draws the lines by connecting every second vertex
		for(int i = 0; i < numPoints; i++) {
			x1 = (int) (Globals.circleX(numPoints, i) * w) + x;
			y1 = (int) (Globals.circleY(numPoints, i) * h) + y;
			x2 = (int) (Globals.circleX(numPoints, (i+2) % numPoints) * w) + x;
			y2 = (int) (Globals.circleY(numPoints, (i+2) % numPoints) * h) + y;
			canvas.drawLine(x1, y1, x2, y2, paint);
		}
	}

	/**
	 * Alternates outer and inner vertices around the centre and closes the path; both vertex
	 * arrays are expected to have the same length.
	 */
	private static Path getStarAsPath(int numPoints, int x, int y, int co, int ci) {
		Path res = new Path();
		float[] out = Globals.getOuterStarVertices(numPoints, x, y, co);
		float[] in = Globals.getInnerStarVertices(numPoints, x, y, ci);
		for(int i = 0; i < out.length; i+=2)
			if(i == 0) { res.moveTo(out[i], out[i+1]); res.lineTo(in[i], in[i+1]); }
			else { res.lineTo(out[i], out[i+1]); res.lineTo(in[i], in[i+1]); }
		res.close();
		return res;
	}
	
	private void shootStar(int id, double t, double v0, double beta, double g, Canvas canvas, int fillColor, int strokeColor) {
		// Scales animation progress into trajectory time by display width, so the burst spreads in
		// proportion to the screen.
		double new_t = VomaDisplayContext.getDisplayWidth() * t / 12.0;
		float rot = (float)(sStarRotationAngle[id] * t);
		int cx = Area.centerX(), cy = Area.centerY();
		int x = (int) Globals.calcFireArmX(new_t, v0, beta) + cx;
		int y = -(int) Globals.calcFireArmY(new_t, v0, beta, g) + cy;
		boolean antiAlias = mPaint.isAntiAlias(), filtering = mPaint.isFilterBitmap();
	
		mPaint.setAntiAlias(false);
		mPaint.setFilterBitmap(false);
		mPaint.setStyle(Paint.Style.FILL);
		
		// Stars fade linearly, e.g. t 0.5 gives alpha 127; t stays below 1 because update() resets
		// it at 1.
		int alpha = 255 - (int)(255.0 * t);
		canvas.save();
		canvas.rotate(rot, x, y);
		canvas.translate(x, y);
		mPaint.setColor(fillColor);
		mPaint.setAlpha(alpha);
		canvas.drawPath(sStarPaths[id], mPaint);
		mPaint.setColor(strokeColor);
		mPaint.setAlpha(alpha);
		// Style ends as STROKE, the paint's default set in the constructor; anti-alias and
		// filtering are restored afterwards, colour is not.
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(sStarPaths[id], mPaint);
		mPaint.setAlpha(255);
		canvas.restore();
		
		mPaint.setAntiAlias(antiAlias);
		mPaint.setFilterBitmap(filtering);
	}
	
	/**
	 * Takes a Card, so it overloads and does not override Object.equals; pairs match through the
	 * shared picture id.
	 */
	public boolean equals(Card o) {
		return (o == null ? false : o.ID == ID);
	}
	
	public boolean isTurnedBack() {
		return tTurn <= 0.0F;
	}
	
	void onDraw(Canvas canvasCard) {
		canvasCard.save();
		final float cx = Area.centerX(), cy = Area.centerY();
		doDraw(canvasCard, mCorners, mCornersTransformed, cx, cy);
		canvasCard.restore();
	}

	/**
	 * The back is static, so recycling here also clears it for every other card until
	 * reloadBitmaps() loads it again.
	 */
	void recycle() {
		if(sBitmapCardBack != null) sBitmapCardBack.recycle();
		if(mBitmapCardFront != null) mBitmapCardFront.recycle();
		if(mBitmapCardFrontMatched != null) mBitmapCardFrontMatched.recycle();
		sBitmapCardBack = null;
		mBitmapCardFront = null;
		mBitmapCardFrontMatched = null;
	}
	
	/**
	 * Poly coordinates of the corners, starting top left!
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	private void setCoords(int x, int y, int width, int height) {
		// Corner order is top-left, top-right, bottom-left, bottom-right, two floats each;
		// updateCorners() relies on these indices.
		float x_plus_w = x + width, y_plus_h = y + height;
		mCorners = new float[] {
				x, y,                  x_plus_w, y,
				x, y_plus_h,           x_plus_w,  y_plus_h
			};
		mCornersTransformed = new float[] {
				x,  y,                  x_plus_w, y,
				x,  y_plus_h,           x_plus_w, y_plus_h
			};
		Area = new Rect();
		Area.set(x, y, x + width, y + height);
	}
	
	private void setFilterAndAntiAlias(boolean filter, boolean antiAlias) {
		mPaint.setAntiAlias(antiAlias);
		mPaint.setFilterBitmap(filter);
	}
	
	/**
	 * If you call this method, set the right parameters (IsCompleting, etc.)!
	 * @param time
	 */
	public void setShakingTimeOnceTo(float time) {
		// Completion ends when tComplete reaches 1, so time is roughly the remaining share, e.g.
		// 0.4 leaves 0.2 seconds at the rate of 2 per second.
		tComplete = 1.0F - time;
	}
	
	public void translate(int dx, int dy) {
		setCoords(Area.left + dx, Area.top + dy, Area.width(), Area.height());
	}
	
	/**
	 * Treats x and y as the card centre by subtracting half the width and height.
	 */
	public void setPosition(int x, int y) {
		// pos - dx/2 gives you the rect's left top corner
		setCoords(x - (int)(0.5 * Area.width()), y - (int)(0.5 * Area.height()), Area.width(), Area.height());
	}
	
	public void setPositionAndSize(int x, int y, int size) {
		setPosition(x, y);
		setSize(size);
	}
	
	/**
	 * Uniformly scale the card to have the given size
	 * 
	 * @param size
	 */
	public void setSize(int size) {
		// Keeps the centre while resizing, e.g. from 100 to 120 moves left and top by 10; odd
		// differences round toward zero.
		int old_left = Area.left, old_right = Area.right, old_top = Area.top, old_bottom = Area.bottom;
		int old_width = old_right - old_left, old_height = old_bottom - old_top;
		int dw = (size - old_width) / 2, dh = (size - old_height) / 2;
		setCoords(old_left - dw, old_top - dh, size, size);
	}

	/**
	 * Shake and completion exclude each other, as do turning and turning back; while stars are
	 * flying the flip does not advance. Filtering and anti-aliasing stay on only during
	 * animations.
	 */
	public void update() {
		
		// dt in seconds...
		if(IsShaking) {
			// At a rate of 2 per second a shake lasts half a second.
			tShake += Globals.dt_1000  * 2.0F;
			if(tShake >= 1.0F) {
				tShake = 0.0F;
				IsShaking = false;
			}
			setFilterAndAntiAlias(Globals.Filtering, Globals.Antialiasing);
		} 
		else if(IsCompleting) {
			tComplete += Globals.dt_1000 * 2.0F;
			if(tComplete >= 1.0F) {
				tComplete = 0.0F;
				IsCompleting = false;
				IsCompleted = true;
			}
			setFilterAndAntiAlias(Globals.Filtering, Globals.Antialiasing);
		} 
		
		if(IsSpecialCompleting) {
			// The star burst runs for four seconds.
			tSpecialComplete += 0.25 * Globals.dt_1000;
			if(tSpecialComplete >= 1.0F) {
				tSpecialComplete = 0.0F;
				IsSpecialCompleting = false;
			}
		} else if(IsTurning) {
			// A flip takes about a third of a second; at its end the card counts as visible.
			tTurn += Globals.dt_1000 * 3.0F;
			if(tTurn < 0.0F) tTurn = 0.0F;
			if(tTurn > 1.0F) {
				tTurn = 1.0F;
				IsTurning = false;
				IsVisible = true;
			}
			setFilterAndAntiAlias(Globals.Filtering, Globals.Antialiasing);
		} else if(IsTurningBack) {
			tTurn -= Globals.dt_1000 * 3.0F;
			if(tTurn > 1.0F) tTurn = 1.0F;
			if(tTurn < 0.0F) {
				tTurn = 0.0F;
				IsTurningBack = false;
				IsVisible = false;
			}
			setFilterAndAntiAlias(Globals.Filtering, Globals.Antialiasing);
		} else setFilterAndAntiAlias(false, false);
		
		// Called on every frame, so a card moved with setCoords() picks up a fresh flip shape
		// before the next draw.
		updateCorners();
	}
	
	private void updateCorners() {
		float dyy;
		
		// no vertical perspective offset on old SDK versions
		if(Globals.SDK <= Build.VERSION_CODES.DONUT)
			dyy = 0.0F;
		else
			dyy = (float) Math.sin(tTurn * Math.PI) * Area.height() * 0.1F;
		
		int x0 = Area.left;
		// With width 100 and tTurn 0.5 both left and right edges land on the centre; at tTurn 1
		// they have swapped sides.
		float w = Area.width(), wt = w * tTurn;
		float xt = x0 + wt;
		float xwt = mCorners[2] - wt;		
		mCornersTransformed[0] = mCornersTransformed[4] = xt;
		mCornersTransformed[2] = mCornersTransformed[6] = xwt; 
		// Only the right-hand corners move vertically, top-right down and bottom-right up, giving
		// the flip a perspective look.
		mCornersTransformed[3] = mCorners[3] + dyy;
		mCornersTransformed[7] = mCorners[7] - dyy;
	}
	
	public String toString() {
		return	"Card(" + m_i + ", " + m_j + "):" +
				(Area != null ? " at (" + Area.centerX() + ", " + Area.centerY() + ")" : "null") + "\n";
	}
	
	/**
	 * Lists the card's ids, state, timers and bitmap status, one per line, marking recycled
	 * bitmaps.
	 */
	public String debugString() {
		String res = "\n";
		res += "ResID_CardFrontPicture: " + ID + "\n";
		res += "Desc: " + (Description != null ? Description : "null") + "\n";
		res += "Area: " + (Area != null ? Area.toShortString() + " at (" + Area.centerX() + ", " + Area.centerY() + ")" : "null") + "\n";
		res += "i, j: " + m_i + ", " + m_j + "\n";
		res += "Turns: " + mTurns + "\n";
		res += "Flip: " + SoundID_Flip + "\n";
		res += "Match: " + SoundID_Match + "\n";
		res += "Turn: " + tTurn + "\n";
		res += "Complete: " + tComplete + "\n";
		res += "SpecialComplete: " + tSpecialComplete + "\n";
		res += "Shake: " + tShake + "\n";
		res += "Front1: " + (mBitmapCardFront != null ? (mBitmapCardFront.isRecycled() ? mBitmapCardFront.toString() + " (recycled)" : mBitmapCardFront.toString()) : "null") + "\n";
		res += "Front2: " + (mBitmapCardFrontMatched != null ? (mBitmapCardFrontMatched.isRecycled() ? mBitmapCardFrontMatched.toString() + " (recycled)" : mBitmapCardFrontMatched.toString()) : "null") + "\n";
		res += "Back: " + (sBitmapCardBack != null ? (sBitmapCardBack.isRecycled() ? sBitmapCardBack.toString() + " (recycled)" : sBitmapCardBack.toString()) : "null") + "\n";
		return res;
	}

}
