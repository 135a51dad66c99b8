/*
 * Builds ACOS3 command APDUs from a five-byte header (class 80, instruction, P1, P2, Lc) followed
 * by the data, and sends each one through PcscReader. Any status word it does not accept becomes a
 * CardException whose message is that word in hex, such as "63 00". writeRecord acts on the file
 * chosen by the last selectFile, so selectFile has to come first.
 */
package Acos;

import AcsCommon.Helper;

import Pcsc.PcscReader;

import java.util.Arrays;

import javax.smartcardio.CardException;

/**
 * The ACOS3 commands that the window sends, each through PcscReader.
 */
public class Acos3 {
	private PcscReader reader;

	public enum CODE_TYPE {
		/**
		 * 0x07 is sent as P2 of Submit Code.
		 */
		IC((byte)0x07);

		private byte number;

		CODE_TYPE(byte number){
			this.number = number;
		}
	}

	public Acos3(PcscReader reader){
		this.reader = reader;
	}

	public void submitCode(CODE_TYPE codeType, byte[] code) throws CardException{
		send(new byte[] { (byte)0x80, 0x20, codeType.number, 0x00, (byte)code.length }, code, 0x90);
	}

	/**
	 * Select File may also answer 91 xx on success.
	 */
	public void selectFile(byte[] fileId) throws CardException{
		send(new byte[] { (byte)0x80, (byte)0xA4, 0x00, 0x00, (byte)fileId.length }, fileId, 0x91);
	}

	/**
	 * Writes data at offset of a record in the file selected last.
	 */
	public void writeRecord(byte recordNumber, byte offset, byte[] data) throws CardException{
		send(new byte[] { (byte)0x80, (byte)0xD2, recordNumber, offset, (byte)data.length }, data, 0x90);
	}

	/**
	 * Sends header and data, and throws with the status word unless it is 90 00 or otherSw1 xx.
	 */
	private void send(byte[] header, byte[] data, int otherSw1) throws CardException{
		byte[] command = Arrays.copyOf(header, header.length + data.length);
		System.arraycopy(data, 0, command, header.length, data.length);
		byte[] response = reader.sendApduCommand(command);
		int sw1 = response[response.length - 2] & 0xFF;
		// With otherSw1 0x90, any 90 xx passes. With 0x91, a reply of 91 04 passes, while 6A 82
		// throws with the message "6A 82".
		if ((sw1 != 0x90 || response[response.length - 1] != 0) && sw1 != otherSw1)
			throw new CardException(Helper.byteAsString(Arrays.copyOfRange(response, response.length - 2, response.length), true));
	}
}
