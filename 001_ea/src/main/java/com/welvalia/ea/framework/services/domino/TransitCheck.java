package com.welvalia.ea.framework.services.domino;

import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;

import java.util.HashMap;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;

/**
 * This service policy class represents a TransitCheck. An instance of this class is
 * contained in the Domino Service.
 */
public class TransitCheck implements IDominoProduct {
	
	/**
	 * Holds one employee's order of eight card quantities, which docSave writes as a new Notes
	 * document. Only parent and databaseType are validated. Name, viewType and the order fields
	 * are assigned as given.
	 */
	private String name;
	 private String databaseType;
	 private String viewType;
	 private DominoService parent;
	 private GlicErrors errors;
	 private GlicError error;


	 private String priceListView;

	 private String employeeName;

	 private String socialSecurity;

	 private String department;

	 private String departmentNumber;

	 private String mailStation;

	 private String location;

	 private Double quantity1;

	 private Double quantity2;

	 private Double quantity3;

	 private Double quantity4;

	 private Double quantity5;

	 private Double quantity6;

	 private Double quantity7;

	 private Double quantity8;

	private HashMap dominoqueries = new HashMap();

    /**
     * Constructor
     */
    public TransitCheck() {
    }

    /** Setter method for name
     * @param name 
     */
    public void setName(String name) {
        this.name = name;
    }

    /** Getter method for name
     * @return name
     */
    public String getName() {
        return this.name;
    }

    /** Setter method for parent
     * @param parent 
     */
     public void setParent(DominoService parent) throws Exception{
    	 // Parent must be non-null.
    	 validateParameter(parent);
         this.parent = parent;
     }

    /** Getter method for parent
     * @return parent
     */
    public DominoService getParent() {
        return this.parent;
    }

    /** Setter method for databaseType
     * @param databaseType 
     */
    public void setDatabaseType(String databaseType) throws Exception{
    	// Rejects null or blank values, so a failed call leaves the previous value.
    	validateParameter(databaseType);
        this.databaseType = databaseType;
     }

    /** Getter method for databaseType
     * @return databaseType
     */
    public String getDatabaseType() throws Exception {
         return this.databaseType;
    }

    private void validateParameter(Object param) throws Exception{
        if(param==null)
          throw new Exception("Parameter cannot be null");
        else if((param instanceof String) && (((String)param).trim().length()==0))
          throw new Exception("Parameter cannot be blank");
        else
          return;
   }

    /** Getter method for viewType
     * @return viewType
     */
    public String getViewType(){
         return this.viewType;
    }

    /** Setter method for viewType
     * @param viewType 
     */
    public void setViewType(String viewType){
         this.viewType = viewType;
    }

    /** Adds a dominoquery
     * @param dominoquery
     */
    public final void addDominoQuery(DominoQuery dominoquery) throws Exception {
       synchronized(dominoqueries) {
        dominoqueries.put(dominoquery.getName(), dominoquery);
        dominoquery.setParent(this);
       }
    }

    /** Finds a dominoquery
     * @param name
     * @return dominoquery
     */
    public final DominoQuery findQuery(String name)  throws Exception{
     return (DominoQuery)dominoqueries.get(name);
    }
    
    /**
	 * @return Returns the departmentNumber.
	 */
	public String getDepartmentNumber() {
		return departmentNumber;
	}
	
	/**
	 * @return Returns the dominoqueries.
	 */
	public HashMap getDominoqueries() {
		// Returns the live map, so changes made by callers bypass the lock that addDominoQuery
		// takes.
		return dominoqueries;
	}
	
