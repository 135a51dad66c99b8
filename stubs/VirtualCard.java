/*
 * Answers a virtual reader over a local socket and keeps only an issuer code and the historical
 * bytes in memory. The ATR it reports is built from those bytes, so a Write Record to record 0 of
 * FF07 after a matching Submit Code changes the next ATR. Power control messages clear the
 * submitted code and the file selection.
 */
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

/**
 * Stand-in for an ACOS3 card, not the card: a plain card program for vsmartcard's virtual reader
 * (vpcd), keeping in memory only what ACOS3ConfigureATR uses, the issuer code and the ATR file
 * FF07, whose record 0 holds the ATR's historical bytes.
 * Start: java stubs/VirtualCard.java [port], port 35964 (the second virtual reader) by default.
 */
public class VirtualCard implements Runnable, Closeable {
	private Socket socket;
	private byte[] issuerCode;
	private byte[] historicalBytes = { 0x41, 0x01, 0x38, 0, 0, 0, 0, 0, 0, 0, 0, 0x01, (byte)0x90, 0x00 };
	private boolean codeSubmitted;
	private boolean atrFileSelected;

	public VirtualCard(int port, byte[] issuerCode) throws IOException{
		socket = new Socket("localhost", port);
		this.issuerCode = issuerCode;
	}

	public static void main(String[] args) throws IOException{
		new VirtualCard(args.length > 0 ? Integer.parseInt(args[0]) : 35964, new byte[8]).run();
	}

	/**
	 * Answers vpcd until the connection closes. Each message, both ways, is two bytes of
	 * big-endian length and then the payload.
	 */
	public void run(){
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true){
				byte[] message = new byte[in.readUnsignedShort()];
				in.readFully(message);
				byte[] answer = message.length == 1 ? control(message[0]) : execute(message);
				if (answer != null){
					out.writeShort(answer.length);
					out.write(answer);
					out.flush();
				}
			}
		} catch (IOException closed){
			// The card is out of the reader.
		}
	}

	public void close() throws IOException{
		socket.close();
	}

	/**
	 * 00 power off, 01 power on and 02 reset are not answered; 04 asks for the ATR.
	 */
	private byte[] control(byte code){
		if (code == 4){
			byte[] atr = Arrays.copyOf(new byte[] { 0x3B, (byte)(0xB0 + historicalBytes.length), 0x11, 0x00, 0x00 }, 5 + historicalBytes.length);
			System.arraycopy(historicalBytes, 0, atr, 5, historicalBytes.length);
			return atr;
		}
		codeSubmitted = false;
		atrFileSelected = false;
		return null;
	}

	private byte[] execute(byte[] apdu){
		byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, apdu.length) : new byte[0];
		int status;
		switch (apdu[1]){
		case 0x20: // Submit Code
			codeSubmitted = apdu[2] == 0x07 && Arrays.equals(data, issuerCode);
			status = codeSubmitted ? 0x9000 : 0x6300;
			break;
		case (byte)0xA4: // Select File
			atrFileSelected = Arrays.equals(data, new byte[] { (byte)0xFF, 0x07 });
			status = atrFileSelected ? 0x9000 : 0x6A82;
			break;
		case (byte)0xD2: // Write Record
			int offset = apdu[3] & 0xFF;
			if (!codeSubmitted || !atrFileSelected)
				status = 0x6982;
			else if (apdu[2] != 0)
				status = 0x6A83;
			else if (offset + data.length > 15)
				status = 0x6700;
			else {
				historicalBytes = Arrays.copyOf(historicalBytes, offset + data.length);
				System.arraycopy(data, 0, historicalBytes, offset, data.length);
				status = 0x9000;
			}
			break;
		default:
			status = 0x6D00;
		}
		return new byte[] { (byte)(status >> 8), (byte)status };
	}
}
