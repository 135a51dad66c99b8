/*
 * Decides whether a card is ACOS3 by finding where the ATR's historical bytes start and checking
 * their first two.
 */
package Pcsc;

/**
 * Names the card in a reader from its ATR.
 */
public class CardSelector {

	/**
	 * The window hands in its reader; the card's name comes from the ATR alone.
	 */
	public CardSelector(PcscReader reader){
	}

	/**
	 * "ACOS3" when the ATR's historical bytes begin 41 01, "Unknown" for any other ATR.
	 */
	public String getCardNameOnRid(byte[] atr){
		// The high nibble of T0, and of each TD, tells which of TA, TB, TC and TD follow it; the
		// historical bytes begin after the last of them.
		int last = 1;
		int present = atr[1] & 0xF0;
		while (present != 0){
			// For 3B BE 11 00 00 41 01, nibble B of T0 counts three bytes, so last is 4. TD1 00
			// then ends the loop, and 41 01 at indexes 5 and 6 gives "ACOS3".
			last += Integer.bitCount(present);
			present = (present & 0x80) != 0 ? atr[last] & 0xF0 : 0;
		}
		if (atr.length > last + 2 && atr[last + 1] == 0x41 && atr[last + 2] == 0x01)
			return "ACOS3";
		return "Unknown";
	}
}
