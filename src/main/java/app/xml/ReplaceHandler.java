/*
 * Reads the result element of a response: its code and replace attributes, its trimmed text as
 * resultMessage, and, for each key in a caller-supplied map, the attribute of that name. The map
 * is filled in place, so the caller creates it with the wanted keys, parses, then reads the values
 * back.
 */
package app.xml;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReplaceHandler extends DefaultHandler  {    
    public  String resultCode    = "0";
    public  String resultMessage = "";
    public  int    replaceFlag   = 0;
    public  Map<String, String> replacements = null;
    
    // TEXT //

    private final StringBuffer textBuffer = new StringBuffer();
    public void characters(char[] ch, int start, int length) throws SAXException { 
        textBuffer.append(ch, start, length);
        super.characters(ch, start, length);
    }

    public ReplaceHandler(Map<String, String> replacements) {
        this.replacements = replacements;
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("result")) {
            resultMessage = textBuffer.toString().trim();
        }
        textBuffer.setLength(0);
        super.endElement(uri, localName, qName);
    }
    
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (localName.equals("result")) {
            String resultCode       = atts.getValue("code");
            // A missing code attribute is recorded as an empty string.
            this.resultCode         = resultCode != null ? resultCode.trim() : "";
            String replaceFlag      = atts.getValue("replace");
            // A missing replace attribute means 0; a present but non-numeric one makes parseInt
            // throw.
            this.replaceFlag        = replaceFlag != null ? Integer.parseInt(replaceFlag) : 0;
            if (replacements != null) {
                for (Map.Entry<String, String> entry : replacements.entrySet()) {
                    // Writing through the entry set changes the caller's map, and a key with no
                    // matching attribute gets null, replacing any value it held before.
                    entry.setValue(atts.getValue(entry.getKey()));
                }
            }
        }
        textBuffer.setLength(0);
        super.startElement(uri, localName, qName, atts);
    }   
}
