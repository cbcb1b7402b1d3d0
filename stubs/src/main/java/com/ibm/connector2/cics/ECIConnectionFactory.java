/*
 * Stand-in for the CICS JCA connector (com.ibm.connector2.cics), which can't be had here: it runs
 * the programs of the in-memory com.ibm.ctg.client.CICSRegion.
 */
package com.ibm.connector2.cics;

import com.ibm.ctg.client.CICSRegion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;
import javax.resource.cci.ResultSetInfo;
import javax.resource.cci.Streamable;

/**
 * Makes connections whose interactions run a program of the region: the input record's bytes
 * (cut or padded to the commarea length) are the commarea, and the reply is read into the output
 * record. An undefined program fails with a ResourceException naming the abend.
 */
public class ECIConnectionFactory implements Serializable {

	/**
	 * The ConnectionSpec is ignored in this stub, and every connection runs with no user. The CICS
	 * connector uses the user ID and password of an ECIConnectionSpec for the connection.
	 */
	public Connection getConnection(ConnectionSpec spec) throws ResourceException {
		return new ECIConnection();
	}

	public Connection getConnection() throws ResourceException {
		return new ECIConnection();
	}

	private static class ECIConnection implements Connection {
		private boolean closed;

		public Interaction createInteraction() throws ResourceException {
			if (closed) {
				throw new ResourceException("Connection is closed");
			}
			return new ECIInteraction(this);
		}

		public void close() {
			closed = true;
		}

		public LocalTransaction getLocalTransaction() throws ResourceException {
			throw new NotSupportedException("Local transactions are not supported");
		}

		public ConnectionMetaData getMetaData() throws ResourceException {
			throw new NotSupportedException("Metadata is not supported");
		}

		public ResultSetInfo getResultSetInfo() throws ResourceException {
			throw new NotSupportedException("Result sets are not supported");
		}
	}

	private static class ECIInteraction implements Interaction {
		private Connection connection;

		ECIInteraction(Connection connection) {
			this.connection = connection;
		}

		public boolean execute(InteractionSpec interactionSpec, Record input, Record output) throws ResourceException {
			ECIInteractionSpec spec = (ECIInteractionSpec) interactionSpec;
			try {
				byte[] commarea = new byte[spec.getCommareaLength()];
				if (input != null) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					((Streamable) input).write(bytes);
					byte[] written = bytes.toByteArray();
					System.arraycopy(written, 0, commarea, 0, Math.min(written.length, commarea.length));
				}
				byte[] reply = CICSRegion.run(spec.getFunctionName(), commarea, spec.getReplyLength());
				if (reply == null) {
					throw new ResourceException("Program " + spec.getFunctionName() + " abended: " + CICSRegion.ABEND_PROGRAM_NOT_FOUND,
							CICSRegion.ABEND_PROGRAM_NOT_FOUND);
				}
				if (output != null) {
					((Streamable) output).read(new ByteArrayInputStream(reply));
				}
				return true;
			} catch (ResourceException e) {
				throw e;
			} catch (Exception e) {
				throw new ResourceException(e.getMessage());
			}
		}

		public Record execute(InteractionSpec interactionSpec, Record input) throws ResourceException {
			execute(interactionSpec, input, input);
			return input;
		}

		public void close() {
		}

		public Connection getConnection() {
			return connection;
		}

		public ResourceWarning getWarnings() {
			return null;
		}

		public void clearWarnings() {
		}
	}
}
