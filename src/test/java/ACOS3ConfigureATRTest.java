/*
 * Runs the real window against PC/SC, with VirtualCard feeding the reader "Virtual PCD 00 01", and
 * checks the log, the controls and the dialogs. Each test gets a fresh card and window: start
 * inserts the card, starts the dialog watcher and builds the frame on the event thread, and stop
 * undoes these steps. The window's private fields are reached by reflection through get. Every UI
 * action goes through EventQueue.invokeAndWait, so checks made afterwards see its result.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import AcsCommon.Helper;

import Pcsc.PcscProvider;
import Pcsc.PcscReader;

import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the window as a user does, on pcscd with vpcd and the stand-in card from stubs/ in the
 * second virtual reader. Error dialogs are closed by a watcher thread, which keeps their text.
 */
public class ACOS3ConfigureATRTest {
	/**
	 * Names of the historical byte fields in order, so FIELDS[i] holds byte i+1.
	 */
	private static final String[] FIELDS = { "textField", "textField_1", "textField_2", "textField_3", "textField_4", "textField_5", "textField_6", "textField_7", "textField_8", "textField_9", "textField_10", "textField_11", "textField_12", "textField_13", "textField_14" };
	private CardTerminal terminal;
	private VirtualCard card;
	private ACOS3ConfigureATR window;
	/**
	 * Synchronized because the watcher thread adds to it while the test thread reads and clears
	 * it.
	 */
	private List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Polls every 50 ms. interrupt() ends it through the InterruptedException from sleep or
	 * invokeAndWait, and the catch also ends it quietly on any other exception.
	 */
	private Thread watcher = new Thread(() -> {
		try {
			while (true){
				for (Window shown : Window.getWindows())
					if (shown instanceof JDialog && shown.isShowing()){
						// Records the message of the JOptionPane held in the dialog before closing
						// it.
						dialogs.add((String)((JOptionPane)((JDialog)shown).getContentPane().getComponent(0)).getMessage());
						// Disposing on the event thread, and waiting for that, keeps the next pass
						// from recording the same dialog twice.
						EventQueue.invokeAndWait(shown::dispose);
					}
				Thread.sleep(50);
			}
		} catch (Exception stopped){
		}
	});

	@Before
	public void start() throws Exception {
		// The second virtual reader, which insertCard feeds by connecting VirtualCard to port
		// 35964.
		terminal = TerminalFactory.getDefault().terminals().getTerminal("Virtual PCD 00 01");
		// Every test starts with a new card, so an ATR written by one test does not reach the
		// next.
		insertCard(new byte[8]);
		watcher.start();
		EventQueue.invokeAndWait(() -> window = new ACOS3ConfigureATR());
		EventQueue.invokeAndWait(() -> get("frame", JFrame.class).setVisible(true));
	}

	@After
	public void stop() throws Exception {
		watcher.interrupt();
		// Disconnects before removeCard, so the window's connection does not outlive the card.
		PcscReader reader = get("readerControl", PcscReader.class);
		if (reader.isConnectionActive())
			reader.disconnect();
		EventQueue.invokeAndWait(get("frame", JFrame.class)::dispose);
		removeCard();
	}

	private void insertCard(byte[] issuerCode) throws Exception {
		card = new VirtualCard(35964, issuerCode);
		// The card answers on its own thread. waitForCardPresent returns false after 10 s without
		// a card, which fails the test.
		new Thread(card).start();
		assertTrue(terminal.waitForCardPresent(10000));
	}

	private void removeCard() throws Exception {
		// Closing the socket takes the card out of the reader and ends its run loop.
		card.close();
		assertTrue(terminal.waitForCardAbsent(10000));
	}

	private <T> T get(String name, Class<T> type){
		try {
			Field field = ACOS3ConfigureATR.class.getDeclaredField(name);
			field.setAccessible(true);
			return type.cast(field.get(window));
		} catch (ReflectiveOperationException e){
			// A field that does not exist fails the test as an AssertionError.
			throw new AssertionError(e);
		}
	}

	private void click(String button) throws Exception {
		// doClick runs on the event thread, and invokeAndWait waits for it to return.
		EventQueue.invokeAndWait(get(button, AbstractButton.class)::doClick);
	}