	/**
	 * @return Returns the employeeName.
	 */
	public String getEmployeeName() {
		return employeeName;
	}
	/**
	 * @return Returns the error.
	 */
	public GlicError getError() {
		return error;
	}
	/**
	 * @return Returns the errors.
	 */
	public GlicErrors getErrors() {
		return errors;
	}
	/**
	 * @return Returns the mailStation.
	 */
	public String getMailStation() {
		return mailStation;
	}
	/**
	 * @return Returns the quantity1.
	 */
	public Double getQuantity1() {
		return quantity1;
	}
	/**
	 * @return Returns the quantity2.
	 */
	public Double getQuantity2() {
		return quantity2;
	}
	/**
	 * @return Returns the quantity3.
	 */
	public Double getQuantity3() {
		return quantity3;
	}
	/**
	 * @return Returns the quantity4.
	 */
	public Double getQuantity4() {
		return quantity4;
	}
	/**
	 * @return Returns the quantity5.
	 */
	public Double getQuantity5() {
		return quantity5;
	}
	/**
	 * @return Returns the quantity6.
	 */
	public Double getQuantity6() {
		return quantity6;
	}
	/**
	 * @return Returns the quantity7.
	 */
	public Double getQuantity7() {
		return quantity7;
	}
	/**
	 * @return Returns the quantity8.
	 */
	public Double getQuantity8() {
		return quantity8;
	}
	/**
	 * @return Returns the socialSecurity.
	 */
	public String getSocialSecurity() {
		return socialSecurity;
	}
	/**
	 * @param departmentNumber The departmentNumber to set.
	 */
	public void setDepartmentNumber(String departmentNumber) {
		this.departmentNumber = departmentNumber;
	}
	/**
	 * @param dominoqueries The dominoqueries to set.
	 */
	public void setDominoqueries(HashMap dominoqueries) {
		// Replaces the map that addDominoQuery locks on. A thread already inside that lock still
		// holds the old map.
		this.dominoqueries = dominoqueries;
	}
	/**
	 * @param employeeName The employeeName to set.
	 */
	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}
	/**
	 * @param error The error to set.
	 */
	public void setError(GlicError error) {
		this.error = error;
	}
	/**
	 * @param errors The errors to set.
	 */
	public void setErrors(GlicErrors errors) {
		this.errors = errors;
	}
	/**
	 * @param mailStation The mailStation to set.
	 */
	public void setMailStation(String mailStation) {
		this.mailStation = mailStation;
	}
	/**
	 * @param quantity1 The quantity1 to set.
	 */
	public void setQuantity1(Double quantity1) {
		this.quantity1 = quantity1;
	}
	/**
	 * @param quantity2 The quantity2 to set.
	 */
	public void setQuantity2(Double quantity2) {
		this.quantity2 = quantity2;
	}
	/**
	 * @param quantity3 The quantity3 to set.
	 */
	public void setQuantity3(Double quantity3) {
		this.quantity3 = quantity3;
	}
	/**
	 * @param quantity4 The quantity4 to set.
	 */
	public void setQuantity4(Double quantity4) {
		this.quantity4 = quantity4;
	}
	/**
	 * @param quantity5 The quantity5 to set.
	 */
	public void setQuantity5(Double quantity5) {
		this.quantity5 = quantity5;
	}
	/**
	 * @param quantity6 The quantity6 to set.
	 */
	public void setQuantity6(Double quantity6) {
		this.quantity6 = quantity6;
	}
	/**
	 * @param quantity7 The quantity7 to set.
	 */
	public void setQuantity7(Double quantity7) {
		this.quantity7 = quantity7;
	}
	/**
	 * @param quantity8 The quantity8 to set.
	 */
	public void setQuantity8(Double quantity8) {
		this.quantity8 = quantity8;
	}
	/**
	 * @param socialSecurity The socialSecurity to set.
	 */
	public void setSocialSecurity(String socialSecurity) {
		this.socialSecurity = socialSecurity;
	}
	
	/**
	 * @return Returns the department.
	 */
	public String getDepartment() {
		return department;
	}
	/**
	 * @param department The department to set.
	 */
	public void setDepartment(String department) {
		this.department = department;
	}
	
	/**
	 * @return Returns the location.
	 */
	public String getLocation() {
		return location;
	}
	/**
	 * @param location The location to set.
	 */
	public void setLocation(String location) {
		this.location = location;
	}
	/**
	 * This function saves the data from a data transfer object into Notes database.
	 * @param ns  -reference to the Notes session
	 */
	public boolean docSave(Session ns) throws Exception {
		// A fresh error container is created on every call and is exposed through getErrors.
		this.errors = new GlicErrors();
		try {
			// The empty server name opens the database locally, using databaseType as the file
			// name.
			Database db = ns.getDatabase("", this.databaseType);
			
			//Retrieve Price List Document
			
			View view = db.getView(getPriceListView());
			Document docMaster = view.getFirstDocument();
			HashMap hashMasterFields = new HashMap();
			
			// Builds a price map keyed by each document's Card item. If two documents share a
			// Card, the later one in view order wins.
			while(docMaster!=null)
			{
				hashMasterFields.put(docMaster.getItemValueString("Card"), 
									new Double(docMaster.getItemValueDouble("Denomination")));
				docMaster = view.getNextDocument(docMaster);
			}
			
			//Get each card's cost
			Double cost1 = (Double) hashMasterFields.get("MetroCard1");
			Double cost2 = (Double) hashMasterFields.get("MetroCard2");
			Double cost3 = (Double) hashMasterFields.get("MetroCard3");
			Double cost4 = (Double) hashMasterFields.get("MetroCard4");
			Double cost5 = (Double) hashMasterFields.get("MetroCard5");	
			Double cost6 = (Double) hashMasterFields.get("TransitChek1");
			Double cost7 = (Double) hashMasterFields.get("TransitChek2");
			Double cost8 = (Double) hashMasterFields.get("TransitChek3");
			
			
			//create document
			Document doc = db.createDocument();
			
			doc.appendItemValue("EmployeeName", getEmployeeName());
			// Moves everything before the first space to the end. For example, "First Middle Last"
			// becomes "Middle Last First". A name with no space is stored unchanged.
			int nIndex = getEmployeeName().indexOf(" ");
            String strLFName;
			if(nIndex != -1)
			{
				strLFName = new StringBuffer(getEmployeeName().substring(nIndex+1)).append(" ").append(getEmployeeName().substring(0,nIndex)).toString();     
	        }  
			else
			{
				strLFName = getEmployeeName();
	        }
			doc.appendItemValue("ViewLFName", strLFName);
			doc.appendItemValue("SocialSecurity", getSocialSecurity());
			doc.appendItemValue("Department", getDepartment());
			doc.appendItemValue("DepartmentNumber", getDepartmentNumber());
			doc.appendItemValue("MailStation", getMailStation());
			doc.appendItemValue("Location", getLocation());
			doc.appendItemValue("Quantity1", (getQuantity1()));
			doc.appendItemValue("Quantity2", (getQuantity2()));
			doc.appendItemValue("Quantity3", (getQuantity3()));
			doc.appendItemValue("Quantity4", (getQuantity4()));
			doc.appendItemValue("Quantity5", (getQuantity5()));	
			doc.appendItemValue("Quantity6", (getQuantity6()));
			doc.appendItemValue("Quantity7", (getQuantity7()));
			doc.appendItemValue("Quantity8", (getQuantity8()));
			
			doc.appendItemValue("Cost1", cost1);
			doc.appendItemValue("Cost2", cost2);
			doc.appendItemValue("Cost3", cost3);
			doc.appendItemValue("Cost4", cost4);
			doc.appendItemValue("Cost5", cost5);	
			doc.appendItemValue("Cost6", cost6);
			doc.appendItemValue("Cost7", cost7);
			doc.appendItemValue("Cost8", cost8);
			
			// Each Total item is cost times quantity. For example, a cost of 20.0 and a quantity
			// of 3.0 give a Total of 60.0.
			doc.appendItemValue("Total1", (cost1.doubleValue()*getQuantity1().doubleValue()));
			doc.appendItemValue("Total2", (cost2.doubleValue()*getQuantity2().doubleValue()));
			doc.appendItemValue("Total3", (cost3.doubleValue()*getQuantity3().doubleValue()));
			doc.appendItemValue("Total4", (cost4.doubleValue()*getQuantity4().doubleValue()));
			doc.appendItemValue("Total5", (cost5.doubleValue()*getQuantity5().doubleValue()));
			doc.appendItemValue("Total6", (cost6.doubleValue()*getQuantity6().doubleValue()));
			doc.appendItemValue("Total7", (cost7.doubleValue()*getQuantity7().doubleValue()));
			doc.appendItemValue("Total8", (cost8.doubleValue()*getQuantity8().doubleValue()));
			
			// Unboxes the Doubles. With costs of 20 and 40 and quantities of 2 and 1, the
			// MetroCard total is 20*2 + 40*1 = 80.
			double totalMetroCard = ((cost1*getQuantity1())+(cost2*getQuantity2())+(cost3*getQuantity3())
									+(cost4*getQuantity4())+(cost5*getQuantity5()));
			doc.appendItemValue("TotalMetroCard", new Double(totalMetroCard));
			double totalTransitChek = ((cost6*getQuantity6())+(cost7*getQuantity7())+(cost8*getQuantity8()));
			doc.appendItemValue("TotalTransitChek", new Double(totalTransitChek));
			doc.appendItemValue("TotalSum", new Double((totalMetroCard+totalTransitChek)));
			// Every document created here starts with ExportFlag set to "N".
			doc.appendItemValue("ExportFlag", "N");
			doc.appendItemValue("Form", "TransitChek");

			// Each group is capped at 300 on its own, and exactly 300 passes. If both groups
			// exceed the cap, only the MetroCard message is raised. The check runs after the items
			// are built but before save, so a rejected order is never saved.
			if(totalMetroCard>300)
			{
				throw new Exception("Metrocard total cannot exceed 300");
			}
			else if(totalTransitChek>300)
			{
				throw new Exception("TransitChek total cannot exceed 300");
			}
			return doc.save();
		}
		catch(NotesException ne)
		{
			// Only NotesException is rewrapped, keeping just its text. The limit exceptions
			// propagate as thrown.
			throw new Exception(ne.text);
		}
					
	}
	/**
	 * @return Returns the priceListView.
	 */
	public String getPriceListView() {
		return priceListView;
	}
	/**
	 * @param priceListView The priceListView to set.
	 */
	public void setPriceListView(String priceListView) {
		this.priceListView = priceListView;
	}
}
