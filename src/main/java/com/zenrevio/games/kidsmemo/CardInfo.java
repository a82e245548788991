/*
 * Holds the ids of one card's front picture, normal and highlighted faces and back, each also in
 * an HQ variant, plus its flip and match sound ids and a description; all ids are final, and only
 * Description may change later.
 */
package com.zenrevio.games.kidsmemo;

class CardInfo
{
	public final int ResID_CardFrontPicture;
	public final int ResID_CardFrontNormal;
	public final int ResID_CardFrontHighlight;
	public final int ResID_CardFrontPictureHQ;
	public final int ResID_CardFrontNormalHQ;
	public final int ResID_CardFrontHighlightHQ;
	public final int ResID_CardBack;
	public final int ResID_CardBackHQ;
	public final int SoundID_Match;
	public final int SoundID_Flip;
	
	public CharSequence Description;
	
	/**
	 * Argument order differs from field order: the back id follows the normal fronts, then comes
	 * the HQ set, and the flip sound comes before the match sound.
	 */
	public CardInfo (int resID_FrontPicture,
					int resID_CardFrontNormal, int resID_CardFrontHighlight,
					int resID_CardBack,
					int resID_FrontPictureHQ,
					int resID_CardFrontNormalHQ, int resID_CardFrontHighlightHQ,
					int resID_CardBackHQ,
					CharSequence descr,
					int soundIdFlip,
					int soundIdMatch)
	{
		ResID_CardFrontPicture = resID_FrontPicture;
		ResID_CardFrontNormal = resID_CardFrontNormal;
		ResID_CardFrontHighlight = resID_CardFrontHighlight;
		ResID_CardBack = resID_CardBack;
		ResID_CardFrontPictureHQ = resID_FrontPictureHQ;
		ResID_CardFrontNormalHQ = resID_CardFrontNormalHQ;
		ResID_CardFrontHighlightHQ = resID_CardFrontHighlightHQ;
		ResID_CardBackHQ = resID_CardBackHQ;
		Description = descr;
		SoundID_Match = soundIdMatch;
		SoundID_Flip = soundIdFlip;		
	}	
}