	private String log(){
		return get("textArea", JTextArea.class).getText();
	}

	private boolean enabled(String control){
		return get(control, java.awt.Component.class).isEnabled();
	}

	private void connect() throws Exception {
		// Initialize selects the second reader, as initializeListsReadersAndSelectsTheSecond
		// checks, so Connect reaches the virtual card.
		click("btnInitialize");
		click("btnConnect");
	}

	/** Chooses the number of historical bytes and types them, one field each. */
	private void enterHistoricalBytes(String... bytes) throws Exception {
		EventQueue.invokeAndWait(() -> {
			get("comboBoxReaderBytes", JComboBox.class).setSelectedIndex(bytes.length);
			for (int i = 0 ; i < bytes.length ; i++)
				get(FIELDS[i], JTextField.class).setText(bytes[i]);
		});
	}

	@Test
	public void startShowsProgramReadyWithOnlyInitializeEnabled(){
		assertEquals("Program Ready\r\n", log());
		assertTrue(enabled("btnInitialize"));
		assertFalse(enabled("btnConnect"));
		assertFalse(enabled("buttonReset"));
	}

	@Test
	public void initializeListsReadersAndSelectsTheSecond() throws Exception {
		click("btnInitialize");
		JComboBox<?> readers = get("comboBoxReader", JComboBox.class);
		assertEquals(2, readers.getItemCount());
		assertEquals("Virtual PCD 00 00", readers.getItemAt(0));
		assertEquals("Virtual PCD 00 01", readers.getSelectedItem());
		assertTrue(enabled("btnConnect"));
	}

	@Test
	public void connectShowsTheAtrAndItsBytes() throws Exception {
		connect();
		// T0 BE says 14 historical bytes follow, shown below as "0E"; TA1 11 is shown as 9,600
		// bps.
		assertTrue(log().contains("Successfully connected to Virtual PCD 00 01\r\n\r\nChip Type: ACOS3\r\nActive Protocol T=0\r\nATR: 3B BE 11 00 00 41 01 38 00 00 00 00 00 00 00 00 01 90 00\r\n"));
		assertEquals("BE", get("textFieldT0", JTextField.class).getText());
		assertEquals("11", get("textFieldTA", JTextField.class).getText());
		assertEquals("9,600 bps", get("comboBoxReaderBaudRate", JComboBox.class).getSelectedItem());
		assertEquals("0E", get("comboBoxReaderBytes", JComboBox.class).getSelectedItem());
		assertTrue(enabled("btnUpdateATR") && enabled(FIELDS[0]) && enabled(FIELDS[13]));
		// With 14 bytes, FIELDS[14], the fifteenth byte, stays disabled.
		assertFalse(enabled(FIELDS[14]));
		assertTrue(enabled("buttonReset"));
		assertFalse(enabled("btnInitialize") || enabled("btnConnect"));
		assertEquals(Collections.emptyList(), dialogs);
	}

	@Test
	public void numberOfHistoricalBytesEnablesThatManyFields() throws Exception {
		connect();
		EventQueue.invokeAndWait(() -> get("comboBoxReaderBytes", JComboBox.class).setSelectedIndex(3));
		assertTrue(enabled("btnUpdateATR") && enabled(FIELDS[0]) && enabled(FIELDS[2]));
		assertFalse(enabled(FIELDS[3]) || enabled(FIELDS[13]));
	}

	@Test
	public void byteFieldsKeepTwoHexCharacters() throws Exception {
		JTextField field = get(FIELDS[0], JTextField.class);
		// "G" is refused as not hex, "a" and "1" are kept as typed, and "F" is refused because two
		// characters are already there.
		for (String typed : new String[] { "G", "a", "1", "F" })
			field.getDocument().insertString(field.getDocument().getLength(), typed, null);
		assertEquals("a1", field.getText());
	}

