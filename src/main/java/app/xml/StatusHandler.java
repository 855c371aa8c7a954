/*
 * Applies a status response: startElement records the result code, characters buffers text, and
 * endElement writes account, level, role icon, points and status into AppHelper's shared fields
 * and keeps msg in this handler. Empty elements leave the shared values as they were, and
 * unrecognized elements are logged.
 */
package app.xml;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.core.AppHelper;
import app.util.Log2;

public class StatusHandler extends DefaultHandler {    
    /**
     * Code attribute of the result element, trimmed; stays "0" if no result element appears.
     */
    public String resultCode = "0";
    public String message = "";
    
    // TEXT //
    
    private final StringBuffer textBuffer = new StringBuffer();
    public void characters(char[] ch, int start, int length) throws SAXException {
        textBuffer.append(ch, start, length);
        super.characters(ch, start, length);
    }

    public StatusHandler() {}
    
    public void endElement(String uri, String localName, String qName) throws SAXException {       
        boolean used = true;
        if (localName.equals("msg")) {
            message = textBuffer.toString().trim();
        }
        else if (localName.equals("account")) {
            if (textBuffer.length() > 0) AppHelper.account = textBuffer.toString().trim();
        }
        else if (localName.equals("level")) {
            if (textBuffer.length() > 0) {
                // The byte cast keeps only the low eight bits before clamping to 0..20, so 300
                // becomes 44 and then 20, and 200 becomes -56 and then 0.
                AppHelper.level = (byte)Integer.parseInt(textBuffer.toString().trim());
                if (AppHelper.level < 0) AppHelper.level = 0;
                else if (AppHelper.level > 20) AppHelper.level= 20;
            }
        }
        else if (localName.equals("roleicon")) {
            if (textBuffer.length() > 0) AppHelper.roleIcon = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("point")) {
            if (textBuffer.length() > 0) AppHelper.points   = Long.parseLong(textBuffer.toString().trim());
        }
        else if (localName.equals("status")) {
            if (textBuffer.length() > 0) AppHelper.status   = Long.parseLong(textBuffer.toString().trim());
        }
        else if (localName.equals("result")) {
            // NO VALUE
        }
        else used = false;
        
        if (!used) Log2.log(String.format(Locale.US, "Unused %s->%s", localName, textBuffer.toString().trim()));
        // Cleared after every element so a child's text never becomes part of its parent's value.
        textBuffer.setLength(0);
        super.endElement(uri, localName, qName);
    }   
    
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (localName.equals("result")) {
            String resultCode = atts.getValue("code");
            // A missing code attribute is recorded as an empty string.
            this.resultCode = resultCode != null ? resultCode.trim() : "";
        }
        textBuffer.setLength(0);
        super.startElement(uri, localName, qName, atts);
    }   
}
