/*
 * Reads an XML license file and returns the trimmed text of its LicenseKey element. The file is
 * parsed with a Xerces DOM parser that has external entity resolution and external DTD loading
 * switched off. getElementValue then searches the root element for the key. A missing file, a
 * parse error or an I/O error is logged and rethrown as InvalidLicenseServerException, and the
 * streams are closed in the finally block whatever the outcome.
 */
package com.fenmetia.framework.license;

import com.fenmetia.framework.common.InvalidLicenseServerException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.xerces.parsers.DOMParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class parses the license key file and returns the license key string
 * it contains.
 *
 */
public class LKFileParser {
    
    private static Logger _cat = LoggerFactory.getLogger(LKFileParser.class);

    public static String getLicenseKeyString(String lKFileName) throws InvalidLicenseServerException{
        // Stays null only when the parsed document has no root element; otherwise it holds the
        // trimmed key text, which is empty when no LicenseKey element has text.
        String result = null;

        Document doc = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        InputSource is = null;

        try {
            fis = new FileInputStream (lKFileName);
            bis = new BufferedInputStream (fis);
            is = new InputSource(bis);

            DOMParser parser = new DOMParser();
            // do not resolve external entities or DTDs
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.parse(is);

            doc = parser.getDocument();

            // Get the root element
            Element docRoot=doc.getDocumentElement();
            if (docRoot != null) {
                // getElementValue starts from an empty string and only assigns node values, so
                // trim is called on a value even when the tag is absent.
                result = LKFileParser.getElementValue(docRoot, "LicenseKey").trim();
            }
        }
        catch (FileNotFoundException fnfe) {
            // FileNotFoundException is a subclass of IOException, so this handler must come before
            // the IOException one for its own message to be logged.
            _cat.warn("License file not found!");
            throw new InvalidLicenseServerException(fnfe.getMessage());
        }
        catch (SAXException saxe){
            _cat.warn("Parse License File:" + saxe.getMessage());
            throw new InvalidLicenseServerException(saxe.getMessage());
        }
        catch (IOException ioe){
            _cat.warn("Parse License File:" + ioe.getMessage());
            throw new InvalidLicenseServerException(ioe.getMessage());
        }
        finally {
            try {
                // Each close has its own try, so a failure in the first, including a stream that
                // was never opened, still lets the second run and does not replace the returned
                // result or the thrown exception.
                bis.close();
            }
            catch (Exception ignored) {
            }
            try {
                fis.close();
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    /**
     * Find the parent element and tag and then return the element value
     * @param docRoot the document root element
     * @param elementName the element name to look for
     * @return element value
     */
    private static String getElementValue(Element docRoot, String elementName){
        String elementValue = "";

        // getElementsByTagName matches every descendant with this name in document order, not only
        // direct children of the root.
        NodeList level0Elements = docRoot.getElementsByTagName(elementName);
        for (int i=0; i<level0Elements.getLength(); i++) {
            Node level0Element = level0Elements.item(i);
            if (level0Element.hasChildNodes() ) {
                NodeList level1Elements = level0Element.getChildNodes();
                for (int j=0; j<level1Elements.getLength();j++) {
                    Node level1Element = level1Elements.item(j);

                    if (level1Element.getNodeType()==Node.TEXT_NODE) {
                        // Each text child overwrites the previous one, so the result is the last
                        // text node of the last matching element; for example
                        // <LicenseKey>abc</LicenseKey> gives abc.
                        elementValue = level1Element.getNodeValue();
                    }
                }
            }
        }
        return elementValue;
    }
}
