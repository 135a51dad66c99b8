/*
 * Converts between hex text and bytes in both directions, for display and for input.
 */
package AcsCommon;

/**
 * Hex conversions shared by the window, its byte fields and the reader classes.
 */
public class Helper {

	/**
	 * True when every character of text is a hex digit (0-9, A-F, a-f).
	 */
	public static boolean isHexStringValid(String text){
		// The empty string also matches, so it counts as valid.
		return text.matches("[0-9A-Fa-f]*");
	}

	/**
	 * Turns hex text into bytes. Text of odd length is read as if it began with a 0, so "E" gives
	 * 0x0E.
	 */
	public static byte[] getBytes(String text){
		if (text.length() % 2 != 0)
			text = "0" + text;
		byte[] data = new byte[text.length() / 2];
		for (int i = 0 ; i < data.length ; i++)
			data[i] = (byte)Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return data;
	}

	/**
	 * Gives each byte as two upper-case hex digits, with one space between bytes when
	 * spaceInBetween.
	 */
	public static String byteAsString(byte[] data, boolean spaceInBetween){
		StringBuilder text = new StringBuilder();
		for (byte b : data){
			if (spaceInBetween && text.length() > 0)
				text.append(' ');
			// The mask turns a negative byte such as (byte)0xBE into 190, which prints as "BE".
			text.append(String.format("%02X", b & 0xFF));
		}
		return text.toString();
	}
}
