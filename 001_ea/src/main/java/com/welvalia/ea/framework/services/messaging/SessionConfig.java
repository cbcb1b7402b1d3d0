/*
 * Plain holder for two string settings, transaction and ackknowledge, each null until set; nothing
 * here parses or checks their values.
 */
package com.welvalia.ea.framework.services.messaging;

public class SessionConfig
{

	private String transaction = null;
	private String ackknowledge = null;

	public String getTransaction()
	{
		return transaction;
	}
	public void setTransaction(String transaction)
	{
		this.transaction = transaction;
	}
	public String getAckknowledge()
	{
		return ackknowledge;
	}
	public void setAckknowledge(String ackknowledge)
	{
		this.ackknowledge = ackknowledge;
	}

}
