/*
 * Adds SAX-based XML parsing to the parser contract. A subclass's doParser passes its stream and a
 * DefaultHandler to create, which buffers the whole document into a string, logs it and parses it.
 * The handler's callbacks build whatever getResult later returns, so create must finish before
 * getResult is meaningful.
 */
package com.ellevio.common.network.parser;

import android.content.Context;

import com.ellevio.common.MzLog;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ParserNTCommonXml extends ParserNTCommon {
    /**
     * Format template with a %s placeholder for subclasses building CDATA text; isCDATA is a
     * per-instance flag subclasses may set while parsing.
     */
    protected static final String CDATA = "![CDATA[%s]]";
    protected boolean isCDATA = false;

    public abstract boolean doParser(Context context, InputStream is) throws Exception;
    public abstract Object getResult();

    /**
     * Returns false on any failure, such as an unreadable stream, a parser configuration error or
     * malformed XML, and true only after parse has delivered every event to the handler; the
     * stream is already closed by the string conversion before parsing starts.
     */
    protected boolean create(InputStream is, DefaultHandler saxHandler) {

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // keep external entities from being resolved
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                MzLog.e("create : " + e);
            }

            SAXParser saxParser = factory.newSAXParser();

            String xml = convertStreamToString(is);
            MzLog.d("xml : "+ xml);
            StringReader reader = new StringReader(xml);
            InputSource source = new InputSource(reader);
            saxParser.parse(source, saxHandler);
        } catch (Exception e) {
            e.printStackTrace();
            MzLog.e("create : " + e);
            return false;
        }
        return true;
    }

    /**
     * Builds a string from the slice a SAX characters callback hands over; only ch[start] to
     * ch[start+length-1] are valid, so the whole array must not be used.
     */
    protected String getString(char[] ch, int start, int length){
        return new String(ch, start, length);
    }
}
