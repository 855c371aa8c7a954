/*
 * SAX handler that reads a mail response into public string fields. startElement clears the shared
 * text buffer and takes the code attribute of <result>, and characters accumulates text.
 * endElement copies the trimmed text into the field matching the element's local name, then clears
 * the buffer. Read the fields only after parsing finishes.
 */
package app.xml;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.util.Log2;

public class MailResponseParser extends DefaultHandler
{
    /**
     * Stays "0" when no <result> element appears; a <result> without a code attribute sets it to
     * "".
     */
    public String resultCode = "0";
    public String msg = "";
    public String record = "";
    public String key = "";
    public String mailText = "";
    /**
     * Cleared at every start and end tag, so it holds only the text since the last tag. Text of a
     * parent element that comes before a child element is lost.
     */
    private final StringBuffer textBuffer = new StringBuffer();
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        textBuffer.append(ch, start, length);
        super.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        boolean isDataElement = true;
                
        // An empty element leaves the field at its previous value, "" by default.
        if (localName.equals("msg"))
        {
            if (textBuffer.length() > 0)
                msg = textBuffer.toString().trim();
        }
        else if (localName.equals("record"))
        {
            if (textBuffer.length() > 0)
                record = textBuffer.toString().trim();
        }
        else if (localName.equals("key"))
        {
            if (textBuffer.length() > 0)
                key = textBuffer.toString().trim();
        }
        else if (localName.equals("mailtext"))
        {
            if (textBuffer.length() > 0)
                mailText = textBuffer.toString().trim();
        }
        else if (localName.equals("result"))
        {
            // do nothing
        }
        else
            isDataElement = false;
        if (!isDataElement)
            Log2.log(String.format(Locale.US, "Unused: %s->%s", localName, textBuffer.toString().trim()));
        textBuffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if (localName.equals("result"))
        {
            String value = attributes.getValue("code");
            resultCode = (value != null ? value.trim() : "");
        }

        textBuffer.setLength(0);
        super.startElement(uri, localName, qName, attributes);
    }
}
