/*
 * Maps the SCARD_* text carried by a CardException's cause to a readable sentence, and otherwise
 * falls back to the exception's own message.
 */
package Pcsc;

import javax.smartcardio.CardException;

/**
 * Readable messages for the PC/SC failures that javax.smartcardio reports.
 */
public class PcscProvider {

	/**
	 * The JDK's PC/SC provider names the SCARD_* failure in the message of the exception's cause.
	 */
	public static String getScardErrorMessage(CardException exception){
		Throwable cause = exception.getCause();
		// A missing cause gives "" and a null message gives "null", so the switch never sees null,
		// which would throw. SCARD_E_SHARING_VIOLATION falls to default and returns the outer
		// message.
		switch (cause == null ? "" : String.valueOf(cause.getMessage())) {
		case "SCARD_E_NO_SERVICE":
			return "The PC/SC service is not running.";
		case "SCARD_E_NO_READERS_AVAILABLE":
			return "No smart card reader is available.";
		case "SCARD_E_NO_SMARTCARD":
			return "No card is in the reader.";
		case "SCARD_W_REMOVED_CARD":
			return "The card has been removed.";
		default:
			return exception.getMessage();
		}
	}
}
