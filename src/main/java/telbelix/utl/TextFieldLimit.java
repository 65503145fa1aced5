/*
 * Swing document model that caps a text component's length by refusing any insert that would
 * exceed the limit.
 */
package telbelix.utl;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TextFieldLimit extends PlainDocument {
    private int limit;
    private boolean toUppercase = false;
 
    public TextFieldLimit(int limit) {
        super();
        this.limit = limit;
    }
 
    public TextFieldLimit(int limit, boolean upper) {
        super();
        this.limit = limit;
        toUppercase = upper;
    }
 
    @Override
    public void insertString
            (int offset, String  str, AttributeSet attr) throws BadLocationException {
        // The whole insert is dropped, not trimmed: with limit 5 and 3 characters present, "abc"
        // (total 6) is ignored while "ab" (total 5) is accepted.
        if ((getLength() + str.length()) > limit) {
            return;
        }

        super.insertString(offset, str, attr);
    }

}
