package com.welvalia.ea.framework.services.messaging;

import com.welvalia.ea.framework.config.ServiceConfig;
import com.welvalia.ea.framework.util.JNDIFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represent a JMS connection. The communication though JMS component
 * is implemented based on Request-Reply model. The JMS connection maintainence
 * is handled within the class.
 *
 */
public class JMSService extends ServiceConfig {

    /**
     * Common Loggger for all java classes
     */
    protected static transient Log log = LogFactory.getLog(JMSService.class);

    /**
     * QueueSession object, based on this the message are transfered to the JMS Servers.
     */
    private QueueSession sessionQ = null;

    /**
     * TopicSession object,based on this the message are transfered to the JMS Servers.
     */
    private TopicSession sessionT = null;

    /**
     * JNDI Name, which needs to be looked up to get the appropriate JMS
     * ConnectionFactory object.
     */
    private String brokerName = null;

    /**
     * List of JMSDestinationConfig objects.
     */
    private List destinations = null;

    /**
     * Sets time-to-live of the message in milliseconds.
     */
    private long expiryTime = 0;

    /**
     * The time in milliseconds to wait for a response message.
     */
    private long waitingTime = 1000;

    /**
     * Transaction mode of the queue session: "none", "regular" or "XA".
     */
    private String transaction = "none";

    /**
     * Connection object
     */
    private Connection conn = null;
    private Connection topicConn = null;

    /**
     * Destination set as JMSReplyTo on the sent messages.
     */
    private Destination replyDestination = null;

     /**
     * JNDI provider URL.
     */
    private String providerURL = null;

    /**
     * Constructor that sets the service type
     */
    public JMSService() {
        // The service type tag is fixed to "JMS" for every instance, so configuration never has to
        // set it.
        this.setServiceType("JMS");
    }

    /**
      * @return Returns the brokerName.
      */
     public String getBrokerName() {
         return brokerName;
     }

     /**
      * @param brokerName
      * The brokerName to set.
      */
     public void setBrokerName(String brokerName) {
         this.brokerName = brokerName;
     }

     /**
      * @return Returns the destinations.
      */
    public List getDestinations() {

        return destinations;
    }

    /**
     * @param destinations
     * The destinations to set.
     */
    public void setDestinations(List destinations) {
        this.destinations = destinations;
    }

    /**
     * Method to add the JMSDestinationConfig object into
     * the List.
     * @param dest - JMSDestinationConfig object.
     */
    public void addDestination(JMSDestinationConfig dest) {
        // The list is created lazily, so it stays null until the first destination is added or a
        // list is set directly.
        if (destinations == null) {
            destinations = new ArrayList();
        }
        destinations.add(dest);
    }

    /**
     * @return Returns the expiryTime.
     */
    public String getExpiryTime() {
        return String.valueOf(expiryTime);
    }

    /**
     * @param expiryTime
     * The expiryTime to set.
     */
    public void setExpiryTime(String expiryTime) {
        // The text must parse as a long, or a NumberFormatException is thrown and the old value is
        // kept; "0" passed to send means the message never expires.
        Long expiryTimeL = new Long(expiryTime);
        this.expiryTime = expiryTimeL.longValue();
    }

    /**
     * @return Returns the waitingTime.
     */
    public String getWaitingTime() {
        return String.valueOf(waitingTime);
    }

    /**
     * @param waitingTime
     * The waitingTime to set.
     */
    public void setWaitingTime(String waitingTime) {
        // The text must parse as a long, or a NumberFormatException is thrown; the value is the
        // receive timeout in milliseconds, 1000 by default.
        Long waitingTimeL = new Long(waitingTime);
        this.waitingTime = waitingTimeL.longValue();
    }

