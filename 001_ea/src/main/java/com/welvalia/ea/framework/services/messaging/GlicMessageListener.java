package com.welvalia.ea.framework.services.messaging;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.services.EAServicesFramework;
import com.welvalia.ea.framework.util.JNDIFactory;

import java.util.HashMap;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class listens for JMS messages and then distributes them to the 
 * MessageProcessor who has registered
 * to process a particular type of Message, which is determined by the property
 *  GLIC_MESSAGE_TYPE in the JMS message
 */
public class GlicMessageListener implements MessageListener {

	protected static transient Log log = LogFactory.getLog(GlicMessageListener.class);

	//name set to default if a service should be called for unkwown 
	//message types on this ServiceConfig
	public static final String DEFAULT_SERVICE="default";

	//Optional system property selecting local naming; unset or "true" means local naming
	public static final String LOCAL_NAMING = "LOCAL_NAMING";
	
	//JNDI name of the queue connection factory
	private String broker;

	//JNDI name of the queue
	private String destination;

	//JMS naming Info - as of now it is QUEUE
	private String destinationType;
		
	private QueueConnection connection;

	private QueueSession session;

	private QueueReceiver receiver;

	private Queue queue;

	//name of the ServiceConfig. This is used in the logs
	protected String name;
	
	//set to true when the configuration is extracted and frozen, no changes after
    private boolean configured=false;  
    
    /**
     * The map is keyed by message type, so a later registration with the same type replaces the
     * earlier one.
     */
    private HashMap registerServices = new HashMap();
    
    //Listener Started / Stopped 
    private boolean started = false;
	/**
	 * Default Constructor.
	 */
	public GlicMessageListener()
	{}

	/**
	 * Adds a registerService to the Service. 
	 *
	 * @param asyncConfig The service to add.
	 */
	public void addRegisterService(ASyncServiceConfig asyncConfig) {
		// Registration is refused after freeze(), so every service has to be added before that
		// call.
		if (configured) throw new IllegalStateException("Configuration is frozen");
		synchronized(registerServices) {
			registerServices.put(asyncConfig.getMessageType(), asyncConfig);
		}
	}

	/**
	 * Returns all registered services. 
	 *
	 * @return The registered services.
	 */
	public ASyncServiceConfig[] findRegisterServices() {
		// This reads the map without the lock taken in addRegisterService.
		ASyncServiceConfig[] results = new ASyncServiceConfig[registerServices.size()];
		return (ASyncServiceConfig[]) registerServices.values().toArray(results);
	}

	/**
	 * Stops the Listener
	 * @throws Exception
	 */

	public void stop() throws Exception
	{
		// This is a no-op if start() never created a connection.
		if(this.connection != null){
			this.connection.stop();
			this.connection.close();
		}

	}
	
