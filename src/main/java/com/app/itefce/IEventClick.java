/*
 * Single-method callback that hands a String id to its implementer.
 */
package com.app.itefce;

public interface IEventClick {

	void eventClick(String id);
		
}
