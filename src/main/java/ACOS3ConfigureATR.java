/*
 * Swing tool that connects to a PC/SC reader, checks that the inserted card is reported as ACOS3,
 * shows the TA and T0 bytes of its ATR, and writes a new set of historical bytes to the card.
 * Controls unlock in order: Initialize lists readers, Connect opens the selected one and fills the
 * TA, T0, baud-rate and byte-count controls from the ATR, and Update ATR collects the enabled hex
 * fields and sends them through Acos3. readerControl, acos3 and cardSelector share one reader, and
 * each APDU sent or received is echoed to the log through the TransmitApduHandler callbacks.
 */
import Acos.Acos3;

import AcsCommon.Helper;

import Pcsc.CardSelector;
import Pcsc.PcscProvider;
import Pcsc.PcscReader;
import Pcsc.ReaderEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.smartcardio.CardException;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Implements TransmitApduHandler so the constructor can register it for every command and response
 * the reader exchanges; the window the user sees is the separate frame field, not this JFrame.
 */
public class ACOS3ConfigureATR extends JFrame implements ReaderEvent.TransmitApduHandler{
	private static final long serialVersionUID = 1L;
	private JFrame frame;
	/**
	 * textField through textField_14 are the fifteen historical-byte inputs; they are added to
	 * panelHistoricalBytes right after btnUpdateATR, so component index 1 is textField and index
	 * 15 is textField_14, an order the Update ATR handler and setEnabled(Component, int) depend
	 * on.
	 */
	private JTextField textField;
	private JTextField textField_1;
	private JTextField textField_2;
	private JTextField textField_3;
	private JTextField textField_4;
	private JTextField textField_5;
	private JTextField textField_6;
	private JTextField textField_7;
	private JTextField textField_8;
	private JTextField textField_9;
	private JTextField textField_10;
	private JTextField textField_11;
	private JTextField textField_12;
	private JTextField textField_13;
	private JTextField textField_14;
	/**
	 * Read-only displays of ATR bytes 2 (TA) and 1 (T0) as uppercase hex, filled on Connect;
	 * setBaudRate rewrites textFieldTA to 11 when its value is not one it knows.
	 */
	private JTextField textFieldTA;
	private JTextField textFieldT0;
	/**
	 * A single reader instance handed to acos3 and cardSelector, so all three act on whatever card
	 * connect opened.
	 */
	private PcscReader readerControl = new PcscReader();
	private Acos3 acos3 = new Acos3(readerControl);
	private CardSelector cardSelector  = new CardSelector(readerControl);
	/**
	 * Sent with the IC code type before each write of historical bytes.
	 */
	private byte[] issuerCode = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	
	private JComboBox<String> comboBoxReader;
	private JButton btnInitialize;
	private JButton btnConnect;
	private JButton buttonClear;
	private JButton buttonReset;
	private JButton buttonQuit;
	private JTextArea textArea;
	private JButton btnUpdateATR;
	private JComboBox<String> comboBoxReaderBaudRate;
	private JComboBox<String> comboBoxReaderBytes;
	private JPanel panelHistoricalBytes;
	private JPanel panel;


	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the window on the event dispatch thread and shows frame, not this object.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					ACOS3ConfigureATR window = new ACOS3ConfigureATR();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public ACOS3ConfigureATR() {
		// The handler is installed and this object added as a listener before any connect, so
		// APDUs are logged from the first exchange; initialize must run before resetControls
		// because resetControls uses the widgets initialize creates.
		readerControl.setEventHandler(new ReaderEvent());
		readerControl.getEventHandler().addEventListener(this);
		initialize();
		resetControls();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		// Absolute layout throughout: each component is placed with setBounds, and the window
		// cannot be resized, so those coordinates stay valid.
		frame.setBounds(100, 100, 780, 549);
		frame.setResizable(false);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(null);
		
		JLabel label = new JLabel("Select Reader");
		label.setFont(new Font("Verdana", Font.PLAIN, 12));
		label.setBounds(10, 11, 87, 16);
		frame.getContentPane().add(label);
		
		comboBoxReader = new JComboBox<String>();
		comboBoxReader.setFont(new Font("Verdana", Font.PLAIN, 12));
		comboBoxReader.setEnabled(false);
		comboBoxReader.setBounds(10, 35, 373, 20);
		frame.getContentPane().add(comboBoxReader);
		
		btnInitialize = new JButton("Initialize");
		btnInitialize.setFont(new Font("Verdana", Font.PLAIN, 12));
		btnInitialize.setEnabled(true);
		btnInitialize.setBounds(215, 66, 168, 25);
		frame.getContentPane().add(btnInitialize);
		
		btnConnect = new JButton("Connect");
		btnConnect.setFont(new Font("Verdana", Font.PLAIN, 12));
		btnConnect.setEnabled(false);
		btnConnect.setBounds(215, 102, 168, 25);
		frame.getContentPane().add(btnConnect);
		
		JLabel label_1 = new JLabel("APDU Logs:");
		label_1.setFont(new Font("Verdana", Font.PLAIN, 12));
		label_1.setBounds(393, 11, 87, 16);
		frame.getContentPane().add(label_1);
		
		buttonClear = new JButton("Clear");
		buttonClear.setFont(new Font("Verdana", Font.PLAIN, 12));
		buttonClear.setBounds(393, 474, 106, 25);
		frame.getContentPane().add(buttonClear);
		
		buttonReset = new JButton("Reset");
		buttonReset.setFont(new Font("Verdana", Font.PLAIN, 12));
		buttonReset.setEnabled(false);
		buttonReset.setBounds(509, 474, 110, 25);
		frame.getContentPane().add(buttonReset);
		
		buttonQuit = new JButton("Quit");
		buttonQuit.setFont(new Font("Verdana", Font.PLAIN, 12));
		buttonQuit.setBounds(629, 474, 125, 25);
		frame.getContentPane().add(buttonQuit);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(393, 35, 361, 428);
		frame.getContentPane().add(scrollPane);
		
		textArea = new JTextArea();
		scrollPane.setViewportView(textArea);
		textArea.setText("");
		textArea.setLineWrap(true);
		
		panelHistoricalBytes = new JPanel();
		panelHistoricalBytes.setLayout(null);
		panelHistoricalBytes.setEnabled(false);
		panelHistoricalBytes.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "Historical Bytes", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelHistoricalBytes.setBounds(10, 328, 373, 171);
		frame.getContentPane().add(panelHistoricalBytes);
		
		// Added first, so it is component 0 of panelHistoricalBytes and the text fields become
		// components 1 to 15.
		btnUpdateATR = new JButton("Update ATR");
		btnUpdateATR.setFont(new Font("Verdana", Font.PLAIN, 12));
		btnUpdateATR.setEnabled(true);
		btnUpdateATR.setBounds(220, 137, 143, 25);
		panelHistoricalBytes.add(btnUpdateATR);
		
		textField = new JTextField();
		textField.setText("");
		textField.setHorizontalAlignment(SwingConstants.CENTER);		
		textField.setColumns(10);
		// Each field accepts at most two hex characters, that is one byte.
		textField.setDocument(new JTextFieldLimit(2));
		textField.setBounds(31, 29, 53, 25);
		panelHistoricalBytes.add(textField);
		
		textField_1 = new JTextField();
		textField_1.setText("");
		textField_1.setHorizontalAlignment(SwingConstants.CENTER);
		textField_1.setColumns(10);
		textField_1.setDocument(new JTextFieldLimit(2));
		textField_1.setBounds(94, 29, 53, 25);
		panelHistoricalBytes.add(textField_1);
		
		textField_2 = new JTextField();
		textField_2.setText("");
		textField_2.setHorizontalAlignment(SwingConstants.CENTER);
		textField_2.setColumns(10);
		textField_2.setDocument(new JTextFieldLimit(2));
		textField_2.setBounds(157, 29, 53, 25);
		panelHistoricalBytes.add(textField_2);
		
		textField_3 = new JTextField();
		textField_3.setText("");
		textField_3.setHorizontalAlignment(SwingConstants.CENTER);
		textField_3.setColumns(10);
		textField_3.setDocument(new JTextFieldLimit(2));
		textField_3.setBounds(220, 29, 53, 25);
		panelHistoricalBytes.add(textField_3);
		
		textField_4 = new JTextField();
		textField_4.setText("");
		textField_4.setHorizontalAlignment(SwingConstants.CENTER);
		textField_4.setColumns(10);
		textField_4.setDocument(new JTextFieldLimit(2));
		textField_4.setBounds(283, 29, 53, 25);
		panelHistoricalBytes.add(textField_4);
		
		textField_5 = new JTextField();
		textField_5.setText("");
		textField_5.setHorizontalAlignment(SwingConstants.CENTER);
		textField_5.setColumns(10);
		textField_5.setDocument(new JTextFieldLimit(2));
		textField_5.setBounds(31, 65, 53, 25);
		panelHistoricalBytes.add(textField_5);
		
		textField_6 = new JTextField();
		textField_6.setText("");
		textField_6.setHorizontalAlignment(SwingConstants.CENTER);
		textField_6.setColumns(10);
		textField_6.setDocument(new JTextFieldLimit(2));
		textField_6.setBounds(94, 65, 53, 25);
		panelHistoricalBytes.add(textField_6);
		
		textField_7 = new JTextField();
		textField_7.setText("");
		textField_7.setHorizontalAlignment(SwingConstants.CENTER);
		textField_7.setColumns(10);
		textField_7.setDocument(new JTextFieldLimit(2));
		textField_7.setBounds(157, 65, 53, 25);
		panelHistoricalBytes.add(textField_7);
		
		textField_8 = new JTextField();
		textField_8.setText("");
		textField_8.setHorizontalAlignment(SwingConstants.CENTER);
		textField_8.setColumns(10);
		textField_8.setDocument(new JTextFieldLimit(2));
		textField_8.setBounds(220, 65, 53, 25);
		panelHistoricalBytes.add(textField_8);
		
		textField_9 = new JTextField();
		textField_9.setText("");
		textField_9.setHorizontalAlignment(SwingConstants.CENTER);
		textField_9.setColumns(10);
		textField_9.setDocument(new JTextFieldLimit(2));
		textField_9.setBounds(283, 65, 53, 25);
		panelHistoricalBytes.add(textField_9);
		
		textField_10 = new JTextField();
		textField_10.setText("");
		textField_10.setHorizontalAlignment(SwingConstants.CENTER);
		textField_10.setColumns(10);
		textField_10.setDocument(new JTextFieldLimit(2));
		textField_10.setBounds(31, 101, 53, 25);
		panelHistoricalBytes.add(textField_10);
		
		textField_11 = new JTextField();
		textField_11.setText("");
		textField_11.setHorizontalAlignment(SwingConstants.CENTER);
		textField_11.setColumns(10);
		textField_11.setDocument(new JTextFieldLimit(2));
		textField_11.setBounds(94, 101, 53, 25);
		panelHistoricalBytes.add(textField_11);
		
		textField_12 = new JTextField();
		textField_12.setText("");
		textField_12.setHorizontalAlignment(SwingConstants.CENTER);
		textField_12.setColumns(10);
		textField_12.setDocument(new JTextFieldLimit(2));
		textField_12.setBounds(157, 101, 53, 25);
		panelHistoricalBytes.add(textField_12);
		
		textField_13 = new JTextField();
		textField_13.setText("");
		textField_13.setHorizontalAlignment(SwingConstants.CENTER);
		textField_13.setColumns(10);
		textField_13.setDocument(new JTextFieldLimit(2));
		textField_13.setBounds(220, 101, 53, 25);
		panelHistoricalBytes.add(textField_13);
		
		textField_14 = new JTextField();
		textField_14.setText("");
		textField_14.setHorizontalAlignment(SwingConstants.CENTER);
		textField_14.setColumns(10);
		textField_14.setDocument(new JTextFieldLimit(2));
		textField_14.setBounds(283, 101, 53, 25);
		panelHistoricalBytes.add(textField_14);
		
		panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(10, 141, 373, 171);
		frame.getContentPane().add(panel);
		panel.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("Card Baud Rate");
		lblNewLabel.setBounds(10, 11, 110, 14);
		panel.add(lblNewLabel);
		
		comboBoxReaderBaudRate = new JComboBox<String>();
		// Entry order here matches the indexes chosen in setBaudRate; index 0 is selected only by
		// its default branch.
		comboBoxReaderBaudRate.setModel(new DefaultComboBoxModel<String>(new String[] {"9,600 bps", "13,950 bps", "27,900 bps", "55,800 bps", "111,600 bps", "115,200 bps", "192,000 bps", "223,200 bps"}));
		comboBoxReaderBaudRate.setFont(new Font("Verdana", Font.PLAIN, 12));
		comboBoxReaderBaudRate.setEnabled(false);
		comboBoxReaderBaudRate.setBounds(10, 36, 246, 20);
		panel.add(comboBoxReaderBaudRate);
		
		comboBoxReaderBytes = new JComboBox<String>();
		// The selected index equals the number of historical bytes, 0 to 15, so getSelectedIndex
		// is used directly as the count.
		comboBoxReaderBytes.setModel(new DefaultComboBoxModel<String>(new String[] {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "0A", "0B", "0C", "0D", "0E", "0F"}));
		comboBoxReaderBytes.setFont(new Font("Verdana", Font.PLAIN, 12));
		comboBoxReaderBytes.setEnabled(false);
		comboBoxReaderBytes.setBounds(10, 115, 246, 20);
		panel.add(comboBoxReaderBytes);
		
		JLabel lblNewLabel_1 = new JLabel("No. of Historical Bytes");
		lblNewLabel_1.setBounds(10, 90, 138, 14);
		panel.add(lblNewLabel_1);
		
		JLabel label_2 = new JLabel("T0");
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setBounds(295, 90, 33, 14);
		panel.add(label_2);
		
		JLabel label_3 = new JLabel("TA");
		label_3.setHorizontalAlignment(SwingConstants.CENTER);
		label_3.setBounds(295, 11, 33, 14);
		panel.add(label_3);
		
		textFieldTA = new JTextField();
		textFieldTA.setEditable(false);
		textFieldTA.setText("");
		textFieldTA.setHorizontalAlignment(SwingConstants.CENTER);
		textFieldTA.setColumns(10);
		textFieldTA.setBounds(285, 31, 53, 25);
		panel.add(textFieldTA);
		
		textFieldT0 = new JTextField();
		textFieldT0.setEditable(false);
		textFieldT0.setText("");
		textFieldT0.setHorizontalAlignment(SwingConstants.CENTER);
		textFieldT0.setColumns(10);
		textFieldT0.setBounds(285, 110, 53, 25);
		panel.add(textFieldT0);
		
		btnInitialize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			
				// Load the currently available readers into the combo box.
				comboBoxReader.setEnabled(true);
				// Cleared first so pressing Initialize again does not list readers twice.
				comboBoxReader.removeAllItems();
				try{
					String[] readers = readerControl.listTerminals();
					for (int ctr = 0 ; ctr < readers.length ; ctr ++){
						comboBoxReader.addItem(readers[ctr]);
					}
					// Select the second reader when more than one is available.
					
					if(readers.length>1)
						
						comboBoxReader.setSelectedIndex(1);
					// With exactly one reader, the combo box has already selected the first item
					// added, so Connect uses index 0.
					btnConnect.setEnabled(true);
					
				} catch (CardException e2){
					// A CardException is turned into a PC/SC error text by PcscProvider; any other
					// exception shows its own message.
					displayErrorMessage(PcscProvider.getScardErrorMessage(e2));
				} catch (Exception ex){
					displayErrorMessage(ex.getMessage() + "\r\n");
				}
			}
		});
		
		btnConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try{
					if (readerControl.isConnectionActive())
						readerControl.disconnect(); // Disconnect first before connecting
					readerControl.connect(comboBoxReader.getSelectedIndex(), "*");	
					
					displayMessage("\r\nSuccessfully connected to " + comboBoxReader.getItemAt(comboBoxReader.getSelectedIndex()));					
					// Only a card that cardSelector names ACOS3 unlocks the controls; for any
					// other card an error is shown and the buttons stay as they were.
					String cardType = cardSelector.getCardNameOnRid(readerControl.getAtr()); // Just to check if it's an ACOS3 or not
					if (cardType == "ACOS3"){
						displayMessage("\r\nChip Type: " + "ACOS3");
						displayMessage("Active Protocol " + readerControl.getActiveProtocol());
						displayMessage("ATR: " + Helper.byteAsString(readerControl.getAtr(), true));	
						// Masking with 0xFF keeps a byte such as 0x96 from becoming a negative
						// int, which would print as ffffff96 instead of 96.
						textFieldT0.setText(Integer.toHexString(readerControl.getAtr()[1] & 0xFF).toUpperCase());
						textFieldTA.setText(Integer.toHexString(readerControl.getAtr()[2] & 0xFF).toUpperCase());
						// Must follow the TA assignment, since setBaudRate reads textFieldTA.
						setBaudRate();
						
						byte[] bytes = Helper.getBytes(textFieldT0.getText());
						// The low nibble of T0 is used as the count; for example T0 shown as BE
						// gives 0x0E, which selects entry 0E and enables the button plus the first
						// 14 fields.
						comboBoxReaderBytes.setSelectedIndex(bytes[0] & 0x0f);
						setEnabled(panelHistoricalBytes, bytes[0] & 0x0f);
						
						btnInitialize.setEnabled(false);
						btnConnect.setEnabled(false);
						buttonReset.setEnabled(true);
						comboBoxReader.setEnabled(false);
						// Enables the baud-rate and count combos; TA and T0 stay read-only because
						// setEnabled does not change editability.
						setEnabled(panel, true);
					}
					else{
						displayErrorMessage("Card not supported. Please use ACOS3 card.\r\n");
					}
				} catch (Exception e2){
					displayErrorMessage(e2.getMessage() + "\r\n");
				}
			}
		});
		
		buttonClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {				
				// Clear log
				textArea.setText("");				
			}
		});
		
		buttonReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try{
					if (readerControl.isConnectionActive())
						readerControl.disconnect();				
					// resetControls clears the log and disables Connect, so Initialize must be
					// pressed again before reconnecting.
					resetControls();
				} catch (CardException e2){
					displayErrorMessage(PcscProvider.getScardErrorMessage(e2));
				} catch (Exception ex){
					displayErrorMessage(ex.getMessage());
				}			
			}
		});
		
		buttonQuit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {	
				try{	
					if (readerControl.isConnectionActive())
						readerControl.disconnect();				
					// Force Garbage collection
					System.gc(); 
					// Reached only if the disconnect succeeds; an exception from it skips the
					// dispose and shows a dialog instead.
					frame.dispose();
				} catch (CardException e2){
					displayErrorMessage(PcscProvider.getScardErrorMessage(e2));
				} catch (Exception ex){
					displayErrorMessage(ex.getMessage());
				}	
			}
		});
		
		comboBoxReaderBytes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Disabling everything, then re-enabling the button and the first N fields,
				// switches off the fields beyond a lowered count; the second call also re-enables
				// the panel itself.
				setEnabled(panelHistoricalBytes, false);
				setEnabled(panelHistoricalBytes, comboBoxReaderBytes.getSelectedIndex());
			}
		});
		
		
		btnUpdateATR.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				// Length equals the selected count, so a count of 0 gives an empty array.
				byte[] historicalBytes = new byte[comboBoxReaderBytes.getSelectedIndex()];

				Component[] components = panelHistoricalBytes.getComponents();
				
				// Component j holds historical byte j-1; for example count 3 reads textField,
				// textField_1 and textField_2 into bytes 0, 1 and 2. An empty field ends the
				// handler before any APDU is sent.
				for (int j = 1 ; j < comboBoxReaderBytes.getSelectedIndex() + 1 ; j ++ ){
					if(components[j] != null)
						if(components[j] instanceof JTextField){
							JTextField textField = (JTextField)components[j];							
							if (textField.getText().isEmpty()){
								displayErrorMessage("Please key in a value for each historical byte.\r\n");
								return;
							}
							// Only the first byte Helper.getBytes returns is kept, one byte per
							// field.
							historicalBytes[j - 1] = Helper.getBytes(textField.getText())[0];
						}
				}
				

				// The three commands run in order in one try, so if submitCode or selectFile
				// throws, the later steps are skipped and the message goes to a dialog and the
				// log.
				try {
					displayMessage("\nSubmit Code - IC");
					acos3.submitCode(Acos3.CODE_TYPE.IC, issuerCode);
			
					displayMessage("\nSelect File");
					acos3.selectFile(new byte[] { (byte)0xff,  0x07});
					
					displayMessage("\nWrite Record");
					// Record 0 of the file selected just before receives the collected bytes.
					acos3.writeRecord((byte)0x00, (byte)0x00, historicalBytes);
					
				} catch (Exception e) {
					displayErrorMessage(e.getMessage() + "\r\n");
				}
				
			}
		});
		
	}
	
	/**
	 * Applies the flag to c and, if it is a container, recursively to every descendant, so
	 * disabling a panel also greys out the controls nested in it.
	 */
	void setEnabled(Component c, boolean enabled){
		c.setEnabled(enabled);
	    if (c instanceof Container) {
	        for (Component ci : ((Container)c).getComponents())
	        {
	        	if(ci != null)
	        		setEnabled(ci, enabled);
	        }
	    }
	}
	
	/**
	 * Enables c and its first number+1 direct children and leaves the rest as they are; in
	 * panelHistoricalBytes that is btnUpdateATR plus the first number text fields. number must be
	 * below the child count, which holds for the 0 to 15 the combo supplies against 16 children.
	 */
	void setEnabled(Component c,int number){
		c.setEnabled(true);
		if (c instanceof Container) {
			for (int i = 0 ; i < number + 1 ; i++)
	        {
				if(((Container)c).getComponents()[i] != null)
					((Container)c).getComponents()[i].setEnabled(true);
	        }
	    }		
	}
	
	
	/**
	 * Returns the window to its start state: Initialize enabled, reader list empty, both panels
	 * disabled and all historical fields blank; TA, T0 and the combo selections keep their last
	 * values.
	 */
	void resetControls(){
		textArea.setText("");
		btnInitialize.setEnabled(true);
		btnConnect.setEnabled(false);		
		buttonReset.setEnabled(false);
		comboBoxReader.removeAllItems();
		comboBoxReader.setEnabled(false);
		setEnabled(panel, false);		
		setEnabled(panelHistoricalBytes, false);
		
		textField.setText("");
		textField_1.setText("");
		textField_2.setText("");
		textField_3.setText("");
		textField_4.setText("");
		textField_5.setText("");
		textField_6.setText("");
		textField_7.setText("");
		textField_8.setText("");
		textField_9.setText("");
		textField_10.setText("");
		textField_11.setText("");
		textField_12.setText("");
		textField_13.setText("");
		textField_14.setText("");
		
		
		displayMessage("Program Ready");
	}

	void displayMessage(String message)
	{
		textArea.append(message + "\r\n");
	}

	/**
	 * Shows a modal error dialog with no parent component, then appends the same text to the log
	 * once it is closed.
	 */
	void displayErrorMessage(String message){
		JOptionPane.showMessageDialog(null, message, "Failed", JOptionPane.ERROR_MESSAGE);
		displayMessage(message);
	}

	@Override
	public void onSendCommand(ReaderEvent.TransmitApduEventArg argument) {
		displayMessage("<< " + argument.getAsString(true));
	}

	@Override
	public void onReceiveCommand(ReaderEvent.TransmitApduEventArg argument) {
		displayMessage(">> " + argument.getAsString(true));
	}
	
	/**
	 * Maps the TA text set on Connect to a baud-rate entry by exact string match, so values
	 * compare as uppercase hex. Any other value, including an empty one, is rewritten to 11 and
	 * shown as the first entry.
	 */
	private void setBaudRate(){
		switch (textFieldTA.getText()) {
		case "92": // 13,950 bps
			comboBoxReaderBaudRate.setSelectedIndex(1);
			break;
		case "93": // 27,900 bps
			comboBoxReaderBaudRate.setSelectedIndex(2);
			break;
		case "94": // 55,800 bps
			comboBoxReaderBaudRate.setSelectedIndex(3);
			break;
		case "95": // 111,600 bps
			comboBoxReaderBaudRate.setSelectedIndex(4);
			break;	
		case "18": // 115,200 bps
			comboBoxReaderBaudRate.setSelectedIndex(5);
			break;	
		case "19": // 192,000 bps
			comboBoxReaderBaudRate.setSelectedIndex(6);
			break;	
		case "96": // 223,200 bps
			comboBoxReaderBaudRate.setSelectedIndex(7);
			break;
		default:
			textFieldTA.setText("11");
			comboBoxReaderBaudRate.setSelectedIndex(0);
			break;
		}
	}
}
