/*
 * Holds advice text that pairs COBOL picture clauses with Java types, plus an instance map filled
 * by name or by index; main only builds sample wrapper values.
 */
package com.welvalia.ea.framework.adapters.cics;

import java.math.BigDecimal;
import java.util.HashMap;

public class CobolDataTypes {
    /**
     * Each constant is human-readable hint text rather than a type code, so it can only be shown
     * or compared as text.
     */
    public static final String PicX = "Use String for X(n)";
    public static final String PicType94 = "Use Short for max 9(4)";
    public static final String PicType99 = "Use Integer for max 9(9)";
    public static final String PicType918 = "Use Long for max 9(18)";
    public static final String PicType919 = "Use BigDecimal for 9(19) and above";

    public static final String PicTypeEditedNumeric = "Use String";
    public static final String PicTypeSignLeadingTrailing = "Use String";
    public static final String PicTypeBlankWhenZero = "Use String";
    public static final String PicTypeJustified = "Use String";
    public static final String PicTypeDecimal = "Use BigDecimal";
    public static final String PicTypeComp3 = "Use BigDecimal";

    /**
     * Raw HashMap shared by addElement and addIndex; both write to one key space, so an index
     * string equal to an element name replaces that entry.
     */
    private HashMap element = new HashMap();

    public void addElement(String name, Object value) {
        try {
            element.put(name, value);
        } catch (Exception e) { // ignored
        }
    }

    public void addIndex(String index, Object value) {
        try {
            element.put(index, value);
        } catch (Exception e) { // ignored
        }
    }


    public static void main(String[] args) {
        try {
            Class c = Class.forName("java.lang.Integer");
            Object obj = new Integer(6);
            boolean test = (c.getName().equals("Integer"));
        } catch (Exception e) {}
        String test = "6";
        Object n = new Integer(6);
        // Short parses the decimal text here; text that is not a number would throw
        // NumberFormatException, which nothing in main catches.
        n = new Short(test);
        n = new Long(6);
        n = new BigDecimal(6.0);
    }


}
