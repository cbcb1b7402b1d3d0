/*
 * Registers Commons Digester rules that turn the services section of a glicApplication XML
 * document into configuration objects. Each service element creates an object, whose class a
 * className attribute can override, and copies the element's attributes into bean properties.
 * Nested elements then fill that object, and at the end tag it is handed to the object beneath it
 * on the stack. The digester's object stack is the only shared state: a nested element with no
 * create rule of its own acts on whatever object is on top. addRuleInstances registers everything,
 * ending with the domino rules from addLNIRuleInstances, and all of it must happen before the
 * digester parses.
 */
package com.welvalia.ea.framework.services;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/**
 * Groups every services-related pattern so that a digester is configured with a single addRuleSet
 * call; the class adds no fields, so nothing carries over between digesters.
 */
public class GlicServicesRuleSet extends RuleSetBase
{
    /**
     * Digester matches these patterns exactly, with no wildcards, so each nesting level needs its
     * own rules; a findQualifier under business and one under tmodel are separate patterns. Rules
     * on one pattern run their begin steps in registration order and their end steps in reverse.
     * That is why each SetNext still finds its created object on the stack, and also why, where
     * setText is registered before SetNext, the object reaches its parent before setText has run
     * on it.
     */
    @Override
    public void addRuleInstances(Digester digester)
    {
        // services
        digester.addObjectCreate( "glicApplication/services", "com.welvalia.ea.framework.config.ServicesConfig", "className" );
        // Attributes of the start tag become bean properties of the created object at once, before
        // any nested element is processed.
        digester.addSetProperties( "glicApplication/services" );
        // Fires at the end tag, after every nested service has been added, and calls
        // setServicesConfig on the object below it; no rule here creates that object, so a root
        // must already be on the stack when parsing begins.
        digester.addSetNext( "glicApplication/services", "setServicesConfig", "com.welvalia.ea.framework.config.ServicesConfig" );
        
        // service
        digester.addObjectCreate( "glicApplication/services/service", "com.welvalia.ea.framework.config.ServiceConfig", "className" );
        // Generic service element: the className attribute may name another class, but it must
        // still fit the ServiceConfig parameter of addServiceConfig.
        digester.addSetProperties( "glicApplication/services/service" );
        // Every service kind in this set goes through the same addServiceConfig, so sibling
        // services arrive in the order of their end tags, which is document order.
        digester.addSetNext( "glicApplication/services/service", "addServiceConfig", "com.welvalia.ea.framework.config.ServiceConfig" );
        // Each setProperty child sets the property named by its "property" attribute to its
        // "value" attribute.
        digester.addSetProperty( "glicApplication/services/service/setProperty", "property", "value" );
        
        // ejbService
        digester.addObjectCreate( "glicApplication/services/ejbService", "com.welvalia.ea.framework.services.EJBService", "className" );
        // The ejbService's own attributes map straight onto EJBService properties; contextProperty
        // children are handled separately.
        digester.addSetProperties( "glicApplication/services/ejbService" );
        // No create rule matches contextProperty, so the call targets the EJBService on top of the
        // stack; for name="a" value="b" it becomes setContextProperty("a", "b"), made at the end
        // tag once both parameters are collected.
        digester.addCallMethod( "glicApplication/services/ejbService/contextProperty", "setContextProperty", 2 );
        digester.addCallParam( "glicApplication/services/ejbService/contextProperty", 0, "name" );
        digester.addCallParam( "glicApplication/services/ejbService/contextProperty", 1, "value" );
        // The explicit ServiceConfig type makes the method lookup use that signature instead of
        // the EJBService runtime class.
        digester.addSetNext( "glicApplication/services/ejbService", "addServiceConfig", "com.welvalia.ea.framework.config.ServiceConfig" );
        // With no object created for setProperty, the named property is set on the EJBService
        // itself.
        digester.addSetProperty( "glicApplication/services/ejbService/setProperty", "property", "value" );
        
        // webService
        digester.addObjectCreate( "glicApplication/services/webService", "com.welvalia.ea.framework.services.WebService", "className" );
        digester.addSetProperties( "glicApplication/services/webService" );
        // The WebService is added only at its end tag, after its qualifiers, business and tmodel
        // children have been attached.
        digester.addSetNext( "glicApplication/services/webService", "addServiceConfig", "com.welvalia.ea.framework.config.ServiceConfig" );
        digester.addSetProperty( "glicApplication/services/webService/setProperty", "property", "value" );
        // No attribute name is given here, so the XML cannot override the class; a FindQualifier
        // is always created.
        digester.addObjectCreate( "glicApplication/services/webService/findQualifiers/findQualifier", "org.uddi4j.util.FindQualifier" );
        // A count of 0 means setText receives the element's body text as its one String argument,
        // at the end tag.
        digester.addCallMethod( "glicApplication/services/webService/findQualifiers/findQualifier", "setText", 0 );
        // Qualifiers directly under webService go to the WebService; those under business,
        // businessService or tmodel have their own rules and attach to those objects instead.
        digester.addSetNext( "glicApplication/services/webService/findQualifiers/findQualifier", "addFindQualifier", "org.uddi4j.util.FindQualifier" );
        /* business */
        digester.addObjectCreate( "glicApplication/services/webService/business", "com.welvalia.ea.framework.services.WSBusinessInput", "className" );
        // The business element's attributes become WSBusinessInput properties before any of its
        // bags are read.
        digester.addSetProperties( "glicApplication/services/webService/business" );
        // Because this runs at the business end tag, the input already holds all of its
        // qualifiers, bag entries, keys and business services when setBusinessInput receives it.
        digester.addSetNext( "glicApplication/services/webService/business", "setBusinessInput", "com.welvalia.ea.framework.services.WSBusinessInput" );
        digester.addObjectCreate( "glicApplication/services/webService/business/findQualifiers/findQualifier", "org.uddi4j.util.FindQualifier" );
        digester.addCallMethod( "glicApplication/services/webService/business/findQualifiers/findQualifier", "setText", 0 );
        digester.addSetNext( "glicApplication/services/webService/business/findQualifiers/findQualifier", "addFindQualifier", "org.uddi4j.util.FindQualifier" );
        // One WSKeyedReference class serves both identifier and category bags; the bag is told
        // apart only by which add method the parent receives it through.
        digester.addObjectCreate( "glicApplication/services/webService/business/identifierBag/keyedReference", "com.welvalia.ea.framework.services.WSKeyedReference" );
        digester.addSetProperties( "glicApplication/services/webService/business/identifierBag/keyedReference" );
        // No parameter type is given, so the setter is looked up from the child's runtime class.
        digester.addSetNext( "glicApplication/services/webService/business/identifierBag/keyedReference", "addIdentifierBagKeyedReference" );
        digester.addObjectCreate( "glicApplication/services/webService/business/categoryBag/keyedReference", "com.welvalia.ea.framework.services.WSKeyedReference" );
        digester.addSetProperties( "glicApplication/services/webService/business/categoryBag/keyedReference" );
        digester.addSetNext( "glicApplication/services/webService/business/categoryBag/keyedReference", "addCategoryBagKeyedReference" );
        // tModelKey elements carry only body text, so no attribute rule is registered for them.
        digester.addObjectCreate( "glicApplication/services/webService/business/tModelBag/tModelKey", "org.uddi4j.util.TModelKey" );
        digester.addCallMethod( "glicApplication/services/webService/business/tModelBag/tModelKey", "setText", 0 );
        digester.addSetNext( "glicApplication/services/webService/business/tModelBag/tModelKey", "addTModelBagKey" );
        digester.addObjectCreate( "glicApplication/services/webService/business/discoveryURLs/discoveryURL", "org.uddi4j.util.DiscoveryURL" );
        // discoveryURL takes both: attributes are applied at the start tag and setText gets the
        // body at the end tag.
        digester.addSetProperties( "glicApplication/services/webService/business/discoveryURLs/discoveryURL" );
        digester.addCallMethod( "glicApplication/services/webService/business/discoveryURLs/discoveryURL", "setText", 0 );
        digester.addSetNext( "glicApplication/services/webService/business/discoveryURLs/discoveryURL", "addDiscoveryURL" );
        // businessService nests under business, so its object sits above the WSBusinessInput on
        // the stack.
        digester.addObjectCreate( "glicApplication/services/webService/business/businessService", "com.welvalia.ea.framework.services.WSBusinessServiceInput", "className" );
        digester.addSetProperties( "glicApplication/services/webService/business/businessService" );
        // Added to the WSBusinessInput on top of the stack, not to the WebService.
        digester.addSetNext( "glicApplication/services/webService/business/businessService", "addBusinessServiceInput", "com.welvalia.ea.framework.services.WSBusinessServiceInput" );
        digester.addObjectCreate( "glicApplication/services/webService/business/businessService/findQualifiers/findQualifier", "org.uddi4j.util.FindQualifier" );
        digester.addCallMethod( "glicApplication/services/webService/business/businessService/findQualifiers/findQualifier", "setText", 0 );
        digester.addSetNext( "glicApplication/services/webService/business/businessService/findQualifiers/findQualifier", "addFindQualifier", "org.uddi4j.util.FindQualifier" );
        // At this level only a category bag has rules; an identifierBag inside businessService
        // matches nothing here and is ignored.
        digester.addObjectCreate( "glicApplication/services/webService/business/businessService/categoryBag/keyedReference", "com.welvalia.ea.framework.services.WSKeyedReference" );
        digester.addSetProperties( "glicApplication/services/webService/business/businessService/categoryBag/keyedReference" );
        digester.addSetNext( "glicApplication/services/webService/business/businessService/categoryBag/keyedReference", "addCategoryBagKeyedReference" );
        digester.addObjectCreate( "glicApplication/services/webService/business/businessService/tModelBag/tModelKey", "org.uddi4j.util.TModelKey" );
        digester.addCallMethod( "glicApplication/services/webService/business/businessService/tModelBag/tModelKey", "setText", 0 );
        // The key goes to the WSBusinessServiceInput, not to the enclosing business input.
        digester.addSetNext( "glicApplication/services/webService/business/businessService/tModelBag/tModelKey", "addTModelBagKey" );
            /* tModel */
        digester.addObjectCreate( "glicApplication/services/webService/tmodel", "com.welvalia.ea.framework.services.WSTModelInput", "className" );
        // A tmodel sits directly under webService, as a sibling of business rather than inside it.
        digester.addSetProperties( "glicApplication/services/webService/tmodel" );
        // Called on the WebService; the add naming means several tmodel elements each reach
        // addTModelInput in turn.
        digester.addSetNext( "glicApplication/services/webService/tmodel", "addTModelInput", "com.welvalia.ea.framework.services.WSTModelInput" );
        digester.addObjectCreate( "glicApplication/services/webService/tmodel/findQualifiers/findQualifier", "org.uddi4j.util.FindQualifier" );
        digester.addCallMethod( "glicApplication/services/webService/tmodel/findQualifiers/findQualifier", "setText", 0 );
        digester.addSetNext( "glicApplication/services/webService/tmodel/findQualifiers/findQualifier", "addFindQualifier", "org.uddi4j.util.FindQualifier" );
        // Category and identifier bags under tmodel reuse the WSKeyedReference class and add
        // method names seen under business, but they reach the WSTModelInput.
        digester.addObjectCreate( "glicApplication/services/webService/tmodel/categoryBag/keyedReference", "com.welvalia.ea.framework.services.WSKeyedReference" );
        digester.addSetProperties( "glicApplication/services/webService/tmodel/categoryBag/keyedReference" );
        digester.addSetNext( "glicApplication/services/webService/tmodel/categoryBag/keyedReference", "addCategoryBagKeyedReference" );
        digester.addObjectCreate( "glicApplication/services/webService/tmodel/identifierBag/keyedReference", "com.welvalia.ea.framework.services.WSKeyedReference" );
        digester.addSetProperties( "glicApplication/services/webService/tmodel/identifierBag/keyedReference" );
        digester.addSetNext( "glicApplication/services/webService/tmodel/identifierBag/keyedReference", "addIdentifierBagKeyedReference" );
        
        // contentService
        digester.addObjectCreate( "glicApplication/services/contentService", "com.welvalia.ea.framework.services.cms.ContentService", "className" );
        // contentService follows the generic service shape: attributes, setProperty children, then
        // addServiceConfig at its end tag.
        digester.addSetProperties( "glicApplication/services/contentService" );
        digester.addSetNext( "glicApplication/services/contentService", "addServiceConfig", "com.welvalia.ea.framework.config.ServiceConfig" );
        digester.addSetProperty( "glicApplication/services/contentService/setProperty", "property", "value" );
        // Each query element creates its own ContentQuery, which stays on top of the stack while
        // its parameter children are read.
        digester.addObjectCreate( "glicApplication/services/contentService/query", "com.welvalia.ea.framework.services.cms.ContentQuery", "className" );
        digester.addSetProperties( "glicApplication/services/contentService/query" );
        digester.addSetNext( "glicApplication/services/contentService/query", "addQueryConfig", "com.welvalia.ea.framework.services.cms.ContentQuery" );
        digester.addCallMethod( "glicApplication/services/contentService/query/parameter", "addParameter", 2 );
        digester.addCallParam( "glicApplication/services/contentService/query/parameter", 0, "type" );
        // Without an attribute name this parameter is filled from the element's body text.
        digester.addCallParam( "glicApplication/services/contentService/query/parameter", 1 );
        // publish elements mirror query, but under this path the object on top of the stack is a
        // ContentPublish.
        digester.addObjectCreate( "glicApplication/services/contentService/publish", "com.welvalia.ea.framework.services.cms.ContentPublish", "className" );
        digester.addSetProperties( "glicApplication/services/contentService/publish" );
        digester.addSetNext( "glicApplication/services/contentService/publish", "addPublishConfig", "com.welvalia.ea.framework.services.cms.ContentPublish" );
        // The same two arguments, type attribute then body text, are passed, but the call lands on
        // the ContentPublish.
        digester.addCallMethod( "glicApplication/services/contentService/publish/parameter", "addParameter", 2 );
        digester.addCallParam( "glicApplication/services/contentService/publish/parameter", 0, "type" );
        digester.addCallParam( "glicApplication/services/contentService/publish/parameter", 1 );

        // jmsService
        digester.addObjectCreate( "glicApplication/services/jmsService", "com.welvalia.ea.framework.services.messaging.JMSService", "className" );
        digester.addSetProperties( "glicApplication/services/jmsService" );
        // broker, expiryTime, waitingTime and transaction have no create rules, so each body text
        // is passed as a String to a setter on the JMSService itself.
        digester.addCallMethod( "glicApplication/services/jmsService/broker", "setBrokerName", 0 );
        digester.addCallMethod( "glicApplication/services/jmsService/expiryTime", "setExpiryTime", 0 );
        digester.addCallMethod( "glicApplication/services/jmsService/waitingTime", "setWaitingTime", 0 );
        digester.addCallMethod( "glicApplication/services/jmsService/transaction", "setTransaction", 0 );
        // Runs at the jmsService end tag, after all queue and topic destinations have been added
        // to the service.
        digester.addSetNext( "glicApplication/services/jmsService", "addServiceConfig", "com.welvalia.ea.framework.config.ServiceConfig" );
        // destinations
        digester.addObjectCreate( "glicApplication/services/jmsService/queue", "com.welvalia.ea.framework.services.messaging.JMSDestinationConfig", "className" );
        // The queue name comes from the body text, so <queue>q1</queue> leads to setName("q1").
        digester.addCallMethod( "glicApplication/services/jmsService/queue", "setName", 0 );
        // A count of 0 means markAsQueue is also called with the body text as its one String
        // argument.
        digester.addCallMethod( "glicApplication/services/jmsService/queue", "markAsQueue", 0 );
        // Although registered after the two calls, attributes are applied at the start tag, before
        // either call runs at the end tag.
        digester.addSetProperties( "glicApplication/services/jmsService/queue" );
        // End steps run in reverse registration order, so addDestination receives the object
        // before markAsQueue and then setName run on it.
        digester.addSetNext( "glicApplication/services/jmsService/queue", "addDestination", "com.welvalia.ea.framework.services.messaging.JMSDestinationConfig" );
        // Topics use the same JMSDestinationConfig class as queues; only markAsTopic distinguishes
        // them.
        digester.addObjectCreate( "glicApplication/services/jmsService/topic", "com.welvalia.ea.framework.services.messaging.JMSDestinationConfig", "className" );
        digester.addCallMethod( "glicApplication/services/jmsService/topic", "setName", 0 );
        digester.addCallMethod( "glicApplication/services/jmsService/topic", "markAsTopic", 0 );
        digester.addSetProperties( "glicApplication/services/jmsService/topic" );
        digester.addSetNext( "glicApplication/services/jmsService/topic", "addDestination", "com.welvalia.ea.framework.services.messaging.JMSDestinationConfig" );

        // ruleServices
        digester.addObjectCreate( "glicApplication/services/ruleServices", "com.welvalia.ea.framework.services.rules.RuleServicesConfig", "className" );
        // Rule services follow the generic pattern plus configFile children.
        digester.addSetProperties( "glicApplication/services/ruleServices" );
        digester.addSetNext( "glicApplication/services/ruleServices", "addServiceConfig", "com.welvalia.ea.framework.config.ServiceConfig" );
        digester.addSetProperty( "glicApplication/services/ruleServices/setProperty", "property", "value" );
        // A configFile takes its name from the body text and any other settings from its
        // attributes.
        digester.addObjectCreate( "glicApplication/services/ruleServices/configFile", "com.welvalia.ea.framework.services.rules.ConfigFile", "className" );
        digester.addSetProperties( "glicApplication/services/ruleServices/configFile" );
        digester.addCallMethod( "glicApplication/services/ruleServices/configFile", "setName", 0 );
        // The config file reaches the RuleServicesConfig at its end tag, before setName runs on
        // it, by the same reverse ordering as for JMS destinations.
        digester.addSetNext( "glicApplication/services/ruleServices/configFile", "addConfigFile", "com.welvalia.ea.framework.services.rules.ConfigFile" );
        // No create rule matches configFile inside setProperty, so its property/value attributes
        // are applied to the RuleServicesConfig on top of the stack.
        digester.addSetProperty( "glicApplication/services/ruleServices/setProperty/configFile", "property", "value" );

        // cicsService
        digester.addObjectCreate( "glicApplication/services/cicsService", "com.welvalia.ea.framework.services.cics.CICSService", "className" );
        digester.addSetProperties( "glicApplication/services/cicsService" );
        // gatewayURL, server, programName and commareaSize are read as body text Strings and set
        // on the CICSService itself.
        digester.addCallMethod( "glicApplication/services/cicsService/gatewayURL", "setGatewayURL", 0 );
        digester.addCallMethod( "glicApplication/services/cicsService/server", "setServer", 0 );
        digester.addCallMethod( "glicApplication/services/cicsService/programName", "setProgramName", 0 );
        digester.addCallMethod( "glicApplication/services/cicsService/commareaSize", "setCommareaSize", 0 );
        digester.addSetNext( "glicApplication/services/cicsService", "addServiceConfig", "com.welvalia.ea.framework.config.ServiceConfig" );
        // Each input element becomes one CICSInputConfig whose fields come entirely from
        // attributes.
        digester.addObjectCreate( "glicApplication/services/cicsService/input", "com.welvalia.ea.framework.services.cics.CICSInputConfig", "className" );
        digester.addSetProperties( "glicApplication/services/cicsService/input" );
        // Input and output parameters go to separate add methods, so their order is kept per list
        // in document order.
        digester.addSetNext( "glicApplication/services/cicsService/input", "addInputParameter", "com.welvalia.ea.framework.services.cics.CICSInputConfig" );
        digester.addObjectCreate( "glicApplication/services/cicsService/output", "com.welvalia.ea.framework.services.cics.CICSOutputConfig", "className" );
        digester.addSetProperties( "glicApplication/services/cicsService/output" );
        digester.addSetNext( "glicApplication/services/cicsService/output", "addOutputParameter", "com.welvalia.ea.framework.services.cics.CICSOutputConfig" );

        // domino services
        addLNIRuleInstances( digester );
    }
    
