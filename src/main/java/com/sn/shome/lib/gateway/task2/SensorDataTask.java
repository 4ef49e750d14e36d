/*
 * Fetches one page of a device's sensor history from a gateway and reports it through
 * EventDispatcher2. The constructor stores the time window, the page size and number, and the
 * requested SensorTypes. run() calls fetchSensorData, which sends a SensorDataQuery built from
 * those values with each type's label as a tag and waits for one reply. From that reply it keeps
 * the tag options as values and the tag flags as statistics. On success these two maps go to
 * notifySensorHistory; otherwise a failure message goes to notifySensorHistoryFailure.
 */
package com.sn.shome.lib.gateway.task2;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.connect.BaseTask;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.xml.request.SensorDataQuery;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.ab;
import org.jivesoftware.smack.z;

public class SensorDataTask extends BaseTask {

	private static final String TAG = SensorDataTask.class.getCanonicalName();
	
	private List itemIds = new ArrayList();
	private String deviceId;
	private String ownerId;
	private Date startTime = null;
	private Date endTime = null;
	private int pageNumber;
	private int pageSize;
	private List queries = null;
	private Map values = null;
	private Map statistics = null;
	private XmppManager host;
	
	public SensorDataTask(String shNum, String deviceId, Date startTime, Date endTime,
			int pageSize, int pageNumber, List queries,	 XmppManager host) {
		// These defaults (page size 10, page 1, all references null) are overwritten by the
		// assignments that follow, so the arguments always take effect.
		this.pageSize = 10;
		this.pageNumber = 1;
		this.endTime = null;
		this.startTime = null;
		ownerId = null;
		this.deviceId = null;
		this.queries = null;
		values = null;
		statistics = null;
		// The tag hashes shNum and deviceId under LinkageTask's class, the same inputs LinkageTask
		// hashes. A sensor task and a linkage task for one device therefore get equal tags.
		tag = StringUtils.sha1ForClass(LinkageTask.class, shNum, deviceId);
		setPriority(TaskManager.TaskPriority.common);
		setFinished(true);
		ownerId = shNum;
		this.deviceId = deviceId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.pageSize = pageSize;
		this.pageNumber = pageNumber;
		this.queries = queries;
		this.host = host;
		// queries must be non-null and hold only SensorData.SensorType elements, or construction
		// throws. Each label is appended to itemIds in list order.
		for(Iterator iterator = queries.iterator(); iterator.hasNext(); itemIds.add(((SensorData.SensorType)iterator.next()).getLabel()));		
	}

	private void fetchSensorData() throws ab {
		aa xmppConnection = host.getXmppConnection();
		SensorDataQuery sensor = new SensorDataQuery(ownerId, deviceId);
		sensor.setCount(pageSize);
		// pageSize is passed to setCount and pageNumber to setOrder.
		sensor.setOrder(pageNumber);
		sensor.setStartTime(startTime);
		sensor.setStopTime(endTime);
		
		// Each type's label becomes a tag on the query, and an empty list adds none.
		if(queries != null && queries.size() != 0) { 
            for(Iterator iterator1 = queries.iterator(); iterator1.hasNext(); sensor.addTag(((SensorData.SensorType)iterator1.next()).getLabel()));
        }
		
		org.jivesoftware.smack.i pktCollector = xmppConnection.a(new org.jivesoftware.smack.b.a_2(new org.jivesoftware.smack.b.d(sensor.s()), new org.jivesoftware.smack.b.e(org.jivesoftware.smack.c.d.class)));
		xmppConnection.a(sensor);
		org.jivesoftware.smack.c.d result = (org.jivesoftware.smack.c.d)pktCollector.a(z.b());
		pktCollector.a();
		if(result == null) 
			throw new ab("No response from the server.");
		host.keepAlive();
		if(result.q() == org.jivesoftware.smack.c.d.a_2.d) 
			throw new ab(result.v());
		// values and statistics stay null unless the reply is a SensorDataQuery, in which case
		// notifySensorHistory receives nulls.
		if(result instanceof SensorDataQuery) {
			SensorDataQuery payloadPacket = (SensorDataQuery)result;
			values = payloadPacket.getTagOptions();
			statistics = payloadPacket.getTagFlags();
		}
	}
	
	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void run() {
		String message = null;
		SmartService service = host.getSmartService();
		try {
			LogUtils.debug(TAG, "SmartSensorDataTask.run");
			fetchSensorData();
			EventDispatcher2.getInstance().notifySensorHistory(ownerId, deviceId, values, statistics);
		} catch(ab e) {
			// Unpack the connection error.
			org.jivesoftware.smack.c.m error = e.a();
			e.printStackTrace();
			// Only "recipient-unavailable" yields the offline message for ownerId. Any other ab is
			// described by the service.
			if(error != null && error.a() != null 
					&& "recipient-unavailable".equals(error.a())) {
					message = this.host.getOfflineMessage(ownerId);
			} else {
				message = service.describeConnectionError(e);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			message = service.getString(Resources2.Strings.illegal_state);
		} catch (Exception e){ 
			e.printStackTrace();
			message = service.getString(Resources2.Strings.unknown_error);
		} finally {
			this.host.pauseGateway();
		}
		
		// Failure is reported with the owner and device ids whenever a catch set message. By that
		// point pauseGateway has already run.
		if(message != null)
			EventDispatcher2.getInstance().notifySensorHistoryFailure(ownerId, deviceId, message);
	}
}
