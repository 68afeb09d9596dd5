/*
 * Contract for parsing an XML stream, with a tag passed back in the results.
 */
package com.velvinor.android.parser;

import com.velvinor.android.constants.CommunicatorTags;

import java.io.InputStream;

public interface IXMLParser {
    public void parse(InputStream is, CommunicatorTags tag);
}
