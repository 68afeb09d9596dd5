/*
 * Parses an ad document from a stream with a namespace-aware SAX reader driving DataHandler, then
 * calls the listener back. On success it passes the built Ad; on failure it passes an error whose
 * code depends on the exception type. The tag passed in is handed back unchanged in either
 * callback, so the caller can match results to requests.
 */
package com.velvinor.android.parser;

import com.velvinor.android.constants.CommunicatorTags;
import com.velvinor.android.constants.ResultsCodes;
import com.velvinor.android.debug.MBLogger;
import com.velvinor.android.model.Ad;
import com.velvinor.android.sdk.MBAdRequestError;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class XMLParser implements IXMLParser{
    private static final String TAG = "XMLParser";
    /**
     * Holds the result of the most recent parse on this instance.
     */
    private Ad ad;
    private XMLParserListener xMLParserListener;

    protected XMLParser(XMLParserListener listener){
        xMLParserListener = listener;
    }

    @Override
    public void parse(InputStream is, CommunicatorTags id) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // DataHandler matches elements by localName, which only a namespace-aware parser fills.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities from the downloaded document
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // feature not supported by this parser
            }
            DataHandler dataHandler = new DataHandler();
            xr.setContentHandler(dataHandler);
            InputSource in = new InputSource(is);
            // The byte stream is decoded as UTF-8.
            in.setEncoding("UTF-8");
            xr.parse(in);
            ad = dataHandler.getAd();
            // This call sits inside the try, so an exception thrown by the listener here falls
            // into the catch branches and also triggers onFailParsing.
            xMLParserListener.onSuccessParsing(ad, id);
        } catch (IOException e) {
            // Every failure branch reports the same "FAILED_DELIVERY" message; only the result
            // code tells the causes apart.
            MBAdRequestError error = new MBAdRequestError(ResultsCodes.PARSER_IO_ERROR, "FAILED_DELIVERY");
            xMLParserListener.onFailParsing(error, id);
            MBLogger.writeLog(TAG, "Parser: parse() failed");
        } catch (SAXException e) {
            MBAdRequestError error = new MBAdRequestError(ResultsCodes.PARSER_SAX_ERROR, "FAILED_DELIVERY");
            xMLParserListener.onFailParsing(error, id);
            MBLogger.writeLog(TAG, "Parser: parse() failed");
        }catch(ParserConfigurationException e){
            MBAdRequestError error = new MBAdRequestError(ResultsCodes.PARSER_CONF_ERROR, "FAILED_DELIVERY");
            xMLParserListener.onFailParsing(error, id);
            MBLogger.writeLog(TAG, "Parser: parse() failed");
        }catch(FactoryConfigurationError e){
            MBAdRequestError error = new MBAdRequestError(ResultsCodes.PARSER_CONF_ERROR, "FAILED_DELIVERY");
            xMLParserListener.onFailParsing(error, id);
            MBLogger.writeLog(TAG, "Parser: parse() failed");
        } catch(Exception e){
            MBAdRequestError error = new MBAdRequestError(ResultsCodes.PARSER_GENERAL_EXCEPTION, "FAILED_DELIVERY");
            xMLParserListener.onFailParsing(error, id);
            MBLogger.writeLog(TAG, "Failed");
        }

    }
}