    /**
     * @param transaction
     * The transaction to set.
     */
    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer("\n");
        // Reflection reads every declared field, including the logger and any open session or
        // connection, and list fields are printed element by element with no name.
        Field[] fields = this.getClass().getDeclaredFields();
        Object obj = null;
        try {
            for (int i = 0; i < fields.length; i++) {
                obj = fields[i].get(this);
                if (obj instanceof List) {
                    List l = (List) obj;
                    for (int j = 0; j < l.size(); j++) {
                        buff.append((l.get(j)).toString());
                    }

                } else {
                    if (obj == null) {
                        buff.append(fields[i].getName());
                        buff.append("=");
                        buff.append(" ");
                    } else {
                        buff.append(fields[i].getName());
                        buff.append("=");
                        buff.append(" ");
                        buff.append(fields[i].get(this));
                        buff.append(" ");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buff.toString();
    }
    /**
     * Method to get the session created by looking up the
     * QueueConnectionFactory.
     * @return Session
     * @throws JMSException
     * @throws NamingException
     */
    public Session getQueueSession() throws NamingException, JMSException {

        QueueSession session = null;
        QueueConnectionFactory factory = null;
        XAQueueConnectionFactory xaFactory = null;
        if (this.log.isDebugEnabled())
            this.log.debug("JMSService start Method -- getQueueSession");

        // Any transaction value other than "none", "regular" or "XA" matches no branch, so null is
        // returned and the caller gets no session.
        if (this.transaction.equals("none")) {
            factory =
                (QueueConnectionFactory) JNDIFactory.lookup(this.brokerName);
            this.conn = factory.createQueueConnection();
            // The connection is started before the session is made so that receivers created on it
            // can take delivery at once.
            this.conn.start();
            session =
                ((QueueConnection) this.conn).createQueueSession(
                    false,
                    Session.AUTO_ACKNOWLEDGE);
        } else if (this.transaction.equals("regular")) {
            factory =
                (QueueConnectionFactory) JNDIFactory.lookup(this.brokerName);
            this.conn = factory.createQueueConnection();
            this.conn.start();
            // A transacted session holds sent messages until the session is committed, which send
            // and receive do.
            session = ((QueueConnection) this.conn).createQueueSession(true, 
                      Session.AUTO_ACKNOWLEDGE);
        } else if (this.transaction.equals("XA")) {
            xaFactory = 
                (XAQueueConnectionFactory) JNDIFactory.lookup(this.brokerName);
            this.conn = xaFactory.createXAQueueConnection();
            this.conn.start();
            session = 
                (QueueSession) ((XAQueueConnection) this.conn).createXAQueueSession();
        }
        return session;
    }

    /**
     * Method to get the session created by looking up the
     * TopicConnectionFactory.
     * @return Session
     */
    public Session getTopicSession() {
        if (this.log.isDebugEnabled())
            this.log.debug("JMSService start Method -- getQueueSession");

        TopicSession session = null;
        // All failures are printed and swallowed, so null comes back and the caller's first use of
        // the session throws a NullPointerException.
        try {
            TopicConnectionFactory factory =
                (TopicConnectionFactory) JNDIFactory.lookup(this.brokerName);
            this.topicConn = factory.createTopicConnection();
            this.topicConn.start();
            session =
                ((TopicConnection) this.topicConn).createTopicSession(false, 
                                                                 Session.AUTO_ACKNOWLEDGE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return session;
    }

    /**
     * Method to send the message to every request destination. The message
     * is created once and its JMS message id is returned as the correlation
     * id for the response.
     * @param msg
     * @throws NamingException
     * @throws JMSException
     * @throws GlicMessageException
     */
    public Object send(GlicMessage msg) throws NamingException, 
                                               JMSException, 
                                               GlicMessageException {
        
        String correlationID = null;
        Message message = null;
        JMSDestinationConfig dConfig = null;
        Queue queue = null;
        Topic topic = null;
        QueueSender sender = null;
        Hashtable environment = null;

        if (this.log.isDebugEnabled())
            this.log.debug("JMSService start Method -- send");

        /**
         * Here need to check whether messages are being sent to multiple
         * destinations. If multiple destinations then check for messageId.
         */
        String messageId = getMessageID();

        /**
         * Sender Destination are identified as : Queue --> QUEUE and Topic -->
         * TOPIC. Retrieve appropriate destinations from the JNDI Lookup then
         * get the appropriate session based on the type of the destination.
         * The message is created with the MessageFactory.
         */

        for (int i = 0; i < this.destinations.size(); i++) {
            // Every entry must be a JMSDestinationConfig with non-null usage and type, or this
            // cast or the equals calls fail.
            dConfig = (JMSDestinationConfig) this.destinations.get(i);
            if (dConfig.getUsage().equals("request")) {
                if (dConfig.getType().equals("QUEUE")) {
                    if (this.sessionQ == null) {
                        this.sessionQ = (QueueSession) getQueueSession();
                    }

                    // The message is built once, from the first queue request, and that same
                    // instance is sent to every later destination, so they all carry the same
                    // content and reply-to.
                    if (message == null) {
                        message =
                            MessageFactory.createMessage(this.sessionQ, msg);
                        // The reply destination is searched for from index i onwards, so a
                        // response destination listed before the first request destination is
                        // never used as the reply-to.
                        setReplyDestination(i);
                        if (replyDestination != null)
                            message.setJMSReplyTo(replyDestination);
                    }

                    if (this.providerURL != null) {
                        environment = new Hashtable();
                        environment.put("java.naming.provider.url", 
                                        this.providerURL);
                    }
                    // With a provider URL the queue is looked up in that naming service.
                    queue = (Queue) JNDIFactory.lookup(dConfig.getName(), environment);
                    sender = this.sessionQ.createSender(queue);

                    if (messageId != null) {
                        // Turning off provider ids keeps the shared id, so every copy has the same
                        // JMSMessageID and the replies can be matched by one correlation id.
                        message.setJMSMessageID(messageId);
                        sender.setDisableMessageID(true);
                    }

                    // NON_PERSISTENT delivery means a message may be lost if the broker restarts;
                    // a time-to-live of 0 means the message never expires.
                    sender.send(message, DeliveryMode.NON_PERSISTENT, 
                                Message.DEFAULT_PRIORITY, this.expiryTime);
                    // When there are several request destinations, the id of the last one sent is
                    // returned; with a shared id they are all the same.
                    correlationID = message.getJMSMessageID();
                    if (this.log.isDebugEnabled())
                        this.log.debug((message).toString());

                    sender.close();
                } else if (dConfig.getType().equals("TOPIC")) {
                    topic = (Topic) JNDIFactory.lookup(dConfig.getName());

                    if (this.sessionT == null) {

                        this.sessionT = (TopicSession) getTopicSession();
                    }
                    // For a topic the reply-to is set only if an earlier queue send already found
                    // it, because setReplyDestination is not called here.
                    if (message == null) {
                        message =
                            MessageFactory.createMessage(this.sessionT, msg);
                        if (replyDestination != null)
                            message.setJMSReplyTo(replyDestination);
                    }
                    TopicPublisher publisher =
                        this.sessionT.createPublisher(topic);
                    publisher.publish(message, DeliveryMode.NON_PERSISTENT, 
                                      Message.DEFAULT_PRIORITY, 
                                      this.expiryTime);
                    correlationID = message.getJMSMessageID();
                    publisher.close();
                }
            }
        }
        if (this.sessionQ != null && this.transaction.equals("regular"))
            this.sessionQ.commit();
        // This is null when there is no request destination.
        return correlationID;
    }

    /**
     * Method to receive the message from the response destinations, using
     * the given selector for queues. In this case single/multiple response
     * scenario is considered.
     * @param msel
     * @throws NamingException
     * @throws JMSException
     * @throws GlicMessageException
     */
    public GlicMessage receive(MessageSelector msel) throws NamingException, 
                                                            JMSException, 
                                                            GlicMessageException {

        Message message = null;
        JMSDestinationConfig dConfig = null;
        Queue queue = null;
        Topic topic = null;
        QueueReceiver receiver = null;
        TopicSubscriber subscriber = null;
        ArrayList list = new ArrayList();
        GlicMessage msg = null;
        String correlationID = null;
        String messageType = null;

        if (this.log.isDebugEnabled())
            this.log.debug("JMSService start Method -- receive");

        /**
         * Every destination with usage "response" is read, either a Queue or
         * a Topic. A single received message is returned as it is, several
         * are returned together in one GlicMessage.
         */

        for (int i = 0; i < this.destinations.size(); i++) {
            dConfig = (JMSDestinationConfig) this.destinations.get(i);
            if (dConfig.getUsage().equals("response")) {
                if (dConfig.getType().equals("QUEUE")) {
                    if (this.sessionQ == null) {
                        this.sessionQ = (QueueSession) getQueueSession();
                    }
                    // The selector limits the receiver to replies whose JMSCorrelationID matches
                    // the id returned by send.
                    queue = (Queue) JNDIFactory.lookup(dConfig.getName());
                    receiver =
                            this.sessionQ.createReceiver(queue, msel.toString());
                    // Each response queue blocks for up to waitingTime, so N response destinations
                    // can take about N times waitingTime in total.
                    message = receiver.receive(this.waitingTime);
                    receiver.close();
                } else if (dConfig.getType().equals("TOPIC")) {
                    topic = (Topic) JNDIFactory.lookup(dConfig.getName());

                    if (this.sessionT == null) {
                        this.sessionT = (TopicSession) getTopicSession();
                    }
                    // A non-durable subscriber made after the send misses any reply published
                    // before it exists.
                    subscriber = this.sessionT.createSubscriber(topic, msel.toString(), false);
                    message = subscriber.receive(this.waitingTime);
                    subscriber.close();
                }
                // message is not reset between loops, so a timed-out destination can see the
                // previous destination's message and add it to the list again.
                if (message != null) {
                    correlationID = message.getJMSCorrelationID();
                    messageType =
                            message.getStringProperty("GLIC_MESSAGE_TYPE");

                    if (this.log.isDebugEnabled())
                        this.log.debug("Correlation Id after receiving" +
                                       correlationID);

                    list.add(MessageFactory.getGlicMessage(message));
                }

            }
        }

        if (this.sessionQ != null && this.transaction.equals("regular"))
            this.sessionQ.commit();
        // A single reply is returned as it is, several are wrapped as a list, and none leaves
        // msg null.
        if (list.size() == 1) {
            msg = (GlicMessage) list.get(0);

        } else if (list.size() != 0) {
            msg = new GlicMessage();
            msg.setMessageData(list);
            msg.setJmsMessageType(Constants.JMS_MESSAGE_TYPE_LIST);
        }

        return msg;
    }

    /**
     * Calls the send and receive methods to send and receive JMS message.
     * @param msg GlicMessage
     * @return GlicMessage
     * @throws JMSServiceException
     */
    public GlicMessage process(GlicMessage msg) throws JMSServiceException {

        if (this.log.isDebugEnabled())
            this.log.debug("JMSService start Method -- process");

        String correlationID = null;
        GlicMessage message = null;
        MessageSelector msel = null;

        try {
            correlationID = (String) send(msg);

            msel = new MessageSelector();
            // The correlation id may be null when no request was sent, and the selector is still
            // built from it.
            msel.setSelector("JMSCorrelationID", correlationID);
            if (this.log.isDebugEnabled())
                this.log.debug("Message Selector " + msel.toString());

            message = receive(msel);
            // On a timeout the caller gets a text message with the correlation id as its data, so a
            // late reply can still be matched.
            if (message == null) {
                message = new GlicMessage();
                message.setMessageData(correlationID);
                message.setJmsMessageType(Constants.JMS_MESSAGE_TYPE_TEXT);
            }
        } catch (JMSException jmse) {

            this.log.error(jmse);
            throw new JMSServiceException(jmse.getMessage());
        } catch (NamingException ne) {
            this.log.error(ne);
            throw new JMSServiceException(ne.getMessage());
        } catch (GlicMessageException mme) {
            this.log.error(mme);
            throw new JMSServiceException(mme.getMessage());
        } finally {
            // To close the sessions, after a failure too
            try {
                if (this.sessionQ != null) {
                    this.sessionQ.close();
                }
                if (this.sessionT != null) {
                    this.sessionT.close();
                }
            } catch (JMSException e) {
                // failures while closing a session are ignored; closing its connection closes it
            }
            this.sessionQ = null;
            this.sessionT = null;

            // To close the connections
            try {
                if (this.conn != null) {
                    this.conn.stop();
                    this.conn.close();
                }
                if (this.topicConn != null) {
                    this.topicConn.stop();
                    this.topicConn.close();
                }
            } catch (JMSException e) {
                // failures while closing the connection are ignored
            }
            this.conn = null;
            this.topicConn = null;
        }

        return message;
    }

    /**
     * @return Returns the replyDestination.
     */
    public Destination getReplyDestination() {
        return replyDestination;
    }

    /**
     * Sets the reply destination to the first response destination found
     * from index n onwards.
     * @param n index to start the search from
     */
    private void setReplyDestination(int n) throws JMSException, 
                                                   NamingException {

        if (this.log.isDebugEnabled())
            this.log.debug("JMSService start Method -- setReplyDestination");

        JMSDestinationConfig dConfig = null;
        Queue queue = null;
        Topic topic = null;

        if (n < this.destinations.size()) {
            for (int i = n; i < this.destinations.size(); i++) {
                dConfig = (JMSDestinationConfig) this.destinations.get(i);
                if (dConfig.getUsage().equals("response")) {
                    if (dConfig.getType().equals("QUEUE")) {
                        queue = (Queue) JNDIFactory.lookup(dConfig.getName());
                        // The break stops the loop at the first response queue.
                        this.replyDestination = queue;
                        break;
                    }

                    else if (dConfig.getType().equals("TOPIC")) {
                        topic = (Topic) JNDIFactory.lookup(dConfig.getName());
                        this.replyDestination = topic;

                    }
                    // The loop also stops at the first response destination of any other type, so
                    // an unknown type leaves replyDestination as it was.
                    break;
                }
            }
        }
    }

    /**
     * @return Returns the providerURL.
     */
    public String getProviderURL() {
        return providerURL;
    }

    /**
     * @param providerURL
     *            The providerURL to set.
     */
    public void setProviderURL(String providerURL) {
        this.providerURL = providerURL;
    }

    /**
     * When the message is sent to several request destinations the message
     * id should be the same for all. So here the sender configurations are
     * counted and, if there are more than one, a unique message id is
     * generated.
     * @return String messageId, or null for a single sender
     */

    private String getMessageID() {
        String messageId = null;
        JMSDestinationConfig dConfig = null;
        int count = 0;
        for (int i = 0; i < this.destinations.size(); i++) {
            dConfig = (JMSDestinationConfig) this.destinations.get(i);
            if (dConfig.getUsage().equals("request")) {
                count++;
            }

        }
        // Example: 3 request and 1 response destination give count 3, so one generated id is
        // shared by all three sends.
        if (count > 1) {
            IDGenerator idGen = IDGenerator.getInstance();
            messageId = idGen.getUniqueId();
        }
        return messageId;
    }

}
