/*
 * Sends one discovery round. It clears the service's device list, sends the same search request
 * twice over the shared SSDP client, then schedules SearchCompleteTask to publish whatever replies
 * arrived. Any failure is reported through notifyHealthChanged and starts the reconnect thread.
 */
package com.sn.shome.lib.service;

import com.sn.shome.lib.ssdp.SearchRequest;
import com.sn.shome.lib.ssdp.SsdpClient;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class SearchSender implements Runnable {
	
	final NsdpService service;
	
	SearchSender(NsdpService service) {
		this.service = service;
	}

	@Override
	public void run() {
		WifiUtils wifi = WifiUtils.getInstance(service.getApplicationContext());
		String localHost = wifi.getIpAddress2();
		SearchRequest request = new SearchRequest("St: nsdp:all",
				localHost, SearchRequest.SequenceCounter.next());
		try {

			// Clearing before sending lets onHttpResponse add and announce devices again, because
			// its duplicate check would otherwise drop ones found earlier.
			synchronized (service.discoveredDevices) {
				service.discoveredDevices.clear();
			}
		
			SsdpClient ssdpClient = SsdpClient.getInstance();
			long mSendSearchTime = System.currentTimeMillis();
			LogUtils.debug(NsdpService.LOG_TAG, "send search time: " + mSendSearchTime);
			int sendTimes = 2;
			// Two sends with 500 ms after each, so about 1 s passes before the completion task is
			// scheduled.
			for (int i = sendTimes; i > 0; i--) {
				ssdpClient.send(request.toString());
				Thread.sleep(500);

			}
			
			// shutdown still lets the already scheduled task run, since
			// ScheduledThreadPoolExecutor runs existing delayed tasks after shutdown by default;
			// results publish about 1.5 s after the round starts.
			ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
			executor.schedule(service.new SearchCompleteTask(), 500, TimeUnit.MILLISECONDS);
			executor.shutdown();

		} catch (IOException ioe) {
			LogUtils.error(NsdpService.LOG_TAG, ioe.getMessage());
			StateListenerHub.getInstance().notifyHealthChanged(ioe.getMessage());
			service.startReconnectThread();
		}

		catch (InterruptedException ine) {
			LogUtils.error(NsdpService.LOG_TAG, ine.getMessage());
			StateListenerHub.getInstance().notifyHealthChanged(ine.getMessage());
			service.startReconnectThread();
		}

		catch (Exception e) {
			LogUtils.error(NsdpService.LOG_TAG, e.getMessage());
			StateListenerHub.getInstance().notifyHealthChanged(e.getMessage());
			service.startReconnectThread();
		}
	}
}
