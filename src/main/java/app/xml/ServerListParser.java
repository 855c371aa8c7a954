/*
 * SAX handler that rebuilds the shared AppHelper.serverList from a server list response. A
 * <server> start tag empties the list. Each <gs> start creates a ServerInfo and marks the
 * following child elements as belonging to it. Those children fill the matching fields at their
 * end tags, and </gs> appends the object to the list. The list changes during parsing, so readers
 * see a partial list until the parse ends.
 */
package app.xml;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.core.AppHelper;
import app.util.Log2;

public class ServerListParser extends DefaultHandler
{
    public String resultCode = "0";
    /**
     * Holds the entry created by the latest <gs>; this is the object that </gs> appends to the
     * list.
     */
    private AppHelper.ServerInfo currentServer = null;
    /**
     * True between <gs> and </gs>, so names such as "name" or "port" are taken as server fields
     * only inside that block.
     */
    private boolean inServerBlock = false;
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

        if (localName.equals("gs"))
        {
            AppHelper.serverList.add(currentServer);
            inServerBlock = false;
        }
        else if (inServerBlock)
        {
            if (localName.equals("name"))
            {
                if (textBuffer.length() > 0)
                    currentServer.name = textBuffer.toString().trim();
            }
            else if (localName.equals("host"))
            {
                if (textBuffer.length() > 0)
                    currentServer.host = textBuffer.toString().trim();
            }
            else if (localName.equals("port"))
            {
                if (textBuffer.length() > 0)
                    currentServer.port = Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("order"))
            {
                // Narrowed to a byte, so values above 127 wrap: "200" gives -56 and "300" gives
                // 44.
                if (textBuffer.length() > 0)
                    currentServer.order = (byte) Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("user"))
            {
                if (textBuffer.length() > 0)
                    currentServer.players = Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("maxuser"))
            {
                if (textBuffer.length() > 0)
                    currentServer.maxPlayers = Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("session"))
            {
                if (textBuffer.length() > 0)
                    currentServer.session = Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("maxsession"))
            {
                if (textBuffer.length() > 0)
                    currentServer.maxSession = Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("serverid"))
            {
                if (textBuffer.length() > 0)
                    currentServer.id = Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("info"))
            {
                if (textBuffer.length() > 0)
                    currentServer.label = textBuffer.toString().trim();
            }
            else if (localName.equals("sicon"))
            {
                if (textBuffer.length() > 0)
                    currentServer.iconNumber = Integer.parseInt(textBuffer.toString().trim());
                
                // Runs even when the text is empty, using whatever iconNumber already holds.
                // Values 0 to 44 are shifted up by one, so "0" gives 1 and "44" gives 45. Anything
                // outside that range, such as "-1" or "50", becomes 44.
                if ((currentServer.iconNumber <= 44) && (currentServer.iconNumber >= 0))
                {
                    currentServer.iconNumber++;
                }
                else
                    currentServer.iconNumber = 44;
            }
            else
                isDataElement = false;
        }
        else if (!localName.equals("result") && !localName.equals("server") && !localName.equals("msg"))
            isDataElement = false;
        
        // Outside a <gs> block only result, server and msg count as known, and msg text is not
        // stored. Other names outside a block, and unknown names inside one, are logged here.
        if (!isDataElement)
            Log2.log(String.format(Locale.US, "Unused %s->%s", localName, textBuffer.toString().trim()));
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
        else if (localName.equals("server"))
        {
            // Clearing the list here means each parse replaces entries from earlier responses
            // rather than adding to them.
            AppHelper.serverList.clear();
        }
        else if (localName.equals("gs"))
        {
            inServerBlock = true;
            currentServer = new AppHelper.ServerInfo();
        }
        
        textBuffer.setLength(0);
        super.startElement(uri, localName, qName, attributes);
    }
}
