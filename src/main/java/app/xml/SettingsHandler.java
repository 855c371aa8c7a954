/*
 * Applies a settings response to the shared static fields and lists of AppHelper while a SAX
 * parser streams it. startElement records the result code, opens the nested sections (notification
 * list, notice, update) and applies attribute-only elements such as advideo. characters
 * accumulates text, and endElement converts the text of the element just closed and writes it into
 * AppHelper, using the section flags to route child elements. The handler remembers which lists it
 * has already cleared, so one instance serves one document. Unrecognized elements are logged
 * unless suppressed is set.
 */
package app.xml;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.core.AppHelper;
import app.util.Log2;

public class SettingsHandler extends DefaultHandler {    
    /**
     * Code attribute of the result element; stays "0" if no result element appears.
     */
    public String resultCode = "0";
    /**
     * When true, notices are not collected, a result code of 100 does not clear the marquee and
     * say-text lists, and unrecognized elements are not logged; all other settings are still
     * applied.
     */
    public boolean suppressed= false;
    
    /**
     * Section flags are set by startElement and cleared by the matching endElement, so that
     * children such as title, message or url are routed to the section they sit in.
     */
    private boolean inMessageList  = false;
    private boolean inUpdate       = false;
    private boolean inNotice       = false;
    /**
     * Notice being filled; it is created when a notice opens and appended to AppHelper.messages
     * when it closes.
     */
    private AppHelper.Notice currentNotice = null;
    /**
     * These make the first marquee or saytext element replace the texts left by earlier responses,
     * while later ones in the same document append.
     */
    private boolean marqueeCleared = false;
    private boolean saytextCleared = false;
    
    // TEXT //
    private final StringBuffer textBuffer = new StringBuffer();
    public void characters(char[] ch, int start, int length) throws SAXException {
        textBuffer.append(ch, start, length);
        super.characters(ch, start, length);
    }
    
    public SettingsHandler() {}
    
