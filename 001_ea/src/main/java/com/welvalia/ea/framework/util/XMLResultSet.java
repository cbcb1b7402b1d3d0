/*
 * Plain mutable holder pairing a result string with a Range; both fields start null and setters
 * store whatever is passed, unchecked.
 */
package com.welvalia.ea.framework.util;

import com.welvalia.ea.framework.data.pagination.Range;

/**
 * XML result together with the pagination range it covers.
 *
 */
public class XMLResultSet {
    private String resultXML;
    /**
     * Nothing here ties this range to the XML content; callers must keep the two consistent.
     */
    private Range range;

    public String getResultXML() {
        return resultXML;
    }

    public void setResultXML(String resultXML) {
        this.resultXML = resultXML;
    }

    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }
}
