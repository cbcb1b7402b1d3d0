package com.welvalia.ea.framework.services;

import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.config.ServiceConfig;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.welvalia.ea.framework.util.JNDIFactory;
import com.ibm.wsdl.extensions.soap.SOAPBodyImpl;
import com.ibm.wsdl.xml.WSDLReaderImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.NamingException;
import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.xml.WSDLReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.uddi4j.UDDIException;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.AccessPoint;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.BindingDetail;
import org.uddi4j.response.BusinessDetail;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelList;
import org.uddi4j.transport.TransportException;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.TModelBag;

/**
 * Basic Configuration for Web Service.
 *
 */
public class WebService extends ServiceConfig { 
	
    /**
     * Mode values are sums of the parts present: business 1, service 2, tModel 4, so 7 means all
     * three.
     */
    private static final byte TMODEL_BUSINESS_SERVICE = 7 ;
	private static final byte TMODEL_BUSINESS = 5 ;
	private static final byte TMODEL = 4 ;
	private static final byte BUSINESS_SERVICE = 3 ;
	private static final byte BUSINESS = 1 ;
	private static final byte NO_MODE = 0 ;
	
	/** Logger */
	protected static transient Log log = 
		LogFactory.getLog(WebService.class.getName());
		
	/** The findQualifiers for the service */
    private FindQualifiers findQualifiers;

	/** The businessinput for the Web service */
	private WSBusinessInput businessInput;
	
	/** The tModelDetail for the Web service */
	private TModelDetail  tModelDetail;
	
	/** The proxy to the UDDI server */
	private UDDIProxy uddiServerProxy;
	
	// .The business entity 
	private BusinessEntity business;

	// .The business service
	private BusinessService  service;
	
	// .Vector of tModels
	private Vector tModels;
	
	// .The binding template
	private BindingTemplate  bindingTemplate;
	
	// .The access point from the binding template
	private AccessPoint accessPoint;
	
	// Map containing methods and its namespaces
	private HashMap methodMap;
	
	private byte inputMode = NO_MODE;
	
	/**
     * Indicate whether this service is initialized.
     */
    private boolean bInitialized = false;
    
	// Fields Related to the publication of a service.
	
	/** UDDI User Id (The login id to the UDDI registry) */ 
	private static String uddiUserID = "UNAUTHENTICATED";
	
	/**  UDDI User password */ 
	private static String uddiPassword = "UNAUTHENTICATED";	
	
	/** The JNDI name for the 'publish URL of UDDI registry' */ 
	private String publishURLJndiName;
	
	/** The Publish URL of the UDDI registry */ 
	private String publishURL;

	/** Constructor */
	public WebService() {
		super();
		this.setServiceType("WEB");
		this.findQualifiers = new FindQualifiers();
	}
    
	/**
     * Get the businessInput of this Web service·
     * @return  WSBusinessInput.
     */
    public WSBusinessInput getBusinessInput() {
        return businessInput;
    }

    /**
     * Set the 'businessInput' object
     *
     * @param businessInput WSBusinessInput object
     */
    public void setBusinessInput(WSBusinessInput businessInput) {
	   this.businessInput = businessInput;
    }

    /**
     * Get the TModelDetail of this Web service.
     * @return  TModelDetail object.
     */
    public TModelDetail getTModelDetail() {
        return tModelDetail;
    }

    /**
     * set the TModelDetail of this Web service.
     * @param modelDetail object to be set
     */
    public void setTModelDetail(TModelDetail modelDetail) {
        tModelDetail = modelDetail;
    }
       
    /**
	 * Adds a find qualifier in a synchronized manner
	 * @param qualifier the find qualifier to add.
	 */
	public synchronized void
            addFindQualifier(FindQualifier qualifier) {	
		
		// The qualifier vector is created on first use, so the proxy's qualifiers never start out
		// null here.
		Vector vQualifiers = findQualifiers.getFindQualifierVector();		
        if (vQualifiers == null) {
           vQualifiers = new Vector(); 
           findQualifiers.setFindQualifierVector(vQualifiers);
        }
        vQualifiers.add(qualifier);
    }
	
	/**
	 * Adds a tModel input to the tModel detail in a synchronized manner
	 * @param tModelInput the tModel input to add.
	 */
	public synchronized void
            addTModelInput(WSTModelInput tModelInput) {
		
		// Creates the detail and its vector on first use; both apply to the fields init later
		// reads.
		TModelDetail tModelDetail = this.getTModelDetail();
		if (tModelDetail == null) {
		   tModelDetail = new TModelDetail();
		   this.setTModelDetail(tModelDetail);
		}
		Vector tModels = tModelDetail.getTModelVector();		
        if (tModels == null) {
           tModels = new Vector(); 
           this.getTModelDetail().setTModelVector(tModels);
        }
        tModels.add(tModelInput);
    }
	
	/**
	 * Initializes the WebService object.
	 * 
	 * @throws GlicException if fails in any of the following
	 * 				-- Invalid format for UDDI Registry Inquiry URL
	 * 				-- publish URL lookup fails
	 * 				-- invalid BusinessInput 
	 * 				-- invalid TModel Detail
	 * 
	 */
	
