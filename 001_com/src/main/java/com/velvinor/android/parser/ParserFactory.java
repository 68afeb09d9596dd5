/*
 * Returns the XMLParser implementation, bound to the listener it is given.
 */
package com.velvinor.android.parser;

public class ParserFactory {

    public static IXMLParser getXMLParser(XMLParserListener xListener){
        return new XMLParser(xListener);
    }
}