    /**
     * Registers the dominoService rules. addRuleInstances calls it last; because it is public it
     * can also be applied alone, and then the dominoService SetNext targets whatever object sits
     * below it on the stack.
     */
    public void addLNIRuleInstances( Digester digester )
    {
        // dominoService
        digester.addObjectCreate( "glicApplication/services/dominoService", "com.welvalia.ea.framework.services.domino.DominoService", "className" );
        // Domino service attributes are set before any nested addressBook, eMail or other child is
        // read.
        digester.addSetProperties( "glicApplication/services/dominoService" );
        // The DominoService joins the other services through addServiceConfig only after all of
        // its children are attached.
        digester.addSetNext( "glicApplication/services/dominoService", "addServiceConfig", "com.welvalia.ea.framework.config.ServiceConfig" );
        
        // addressBook
        digester.addObjectCreate( "glicApplication/services/dominoService/addressBook", "com.welvalia.ea.framework.services.domino.AddressBook", "className" );
        // Each domino child type below has its own create rule and add method on the
        // DominoService.
        digester.addSetProperties( "glicApplication/services/dominoService/addressBook" );
        digester.addSetNext( "glicApplication/services/dominoService/addressBook", "addAddressBook", "com.welvalia.ea.framework.services.domino.AddressBook" );
        // dominoQuery is registered again under each parent, because exact pattern matching will
        // not carry this rule over to the other parents.
        digester.addObjectCreate( "glicApplication/services/dominoService/addressBook/dominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/addressBook/dominoQuery" );
        digester.addCallMethod( "glicApplication/services/dominoService/addressBook/dominoQuery", "setText", 0 );
        // The query is added to the enclosing address book before setText runs on it.
        digester.addSetNext( "glicApplication/services/dominoService/addressBook/dominoQuery", "addDominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery" );
        
        // eMail
        digester.addObjectCreate( "glicApplication/services/dominoService/eMail", "com.welvalia.ea.framework.services.domino.EMail", "className" );
        // eMail has no query child; its body and subject come from child elements that have no
        // create rule.
        digester.addSetProperties( "glicApplication/services/dominoService/eMail" );
        // body and subject texts are passed as Strings to setters on the EMail on top of the
        // stack.
        digester.addCallMethod( "glicApplication/services/dominoService/eMail/body", "setBody", 0 );
        digester.addCallMethod( "glicApplication/services/dominoService/eMail/subject", "setSubject", 0 );
        digester.addSetNext( "glicApplication/services/dominoService/eMail", "addEMail", "com.welvalia.ea.framework.services.domino.EMail" );
        
        // viewEMail
        digester.addObjectCreate( "glicApplication/services/dominoService/viewEMail", "com.welvalia.ea.framework.services.domino.ViewEMail", "className" );
        // viewEMail, unlike eMail, carries dominoQuery children rather than body and subject.
        digester.addSetProperties( "glicApplication/services/dominoService/viewEMail" );
        digester.addSetNext( "glicApplication/services/dominoService/viewEMail", "addViewEMail", "com.welvalia.ea.framework.services.domino.ViewEMail" );
        digester.addObjectCreate( "glicApplication/services/dominoService/viewEMail/dominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/viewEMail/dominoQuery" );
        digester.addCallMethod( "glicApplication/services/dominoService/viewEMail/dominoQuery", "setText", 0 );
        // addDominoQuery targets the ViewEMail here, since it is the object directly below the
        // query.
        digester.addSetNext( "glicApplication/services/dominoService/viewEMail/dominoQuery", "addDominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery" );
        
        // phoneBook
        digester.addObjectCreate( "glicApplication/services/dominoService/phoneBook", "com.welvalia.ea.framework.services.domino.PhoneBook", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/phoneBook" );
        // Added to the DominoService through addPhoneBook once its queries are attached.
        digester.addSetNext( "glicApplication/services/dominoService/phoneBook", "addPhoneBook", "com.welvalia.ea.framework.services.domino.PhoneBook" );
        digester.addObjectCreate( "glicApplication/services/dominoService/phoneBook/dominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/phoneBook/dominoQuery" );
        // The query text comes from the element body; its attributes were set earlier at the start
        // tag.
        digester.addCallMethod( "glicApplication/services/dominoService/phoneBook/dominoQuery", "setText", 0 );
        digester.addSetNext( "glicApplication/services/dominoService/phoneBook/dominoQuery", "addDominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery" );
        
        // contactUsInternal
        digester.addObjectCreate( "glicApplication/services/dominoService/contactUsInternal", "com.welvalia.ea.framework.services.domino.ContactUsInternal", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/contactUsInternal" );
        // Same shape as the other query holders: attributes, nested queries, then
        // addContactUsInternal on the DominoService.
        digester.addSetNext( "glicApplication/services/dominoService/contactUsInternal", "addContactUsInternal", "com.welvalia.ea.framework.services.domino.ContactUsInternal" );
        digester.addObjectCreate( "glicApplication/services/dominoService/contactUsInternal/dominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/contactUsInternal/dominoQuery" );
        digester.addCallMethod( "glicApplication/services/dominoService/contactUsInternal/dominoQuery", "setText", 0 );
        digester.addSetNext( "glicApplication/services/dominoService/contactUsInternal/dominoQuery", "addDominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery" );
        
        // calendar
        digester.addObjectCreate( "glicApplication/services/dominoService/calendar", "com.welvalia.ea.framework.services.domino.Calendar", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/calendar" );
        // This Calendar comes from the domino package, not the JDK, as the fully qualified name
        // shows.
        digester.addSetNext( "glicApplication/services/dominoService/calendar", "addCalendar", "com.welvalia.ea.framework.services.domino.Calendar" );
        digester.addObjectCreate( "glicApplication/services/dominoService/calendar/dominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/calendar/dominoQuery" );
        digester.addCallMethod( "glicApplication/services/dominoService/calendar/dominoQuery", "setText", 0 );
        digester.addSetNext( "glicApplication/services/dominoService/calendar/dominoQuery", "addDominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery" );

        // corpCalendar
        digester.addObjectCreate( "glicApplication/services/dominoService/corpCalendar", "com.welvalia.ea.framework.services.domino.CorpCalendar", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/corpCalendar" );
        // The corporate calendar is a separate type with its own add method, so it never mixes
        // with calendar entries.
        digester.addSetNext( "glicApplication/services/dominoService/corpCalendar", "addCorpCalendar", "com.welvalia.ea.framework.services.domino.CorpCalendar" );
        digester.addObjectCreate( "glicApplication/services/dominoService/corpCalendar/dominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/corpCalendar/dominoQuery" );
        digester.addCallMethod( "glicApplication/services/dominoService/corpCalendar/dominoQuery", "setText", 0 );
        digester.addSetNext( "glicApplication/services/dominoService/corpCalendar/dominoQuery", "addDominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery" );

        // employeeHandbook
        digester.addObjectCreate( "glicApplication/services/dominoService/employeeHandbook", "com.welvalia.ea.framework.services.domino.EmployeeHandbook", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/employeeHandbook" );
        // The handbook reaches the DominoService only after every query nested in it has been
        // added.
        digester.addSetNext( "glicApplication/services/dominoService/employeeHandbook", "addEmployeeHandbook", "com.welvalia.ea.framework.services.domino.EmployeeHandbook" );
        digester.addObjectCreate( "glicApplication/services/dominoService/employeeHandbook/dominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/employeeHandbook/dominoQuery" );
        digester.addCallMethod( "glicApplication/services/dominoService/employeeHandbook/dominoQuery", "setText", 0 );
        digester.addSetNext( "glicApplication/services/dominoService/employeeHandbook/dominoQuery", "addDominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery" );

        // jobPosting
        digester.addObjectCreate( "glicApplication/services/dominoService/jobPosting", "com.welvalia.ea.framework.services.domino.JobPosting", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/jobPosting" );
        // jobPosting follows the same query-holder pattern with its own add method.
        digester.addSetNext( "glicApplication/services/dominoService/jobPosting", "addJobPosting", "com.welvalia.ea.framework.services.domino.JobPosting" );
        digester.addObjectCreate( "glicApplication/services/dominoService/jobPosting/dominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/jobPosting/dominoQuery" );
        digester.addCallMethod( "glicApplication/services/dominoService/jobPosting/dominoQuery", "setText", 0 );
        digester.addSetNext( "glicApplication/services/dominoService/jobPosting/dominoQuery", "addDominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery" );

        // menu
        digester.addObjectCreate( "glicApplication/services/dominoService/menu", "com.welvalia.ea.framework.services.domino.Menu", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/menu" );
        // Menu queries attach to the Menu before the menu is passed to addMenu.
        digester.addSetNext( "glicApplication/services/dominoService/menu", "addMenu", "com.welvalia.ea.framework.services.domino.Menu" );
        digester.addObjectCreate( "glicApplication/services/dominoService/menu/dominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery", "className" );
        digester.addSetProperties( "glicApplication/services/dominoService/menu/dominoQuery" );
        digester.addCallMethod( "glicApplication/services/dominoService/menu/dominoQuery", "setText", 0 );
        digester.addSetNext( "glicApplication/services/dominoService/menu/dominoQuery", "addDominoQuery", "com.welvalia.ea.framework.services.domino.DominoQuery" );

        // transitCheck
        digester.addObjectCreate( "glicApplication/services/dominoService/transitCheck", "com.welvalia.ea.framework.services.domino.TransitCheck", "className" );
        // transitCheck has no nested rules, so its configuration comes only from attributes.
        digester.addSetProperties( "glicApplication/services/dominoService/transitCheck" );
        // Added at the transitCheck end tag, after its attributes were applied at the start tag.
        digester.addSetNext( "glicApplication/services/dominoService/transitCheck", "addTransitCheck", "com.welvalia.ea.framework.services.domino.TransitCheck" );
    }
    
}
