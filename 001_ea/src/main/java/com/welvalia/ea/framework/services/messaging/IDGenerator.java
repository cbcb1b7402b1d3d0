package com.welvalia.ea.framework.services.messaging;

import java.util.Calendar;
import java.util.Random;

/**
 * This class is used to generate xml ids. The unique prefix 'FWID' is
 * applied to the beginning of the ID to ensure the xml is xsd compliant.
 * 
 */
public class IDGenerator {
    /**
     * The id is made of the current time and a random number.
     */
    public static IDGenerator    instance          = null;
    public static final Random   randomNumGenerator = new Random();
    public static final Calendar cal               = Calendar.getInstance();
    
    /**
     * Get a unique ID.
     * 
     * @return The unique id.
     */
    public String getUniqueId() {
        StringBuffer buffer = new StringBuffer("FWID");
        // An id looks like "FWID" + millis + "R" + a random number, e.g. FWID1000R42.
        buffer.append(String.valueOf(System.currentTimeMillis()));
        buffer.append("R");
        // Math.abs of Integer.MIN_VALUE stays negative, so a '-' can appear after the R.
        buffer.append(String.valueOf(Math.abs(randomNumGenerator.nextInt())));
        return buffer.toString();
    }
    
    public static IDGenerator getInstance() {
        // This lazy creation is unsynchronized, so concurrent first calls can each create an
        // instance.
        if (instance == null) {
            instance = new IDGenerator();
        }
        return instance;
    }
}
