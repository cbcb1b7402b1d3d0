package com.welvalia.ea.framework.util;

import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Constructs a <code>HistoryMap</code> object. <code>HistoryMap</code>
 * keeps a fixed number of <code>History</code> objects, reusing
 * them in turn, each identified by a random key.
 *
 */

public class HistoryMap {

	/**
     * The key used for the <code>HistoryMap</code> object in the
     * <code>HttpSession</code>.
     */
    private static final String HISTORY_MAP =
        "com.welvalia.ea.framework.history.HISTORY_MAP";

    /**
     * The name of the property identifying the max number of history objects
     * that could be maintained in the map.
     */
    private static final String PROPERTY_MAX_PAGES =
        "com.welvalia.ea.framework.history.MAX_PAGES";


    /**
     * The maximum number of pages that will be maintained
     * in the page history map at any given time.
     *
     */
    private short maxPages = 0;

    public static final String PAGE_KEY = "ea.page.key";

    /**
     * keys[i] holds the key of histories[i]; the two arrays always have the same length.
     */
    private long [] keys;
    private History [] histories;
    /**
     * Starts at -1 so that the first call to getNextHistory uses slot 0.
     */
    private int currentPosition = -1;

    /**
     * The random number generator that is used to generate random number
     * for cross reference key of the history object.
     *
     */
    private Random random = new Random();

    /**
     * Flag for disabling the history feature; it is not read.
     *
     */
    private boolean bDisableHistory = false;

    /**
     * Creates a map sized from the MAX_PAGES system property.
     */
    public HistoryMap() {

        // start from no pages so that the arrays of this map are allocated
        maxPages = 0;
        // Values above 20 are capped at 20. A missing or malformed property gives 7. A value of
        // zero or below is kept as it is.
        short mPages = 0;

        try {
            String strMaxPages = System.getProperty(PROPERTY_MAX_PAGES);
            mPages = Short.parseShort(strMaxPages);
            //add range checking now in case of getting erroneous value of
            //max record count
            if (mPages > 20)
                mPages = 20;
        } catch (Exception e) {
            // Both a missing property and text that is not a number end up here.
            mPages = 7;
        }

        // Because maxPages was reset to 0, setMaxPages does not return early and always allocates
        // this map's arrays. A negative value makes the array allocation throw.
        setMaxPages( mPages );
    }


    /**
     *
     * Set the maximum number of pages in the map
     *
     * @param mPages The maximum number of pages
     *
     */
    public synchronized void setMaxPages( short mPages) {

        // If the size is unchanged nothing happens, which would leave a new map with null arrays
        // if the reset above were removed.
        if (mPages == maxPages)
            return;

        long [] newKeys = new long[mPages];
        // Copies the smaller of the old and new sizes. For example, going from 7 to 5 keeps slots
        // 0 to 4; going from 5 to 7 leaves two empty slots.
        int length = (maxPages < mPages)? (int)maxPages: (int)mPages;
        if (length >  0)
            System.arraycopy(keys, 0, newKeys, 0, length);
        keys = newKeys;
        History [] newHistories = new History[mPages];
        if (length > 0)
            System.arraycopy(histories, 0, newHistories, 0, length);
        histories = newHistories;
        maxPages = mPages;
    }


    /**
     * Gets the next available <code>History</code> object. The position
     * moves forward and wraps around after maxPages. A new
     * <code>History</code> object is created for an empty position,
     * otherwise the existing one is given a new key, cleared and returned.
     *
     * @return The <code>History</code> object, or null if no pages are kept.
     */
    public synchronized History getNextHistory() {

       currentPosition++;
       // Wraps around, so slots are reused in turn. With 7 pages, the eighth call overwrites slot
       // 0.
       if (currentPosition >= maxPages)
           currentPosition = 0;
       // With no pages the method returns null. This check comes after the position changes, and
       // the position stays 0.
       if (maxPages <= 0 )
           return null;
       // Math.abs(Long.MIN_VALUE) is still negative, so a negative key is possible, though rare.
       long key = Math.abs(random.nextLong());
       keys[currentPosition] = key;
       History history = histories[currentPosition];
       if (history == null) {
           history = new History(key);
           histories[currentPosition] = history;
       } else {
           // The object is reused, so whoever held the old key can no longer find it through
           // getHistory.
           history.setKey(key);
       }
       history.clear();

       return history;

    }

    /**
     * Gets the <code>History</code> object, if there is one, for the given key
     *
     * @param key The key used to find a <code>History</code>
     * @return The <code>History</code> object that matches the key
     */
    public History getHistory(long key) {
        History result = null;
        // This method is not synchronized, so it can run at the same time as getNextHistory. An
        // unused slot holds key 0, so looking up 0 can return null or an old entry.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                result = histories[i];
                break;
            }
        }
        return result;
    }

    /**
     * This static method returns the <code>HistoryMap</code> from
     * the session of the <code>HttpServletRequest</code>. If one is not already
     * found in the session, a new one is created and placed there.<p>
     *
     * @param request current request
     * @return the <code>HistoryMap</code> from the session
     */
    public static HistoryMap getHistoryMap(HttpServletRequest request) {

        if (request == null)
            return null;

        // A session is created if there is none, so calling this method always leaves the request
        // with a session.
        HttpSession session = request.getSession(true);
        HistoryMap map =  (HistoryMap)session.getAttribute(HISTORY_MAP);
        if (map == null) {
            map = new HistoryMap();
            // Checking for the map and then setting it are two separate steps, so two requests at
            // the same time can each create a map, and the one stored last is kept.
            session.setAttribute(HISTORY_MAP, map);
        }
        return map;
    }


    /**
     * Find the key for history map from the request parameters
     *
     * @param request the current <code>HttpServletRequest</code>
     * @return the page key, or -1 if it is missing or not a number
     */
    public static long getPageKey(HttpServletRequest request) {

        long key=-1;

        String strKey = request.getParameter(PAGE_KEY);
        try
        {
            // Stays -1 when the parameter is missing or not a number, because parseLong throws for
            // null and for malformed text.
            key = Long.parseLong(strKey);
        }
        catch (Exception e) {

        }
        return key;
    }

}
