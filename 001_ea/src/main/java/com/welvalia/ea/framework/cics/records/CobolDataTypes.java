/*
 * Records, as string constants, which Java type to use for each kind of COBOL picture clause, and
 * keeps a map of field values keyed by name. addElement and addIndex both write into that same
 * map, so an element and an index given the same name overwrite each other.
 */
package com.welvalia.ea.framework.cics.records;

import java.math.BigDecimal;
import java.util.HashMap;

public class CobolDataTypes
		 {
	public static final String PicX = "Use String for X(n)";
	/**
	 * Each numeric width gets the smallest Java type that holds all its digits: 9(4) tops out at
	 * 9999, which fits a Short (max 32767), and 9(9) fits an Integer.
	 */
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
	 * Raw map keyed by element or index name; a later put with an existing name replaces the
	 * earlier value.
	 */
	private HashMap element = new HashMap();

	public void addElement(String indexName, Object obj) {

		try {
			element.put(indexName, obj);
		} catch (Exception e) {
		}
	}
	
	public void addIndex(String indexName, Object obj) {

		try {
			element.put(indexName, obj);
		} catch (Exception e) {
		}
	}
	
	
	public static void main(String[] args) {
		
		try {
		    Class longClass = Class.forName("java.lang.Integer");
		    Integer longObject = new Integer(6);
		    
		    if(longClass.getName().equals("Integer")){
		    }
		  } catch(Exception e){
		  }
		  
		  String text = "6";
		  new Integer(6);
		  new Short(text);
		  new Long(6L);
		  new BigDecimal(6.0);


	}
}
