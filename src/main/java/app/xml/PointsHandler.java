/*
 * Collects the message text and point total from a points response as a SAX parser streams it.
 * characters buffers text, endElement stores it by element name, and startElement and endElement
 * both clear the buffer so each value holds only its own element's text. Unrecognized elements are
 * logged.
 */
package app.xml;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.util.Log2;

public class PointsHandler extends DefaultHandler  {    
    public String message = "";
    public long   points = 0;
    
    // TEXT //
    
    private final StringBuffer textBuffer = new StringBuffer();
    /**
     * Text for one element can arrive in several chunks, so it is accumulated here and only read
     * in endElement.
     */
    public void characters(char[] ch, int start, int length) throws SAXException { 
        textBuffer.append(ch, start, length);
        super.characters(ch, start, length);
    }

    public PointsHandler() {}
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        boolean used = true;
        if (localName.equals("msg")) {
            message = textBuffer.toString().trim();
        }
        else if (localName.equals("point")) {
            // The length check is on the untrimmed text, so only an element with no characters
            // keeps the previous total; other non-numeric text makes parseLong throw
            // NumberFormatException out of the parse.
            if (textBuffer.length() > 0) points = Long.parseLong(textBuffer.toString().trim());
        }
        else if (localName.equals("result")) {
            // NO VALUE
        }
        else used = false;
        if (!used) Log2.log(String.format(Locale.US, "Unused %s->%s", localName, textBuffer.toString().trim()));
        textBuffer.setLength(0);
        super.endElement(uri, localName, qName);
    }
    
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (localName.equals("result")) {
            // RESULT CODE NOT USED
            atts.getValue("code");
        }
        textBuffer.setLength(0);
        super.startElement(uri, localName, qName, atts);
    }   
}
