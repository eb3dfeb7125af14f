/*
 * String helpers for VAST XML: cutting the ad markup out of a CDATA-wrapped document, replacing
 * the five standard XML entities, and collecting the distinct non-blank text nodes of a document.
 * sliceBetween does the cutting and returns its trimmed input unchanged when the input does not
 * start with the opening marker.
 */
package p.haeg.ads;

import android.text.Html;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlTextUtils {

    /**
     * Applies two nested slices: first the CDATA contents, then the ad element inside them. A
     * slice whose text does not start with its marker leaves that text only trimmed, so a document
     * without CDATA goes straight to the ad-element slice. Null or empty input is returned as is.
     */
    public static String extractAdMarkup(String vastXml) {
        if (TextUtils.isEmpty(vastXml)) {
            return vastXml;
        }

        // First slice the CDATA section
        String adMarkUp = sliceBetween(vastXml, "<![CDATA[", "]]&gt;");

        // Then slice the ad element
        return sliceBetween(adMarkUp, "<tns:Ad>", "</tns:Ad>");
    }

    /**
     * &amp; is replaced after &lt;, so "&amp;lt;" becomes "<" rather than "&lt;".
     */
    public static String unescapeXml(String safe) {
        return safe.replace("&lt;", "<").replace("&amp;", "&").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'");
    }

    /**
     * Returns an empty set for null or empty input. Whitespace-only text is skipped, HTML entities
     * in the remaining text are decoded, and the set drops duplicates. Malformed XML throws
     * XmlPullParserException.
     */
    public static Set<String> parseTextNodes(String xml) throws XmlPullParserException, IOException {
        Set<String> nodeTextList = new HashSet();
        if (TextUtils.isEmpty(xml)) {
            return nodeTextList;
        } else {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));

            // Loops until event 1, which is XmlPullParser.END_DOCUMENT.
            for(int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                if (eventType == XmlPullParser.TEXT) {
                    String text = parser.getText().trim();
                    if (text.length() > 0) {
                        CharSequence htmlDecodedText = Html.fromHtml(text);
                        nodeTextList.add(htmlDecodedText.toString());
                    }
                }
            }

            return nodeTextList;
        }
    }

    /**
     * Example: sliceBetween("  <a>x</b>y ", "<a>", "</b>") trims the input, drops "<a>" and cuts
     * at the first "</b>", giving "x". If the closing marker is missing, the text after the
     * opening marker is returned and the miss is logged. str must be non-null.
     */
    public static String sliceBetween(String str, String from, String to) {
        String result = str.trim();

        if (result.length() > 0 && result.startsWith(from)) {
            result = result.substring(from.length());
            int lastIndex = result.indexOf(to);

            if (lastIndex != -1 && lastIndex <= result.length()) {
                result = result.substring(0, lastIndex);
            } else {
                Logger.log("Slice - Didn't find: " + to, true);
            }
        }

        return result;
    }
}
