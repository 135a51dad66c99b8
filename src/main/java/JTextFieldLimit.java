/*
 * Swing document that caps a text field at a fixed number of characters and drops any insertion
 * that fails Helper.isHexStringValid, uppercasing accepted text only when built with upper set to
 * true.
 */
import AcsCommon.Helper;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JTextFieldLimit extends PlainDocument {
	private static final long serialVersionUID = 1L;
	private int limit;
    private boolean toUppercase = false;
	
    JTextFieldLimit(int limit) {
        super();
        this.limit = limit;
    }
    
    JTextFieldLimit(int limit, boolean upper) {
        super();
        this.limit = limit;
        toUppercase = upper;
    }

    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (str == null){
            return;
        }
        // An insertion that would push the total past limit is dropped whole, not cut; with limit
        // 2 and A already present, pasting BC adds nothing.
        if ((getLength() + str.length()) <= limit) {
        	if(!Helper.isHexStringValid(str)){
        		return;
        	}
            if (toUppercase){
            	str = str.toUpperCase();
            }  
            super.insertString(offset, str, attr);
        }
    }
}