    /**
     * start listening.
     * @throws Exception when the broker or the queue can't be reached
     */
    public void start() throws Exception
    {
    	try {
    		QueueConnectionFactory factory=null;
    		// An unset property and "true" both take the first branch; both branches run the same
    		// lookups.
    		String localNaming = System.getProperty(LOCAL_NAMING);
    		if (localNaming==null || localNaming.equalsIgnoreCase("true"))
    		{
    			if (log.isDebugEnabled()) log.debug("Using local Naming");
    			factory = (QueueConnectionFactory) JNDIFactory.lookup(broker);
        		queue = (Queue) JNDIFactory.lookup(destination);
    		} else {
    			if (log.isDebugEnabled()) log.debug("Using Server Naming");
    			factory = (QueueConnectionFactory) JNDIFactory.lookup(broker);
        		queue = (Queue) JNDIFactory.lookup(destination);
    		}

    		// The session is non-transacted with auto-acknowledge, so a message counts as consumed
    		// even if processing fails.
    		this.connection = factory.createQueueConnection();
            this.session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            receiver = session.createReceiver(queue);
            // The listener is attached before connection.start() so that no message is delivered
            // before it can be handled.
            receiver.setMessageListener(this);
            connection.start();
            log.info("Listener started for queue"+this.queue);
        } catch(Throwable t) {
        	throw new Exception("Listener could not start for queue " + destination, t);
        }
    }

    
    /**
     * onMessage invoked by the Container when this client has a message on the 
     * queue. It looks up its name on the MessageProcessor and calls onMessage on it
     */
    public void onMessage(Message message) {
    	if (log.isDebugEnabled()) log.debug("GlicMessageListener: start method onMessage");

    	ASyncServiceConfig registeredService = null;

        try {
        	if (message == null) return;
        		
	        	// A message without this property is sent to the service registered under
	        	// "default".
	        	String msgType = message.getStringProperty("GLIC_MESSAGE_TYPE");
	        	if (msgType==null ) {
	        		msgType=GlicMessageListener.DEFAULT_SERVICE;
	        		if (log.isDebugEnabled()) log.debug("Message Type"+msgType);	        			        		
	        	}
	            //get registered service for this msgType            
	            registeredService = (ASyncServiceConfig)getRegisterServices().get(msgType);
	            MessageProcessor msgProcessor = null;
	            
	            // The message is converted before the lookup result is checked, so conversion
	            // errors come first.
	            GlicMessage gMessage = MessageFactory.getGlicMessage(message);
   
            	if(log.isDebugEnabled()) log.debug(message.toString());
            	
	          	if (registeredService == null)  
	        		{
	              		if (log.isDebugEnabled()) log.debug("No service is registered for the messageType:"+msgType);
	              		// This is thrown only to reach the catch below, which logs it; the message
	              		// is not redelivered.
	              		throw new GlicMessageException ("No service is registered for the messageType:"+msgType);
		        }
	      
	            //getting the application config for this Application
	          	GlicApplicationConfig appConfig = EAServicesFramework.getAppConfig();
 
	        	//Invoke ASyncservice
	            if (registeredService.getServiceType().equalsIgnoreCase("EJB")) {
	            	//gets the messagProcessor EJB
	            	msgProcessor = (MessageProcessor)appConfig.findEJB(registeredService.getServiceName(),null);
	            }
	            
	            // A service type other than "EJB" or "LOCAL" leaves msgProcessor null, and the
	            // call below then fails with an exception the catch logs.
	            if (registeredService.getServiceType().equalsIgnoreCase("LOCAL")) {
	            	//finding the service from the list of Application Servcies Processors
	            	msgProcessor = (MessageProcessor)appConfig.findLocalService(registeredService.getServiceName());
	            }
	            	
	            //Invoke the listener 
	            msgProcessor.onMessage(gMessage);
	            	            
        }catch(Exception e){
		   if (log.isErrorEnabled()) log.error(e);
        }
    }

    public static void main(String[] args) {
    }
    

	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		if (configured) throw new IllegalStateException("Configuration is frozen");
		this.destination = destination;
	}
	public String getBroker() {
		return broker;
	}
	public void setBroker(String broker) {
		if (configured) throw new IllegalStateException("Configuration is frozen");
		this.broker = broker;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		if (configured) throw new IllegalStateException("Configuration is frozen");
		this.name = name;
	}
	
	/**
	 * Freeze config
	 */
	public void freeze() {
		// Freezing also freezes every registered service, making the whole listener configuration
		// read-only.
		this.configured =true;
		ASyncServiceConfig asyncConfigs[] = findRegisterServices();
		for (int i=0; i<asyncConfigs.length;i++) {
			asyncConfigs[i].freeze();
		}
	}

	/**
	 * The live map is returned, so callers can change it even after freeze().
	 */
	public HashMap getRegisterServices() {
		return this.registerServices;
	}

	/**
	 * @return Returns the destinationType.
	 */
	public String getDestinationType() {
		return destinationType;
	}

	/**
	 * @param destinationType The destinationType to set.
	 */
	public void setDestinationType(String destinationType) {
		if (configured) throw new IllegalStateException("Configuration is frozen");
		this.destinationType = destinationType;
	}

	/**
	 * @return the started
	 */
	public boolean getStarted() {
		return started;
	}

	/**
	 * @param started the started to set
	 */
	public void setStarted(boolean started) {
		this.started = started;
	}
}
