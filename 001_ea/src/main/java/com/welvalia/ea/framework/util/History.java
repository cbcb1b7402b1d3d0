/*
 * Holds one page's stored response (data, content type, length, file name, configuration and hit
 * count) under a numeric key. HistoryMap hands these objects out in turn, giving a reused one a
 * new key and calling clear. The static helpers keep the current one in a request attribute so
 * that later code in the same request can reach it.
 */
package com.welvalia.ea.framework.util;

import com.welvalia.ea.framework.config.GlicApplicationConfig;

import javax.servlet.http.HttpServletRequest;

/**
 * The <code>History</code> holds the content of a page
 * kept in the <code>HistoryMap</code>.
 *
 */

public class History {

    /**
     * The key used for the <code>History</code> object in the
     * <code>HttpServletRequest</code>.
     */
    private static final String HISTORY =
        "com.welvalia.ea.framework.history.HISTORY";


    private long key;
    private int hitCount = 0;
    private String contentType;
    private int contentLength;
    private Object data;
    private String fileName;
    private GlicApplicationConfig config;

    /**
     * Constructs a new instance of <code>History</code>
     *
     * @param key the key value that uniquely identifies this <code>History</code>
     */
    public History(long key) {
        this.key = key;
    }

    /**
     * Resets this <code>History</code> object.
     */
    public void clear() {
        // Only type, data and length are reset; key, hit count, file name and config survive, so a
        // reused History keeps its old file name until it is set again. getContentType returns
        // null after this, since the text/html default applies only through setContentType.
        contentType = null;
        data = null;
        contentLength = 0;
    }


    public static History getHistory(HttpServletRequest request) {
        // A null request yields null instead of throwing; otherwise the result stays null until
        // setHistory has run on this request.
        if (request == null)
            return null;
        return (History) request. getAttribute(History.HISTORY);
    }

    public static void setHistory(History history,
                                  HttpServletRequest request) {
        if (request != null)
            request.setAttribute(History.HISTORY, history);
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public Object getData() {
        return this.data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        // Null falls back to text/html, so once set, the type is never null.
        if (contentType == null)
            this.contentType = "text/html";
        else
            this.contentType = contentType;
    }

    public int getHitCount() {
        return hitCount;
    }

    public void setHitCount(int count) {
        this.hitCount = count;
    }

    public long getKey() {
        return key;
    }

    /**
     * HistoryMap, in the same package, calls this to rekey a reused object.
     */
    protected void setKey(long key) {
        this.key = key;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fname) {
        this.fileName = fname;
    }

    public GlicApplicationConfig getConfig () {
        return config;
    }

    public void setConfig( GlicApplicationConfig config) {
        this.config = config;
    }
}
