/*
 * Keeps the connected Card and its basic channel between calls: connect fills both, disconnect
 * clears both, and isConnectionActive tests the card. getAtr, getActiveProtocol and
 * sendApduCommand need a prior connect. sendApduCommand also needs setEventHandler first, since it
 * uses both fields without checking them.
 */
package Pcsc;

import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.TerminalFactory;

/**
 * The PC/SC readers, and the card connected in one of them, through javax.smartcardio.
 */
public class PcscReader {
	private TerminalFactory factory = TerminalFactory.getDefault();
	private ReaderEvent eventHandler;
	private Card card;
	private CardChannel channel;

	public void setEventHandler(ReaderEvent eventHandler){
		this.eventHandler = eventHandler;
	}

	public ReaderEvent getEventHandler(){
		return eventHandler;
	}

	/**
	 * Names of the readers, in PC/SC's order.
	 */
	public String[] listTerminals() throws CardException{
		List<CardTerminal> terminals = factory.terminals().list();
		String[] names = new String[terminals.size()];
		for (int i = 0 ; i < names.length ; i++)
			names[i] = terminals.get(i).getName();
		return names;
	}

	/**
	 * Connects to the card in the reader at readerIndex of listTerminals(); protocol "*" takes any.
	 */
	public void connect(int readerIndex, String protocol) throws CardException{
		// The reader list is fetched again here, so readerIndex points into the list as it is now;
		// an index past its end throws IndexOutOfBoundsException.
		card = factory.terminals().list().get(readerIndex).connect(protocol);
		channel = card.getBasicChannel();
	}

	public boolean isConnectionActive(){
		return card != null;
	}

	/**
	 * Disconnects and resets the card, so the next connect reads a fresh ATR.
	 */
	public void disconnect() throws CardException{
		card.disconnect(true);
		card = null;
		channel = null;
	}

	public byte[] getAtr(){
		return card.getATR().getBytes();
	}

	public String getActiveProtocol(){
		return card.getProtocol();
	}

	/**
	 * Sends a command APDU on the basic channel and returns the whole response: data, SW1 and SW2.
	 */
	public byte[] sendApduCommand(byte[] command) throws CardException{
		// Listeners hear the command before transmit and the response after it, on the caller's
		// thread; if transmit throws, no receive event fires.
		eventHandler.sendCommand(command);
		byte[] response = channel.transmit(new CommandAPDU(command)).getBytes();
		eventHandler.receiveCommand(response);
		return response;
	}
}