    /**
     * Branches are tested in order, so a name matched by an earlier branch wins even inside a
     * section; a marquee element inside update is still treated as a marquee. For numeric settings
     * the untrimmed length check means only an element with no characters keeps the previous
     * value.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException { 
        boolean used = true;
        
        if (localName.equals("msg")) {
            // IGNORED //
            textBuffer.toString().trim();
        }        
        else if (localName.equals("fblogin")) {
            // Boolean settings arrive as integers and any value above zero enables, so "2" gives
            // true and "0" or "-1" gives false.
            if (textBuffer.length() > 0) AppHelper.facebookEnabled = (Integer.parseInt(textBuffer.toString().trim()) > 0);
        }        
        else if (localName.equals("analytics")) {
            if (textBuffer.length() > 0) AppHelper.analyticsEnabled = (Integer.parseInt(textBuffer.toString().trim()) > 0);
        }
        else if (localName.equals("singletime")) {
            if (textBuffer.length() > 0) AppHelper.singleTime = textBuffer.toString().trim();
        }
        else if (localName.equals("blocksingle")) {
            if (textBuffer.length() > 0) AppHelper.blockSingle = (Integer.parseInt(textBuffer.toString().trim()) > 0);
        }
        else if (localName.equals("notificationdelay")) {
            // The value arrives in minutes and is stored in seconds, so 5 becomes 300.
            if (textBuffer.length() > 0) AppHelper.notificationDelaySeconds = Integer.parseInt(textBuffer.toString().trim()) * 60;
        }
        else if (localName.equals("notificationmessagelist")) {
            // Checked before inMessageList so the closing tag ends the section instead of being
            // routed as a list child.
            inMessageList = false;
        }
        else if (inMessageList) {
            if (localName.equals("notificationmessage")) {
                // The list was cleared when notificationmessagelist opened, so it holds only this
                // response's messages.
                if (textBuffer.length() > 0) AppHelper.notificationTexts.add(textBuffer.toString().trim());
            }
            else used = false;
        }
        else if (localName.equals("showbanner")) {
            if (textBuffer.length() > 0) AppHelper.bannerFlags = Long.parseLong(textBuffer.toString().trim());
        }
        else if (localName.equals("iapurl")) {
            // IGNORED //
        }
        else if (localName.equals("checkouturl")) {
            // String settings like this one have no empty check, so an empty element overwrites
            // the old value with an empty string.
            AppHelper.googleCheckoutUrl = textBuffer.toString().trim();
        }
        else if (localName.equals("bannerurl")) {
            AppHelper.bannerUrl = textBuffer.toString().trim();
        }
        else if (localName.equals("shareurl")) {
            AppHelper.shareUrl = textBuffer.toString().trim();
        }
        else if (localName.equals("baseenumurl1")) {
            if (textBuffer.toString().trim().length() > 0) {
                AppHelper.baseEnumUrl1 = textBuffer.toString().trim();
                // Guarantees a trailing slash so paths can be appended directly: "a/b" becomes
                // "a/b/" and "a/b/" is kept as is; whitespace-only text stores an empty string.
                if (AppHelper.baseEnumUrl1.charAt(AppHelper.baseEnumUrl1.length()-1) != '/') AppHelper.baseEnumUrl1 += '/';
            }
            else AppHelper.baseEnumUrl1 = "";
        }
        else if (localName.equals("baseenumurl2")) {
            // Same trailing-slash rule as baseenumurl1.
            if (textBuffer.toString().trim().length() > 0) {
                AppHelper.baseEnumUrl2 = textBuffer.toString().trim();
                if (AppHelper.baseEnumUrl2.charAt(AppHelper.baseEnumUrl2.length()-1) != '/') AppHelper.baseEnumUrl2 += '/';
            }
            else AppHelper.baseEnumUrl2 = "";
        }
        else if (localName.equals("baseweburl")) {
            // Same trailing-slash rule as baseenumurl1.
            if (textBuffer.toString().trim().length() > 0) {
                AppHelper.baseWebUrl = textBuffer.toString().trim();
                if (AppHelper.baseWebUrl.charAt(AppHelper.baseWebUrl.length()-1) != '/') AppHelper.baseWebUrl += '/';
            }
            else AppHelper.baseWebUrl = "";
        }
        else if (localName.equals("gamebannerfrequency")) {
            if (textBuffer.length() > 0) AppHelper.gameBannerFrequency = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("gamebannerbonus")) {
            if (textBuffer.length() > 0) AppHelper.gameBannerBonus = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("gamebannertime")) {
            if (textBuffer.length() > 0) AppHelper.gameBannerTime = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("scorebannerfrequency")) {
            if (textBuffer.length() > 0) AppHelper.scoreBannerFrequency = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("scorebannerbonus")) {
            if (textBuffer.length() > 0) AppHelper.scoreBannerBonus = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("scorebannertime")) {
            if (textBuffer.length() > 0) AppHelper.scoreBannerTime = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("keepaliveclientinterval")) {
            if (textBuffer.length() > 0) AppHelper.keepAliveInterval = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("keepaliveclienttry")) {
            if (textBuffer.length() > 0) AppHelper.keepAliveTry = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("marqueeinterval")) {
            // Sent in milliseconds and stored in whole seconds by integer division, so 4500
            // becomes 4 and anything under 1000 becomes 0.
            if (textBuffer.length() > 0) AppHelper.marqueeInterval = Integer.parseInt(textBuffer.toString().trim()) / 1000;
        }
        else if (localName.equals("marquee")) {
            // Only the first marquee element in this document clears the list; a response without
            // marquee elements keeps the old texts unless its result code was 100.
            if (!marqueeCleared) {
                marqueeCleared = true;
                AppHelper.marqueeTexts.clear();
            }
            if (textBuffer.length() > 0) AppHelper.marqueeTexts.add(textBuffer.toString().trim());
        }
        else if (localName.equals("saytext")) {
            // Same clear-once rule as marquee.
            if (!saytextCleared) {
                saytextCleared = true;
                AppHelper.sayTexts.clear();
            }
            if (textBuffer.length() > 0) AppHelper.sayTexts.add(textBuffer.toString().trim());
        }
        else if (localName.equals("saytexttime")) {
            if (textBuffer.length() > 0) AppHelper.sayTextTime = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (!suppressed && localName.equals("notice")) {
            // The notice is appended only when it closes, after its title, message and type
            // children have filled it.
            AppHelper.messages.add(currentNotice);
            inNotice = false;
        }
        else if (!suppressed && inNotice) {
            // Only title, message and type are read inside a notice, and a message element here
            // goes to the notice, not to the update section.
            if (localName.equals("title")) currentNotice.title  = textBuffer.toString().trim();
            else if (localName.equals("message")) currentNotice.content= textBuffer.toString().trim();
            else if (localName.equals("type")) {
                if (textBuffer.length() > 0) currentNotice.type = Integer.parseInt(textBuffer.toString().trim());
            }
            else used = false;
        }
        else if (localName.equals("singlead")) {
            if (textBuffer.length() > 0) AppHelper.singleAd = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("onlinead")) {
            if (textBuffer.length() > 0) AppHelper.onlineAd = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("ratemessage")) {
            AppHelper.rateMessage = textBuffer.toString().trim();
        }
        else if (localName.equals("enablegooglewallet")) {
            if (textBuffer.length() > 0) AppHelper.googleWalletEnabled = (Integer.parseInt(textBuffer.toString().trim()) > 0);
        }
        else if (localName.equals("enablepayment")) {
            if (textBuffer.length() > 0) AppHelper.webPaymentEnabled = (Integer.parseInt(textBuffer.toString().trim()) > 0);
        }
        else if (localName.equals("enablefbshare")) {
            if (textBuffer.length() > 0) AppHelper.facebookShareEnabled = (Integer.parseInt(textBuffer.toString().trim()) > 0);
        }
        else if (localName.equals("fbshareerrorvalid")) {
            if (textBuffer.length() > 0) AppHelper.fbShareErrorValid = (Integer.parseInt(textBuffer.toString().trim()) > 0);
        }
        else if (inUpdate) {
            // available is set only at the closing update tag, after the children have been read;
            // size and force are parsed without an empty check, so those elements must carry a
            // number.
            if (localName.equals("update")) {
                inUpdate = false;
                AppHelper.updateInfo.available = true;
            }
            else if (localName.equals("url")) AppHelper.updateInfo.url = textBuffer.toString().trim();
            else if (localName.equals("size")) AppHelper.updateInfo.size = Long.parseLong(textBuffer.toString().trim());
            else if (localName.equals("message")) AppHelper.updateInfo.message = textBuffer.toString().trim();
            else if (localName.equals("force")) AppHelper.updateInfo.forced = (Long.parseLong(textBuffer.toString().trim()) > 0);
            else used = false;
        }
        else if (localName.equals("eventpicture")) {
            AppHelper.eventPicture = textBuffer.toString().trim();
        }
        else if (localName.equals("eventurl")) {
            AppHelper.eventUrl = textBuffer.toString().trim();
        }
        else if (localName.equals("eventmd5")) {
            AppHelper.eventMd5 = textBuffer.toString().trim();
        }
        else if (localName.equals("disablejointime")) {
            if (textBuffer.length() > 0) AppHelper.disableJoinTime = Long.parseLong(textBuffer.toString().trim());
        }
        else if (localName.equals("forcenetwork")) {
            if (textBuffer.length() > 0) AppHelper.forceNetwork = (Long.parseLong(textBuffer.toString().trim()) > 0);
        }
        else if (localName.equals("saythankad")) {
            AppHelper.thankAdMessage = textBuffer.toString().trim();
        }
        else if (localName.equals("welcomebannerurl")) {
            AppHelper.promoUrl = textBuffer.toString().trim();
        }
        else if (localName.equals("bonusclick")) {
            if (textBuffer.length() > 0) AppHelper.bonusClick = Integer.parseInt(textBuffer.toString().trim());
        }
        else if (localName.equals("advideo")) {
            // ALREADY PROCESSED IN startElement //
        }
        else if (localName.equals("ioswebpayment")) {
            // IGNORED
        }
        else if (localName.equals("preview"))  {
            // IGNORED
        }
        else if (localName.equals("result")) {
            // NO VALUE
        }     
        else used = false;
        
        // Logged before the buffer is reset so the entry shows the ignored element's text.
        if (!used && !suppressed) Log2.log(String.format(Locale.US, "Unused %s->%s", localName, textBuffer.toString().trim()));
        // Cleared after every element so a closed child's text never becomes part of its parent's
        // value.
        textBuffer.setLength(0);
        super.endElement(uri, localName, qName);    
    }
    
    /**
     * The reset at the end drops any text seen before a child opens, so a parent's value is only
     * the text after its last child.
     */
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (localName.equals("result")) {            
            String resultCode = atts.getValue("code");
            // A missing code attribute is recorded as "-1", where the other handlers use an empty
            // string.
            this.resultCode = resultCode != null ? resultCode.trim() : "-1";
            // Code 100 empties both text lists before any marquee or saytext element of this
            // response is read.
            if ("100".equals(this.resultCode) && !suppressed) {
                AppHelper.marqueeTexts.clear();
                AppHelper.sayTexts.clear();
            }
        }
        else if (localName.equals("notificationmessagelist")) {
            inMessageList = true;
            // The list is emptied only when this section opens, so a response without it keeps the
            // previous notification texts.
            AppHelper.notificationTexts.clear();
        }
        else if (!suppressed && localName.equals("notice")) {
            inNotice = true;
            currentNotice = new AppHelper.Notice();
        }
        else if (localName.equals("update")) {
            inUpdate = true;
        }
        else if (localName.equals("advideo")) {
            // The attributes fill an ad cooldown entry keyed by the pair of type and online: type
            // defaults to 0, and online is true only for a value above zero.
            String type = atts.getValue("type");
            int adType = type != null ? Integer.parseInt(type) : 0;
            String online = atts.getValue("online");
            boolean adOnline = online != null && Integer.parseInt(online) > 0;
            AppHelper.AdCooldown cooldown = null;
            
            // A linear search reuses the entry for the same pair, so repeated advideo elements
            // update it rather than add a duplicate.
            for (AppHelper.AdCooldown existing : AppHelper.adCooldowns) {
                if (existing.gameMode == adType && existing.loggedIn == adOnline) {
                    cooldown = existing;
                    break;
                }
            }
            if (cooldown == null) {
                cooldown = new AppHelper.AdCooldown();
                cooldown.gameMode = adType;
                cooldown.loggedIn = adOnline;
                AppHelper.adCooldowns.add(cooldown);
            }
            
            String count = atts.getValue("count");
            // Each attribute falls back to a default when absent (count 2, time 60, cooldown 600),
            // overwriting whatever a reused entry held.
            cooldown.limit = count != null ? Integer.parseInt(count) : 2;
            String time = atts.getValue("time");
            cooldown.delaySeconds = time != null ? Integer.parseInt(time) : 60;
            String cooltime = atts.getValue("cooldown");
            cooldown.cooldownMinutes = cooltime != null ? Integer.parseInt(cooltime) : 600;
        }
        else if (localName.equals("singlerecordread")) {
            String readTime = atts.getValue("time");
            // A missing time attribute stores 0.
            AppHelper.singleRecordTime = readTime != null ? Long.parseLong(readTime) : 0;
        }
        else if (localName.equals("admediation")) {
            // An enable value above zero turns mediation on.
            AppHelper.admobMediation = Byte.parseByte(atts.getValue("enable")) > 0;
        }
        textBuffer.setLength(0);
        super.startElement(uri, localName, qName, atts);
    }
}