	@Test
	public void updateAtrWritesTheHistoricalBytes() throws Exception {
		connect();
		// The empty second field stops the update before any APDU is sent, so only the dialog
		// appears.
		enterHistoricalBytes("41", "");
		click("btnUpdateATR");
		assertEquals(Collections.singletonList("Please key in a value for each historical byte.\r\n"), dialogs);
		assertFalse(log().contains("Submit Code"));
		dialogs.clear();
		enterHistoricalBytes("41", "01", "38", "AB", "CD");
		click("btnUpdateATR");
		// The order is Submit Code, Select File FF07, then Write Record 0 at offset 0 with the
		// five bytes.
		assertTrue(log(), log().contains("\nSubmit Code - IC\r\n<< 80 20 07 00 08 00 00 00 00 00 00 00 00\r\n>> 90 00\r\n"
				+ "\nSelect File\r\n<< 80 A4 00 00 02 FF 07\r\n>> 90 00\r\n\nWrite Record\r\n<< 80 D2 00 00 05 41 01 38 AB CD\r\n>> 90 00\r\n"));
		click("buttonReset");
		// Reconnecting reads the new ATR. T0 B5 means five historical bytes, because the card cut
		// record 0 down to the five bytes written.
		connect();
		assertTrue(log().contains("ATR: 3B B5 11 00 00 41 01 38 AB CD\r\n"));
		assertEquals("05", get("comboBoxReaderBytes", JComboBox.class).getSelectedItem());
		assertEquals(Collections.emptyList(), dialogs);
	}

	@Test
	public void clearEmptiesTheLog() throws Exception {
		connect();
		click("buttonClear");
		assertEquals("", log());
	}

	@Test
	public void resetDisconnectsAndReturnsToTheStartState() throws Exception {
		connect();
		get(FIELDS[0], JTextField.class).setText("41");
		click("buttonReset");
		assertFalse(get("readerControl", PcscReader.class).isConnectionActive());
		assertEquals("Program Ready\r\n", log());
		assertEquals("", get(FIELDS[0], JTextField.class).getText());
		assertEquals(0, get("comboBoxReader", JComboBox.class).getItemCount());
		assertTrue(enabled("btnInitialize"));
		assertFalse(enabled("btnConnect") || enabled("buttonReset") || enabled("btnUpdateATR") || enabled(FIELDS[0]));
		connect();
		assertTrue(log().contains("Chip Type: ACOS3"));
	}

	@Test
	public void quitDisposesTheWindowAndDisconnects() throws Exception {
		connect();
		click("buttonQuit");
		assertFalse(get("frame", JFrame.class).isDisplayable());
		assertFalse(get("readerControl", PcscReader.class).isConnectionActive());
	}

	@Test
	public void wrongIssuerCodeShowsTheCardsStatus() throws Exception {
		removeCard();
		// Submit Code with a code this card does not hold answers 63 00. Acos3 throws that as the
		// message "63 00", which shows in a dialog and at the end of the log.
		insertCard(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		connect();
		enterHistoricalBytes("41", "01");
		click("btnUpdateATR");
		assertEquals(Collections.singletonList("63 00\r\n"), dialogs);
		assertTrue(log().endsWith(">> 63 00\r\n63 00\r\n\r\n"));
	}

	@Test
	public void otherHistoricalBytesMakeTheCardUnsupported() throws Exception {
		connect();
		// 41 02 fails CardSelector's check for 41 01, so after reset the card reads as Unknown,
		// and Connect shows the dialog instead of a chip type.
		enterHistoricalBytes("41", "02");
		click("btnUpdateATR");
		click("buttonReset");
		connect();
		assertEquals(Collections.singletonList("Card not supported. Please use ACOS3 card.\r\n"), dialogs);
		assertFalse(log().contains("Chip Type"));
	}

	@Test
	public void helperReadsOneDigitAndEmptyText(){
		// One digit is read as if a 0 led it, and empty text gives no bytes.
		assertArrayEquals(new byte[] { 0x0E }, Helper.getBytes("E"));
		assertArrayEquals(new byte[0], Helper.getBytes(""));
		assertEquals("3BBE", Helper.byteAsString(new byte[] { 0x3B, (byte)0xBE }, false));
	}

	@Test
	public void scardErrorMessages(){
		assertEquals("The PC/SC service is not running.", PcscProvider.getScardErrorMessage(new CardException("list() failed", new Exception("SCARD_E_NO_SERVICE"))));
		assertEquals("connect() failed", PcscProvider.getScardErrorMessage(new CardException("connect() failed", new Exception("SCARD_E_SHARING_VIOLATION"))));
	}
}
