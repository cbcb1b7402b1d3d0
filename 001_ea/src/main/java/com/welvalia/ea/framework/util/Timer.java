package com.welvalia.ea.framework.util;

import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Timer class to keep tract of the time it take to finish a task.
 */

public class Timer {

	/**
	 * Instance of logger corresponding to this class.
	 */

	protected static transient Log log = LogFactory.getLog(Timer.class
			.getName());

	/**
	 * Start time.
	 */

	private Timestamp startTime = null;

	/**
	 * End time.
	 */

	private Timestamp endTime = null;

	/**
	 * Last measured duration in milliseconds.
	 */

	long timeTaken = 0;

	/**
	 * Records the start time. Call this method before execution of the task.
	 * 
	 */

	public void start() {
		// Calling start again overwrites the earlier start time.
		startTime = new Timestamp(System.currentTimeMillis());
		if (log.isDebugEnabled())
			log.debug("startTime:" + startTime.toString());
	}

	/**
	 * Records the end time. Call this method after execution of the task.
	 * 
	 */

	public void stop() {
		endTime = new Timestamp(System.currentTimeMillis());
		if (log.isDebugEnabled())
			log.debug("endTime:" + endTime.toString());

	}

	/**
	 * This method returns the difference in millisecond between start and end
	 * time.
	 * 
	 * @return timetaken between start and stop
	 */

	public long getTime() {
		// Only logs; with either time missing the next line throws NullPointerException.
		if (endTime == null || startTime == null) {
			if (log.isDebugEnabled())
				log.debug("call start and stop before getting the time");
		}
		// Wall-clock difference, e.g. a stop at 1500 ms and a start at 1000 ms give 500; a clock
		// change can make it negative.
		timeTaken = (endTime.getTime() - startTime.getTime());
		// Both times are cleared, so each start/stop pair can be read only once, and a second call
		// throws.
		startTime = null;
		endTime = null;
		return timeTaken;
	}
}
