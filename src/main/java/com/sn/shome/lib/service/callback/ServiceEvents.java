/*
 * Declares ServiceListener, whose two onService overloads ServiceEventHub calls by service type.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;

public class ServiceEvents {
	
	public interface ServiceListener {

		void onService(NsdpService service);

		void onService(SmartService service);

	}
	
}