	public void init() throws GlicException {
		
		// A second init is a no-op; bInitialized is set only after every populate step succeeds,
		// so a failed init can be retried.
		if(this.isInitialized()){
			if(getServicesConfig().getApplicationConfig().getLogger().isDebugEnabled())
				getServicesConfig().getApplicationConfig().getLogger().debug("[WebService]: method : init : WebService already initialized");
			return;
		}
		
		// Determine the inputMode from the BusinessInput and the TmodelDetail object
		this.setInputMode();
		
		String url = null;
		
		try{
			
			// Creating the UDDI Server proxy
			if(uddiServerProxy == null){
				uddiServerProxy = new UDDIProxy();
				
				url = this.servicesConfig.getInquiryURL();
	    		
				// the inquiryURL and the publishURL must be specified while creating the UDDIProxy
	    		// object
	    		uddiServerProxy.setInquiryURL(url);
	    		if (this.getPublishURL() != null )
	    		   uddiServerProxy.setPublishURL (this.getPublishURL());
	    			}
	    		
			// Each mode populates only the parts it has input for; the order matters because
			// populateBinding reads the service and tModels set by the earlier steps.
			switch (inputMode) {
				case TMODEL_BUSINESS_SERVICE : this.populateBusiness();
											   this.populateBusinessService();
											   this.populateTModels();
											   this.populateBinding();
											   break;
				case TMODEL_BUSINESS : this.populateBusiness();
									   this.populateTModels();
									   break;
				case TMODEL : this.populateTModels();
							  break;
				case BUSINESS_SERVICE : this.populateBusiness();
										this.populateBusinessService();
										break;
				case BUSINESS : this.populateBusiness();
								break;
			}
			
			bInitialized = true;
			
		} catch(MalformedURLException me) {
			getServicesConfig().getApplicationConfig().getLogger().error("[WebService]: method : init : Invalid UDDI Registry URL", me);
			GlicErrors errors = new GlicErrors();
			GlicError error = new GlicError(Internals.getInternalResources(), "UDDI_REGISTRY_URL", url);
			errors.add(null, error);
			throw new GlicException(errors);
		} catch(NamingException ne){
			GlicErrors errors = new GlicErrors();
			GlicError error = new GlicError(Internals.getInternalResources(), "UDDI_REGISTRY_CONNECTION", ne.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		}
	}
	
	/**
	 * This method is used to set the inputMode 
	 */
	private void setInputMode(){
		if(tModelDetail != null){
			if (businessInput != null ){
				if (businessInput.getBusinessServices() != null )
					// tModel, business and businessService Detail.
					inputMode = this.TMODEL_BUSINESS_SERVICE; 
				else 
					// TModel and business Details Only.
					inputMode = this.TMODEL_BUSINESS;
			}else 
				//TModel Details Only.
				inputMode = this.TMODEL;
		} 
		else {
			if( businessInput != null ){
				if (businessInput.getBusinessServices() != null )
					// .business & businessService Details Only.
					inputMode = this.BUSINESS_SERVICE;
				else 	
					//.Business Details Only.
					inputMode = this.BUSINESS;
			}
		}		
	}
		
	/**
	 * Sets business from the first registry match; if none matches, a service with a key can still
	 * set it through populateBusinessService, and a business that is still null is an error.
	 */
	private void populateBusiness() throws GlicException {
		
		// getting the business entity from the businessInput.
		Vector businessEntityVector = findBusiness(businessInput);
    	if ((businessEntityVector != null) && (businessEntityVector.size() > 0)){
    		business = (BusinessEntity) businessEntityVector.elementAt(0);
    	}else{
    	// we neglect the business entity from the BusinessEntity Tag & consider the business etntity 
    	// from the BusienssServiceTag if it is specifed
    		if(businessInput.getBusinessServices() != null){
    			Vector serviceVector = businessInput.getBusinessServices().getBusinessServiceVector();
    			WSBusinessServiceInput serviceInput = null;
 	   			// Only the first entry that leads to a service does work, because
 	   			// populateBusinessService returns at once once service is set.
 	   			for(int i = 0; i < serviceVector.size(); i++ ){
 		   			serviceInput = (WSBusinessServiceInput) serviceVector.elementAt(i);
 		   			if( serviceInput.getServiceKey() != null)
 		   				this.populateBusinessService();
 		   			}
    			}
    	     }
    	if(business == null){
			GlicErrors errors = new GlicErrors();
			GlicError error = new GlicError(Internals.getInternalResources(), "WS_BUSINESS_NOT_FOUND", businessInput.getBusinessName());
			errors.add(null, error);
			throw new GlicException(errors);
    		}
    	}

	/**
	 * Finds the business entities matching the given business input, either by its key
	 * or by its name and search criteria.
	 * 
	 * @param businessInput the business to look for
	 * 
	 * @return Vector of BusinessEntity objects
	 * 
	 * @throws GlicException if the input is missing or the registry query fails.
	 */
	public Vector findBusiness(WSBusinessInput businessInput) throws GlicException {
		if(getServicesConfig().getApplicationConfig().getLogger().isDebugEnabled())
			getServicesConfig().getApplicationConfig().getLogger().debug("[WebService]: method :findBusiness");
		
		GlicErrors errors = null;
	   	GlicError error = null;
	   	
	   	try{
	   		// business populated by init and the business input are mutually exclusive
	   		if( (business == null) && (businessInput == null) )
	   			throw new NullPointerException();
	   		// Once init has set business, further explicit lookups are refused with
	   		// BUSINESS_QUERY_OVERRIDE, which also makes populateBusinessService's recursive
	   		// populateBusiness call land here.
	   		if( (business != null) && (businessInput != null) )
	   			throw new Exception();
	   		
	   		Vector businessEntityVector = null;
	   		
	   		if (businessInput.getBusinessKey() != null){
	   			BusinessDetail businessDetail = uddiServerProxy.get_businessDetail(businessInput.getBusinessKey());
	   			if(businessDetail != null){
	   				businessEntityVector = businessDetail.getBusinessEntityVector();
	   			}
	   		}else{
	   			Vector businessNames = null;
	   			if (businessInput.getBusinessName() != null){
	   				businessNames = new Vector();
	   				businessNames.add(new Name(businessInput.getBusinessName()));
	   			}
	   			
	   			BusinessList businessList = uddiServerProxy.find_business(businessNames, businessInput.getDiscoveryURLs(),
	   					businessInput.getIdentifierBag(), businessInput.getCategoryBag(),
	   					businessInput.getTModelBag(), businessInput.getFindQualifiers(), businessInput.getMaxRows());
	   			
	   			Vector businessInfoVector = businessList.getBusinessInfos().getBusinessInfoVector();
	   			if(businessInfoVector.size() != 0){
	   				BusinessInfo businessInfo = null;
	   				businessEntityVector = new Vector();
	   				BusinessDetail businessDetail = null;
	   				for (int i = 0; i < businessInfoVector.size(); i++) {
	   					businessInfo = (BusinessInfo) businessInfoVector.elementAt(i);
	   					businessDetail = uddiServerProxy.get_businessDetail(businessInfo.getBusinessKey());
	   					if(businessDetail != null){
	   						// Only the first entity of each detail is kept, so the result has at
	   						// most one entry per matching info.
	   						businessEntityVector.add(businessDetail.getBusinessEntityVector().elementAt(0));
	   					}
	   				}
	   			}
	   		}
	   		
	   		return businessEntityVector;
	   		
	   	}catch(NullPointerException ne){
	   		errors = new GlicErrors();
	   		error = new GlicError(Internals.getInternalResources(), "WS_BUSINESSINPUT_NULL");
	   		errors.add(null, error);
	   		throw new GlicException(errors);
	   	}catch(TransportException te){
	   		errors = new GlicErrors();
	   		error = new GlicError(Internals.getInternalResources(), "BUSINESS_TRANSPORT", te.getMessage());
	   		errors.add(null, error);
	   		throw new GlicException(errors);
	   	}catch(UDDIException ue){
	   		errors = new GlicErrors();
	   		error = new GlicError(Internals.getInternalResources(), "UDDI_FIND_BUSINESS", ue.getMessage());
	   		errors.add(null, error);
	   		throw new GlicException(errors);
	   	}catch(Exception e) {
	   		if(e instanceof GlicException)
	   			throw (GlicException)e;
	   		else{
	   			errors = new GlicErrors();
	   			error = new GlicError(Internals.getInternalResources(), "BUSINESS_QUERY_OVERRIDE");
	   			errors.add(null, error);
	   			throw new GlicException(errors);
	   		}
	   	}
	}

	/**
	 * Resolves the first input service found in the registry into service; an input that is not
	 * found aborts with SERVICE_NOT_FOUND, even if other entries would match.
	 */
	private void populateBusinessService() throws GlicException {
		
		// This early return keeps the mutual recursion with populateBusiness from looping once a
		// service has been found.
		if (service != null) return;
		
        // get the Business Service Vector from the Business Service Input
		Vector serviceVector =  businessInput.getBusinessServices().getBusinessServiceVector();
 	   	if(serviceVector == null)	return ;
				
		GlicErrors errors = null;
	   	GlicError error = null;
		WSBusinessServiceInput serviceInput = null;
		
		try{			
	   		for(int i = 0; i < serviceVector.size(); i++ ){
		   			serviceInput = (WSBusinessServiceInput) serviceVector.elementAt(i);
		   			//populate the Business service to get the service key from the registry.
				    // pass null as we are not looking for a business entity.
				    Vector busServiceVector = this.findBusinessService(null,serviceInput);
				    if ((busServiceVector != null) && (busServiceVector.size() > 0)){
	 	   				service = (BusinessService) busServiceVector.elementAt(0);
	 	   				
	 	   				// If the input serviceKey is specified then should ensure that it matches to the service key retrieved from the registry.
	 	   				String sKey = serviceInput.getServiceKey();
	 	   				// A non-empty input service key must agree with the business already
	 	   				// resolved; with no business, the service's own business key is adopted
	 	   				// and the business is looked up from it.
	 	   				if( (sKey != null) && (sKey.length() > 0) ){
	 	   				 // Key & BusinessEntity are Mutually Exclusive
	 	   					// If BusinessEntity tag specified then its key must match the key of the 
	 	   					// service specified
		 	   				if ( (business != null) && (business.getBusinessKey() != null)) {
		 					   
		 						// check if the serviceKey matches with what is got from the registry. 
		 	     	   			if(!(service.getBusinessKey().equals(business.getBusinessKey())))
		 						   throw new Exception("BUSINESS_SERVICE_MISMATCH");	
		 						
		 	   				}else{
		 	   					businessInput.setBusinessKey(service.getBusinessKey());
		 	   					this.populateBusiness();
		 	   				}
	 	   			
	 	   			  }
	 	   			  break;
				    }else {
				 		throw new Exception("SERVICE_NOT_FOUND");
				 	  }  
	   			  
				}
	   		
	   		}catch(Exception e) {
	   			if(e instanceof GlicException)
	   				throw (GlicException)e;
	   			else{
	   				errors = new GlicErrors();
	   				// The exception message is itself used as the error resource key, e.g.
	   				// SERVICE_NOT_FOUND.
	   				error = new GlicError(Internals.getInternalResources(), e.getMessage());
	   				errors.add(null, error);
	   				throw new GlicException(errors);
	   			}
	   		}
    }
	
	/**
	 * This method is used for getting the list of Business Service corresponding to the Business Entity 	
	 * 
	 * @param businessEntityInput object 
	 * @param serviceInput object 
	 * 
	 * @return Vector of WSBusinessService objects
	 * 
	 * @throws GlicException it the service call fails to get the service list from the registry.
	 * 
	 */
	public Vector findBusinessService(BusinessEntity businessEntityInput, WSBusinessServiceInput serviceInput) throws GlicException{
		
		if(getServicesConfig().getApplicationConfig().getLogger().isDebugEnabled())
			getServicesConfig().getApplicationConfig().getLogger().debug("[WebService]: method :findBusinessService");	
		
		BusinessEntity businessEntity = null ;
	
	   	GlicErrors errors = null;
	   	GlicError error = null;	
		
	   	try{ 
	   			if (serviceInput == null)
	   				throw new NullPointerException("WS_SERVICEINPUT_NULL");
				    	   				
	   			// either businessEntity or Key has to be speciifed to find a service.
				// BusinessEntity & Key are Mutually Exclusive
				
				if ( (business != null) && (businessEntityInput != null))
					throw new Exception("BUSINESS_QUERY_OVERRIDE");
				// A service key alone is enough, so the business may be absent only when that key
				// is set.
				if( (business == null) && (businessEntityInput == null) && (serviceInput.getServiceKey() == null))
					throw new NullPointerException("WS_BUSINESSENTITY_NULL");
						
				// Precedence is given to the business entity, populated by the WebService.init method.
				
				if( business == null )
					businessEntity = businessEntityInput;
		    	else 
		    		businessEntity = business;
	   			}catch(NullPointerException ne) {
	   				errors = new GlicErrors();
	   				error = new GlicError(Internals.getInternalResources(), ne.getMessage());
	   				errors.add(null, error);
	   				throw new GlicException(errors);
	   			}catch(Exception e) {
	   			if(e instanceof GlicException)
	            	throw (GlicException)e;
	            else{
	   				errors = new GlicErrors();
	   				error = new GlicError(Internals.getInternalResources(), e.getMessage());
	   				errors.add(null, error);
	   				throw new GlicException(errors);
	   			}
	   		}
				
	   			Vector businessServiceVector = null;
				
		    	String businessKey = null;			
		    	if (businessEntity != null )
		    		businessKey = businessEntity.getBusinessKey();
		    	else if  (serviceInput.getBusinessKey() != null)
		    		businessKey = serviceInput.getBusinessKey();
		    	
		    	try {
		    		if ((serviceInput.getServiceKey() != null)&&
			    			(serviceInput.getServiceKey().length() > 0)) {
	        
			    	  ServiceDetail serviceDetail = uddiServerProxy.get_serviceDetail(serviceInput.getServiceKey());
		        	  if(serviceDetail != null){
		    			   businessServiceVector = serviceDetail.getBusinessServiceVector();
		    		  }	    		  
		    	
		    	}else if (businessKey != null){
		    		
		    		ServiceList serviceList = null;
		    		Vector serviceNames = null;
		    		
		    		if (serviceInput.getServiceName() != null){
		    			serviceNames = new Vector();
		    			serviceNames.add(new Name(serviceInput.getServiceName()));
		    		}
		    	
		    		serviceList = uddiServerProxy.find_service (businessKey, serviceNames, serviceInput.getCategoryBag(), serviceInput.getTModelBag(),serviceInput.getFindQualifiers(), serviceInput.getMaxRows());
		    		
		    		if(serviceList != null) {
				   		Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();
				   		if(serviceInfoVector != null) {
				    		ServiceInfo serviceInfo = null;
				    		businessServiceVector = new Vector();
				   			for (int i = 0; i < serviceInfoVector.size(); i++) {
				    			serviceInfo = (ServiceInfo) serviceInfoVector.elementAt(i);
				    			ServiceDetail serviceDetail = uddiServerProxy.get_serviceDetail(serviceInfo.getServiceKey());
				    			if(serviceDetail != null){
				    				// Only the first service of each detail is kept.
				    				businessServiceVector.add((BusinessService) serviceDetail.getBusinessServiceVector().elementAt(0));
				    			}
				    		}
				   		}
			    	}  	
		    	}
		    	}catch (TransportException te){
		    		errors = new GlicErrors();
					error = new GlicError(Internals.getInternalResources(), "WS_SERVICE_TRANSPORT_EXCEPTION", te.getMessage());
					errors.add(null, error);
					throw new GlicException(errors);
				}
				catch (UDDIException ue) {
					errors = new GlicErrors();
					error = new GlicError(Internals.getInternalResources(), "UDDI_FIND_SERVICE", ue.getMessage());
					errors.add(null, error);
					throw new GlicException(errors);
				}
				
				return businessServiceVector;
				
	}
	
	private void populateTModels() throws GlicException {
		tModels = this.findTModel(this.tModelDetail);
	
		if(tModels == null){
			GlicErrors errors = new GlicErrors();
			GlicError error = new GlicError(Internals.getInternalResources(), "WS_TMODEL_NOT_FOUND");
			errors.add(null, error);
			throw new GlicException(errors);
		}
	}
	
	/**
	 * Resolves each input tModel by key or by its search fields and returns the full tModels
	 * found; null means none matched, and the registry results are not filtered for duplicates.
	 */
	public Vector findTModel(TModelDetail tmodelDetail) throws GlicException {
		if(getServicesConfig().getApplicationConfig().getLogger().isDebugEnabled())
			getServicesConfig().getApplicationConfig().getLogger().debug("[WebService]: method :findTModel");	
		
		GlicErrors errors = null;
	   	GlicError error = null;
	   	
	   	try{
	   	// 	either vector of tmodels or tmodel detail has to be speciifed to find a binding.
	     // tModel vector & Key are Mutually Exclusive
			
			if ( (tModels == null) && (tmodelDetail == null))
				throw new NullPointerException("WS_TMODELINPUT_NULL");
			// Once tModels is populated, this overload refuses new input with
			// TMODEL_QUERY_OVERRIDE.
			if( (tModels != null) && (tmodelDetail != null))
	   				throw new Exception("TMODEL_QUERY_OVERRIDE");
			
	   	}catch(NullPointerException ne) {
				errors = new GlicErrors();
				error = new GlicError(Internals.getInternalResources(), ne.getMessage());
				errors.add(null, error);
				throw new GlicException(errors);
			}catch(Exception e) {
	   			if(e instanceof GlicException)
	   				throw (GlicException)e;
	   			else{
	   				errors = new GlicErrors();
	   			error = new GlicError(Internals.getInternalResources(), e.getMessage());
					errors.add(null, error);
					throw new GlicException(errors);
	   			}
	   		}
	   	
	   	
	   	Vector tmodels = null;
	   	TModelList tModelList = null;
	   	Vector tModelInfoVector = null;
	   	
	   	try{
	   // there will be either a tmodel input tag or a tmodelKey for each wstmodel input.
	   	Vector tmodelVector = tmodelDetail.getTModelVector();
	   	if (tmodelVector == null)  throw new NullPointerException("INPUT_TMODELS_NOT_FOUND");
   		
	   	for(int i = 0; i < tmodelVector.size();i++){
	   		WSTModelInput tModelInput = (WSTModelInput) tmodelVector.elementAt(i);
	   		if ( ( (TModel)tModelInput).getTModelKey() != null ){
	   			// This reuses the tmodelDetail parameter for registry replies; the input vector
	   			// was read first, so the loop is not affected.
	   			tmodelDetail = uddiServerProxy.get_tModelDetail(tModelInput.getTModelKey());
	   			if (tmodelDetail != null){
	   				if (tmodels == null){
	   					tmodels = new Vector();
	   				}
	   				tmodels.add(tmodelDetail.getTModelVector().elementAt(0));
	   			}
	   		} else {	
	   				tModelList  = uddiServerProxy.find_tModel(tModelInput.getTmodelName(), tModelInput.getCategoryBag(), tModelInput.getIdentifierBag(),
	   												tModelInput.getFindQualifiers(), tModelInput.getMaxRows());
	   				if(tModelList != null) {
	   					tModelInfoVector = tModelList.getTModelInfos().getTModelInfoVector();
	   					if (tModelInfoVector != null) {
	   						for (int j = 0; j < tModelInfoVector.size(); j++) {
	   							TModelInfo tmodelInfo = (TModelInfo)tModelInfoVector.elementAt(j);
	   							tmodelDetail = uddiServerProxy.get_tModelDetail(tmodelInfo.getTModelKey());
	   							if(tmodelDetail != null){
	   								if (tmodels == null)
	   									tmodels = new Vector();
	   								tmodels.add(tmodelDetail.getTModelVector().elementAt(0));
	   								}
	   							}
	   					}
	   				} 
	   			
	   		}
	   		
	   		}
		}catch(NullPointerException ne){
			errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), ne.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		}
		catch(TransportException te){
			errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), "WS_TMODEL_TRANSPORT_EXCEPTION", te.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		}
		catch (UDDIException ue) {
				errors = new GlicErrors();
				error = new GlicError(Internals.getInternalResources(), "UDDI_FIND_TMODEL", ue.getMessage());
				errors.add(null, error);
				throw new GlicException(errors);
		} 
		
