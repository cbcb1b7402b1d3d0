package com.welvalia.ea.framework.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Map of maps. MasterMap is the collection of all maps.
 */
public class NestedMap {

    /**
     * Maps a map name to its inner map; neither level is synchronized.
     */
    private Map masterMap = null;

    /**
     * DEFAULT is the default value
     */
    public static final String DEFAULT = "DEFAULT";

    /**
     * Constructor.
     */
    public NestedMap() {
        masterMap = new HashMap();
    }

    /**
     * Adds add a new map to the NestedMap.
     * 
     * @param name
     *            name under which the map is stored.
     * @param map
     *            the map to store in the masterMap.
     */
    public void addMap(String name, Map map) {
        // Replaces any existing map under the same name; the given map is stored, not copied.
        masterMap.put(name, map);
    }

    /**
     * Adds the entry to the named map, creating that map if it does not exist.
     * 
     * @param mapName
     *            name of the map in masterMap
     * @param entryName
     *            name of the entry
     * @param obj
     *            the value to store
     */
    public void putEntry(String mapName, String entryName, Object obj) {
        Map detailMap = (Map) masterMap.get(mapName);
        if (null == detailMap) {
            // Created lazily, so a map exists once any entry has been put under its name.
            detailMap = new HashMap();
            addMap(mapName, detailMap);
        }
        detailMap.put(entryName, obj);
    }

    /**
     * Use this method if you know the APPLICATION and ENTRY name to retrieve
     * unique APPLICATION specific ENTRY value.
     *  
     * @param mapName
     *            name of the map in masterMap
     * @param entryName
     *            name of the entry
     * @return the entry, or null if the map or entry does not exist
     */
    public Object getEntry(String mapName, String entryName) {
        Map detailMap = (Map) masterMap.get(mapName);
        if (null == detailMap) {
            // Callers cannot tell a missing map from a missing entry or a stored null value.
            return null;
        }
        return detailMap.get(entryName);
    }

    /**
     * Returns an iterator over the entries of a given map.
     * 
     * @param mapName
     *            name of the map in masterMap
     * @return iterator over the values of the map, or null if the map does
     *         not exist
     */
    public Iterator getEntries(String mapName) {
        Map detailMap = (Map) masterMap.get(mapName);
        if (null == detailMap) {
            return null;
        }
        // Iterates the live values, so changes to the map during iteration can throw
        // ConcurrentModificationException.
        return detailMap.values().iterator();

    }

    /**
     * Returns the entry from the DEFAULT map.
     * 
     * @param entryName
     *            entry name
     * @return entry object
     */
    public Object getEntry(String entryName) {

        // Shorthand for the DEFAULT map; putEntry(String, Object) writes to the same map.
        return (getEntry(DEFAULT, entryName));

    }

    /**
     * Puts an entry into the nested map under the DEFAULT map.
     * 
     * @param entryName
     *            name of the entry
     * @param obj
     *            the value to store
     */
    public void putEntry(String entryName, Object obj) {
        putEntry(DEFAULT, entryName, obj);
    }
}
