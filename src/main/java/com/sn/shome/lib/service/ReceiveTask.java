/*
 * Runs NsdpService's receive loop. It blocks on the shared SSDP client for each datagram until the
 * service's stop flag is set, parses the datagram, drops repeats, and sends HTTP/1.1 replies to
 * onHttpResponse and NOTIFY messages to dispatchMessage. Any exception that leaves the loop ends
 * the thread and, unless the service is stopping, hands recovery to the reconnect thread.
 */
package com.sn.shome.lib.service;

import com.sn.shome.lib.ssdp.SsdpClient;
import com.sn.shome.lib.ssdp.SsdpException;
import com.sn.shome.lib.ssdp.SsdpParser;
import com.sn.shome.lib.ssdp.SsdpResponse;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;

/*
 * 系统启动扫描此Thread，完成阻塞式接收；
 */
class ReceiveTask implements Runnable {
	
final NsdpService service;
	
	ReceiveTask(NsdpService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		try {
			while (!service.stopRequested) {

				DatagramPacket datagram = NsdpService.nsdpManager.receive();					
				
				// A null datagram may mean the socket is down; the client is checked twice, 2 s
				// apart, so a brief disable does not force a reopen.
				if (datagram == null) {
					if (!NsdpService.nsdpManager.isEnabled()) {
						LogUtils.debug(NsdpService.LOG_TAG, "recreate Nsdp isConnected false");
						Thread.sleep(2000);
						if (!NsdpService.nsdpManager.isEnabled()) {
							SsdpClient.open();
							LogUtils.debug(NsdpService.LOG_TAG, "recreate Nsdp Socket");
							service.onSocketRecreated();
						}
					}
					continue;
				}
				
				SsdpResponse response;

				// A packet that fails to parse is skipped, so one bad datagram does not end the
				// loop.
				try {
					response = SsdpParser.parse(datagram);
				} catch (SsdpException e) {
					e.printStackTrace();
					continue;
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}

				// Repeats are dropped before routing, so listeners see each serial number once per
				// host and nts.
				final boolean isRepetitionMsg = service.isRepeatedMessage(response);

				if (isRepetitionMsg) {
					LogUtils.debug(NsdpService.LOG_TAG, "isRepetitionMsg： true");
					continue;
				} else {
					LogUtils.debug(NsdpService.LOG_TAG, "isRepetitionMsg： false");
				}

				if (response.protocol.equalsIgnoreCase("HTTP/1.1")) {
					service.onHttpResponse(response);
				} else if (response.protocol.equalsIgnoreCase("NOTIFY")) {
					service.dispatchMessage(response);
				} else if (response.protocol.equalsIgnoreCase("M-SEARCH")) {
					// M-SEARCH messages are ignored

				}

				String msg = new String(datagram.getData(), 0,
						datagram.getLength());
				LogUtils.debug(NsdpService.LOG_TAG, msg);
				if (response.model != null) {
					LogUtils.debug(NsdpService.LOG_TAG, "dn: " + response.model.name);
				}
			}

		} catch (IOException ioException) {
			// After stopNsdp has set the flag, a failure here does not start another reconnect
			// thread.
			if (!service.stopRequested) {
				service.startReconnectThread();
			}
			ioException.printStackTrace();

		} catch (Exception e) {
			if (!service.stopRequested) {
				service.startReconnectThread();
			}
			e.printStackTrace();

		}
	}
}
