package com.welvalia.ea.cms;

/**
 * Exception thrown by the CMS services
 * 
 */

public class CMSException extends Exception {
    /**
     * Checked exception used to report failures from connections and statements.
     */
    public CMSException() {
        super();
    }

    /**
     * The explanation becomes the exception message.
     */
    public CMSException(String explanation) {
        super(explanation);
    }

}
