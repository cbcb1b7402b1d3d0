/*
 * Stand-in for the Tivoli Access Manager administration API (com.tivoli.pd.jutil), which can't be
 * had here: the message list an administration call fills.
 */
package com.tivoli.pd.jutil;

import java.util.ArrayList;

public class PDMessages extends ArrayList {

	public PDMessages() {
	}
}
