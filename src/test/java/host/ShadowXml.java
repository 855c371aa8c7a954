/*
 * Replaces android.util.Xml.parse(String, ContentHandler) under Robolectric by parsing the whole
 * string with a SAX reader. The caller's handler gets the events during the call.
 */
package host;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Robolectric has no native Expat behind android.util.Xml.parse; the JDK's SAX parser does its work.
 */
@Implements(Xml.class)
public class ShadowXml {
	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		try {
			// The JDK's reader by SAX's own factory: the start's class loader may hand javax.xml.parsers from android-all.
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setContentHandler(contentHandler);
			// Parses synchronously, so every handler callback has run by the time parse returns.
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (IOException e) {
			// Reading a StringReader is the only IO here; its IOException is wrapped because this
			// signature declares only SAXException.
			throw new SAXException(e);
		}
	}
}
