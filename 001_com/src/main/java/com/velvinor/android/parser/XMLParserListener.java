/*
 * Callbacks through which XMLParser delivers either the parsed Ad or an error, each with the
 * caller's tag.
 */
package com.velvinor.android.parser;

import com.velvinor.android.constants.CommunicatorTags;
import com.velvinor.android.model.Ad;
import com.velvinor.android.sdk.MBAdRequestError;

public interface XMLParserListener {
    public void onSuccessParsing(Ad ad, CommunicatorTags id);
    /**
     * The error carries a PARSER_* result code chosen by the kind of exception caught.
     */
    public void onFailParsing(MBAdRequestError error, CommunicatorTags id);
}
