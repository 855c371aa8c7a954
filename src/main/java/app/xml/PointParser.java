/*
 * SAX handler for a point balance response. Text is gathered between tags, and at each end tag it
 * is trimmed and parsed according to the element name. This fills point and resultCode here and
 * sets the two payment flags on AppHelper, which are static state shared outside this parser.
 * Elements it does not handle are logged as unused.
 */
package app.xml;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.core.AppHelper;
import app.util.Log2;

public class PointParser extends DefaultHandler
{
    public String resultCode = "0";
    public long point = 0;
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
        
        if (localName.equals("msg"))
        {
            if (textBuffer.length() > 0)
                textBuffer.toString().trim();
        }
        else if (localName.equals("coin"))
        {
            if (textBuffer.length() > 0)
                Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("point"))
        {
            // Long.parseLong throws NumberFormatException on non-numeric text. That exception is
            // unchecked, so it leaves endElement and stops the whole parse.
            if (textBuffer.length() > 0)
                point = Long.parseLong(textBuffer.toString().trim());
        }
        else if (localName.equals("enablegooglewallet"))
        {
            // Any positive integer enables the flag, so "1" gives true while "0" or "-1" give
            // false.
            if (textBuffer.length() > 0)
                AppHelper.googleWalletEnabled = Integer.parseInt(textBuffer.toString().trim()) > 0;
        }
        else if (localName.equals("enablewebpayment"))
        {
            if (textBuffer.length() > 0)
                AppHelper.webPaymentEnabled = Integer.parseInt(textBuffer.toString().trim()) > 0;
        }
        else if (localName.equals("result"))
        {
            // do nothing
        }
        else
            isDataElement = false;
        
        if (!isDataElement)
            Log2.log(String.format(Locale.US, "Unused %s->%s", localName, textBuffer.toString().trim()));
        textBuffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // A <result> without a code attribute sets resultCode to "".
        if (localName.equals("result"))
        {
            String value = attributes.getValue("code");
            resultCode = (value != null ? value.trim() : "");
        }
        
        textBuffer.setLength(0);
        super.startElement(uri, localName, qName, attributes);
    }
}