		return tmodels;
	}
	
	private void populateBinding() throws GlicException {
		Vector bindingTemplateV = this.findBinding(null,null);
		if ((bindingTemplateV != null) && (bindingTemplateV.size() > 0))
			bindingTemplate = (BindingTemplate) bindingTemplateV.elementAt(0);
		
		if(bindingTemplate == null){
			GlicErrors errors = new GlicErrors();
			GlicError error = new GlicError(Internals.getInternalResources(), "WS_BINDING_NOT_FOUND");
			errors.add(null, error);
			throw new GlicException(errors); 
		}
	}
 
	/**
	 * Uses the service and tModels from init when set, otherwise the arguments, never both;
	 * returns null when there are no tModel keys or no binding detail comes back.
	 */
	public Vector findBinding(BusinessService aBusinessService, Vector aTModels) throws GlicException {
		if(getServicesConfig().getApplicationConfig().getLogger().isDebugEnabled())
			getServicesConfig().getApplicationConfig().getLogger().debug("[WebService]: method :findBinding");	
		
		BusinessService businessService = null;
		Vector tmodelsVector = null;
		
		GlicErrors errors = null;
	   	GlicError error = null;	
	   	
	   	try{
	   	// either businessService or Key has to be speciifed to find a binding.
		// BusinessService & Key are Mutually Exclusive
		
	   	
	   	if( (service == null) && (aBusinessService == null) )
				throw new NullPointerException("WS_SERVICEINPUT_NULL");
	   	if ( (service != null) && (aBusinessService != null) ){
	   				throw new Exception("SERVICE_QUERY_OVERRIDE");
	   	}	
		
		// Precedence is given to the service populated by init.
		// The service that is popualted has the service key
	   	if( service != null )
			businessService = service;
	    	else 
	    		businessService = aBusinessService;
		
		// either vector of tmodels or tmodel detail has to be speciifed to find a binding.
	    // tModel vector & Key are Mutually Exclusive
			
	   	if ( (tModels == null) && (aTModels == null))
				throw new NullPointerException("WS_TMODELINPUT_NULL");
	   	if( (tModels != null) && (aTModels != null))
	   				throw new Exception("TMODEL_QUERY_OVERRIDE");
	   	if( tModels != null) 
	       	tmodelsVector = this.tModels;
	    	else 
	    		tmodelsVector = aTModels;
	   	}catch(NullPointerException ne){
			errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), ne.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		}catch(Exception e) {
   			if(e instanceof GlicException)
   				throw (GlicException)e;
   			else{
   				errors = new GlicErrors();
   				error = new GlicError(Internals.getInternalResources(), e.getMessage());
				errors.add(null, error);
				throw new GlicException(errors);
   			}
   		}
			
	   	Vector tmodelKeys = new Vector();
	   	for ( int i = 0; i < tmodelsVector.size(); i++)
	   	tmodelKeys.add(((TModel) tmodelsVector.elementAt(i)).getTModelKey()); 
		try {
			if(tmodelKeys.size() > 0) {
				// The key bag holds every resolved tModel key, and 0 means no row limit.
				BindingDetail bindingDetail = uddiServerProxy.find_binding (findQualifiers, businessService.getServiceKey(), new TModelBag(tmodelKeys),0);
				if(bindingDetail != null){
					return bindingDetail.getBindingTemplateVector();
				}
				else 
					return null;
		   	}	    	
		}catch (UDDIException ue) {
			errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), "UDDI_FIND_BINDING", ue.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		} catch (TransportException te) {
			errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), "WS_BINDING_TRANSPORT_EXCEPTION", te.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		}
		
		return null;
	}
		
	/**
	 * Collects the overview URL of every tModel referenced by the template; null when the template
	 * or its instance details are absent.
	 */
	public ArrayList locateInterfaceWSDLs(BindingTemplate bindingTemplate) throws GlicException {
		
		ArrayList interfaceWSDLs = null;
		GlicErrors errors = null;
	   	GlicError error = null;
		try {
			 // iterates through the TModelInstanceDetail and populates a collection with the 
            // URLs corresponding to the TModel.
			
			if(bindingTemplate != null && bindingTemplate.getTModelInstanceDetails() != null){
				Vector tmInstanceInfoV = bindingTemplate.getTModelInstanceDetails().getTModelInstanceInfoVector();
				interfaceWSDLs = new ArrayList();
	 			
	 		   	for (int i = 0; i < tmInstanceInfoV.size(); i++) {
	 		   	 TModelInstanceInfo tmInstInfo = (TModelInstanceInfo) tmInstanceInfoV.elementAt(i);
	 		     TModelDetail td = uddiServerProxy.get_tModelDetail(tmInstInfo.getTModelKey());
	  		   	 if (td.getTModelVector() != null){
	  		   	 Vector tmodelVector = td.getTModelVector();
	  		   		for ( int j = 0; j < tmodelVector.size(); j++){
	  			   	 TModel tm = (TModel) tmodelVector.elementAt(j);
	  		         interfaceWSDLs.add(tm.getOverviewDoc().getOverviewURLString());
	  		   		}
	  		   		}
					}
				}
	 		
		} catch (UDDIException ue) {
			errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), "UDDI_GET_TMODELDETAIL", ue.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		} catch (TransportException te) {
			errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), "TMODELDETAIL_TRANSPORT_EXCEPTION", te.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		}
		
		return interfaceWSDLs;
	}
	
	// Reads the interface WSDLs and returns the single namespace declared
	// for the given operation.
	public String getNameSpace(String methodName, ArrayList interfaceWSDLs) throws GlicException {
		
		String nameSpace = null;
		
		GlicErrors errors = null;
	   	GlicError error = null;
	   	
		try {
			
			WSDLReaderImpl reader = new WSDLReaderImpl();
			
			if(interfaceWSDLs == null) {
				throw new NullPointerException("BINDING_WSDL_NULL");
			}		
		
		  ArrayList nameSpaces = new ArrayList();
		  // The operation need only be in one of the interface WSDLs
		  boolean found = false;
 		  for (int i = 0; i < interfaceWSDLs.size(); i++) {
			 	Definition def = reader.readWSDL(null, (String)interfaceWSDLs.get(i));
			 	Iterator it = def.getBindings().values().iterator();
			
			 	while (it.hasNext()) {
				 	Binding binding = (Binding) it.next();
				 	BindingOperation operation = binding.getBindingOperation(methodName, null, null);
				 	if (operation != null) {
				 		found = true;
				 		 List l = operation.getBindingInput().getExtensibilityElements();
				 		if (l != null){
				 		Iterator iter = l.iterator();
				 		while	( iter.hasNext())	{
				 			// Every extensibility element of the binding input is cast to a SOAP
				 			// body; any other element kind ends in ClassCastException, which is
				 			// reported as an error keyed by its message.
				 			SOAPBodyImpl sb = (SOAPBodyImpl) iter.next();
				 			if (!nameSpaces.contains(sb.getNamespaceURI()))
				 				nameSpaces.add(sb.getNamespaceURI());
				 		}
				 		
				 		}
				 	}
			 		}
 		  
 		  }
 		  if (!found)
 			  throw new Exception("WS_METHOD_NOT_FOUND");
 		  
 		 // Zero namespaces and more than one distinct entry are both errors; exactly one namespace
 		 // must be found across all interface WSDLs, each counted once.
 		 if( nameSpaces.size() != 1 ) {	  
 			 throw new Exception("WS_METHOD_AMBIGUITY");
 		 }else{
 			 nameSpace = (String)nameSpaces.get(0);
 		 }
 		 
		}catch (WSDLException we) {
				errors = new GlicErrors();
				error = new GlicError(Internals.getInternalResources(), "WSDL_READER", we.getMessage());
				errors.add(null, error);
				throw new GlicException(errors);
		}catch(NullPointerException ne){
			errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), ne.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		} catch(Exception e) {
			if(e instanceof GlicException)
				throw (GlicException)e;
			else{
				errors = new GlicErrors();
				error = new GlicError(Internals.getInternalResources(), e.getMessage(), methodName);
				errors.add(null, error);
				throw new GlicException(errors);
			}
		}
		
		if(getServicesConfig().getApplicationConfig().getLogger().isDebugEnabled())
			getServicesConfig().getApplicationConfig().getLogger().debug("[WebService]: method :getNameSpace : methodName :" + methodName + " : Namespace for the method : " + nameSpace);
	 
		return nameSpace;
	}
 	
	/**
	 * Merges per-WSDL maps of operation name to a namespace list; when two WSDLs share an
	 * operation name, the later WSDL's list wins.
	 */
	public HashMap getMethods (BindingTemplate bindingTemplate) throws GlicException{
		
		HashMap methodMap = null;
				
		ArrayList interfaceWSDLs = this.locateInterfaceWSDLs(bindingTemplate);
		
		if (interfaceWSDLs != null){
			
			methodMap = new HashMap();
			
			WSDLReaderImpl reader = new WSDLReaderImpl();
			
			for (int i = 0; i < interfaceWSDLs.size(); i++) {
				HashMap hm = buildUriMap((String)interfaceWSDLs.get(i), reader);
				if(hm != null){
				   methodMap.putAll(hm);
				   new Hashtable();
			  }
			}
	
		}else{
			GlicErrors errors = new GlicErrors();
			GlicError error = new GlicError(Internals.getInternalResources(), "BINDING_NO_INTERFACES");
			errors.add(null, error);
			throw new GlicException(errors);
		}
		
		return methodMap;
		
	 }
	
 	
	/**
	 * Maps each operation name to its distinct SOAP body namespaces across all bindings in one
	 * WSDL; operations whose bodies have no namespace get no entry.
	 */
	public HashMap buildUriMap(String bindingWSDL, WSDLReader reader) throws GlicException {
		
		HashMap methodNamespace = null;
		
		GlicErrors errors = null;
	   	GlicError error = null;
	   	
		try {
			
			Definition def = reader.readWSDL(null, bindingWSDL);
			Iterator it = def.getBindings().values().iterator();
			methodNamespace = new HashMap();
			
			while (it.hasNext()){
			 	Binding binding = (Binding) it.next();
			 	if (binding.getBindingOperations() != null ){  	
			 		binding.getBindingOperations();
			 	
			 		Iterator operationIter = binding.getBindingOperations().iterator();
			
			 		while (operationIter.hasNext()){
			 			BindingOperation bo = (BindingOperation)operationIter.next();
			 			if(bo != null)	{	
			 				String strMethodName = bo.getName();
			 				List l = bo.getBindingInput().getExtensibilityElements();
			 				if (l != null){
			 					Iterator iter = l.iterator();
			 					while	( iter.hasNext())	{
			 					SOAPBodyImpl sb = (SOAPBodyImpl) iter.next();
			 					String strNamespace = sb.getNamespaceURI();
			 					if (strNamespace != null) {
			 						ArrayList tempArrList;
			 						if(methodNamespace.containsKey(strMethodName)) {
			 							tempArrList = (ArrayList)methodNamespace.get(strMethodName);
			 							if (!tempArrList.contains(strNamespace)){
			 								tempArrList.add(strNamespace);
			 							}
			 						} else {
			 							tempArrList = new ArrayList();
			 							tempArrList.add(sb.getNamespaceURI());
			 						}
			 						methodNamespace.put(strMethodName, tempArrList);
			 					}
			 					}
			 				}
			 			}
			 		}
			 	}
			} 
		}catch (WSDLException we) {
			errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), "WSDL_READER", we.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		} 
		
		return methodNamespace;
		
	}
	
	
	/**
	 * Invokes methodName over SOAP RPC at the access point of either the binding found by init or
	 * the given one, never both; a null nameSpace is resolved from the interface WSDLs first.
	 */
	public Parameter invokeMethod(BindingTemplate bindingTemplate, String methodName, String nameSpace, Vector parameters) throws GlicException {
		
		Parameter refValue = null; 
		
		GlicErrors errors = null;
	   	GlicError error = null;
	   	
	   	// 	either bindingTemplate or the binding populated 
	   		// by WebService.findBinding has to be speciifed to invoke a method.
						
	   	try{
			
				// The template populated by init and the argument are mutually exclusive, so a
				// caller-supplied template is rejected once init has found one.
				if (( this.bindingTemplate != null) && ( bindingTemplate != null) )
					   throw new Exception("BINDING_QUERY_OVERRIDE");
				if( ( this.bindingTemplate == null) && ( bindingTemplate == null))
					   throw new NullPointerException("WS_BINDING_NULL");
				
				// From here on bindingTemplate names the template actually used, so the WSDL
				// lookup below reads the same template whose access point is called.
				if(this.bindingTemplate != null)
					bindingTemplate = this.bindingTemplate;
				    
	   		   	this.accessPoint = bindingTemplate.getAccessPoint();
	   		
	   		   	if (this.accessPoint == null)
	   		   		throw new NullPointerException("WS_ACCESSPOINT_NOT_FOUND");

	   		   	}catch(NullPointerException ne) {
	   		   		errors = new GlicErrors();
	   		   		error = new GlicError(Internals.getInternalResources(), ne.getMessage());
					errors.add(null, error);
					throw new GlicException(errors);
				}catch(Exception e) {
	   			if(e instanceof GlicException)
	   				throw (GlicException)e;
	   			else{
	   				errors = new GlicErrors();
	   				error = new GlicError(Internals.getInternalResources(), e.getMessage());
					errors.add(null, error);
					throw new GlicException(errors);
	   			}
	   		}
	   			
		String endPoint = null;
	   	endPoint = accessPoint.getText();
	
		if( nameSpace == null ){
		   	ArrayList interfaceWSDLs = this.locateInterfaceWSDLs(bindingTemplate);
		
			// resolve the name space from the interface WSDLs
			nameSpace = this.getNameSpace(methodName, interfaceWSDLs);
			}
		try {
			
			if(nameSpace == null) {
				throw new NullPointerException("WS_NO_NAMESPACE");
			}		
			
			Call call = new Call();
			call.setMethodName(methodName);
			call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
			call.setTargetObjectURI(nameSpace);
			call.setParams(parameters);
			// The SOAP action sent is always empty.
			String SOAPActionURI = new String();
			Response resp = call.invoke(new URL(endPoint),SOAPActionURI);
			
			// A SOAP fault is rethrown as SOAPException so it is reported under the same error
			// code as transport-level SOAP failures.
			if (resp.generatedFault()) {
            Fault fault = resp.getFault();
            throw new SOAPException(fault.getFaultCode(), fault.getFaultString());
			} else {
			refValue = resp.getReturnValue();
			}
				
		} catch (MalformedURLException me) {
			errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), "WS_INVOKE_METHOD_URL", endPoint);
			errors.add(null, error);
			throw new GlicException(errors);
    	} catch (SOAPException se) {	
    		errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), "WS_INVOKE_METHOD_SOAP_EXCEPTION", se.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		}catch(NullPointerException ne) {
				errors = new GlicErrors();
				error = new GlicError(Internals.getInternalResources(), ne.getMessage());
				errors.add(null, error);
				throw new GlicException(errors);
		}catch(Exception e) {
			if(e instanceof GlicException)
				throw (GlicException)e;
			else{
				errors = new GlicErrors();
				error = new GlicError(Internals.getInternalResources(), "WS_OTHER", e.getMessage());
				errors.add(null, error);
				throw new GlicException(errors);
			}
		}
			
    	return refValue;
	}
 	
    /**
     * Writes the business input and find qualifiers; tModel entries are iterated but add nothing
     * to the output.
     */
    public String toXML(){
    	StringBuffer sb = new StringBuffer();
    	sb.append("<?xml version=\"1.0\" ?><webService>\n");
    	if(businessInput != null)
    		businessInput.toXML(sb);
    	if( tModelDetail != null){
    		Vector tModels = tModelDetail.getTModelVector();
    		if(tModels != null)
    			for( int i = 0; i < tModels.size(); i++) {
    					WSTModelInput wstm = (WSTModelInput) tModels.elementAt(i);
    			}
    	}
    	
    	if((findQualifiers != null) && (findQualifiers.getFindQualifierVector() != null)){
    		Vector qualifiers = findQualifiers.getFindQualifierVector();
    		for(int i = 0; i < qualifiers.size(); i++){
    			FindQualifier fq = (FindQualifier) qualifiers.elementAt(i);
    			sb.append("<findQualifier>").append(fq.getText()).append("</findQualifier>");
    		}
    	}

    	sb.append("</webService>");
    	return sb.toString();
    }
    
    public boolean isInitialized() {
		return this.bInitialized;
	}
    
    /**
     * Gets the JNDI name under which the publish URL is stored.
     *
     * @return the JNDI name of the publish URL
     */
    public String getPublishURLJndiName() {
       return publishURLJndiName;
    }

    /** 
     * Gets the URL that the services can be published to 
     * The URL is looked up in JNDI when not yet set.
     *
     * @return The URL for publishing a service
     */
    public String getPublishURL() throws NamingException {

    	if (publishURL == null) {
    	   setPublishURL(this.getPublishURLJndiName()); 	
    	}
    	
    	return publishURL;
    }

    /**
     * Sets the JNDI name under which the publish URL is stored.
     *
     * @param jndiName the JNDI name of the publish URL
     */
    public void setPublishURLJndiName(String jndiName) {
       publishURLJndiName = jndiName;
    }
    
    /**
     * Sets the publish URL from JNDI.
     *
     * @param keyName key under which the publish URL is stored in 
     * JDNI
     */
    public void setPublishURL(String keyName) throws NamingException {
      if (keyName == null) return;
    	
      URL url = (URL)JNDIFactory.lookup(keyName);
      if (url != null) {
        publishURL = url.toExternalForm();
      }	
    }
    
    /**
     * Publishes a Business to the UDDI registry 
     *
     * @param businessPub businessEntity that we have to publish
     * @return BusinessKey of the published Business
     */
    public String publishBusiness (WSBusinessInput businessPub) {
    	
    	BusinessDetail businessDetail = null;
    	String key = null;
    	
    	try { 
    		
    		Vector businessEnt = findBusiness(businessPub);
    		
    		if ( (businessEnt ==  null) || (businessEnt.size() == 0) ){
    			
    		   businessEnt = new Vector();
    		   businessPub.setBusinessKey("");
    		   businessEnt.add(businessPub);
    		   businessDetail = this.uddiServerProxy.save_business (uddiServerProxy.get_authToken(uddiUserID, uddiPassword).getAuthInfoString(), businessEnt);
    		
    		}
    		
    		if (businessDetail != null){
    			businessEnt = businessDetail.getBusinessEntityVector();
    		}
    	
    		for ( int i = 0; i < businessEnt.size(); i++){
    			key = ((BusinessEntity)(businessEnt.elementAt(i))).getBusinessKey();
    		}
    	
    	} catch (Exception ex) {	
    			log.error(ex.getMessage());
    			ex.printStackTrace();
    	}
    	
    	return key;
    	
    } 
    
    
    /**
     * This method will publish a TModel to the specified UDDI registry 
     *
     * @param tModelPub - TModelInput object that will be published into the UDDI registry 
     * @return TModelKey of the published TModel
     */
    public String publishTModel( WSTModelInput tModelPub ) {

    	TModelDetail tmodelDetail = null;
    	String key =  null;
    	
    	try {
    		
    		Vector tmodels = findTModel(tModelPub);
    		
    		if ( (tmodels ==  null) || (tmodels.size() == 0) ){
    			
    		   tmodels = new Vector();
    		   tModelPub.setTModelKey("");
    		   tmodels.add(tModelPub);
    		   tmodelDetail = this.uddiServerProxy.save_tModel (uddiServerProxy.get_authToken(uddiUserID, uddiPassword).getAuthInfoString(), tmodels);
    		
    		}
    		
    		if (tmodelDetail != null){
    			tmodels = tmodelDetail.getTModelVector();
    		}
    		
    		key = ((TModel)(tmodels.elementAt(0))).getTModelKey();
    		
    	} catch (Exception ex) {	
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
    	
    	return key;
    	
    }

   /**
    * Search by name, category and identifier only; any key on the input is ignored.
    */
   public Vector findTModel( WSTModelInput tModelInput ) throws GlicException {
	   
	    GlicErrors errors = null;
	   	GlicError error =  null;
	   	
	   	Vector tmodels = null;
	   	TModelList tModelList = null;
	   	Vector tModelInfoVector = null;
	   	TModelDetail tmodelDetail = null;
	   	
	   	try{
	   		tModelList  = uddiServerProxy.find_tModel(tModelInput.getTmodelName(), tModelInput.getCategoryBag(), tModelInput.getIdentifierBag(),
	   												tModelInput.getFindQualifiers(), tModelInput.getMaxRows());
	   				if(tModelList != null) {
	   					tModelInfoVector = tModelList.getTModelInfos().getTModelInfoVector();
	   					if (tModelInfoVector != null) {
	   						for (int j = 0; j < tModelInfoVector.size(); j++) {
	   							TModelInfo tmodelInfo = (TModelInfo)tModelInfoVector.elementAt(j);
	   							tmodelDetail = uddiServerProxy.get_tModelDetail(tmodelInfo.getTModelKey());
	   							if(tmodelDetail != null){
	   								if (tmodels == null)
	   									tmodels = new Vector();
	   								tmodels.add(tmodelDetail.getTModelVector().elementAt(0));
	   								}
	   							}
	   					}
	   				} 
	   			
	   	}catch(NullPointerException ne){
			errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), ne.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		}
		catch(TransportException te){
			errors = new GlicErrors();
			error = new GlicError(Internals.getInternalResources(), "WS_TMODEL_TRANSPORT_EXCEPTION", te.getMessage());
			errors.add(null, error);
			throw new GlicException(errors);
		}
		catch (UDDIException ue) {
				errors = new GlicErrors();
				error = new GlicError(Internals.getInternalResources(), "UDDI_FIND_TMODEL", ue.getMessage());
				errors.add(null, error);
				throw new GlicException(errors);
		} 
		
		return tmodels;
	   
	   	
   }
   
    /**
     * This method will publish a Service to the specified UDDI registry 
     *
     * @param businessKey String - businessKey of the published Business
     * @param servicePub WSBusinessServiceInput - servicePub object that will be published into the UDDI registry
     * @return String - serviceKey of published service
    */
    
    public String publishService(String businessKey, WSBusinessServiceInput servicePub) {
    	
    	String key = null;
    	ServiceDetail serviceDetail = null;
    	
    	try {
    		
    		if( servicePub.getBusinessKey() == null ){
    			if ( businessKey == null )
    				throw new NullPointerException("Business Key is required to publish a Service");
    			if ( businessKey != null ){
    				servicePub.setBusinessKey(businessKey);
    			}
    		}
    		
    		servicePub.setServiceKey("");
    		Vector businessSer = this.findBusinessService(null,servicePub);
    		
    		if ( (businessSer ==  null) || (businessSer.size() == 0) ){
    			
    		   businessSer = new Vector();
    		   // the Binding Templates item should be set as the UDDI client mandates it. 
    		   
    		   BindingTemplates bindingTemplates = servicePub.getBindingTemplates();
    		   // An empty BindingTemplates is set because the save request requires the element.
    		   if (bindingTemplates == null) {
    			bindingTemplates = new BindingTemplates();
         		servicePub.setBindingTemplates(bindingTemplates);
    		   }
    		   businessSer.add(servicePub);
    		   
    		   serviceDetail = this.uddiServerProxy.save_service (uddiServerProxy.get_authToken(uddiUserID, uddiPassword).getAuthInfoString(), businessSer);
    		}
    		
    		if (serviceDetail != null){
    			businessSer = serviceDetail.getBusinessServiceVector();
    		}
    		
    		for ( int i = 0; i < businessSer.size(); i++){
    			key = ((BusinessService)(businessSer.elementAt(i))).getServiceKey();
    		}
    		
    	} catch (Exception ex) {	
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
    	
    	return key;
    }
    
    /**
     * This method will publish a Service to the specified UDDI registry 
     *
     * @param businessPub WSBusinessInput - businessPub into the specified UDDI registry
     * @param servicePub WSBusinessServiceInput - servicePub object that will be published into the UDDI registry
     * @return String - serviceKey of published service
    */
    
    public String publishService(WSBusinessInput businessPub, WSBusinessServiceInput servicePub) {
    	
    	String key = null;
    	
    	try {
    		
    		Vector businessEnt = findBusiness(businessPub);
    		
    		if ( businessEnt ==  null )
    			 throw new Exception("Specified Business Entity is not found in the UDDI Registry. Publish Business before publishing service");
    		
    		if ( businessEnt != null ){	
    			for ( int i = 0; i < businessEnt.size(); i++){
    				key = ((BusinessEntity)(businessEnt.elementAt(i))).getBusinessKey();
    			}
    			key = this.publishService(key, servicePub);
    		}
    		
    	} catch (Exception ex) {	
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
    	
    	return key;
    
    }
}
