/*
 * Applies a login or user-info response to AppHelper's shared state while a SAX parser streams it.
 * startElement records the result code and opens the server and notice sections. endElement stores
 * the text of the element just closed into AppHelper, into this handler's own message and points,
 * or into the ServerInfo or Notice being built. A server element clears AppHelper.serverList and
 * each gs element becomes one ServerInfo appended when it closes; each notice is appended to
 * AppHelper.messages without clearing earlier ones.
 */
package app.xml;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.core.AppHelper;
import app.util.Log2;

public class UserInfoHandler extends DefaultHandler {    
    public String resultCode = "0";
    public String message = "";
    public long points = 0;
    
    /**
     * Entry being filled between a gs start tag and its end tag; a fresh one is created for each
     * gs.
     */
    private AppHelper.ServerInfo currentServer = null;
    private AppHelper.Notice currentNotice = null;
    private boolean inServer  = false;
    private boolean inNotice  = false;
    
    // TEXT //
    
    private final StringBuffer textBuffer = new StringBuffer();
    public void characters(char[] ch, int start, int length) throws SAXException {
        textBuffer.append(ch, start, length);
        super.characters(ch, start, length);
    }

    public UserInfoHandler() {}
    
    /**
     * Branches are tested in order, so names such as point or account are matched before the
     * inServer and inNotice branches even when they sit inside a gs or notice element.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {       
        boolean used = true;

        if (localName.equals("msg")) message = textBuffer.toString().trim();
        else if (localName.equals("ratemessage")) AppHelper.rateMessage = textBuffer.toString().trim();
        else if (localName.equals("account")) AppHelper.account = AppHelper.accountName = textBuffer.toString().trim();
        else if (localName.equals("password")) AppHelper.accountPassword = textBuffer.toString().trim();
        else if (localName.equals("userid")) {
            if (textBuffer.length() > 0) AppHelper.userId = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("point")) {
            // Points go to this handler's field rather than to AppHelper, so the caller reads them
            // after parsing.
            if (textBuffer.length() > 0) points = Long.parseLong(textBuffer.toString().trim());
        }
        else if (localName.equals("cointotal")) {
            if (textBuffer.length() > 0) AppHelper.hasCoins = (Integer.parseInt(textBuffer.toString().trim()) > 0);
        }
        else if (localName.equals("icon")) {
            if (textBuffer.length() > 0) {
                AppHelper.roleIcon = Integer.parseInt(textBuffer.toString().trim());
                // The parsed icon is replaced by what AppHelper.pickRandomValue returns for it.
                AppHelper.roleIcon = AppHelper.pickRandomValue(AppHelper.roleIcon);
            }
        }
        else if (localName.equals("level")) {
            if (textBuffer.length() > 0) AppHelper.level = (byte)Integer.parseInt(textBuffer.toString().trim());
            // The clamp runs even when the element is empty, and then applies to the level already
            // held; the byte cast keeps the low eight bits first, so 300 becomes 44 and then 20.
            if (AppHelper.level < 0) AppHelper.level = 0;
            else if (AppHelper.level > 20) AppHelper.level= 20;
        }
        else if (localName.equals("loginkey")) {
            if (textBuffer.length() > 0) AppHelper.loginKey = textBuffer.toString().trim();
        }
        else if (localName.equals("firstlogin")) {
            if (textBuffer.length() > 0) AppHelper.firstLogin = (Integer.parseInt(textBuffer.toString().trim()) > 0);
        }
        else if (localName.equals("gs")) {
            // Checked before inServer so the closing gs tag appends the finished entry and ends
            // the section instead of being read as a server field.
            AppHelper.serverList.add(currentServer);
            inServer = false;
        }
        else if (inServer) {
            if (localName.equals("name")) currentServer.name = textBuffer.toString().trim();
            else if (localName.equals("host"))currentServer.host = textBuffer.toString().trim();
            else if (localName.equals("port")) {
                if (textBuffer.length() > 0) currentServer.port = Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("order")) {
                // Cast to byte, so values outside -128..127 wrap around.
                if (textBuffer.length() > 0) currentServer.order = (byte)Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("user")) {
                if (textBuffer.length() > 0) currentServer.players = Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("maxuser")) {
                if (textBuffer.length() > 0) currentServer.maxPlayers = Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("session")) {
                if (textBuffer.length() > 0) currentServer.session = Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("maxsession")) {
                if (textBuffer.length() > 0) currentServer.maxSession = Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("serverid")) {
                if (textBuffer.length() > 0) currentServer.id = Integer.parseInt(textBuffer.toString().trim());
            }
            else if (localName.equals("info")) currentServer.label = textBuffer.toString().trim();
            else if (localName.equals("sicon")) {
                if (textBuffer.length() > 0) currentServer.iconNumber = Integer.parseInt(textBuffer.toString().trim());
                // Icon numbers 0..44 are shifted up by one to 1..45 and any other value becomes
                // 44, so 0 gives 1, 44 gives 45, and 50 or -1 gives 44; with an empty element the
                // shift is applied to whatever iconNumber already held.
                if (currentServer.iconNumber <= 44 && currentServer.iconNumber >= 0) currentServer.iconNumber += 1;
                else currentServer.iconNumber = 44;
            }
            else used = false;
        }
        else if (localName.equals("server")) {
            // NO VALUE
        }
        else if (localName.equals("notice")) {
            // The notice is appended only when it closes, after its title, message and type
            // children have filled it.
            AppHelper.messages.add(currentNotice);
            inNotice = false;
        }
        else if (inNotice) {
            if (localName.equals("title")) currentNotice.title   = textBuffer.toString().trim();
            else if (localName.equals("message")) currentNotice.content = textBuffer.toString().trim();
            else if (localName.equals("type")) {
                if (textBuffer.length() > 0) currentNotice.type = Integer.parseInt(textBuffer.toString().trim());
            }
            else used = false;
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
            // A missing code attribute is recorded as an empty string.
            resultCode = atts.getValue("code");
            if (resultCode != null) resultCode = resultCode.trim();
            else resultCode = "";
        }
        else if (localName.equals("server")) {
            // The list is emptied only when a server element opens, so a response without one
            // keeps the previous servers.
            AppHelper.serverList.clear();
        }
        else if (localName.equals("gs")) {
            inServer = true;
            currentServer = new AppHelper.ServerInfo();
        }
        else if (localName.equals("notice")) {
            inNotice = true;
            currentNotice = new AppHelper.Notice();
        }
        // Text seen before a child opens is dropped here, so a parent's value is only the text
        // after its last child.
        textBuffer.setLength(0);
        super.startElement(uri, localName, qName, atts);
    }    
}
