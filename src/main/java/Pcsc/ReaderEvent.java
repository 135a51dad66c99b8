/*
 * Passes the raw bytes of each command and response to every registered listener, wrapped as event
 * arguments that format as hex.
 */
package Pcsc;

import AcsCommon.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands every APDU that a PcscReader sends, and every response it receives, to the listeners
 * added.
 */
public class ReaderEvent {

	public interface TransmitApduHandler {
		void onSendCommand(TransmitApduEventArg argument);

		void onReceiveCommand(TransmitApduEventArg argument);
	}

	/**
	 * The bytes of one command or response APDU.
	 */
	public static class TransmitApduEventArg {
		private byte[] data;

		TransmitApduEventArg(byte[] data){
			this.data = data;
		}

		public String getAsString(boolean spaceInBetween){
			return Helper.byteAsString(data, spaceInBetween);
		}
	}

	/**
	 * Listeners run in the order added, and one added twice runs twice.
	 */
	private List<TransmitApduHandler> listeners = new ArrayList<TransmitApduHandler>();

	public void addEventListener(TransmitApduHandler listener){
		listeners.add(listener);
	}

	/**
	 * Package-private, so only classes in Pcsc, such as PcscReader, fire events.
	 */
	void sendCommand(byte[] command){
		for (TransmitApduHandler listener : listeners)
			listener.onSendCommand(new TransmitApduEventArg(command));
	}

	void receiveCommand(byte[] response){
		for (TransmitApduHandler listener : listeners)
			listener.onReceiveCommand(new TransmitApduEventArg(response));
	}
}
