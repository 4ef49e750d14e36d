/*
 * Serves as a Handler callback that turns each message code into work on the owning
 * SmartHomeManager, reading arguments from the message's Bundle under fixed keys such as nid, did,
 * areaId, epid, eType, val, nickname, filepath and resString, and for some codes from msg.obj.
 * Most cases unpack those keys and call one owner method. Others send device commands locally with
 * an XMPP fallback, send icon requests to the gateway through owner.smartService and report the
 * result through EventDispatcher2, or re-post themselves until owner.elemMap is filled. Code 8705
 * also flushes owner.pendingMessages once owner.ready is set after parsing the user XML.
 * handleMessage returns false in every case, so the Handler's own handleMessage also runs.
 */
package com.sn.shome.lib.call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.data.model.Property;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class EventHandler implements Handler.Callback {

    /**
     * All state read or changed here belongs to this owner; the class holds nothing else.
     */
    final SmartHomeManager owner;

    EventHandler(SmartHomeManager owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A code with no case here is ignored and still returns false.
        switch (msg.what) {
            case 8705:
                LogUtils.debug(SmartHomeManager.TAG, "--- Pretreatment USER XML!!");
                owner.parseUsrXml();
                // Queued messages are released only when parsing left owner.ready true; otherwise
                // they stay queued for a later 8705.
                if (owner.ready) {
                    // Sending and clearing happen under one lock on the list, so other code that
                    // locks pendingMessages cannot add a message between the sends and the clear
                    // and see it dropped.
                    synchronized (owner.pendingMessages) {
                        Iterator<Message> it = owner.pendingMessages.iterator();
                        while (it.hasNext()) {
                            Message message = it.next();
                            // Each queued message goes to the Handler it was built for.
                            message.sendToTarget();
                        }
                        owner.pendingMessages.clear();
                    }
                }
                break;
            case 8722:
                LogUtils.debug(SmartHomeManager.TAG, "--- Update USER XML");
                // Parses the user XML again without touching the pending queue.
                owner.parseUsrXml();
                break;
            case 8706: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                String areaId = bundle.getString("areaId");
                String etype = bundle.getString("eType");
                // oid and val stay null when the bundle lacks those keys, and are passed on as
                // null.
                String oid = null;
                if (bundle.containsKey("oid")){
                    oid = bundle.getString("oid");
                }
                String val = null;
                if (bundle.containsKey("val")){
                    val = bundle.getString("val");
                }
                // One command is sent per id in the "list" entry, so the bundle must carry that
                // list.
                List<String> datas = bundle.getStringArrayList("list");
                for (String epId : datas) {
                    boolean success = LocalDeviceManager.getInstance(owner.context).sendElemCommand(requestId, resourceId,
                            areaId, etype, epId, oid, val);
                    // LocalDeviceManager is tried first for each id, and only when it returns
                    // false is the same command sent through owner.xmppManager, so a local success
                    // sends nothing over XMPP for that id.
                    if (!success) {
                        owner.xmppManager.sendDeviceData(requestId, resourceId, areaId, etype, epId, oid, val);
                    }
                }
                break;
            }
            // This case and the ones up to 8723 unpack nid and did, plus area, type or set ids
            // where needed, and hand them to the matching owner push or refresh method.
            case 8707: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                owner.pushGroupOrderByArea(requestId, resourceId);
                break;
            }
            case 8708: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                String areaID = bundle.getString("areaId");
                owner.pushEtypeListByArea(requestId, resourceId, areaID);
                break;
            }
            case 8709: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                owner.pushEtypeOrder(requestId, resourceId);

                break;
            }
            case 8710: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                String eType = bundle.getString("eType");
                // A missing isAll key reads as false.
                boolean home = bundle.getBoolean("isAll");
                owner.refreshGroupList(requestId, resourceId, eType, home);
                break;
            }
            case 8711: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                String eType = bundle.getString("eType");
                String areaID = bundle.getString("areaId");
                boolean home = bundle.getBoolean("isAll");
                owner.sortAndPushElems(requestId, resourceId, areaID, eType, home);

                break;
            }
            case 8714: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                String areaId = bundle.getString("areaId");
                // The scesetId value is passed to pushSceneSetElems as its version argument.
                String version = bundle.getString("scesetId");
                owner.pushSceneSetElems(requestId, resourceId, areaId, version);

                break;
            }
            case 8715: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                owner.pushSceneSetsOrder(requestId, resourceId);

                break;
            }
            case 8713: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                String areaId = bundle.getString("areaId");
                owner.pushRuleOrder(requestId, resourceId, areaId);

                break;
            }
            case 8723: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                owner.pushAlarmRules(requestId, resourceId);

                break;
            }
            case 8716: {
                Bundle bundle = msg.getData();
                // The whole bundle goes to dispatchCommand, which reads its own keys.
                owner.dispatchCommand(bundle);
                break;
            }
            case 8717: {
                Bundle bundle = msg.getData();
                bundle.getString("nid");
                bundle.getString("did");
                String areaId = bundle.getString("areaId");
                List cameras = (List) msg.obj;
                // The push targets owner.gatewayId and owner.deviceDid, with the elements taken
                // from msg.obj as a List.
                owner.pushElemsByList(owner.gatewayId, owner.deviceDid, areaId, cameras);
                break;
            }
            case 8718: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                String areaId = bundle.getString("areaId");
                String nickname = bundle.getString("nickname");
                owner.setAreaNickname(requestId, resourceId, areaId, nickname);
                break;
            }
            case 8719: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                // The epid value is what reaches setElemNickname as its third argument.
                String areaId = bundle.getString("epid");
                String nickname = bundle.getString("nickname");
                owner.setElemNickname(requestId, resourceId, areaId, nickname);
                break;
            }
            case 8720: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                String version = bundle.getString("scesetId");
                String nickname = bundle.getString("nickname");
                owner.setSceneNicknameLegacy(requestId, resourceId, version, nickname);

                break;
            }
            case 8721: {

                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                String areaId = bundle.getString("areaId");
                String epid = bundle.getString("epid");
                // The type for setEtypeNickname comes from the val key.
                String et = bundle.getString("val");
                String nickname = bundle.getString("nickname");
                owner.setEtypeNickname(requestId, resourceId, areaId, epid, et, nickname);
                break;
            }
            case 8724: {

                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                String version = bundle.getString("scesetId");
                String nickname = bundle.getString("nickname");
                // The scene id is read under the key scenceId.
                String sceneId = bundle.getString("scenceId");
                owner.editElemNickname(requestId, resourceId, version, sceneId, nickname);

                break;
            }
            case 8725: {
                Bundle bundle = msg.getData();
                String requestId = bundle.getString("nid");
                String resourceId = bundle.getString("did");
                String epid = bundle.getString("epid");
                String study = bundle.getString("study");
                // Goes straight to xmppManager.reportDevice with the study value.
                owner.xmppManager.reportDevice(requestId, resourceId, epid, study);
                break;
            }
            case 8726:
                // Pushes the common order for the owner's current gateway and device; no message
                // data is read.
                owner.pushCommonOrder(owner.gatewayId, owner.deviceDid);
                break;
            case 8727: {
                // Chooses by the runtime type of msg.obj: ElementView, Element or Scene go to the
                // matching toggle, and a Property is unwrapped and its value checked the same way.
                // Any other object, null included, does nothing.
                Object obj = msg.obj;
                String key = msg.getData().getString("id");
                if (obj instanceof ElementView) {
                    ElementView rule = (ElementView) obj;
                    owner.toggleFavoriteRule(owner.gatewayId, owner.deviceDid, key, rule);
                } else  if (obj instanceof Element) {
                    Element element = (Element) obj;
                    owner.toggleFavoriteElem(owner.gatewayId, owner.deviceDid, key, element);
                } else  if (obj instanceof Scene) {
                    Scene scene = (Scene) obj;
                    owner.toggleFavoriteScene(owner.gatewayId, owner.deviceDid, key, scene);
                } else  if (obj instanceof Property) {
                    Property prop = (Property)obj;
                    Object value = prop.getValue();
                    if (value instanceof  ElementView) {
                        ElementView rule = (ElementView)value;
                        owner.toggleFavoriteRule(owner.gatewayId, owner.deviceDid, key, rule);
                    } else if (value instanceof Element) {
                        Element element = (Element) value;
                        owner.toggleFavoriteElem(owner.gatewayId, owner.deviceDid, key, element);
                    } else if (value instanceof Scene) {
                        Scene scene = (Scene) value;
                        // A Scene inside a Property with a non-null title uses the keyed toggle
                        // with that title; without a title it falls back to the plain scene
                        // toggle.
                        if (prop.getTitle() != null) {
                            owner.toggleFavoriteSceneKey(owner.gatewayId, owner.deviceDid, key, scene, prop.getTitle());
                        } else {
                            owner.toggleFavoriteScene(owner.gatewayId, owner.deviceDid, key, scene);
                        }
                    }
                }
                break;
            }
            case 8728: {
                Bundle bundle = msg.getData();
                String sceneId = bundle.getString("epid");
                String groupId = bundle.getString("oid");
                String type = bundle.getString("val");
                String status = bundle.getString("dType");
                int toPosition = bundle.getInt("newPosition");

                // Reorders by scene id, group id, type and status to the new position.
                owner.swapElemPositionByKeys(sceneId, groupId, type, status, toPosition);
                break;
            }
            case 8729: {
                msg.getData();
                // Pushes the group order; the message data is not needed.
                owner.pushGroupOrder();
                break;
            }
            case 8730: {
                Bundle bundle = msg.getData();
                String path = bundle.getString("filepath");
                String areaId = bundle.getString("areaId");
                String resString = bundle.getString("resString");
                // With no filepath the icon is set locally through setGroupIcon with a null path
                // and resString, and nothing is sent to the gateway.
                if (path == null){
                    owner.setGroupIcon(areaId,path,resString);
                }else {
                    // With a path, a request built from the area key goes to the gateway and
                    // DeviceTypeUtils.isDeviceType decides the report: false sends
                    // notifyAlarmState(true, null), true sends false with the set_elem_pic_failure
                    // text.
                    boolean result = DeviceTypeUtils.isDeviceType(owner.smartService
                            .sendGatewayRequest(owner.gatewayId, owner.username, CommandUtils.buildAreaKey(areaId)));
                    if (!result){
                        EventDispatcher2.getInstance().notifyAlarmState(true, null);
                    } else{
                        String tip = owner.context.getString(Resources2.Strings.set_elem_pic_failure);
                        EventDispatcher2.getInstance().notifyAlarmState(false, tip);
                    }
                }
                break;
            }
            case 8731: {
                Bundle bundle = msg.getData();
                String path = bundle.getString("filepath");
                String epId = bundle.getString("epid");
                String resString = bundle.getString("resString");
                if (path == null){
                    // Same split as the area icon: no filepath sets the value locally, a path
                    // sends an element-key request and reports the result the same way.
                    owner.setElemIconValue(epId,path,resString);
                }else {
                    boolean result = DeviceTypeUtils.isDeviceType(owner.smartService
                            .sendGatewayRequest(owner.gatewayId, owner.username, CommandUtils.buildElemKey(epId)));
                    if (!result){
                        EventDispatcher2.getInstance().notifyAlarmState(true, null);
                    } else{
                        String tip = owner.context.getString(Resources2.Strings.set_elem_pic_failure);
                        EventDispatcher2.getInstance().notifyAlarmState(false, tip);
                    }
                }

                break;
            }
            case 8732: {
                Bundle bundle = msg.getData();
                String areaId = bundle.getString("areaId");
                String path = bundle.getString("filepath");
                String epId = bundle.getString("epid");
                String et = bundle.getString("val");
                String id = bundle.getString("id");
                String resString = bundle.getString("resString");
                // setEtypeIcon always runs first, whatever the path; the null-path or gateway
                // branch below then follows as in the cases above.
                owner.setEtypeIcon(areaId,epId, et, path, resString);
                if (path == null){
                    owner.setElemIconValue(epId,path,resString);
                }else {
                    // The request id is built from a DeviceItem carrying the bundle's id, the epid
                    // and the val type as resource id.
                    DeviceItem device = new DeviceItem();
                    device.setId(id);
                    device.setEpid(epId);
                    device.setResId(et);
                    boolean result = DeviceTypeUtils.isDeviceType(owner.smartService
                            .sendGatewayRequest(owner.gatewayId, owner.username, CommandUtils.buildCommandId(device)));
                    if (!result){
                        EventDispatcher2.getInstance().notifyAlarmState(true, null);
                    } else{
                        String tip = owner.context.getString(Resources2.Strings.set_elem_pic_failure);
                        EventDispatcher2.getInstance().notifyAlarmState(false, tip);
                    }
                }
                break;
            }
            case 8733: {
                Bundle bundle = msg.getData();
                String path = bundle.getString("filepath");
                String resString = bundle.getString("resString");
                String id = bundle.getString("id");
                if (path == null){
                    // No filepath updates the record pair locally; a path sends a request built
                    // from the etype key for the id.
                    owner.updateDeviceRecordPair(id,path,resString);
                }else {
                    boolean result = DeviceTypeUtils.isDeviceType(owner.smartService
                            .sendGatewayRequest(owner.gatewayId, owner.username, CommandUtils.buildEtypeKey(id)));
                    if (!result){
                        EventDispatcher2.getInstance().notifyAlarmState(true, null);
                    } else{
                        String tip = owner.context.getString(Resources2.Strings.set_elem_pic_failure);
                        EventDispatcher2.getInstance().notifyAlarmState(false, tip);
                    }
                }
                break;
            }
            case 8734:
                Bundle bundleSwapArea = msg.getData();
                String areaId = bundleSwapArea.getString("areaId");
                int newPositionArea = bundleSwapArea.getInt("newPosition");
                // Moves the area to newPosition.
                owner.swapGroupPosition(areaId, newPositionArea);
                break;
            case 8735:
                Bundle bundleSwapEtype = msg.getData();
                String rid = bundleSwapEtype.getString("areaId");
                String epid = bundleSwapEtype.getString("epid");
                String etype = bundleSwapEtype.getString("val");
                int newPositionRoom = bundleSwapEtype.getInt("newPosition");
                // Moves the etype within the area read from the areaId key.
                owner.swapEtypePosition(rid, epid, etype, newPositionRoom);
                break;
            case 8736:
                Bundle bundleSwapDeviceRecord = msg.getData();
                String typeCode = bundleSwapDeviceRecord.getString("dType");
                int newPositionType = bundleSwapDeviceRecord.getInt("newPosition");
                // Moves by type code to newPosition.
                owner.swapElemPositionByCode(typeCode, newPositionType);
                break;
            case 8737:
                Bundle bundleSwapElem = msg.getData();
                String elemID = bundleSwapElem.getString("epid");
                String elemAreaID = bundleSwapElem.getString("areaId");
                int newPositionElem = bundleSwapElem.getInt("newPosition");
                // Moves the element within its area.
                owner.swapElemPosition(elemID, elemAreaID, newPositionElem);
                break;
            case 8738:
                Bundle bundleSetNickName = msg.getData();
                String key = bundleSetNickName.getString("id");
                String value = bundleSetNickName.getString("nickname");
                // Stores the nickname as the record value for the id.
                owner.updateDeviceRecordValue(key, value);
                break;
            case 8739:
                Bundle bundleSetSceneIcon = msg.getData();
                String filepath = bundleSetSceneIcon.getString("filepath");
                String resString = bundleSetSceneIcon.getString("resString");
                String version = bundleSetSceneIcon.getString("scesetId");
                String sceneId = bundleSetSceneIcon.getString("scenceId");
                // With no filepath the scene icon is set locally from scesetId, scenceId and
                // resString; with a path a scene-key request goes to the gateway and is reported
                // like the other icon cases.
                if (filepath == null){
                    owner.setElemIcon(version,sceneId,filepath,resString);
                }else {
                    boolean result = DeviceTypeUtils.isDeviceType(owner.smartService
                            .sendGatewayRequest(owner.gatewayId, owner.username, CommandUtils.buildSceneKey( version, sceneId)));
                    if (!result){
                        EventDispatcher2.getInstance().notifyAlarmState(true, null);
                    } else{
                        String tip = owner.context.getString(Resources2.Strings.set_elem_pic_failure);
                        EventDispatcher2.getInstance().notifyAlarmState(false, tip);
                    }
                }

                break;
            case 8740:
                // Re-posting to owner.handler repeats this check until elemMap has entries.
                if (owner.elemMap == null || owner.elemMap.size() == 0){
                    // 延时半秒 查询有没刷新完
                    owner.handler.sendEmptyMessageDelayed(8740, 500);
                    break;
                }
                // 得到用户文件
                String userXml = owner.xmlStore.getUserXml(owner.gatewayId);
                // With no stored user XML for the gateway the check is skipped.
                if (userXml != null){
                    org.c.b.g buildertmp = new org.c.b.g();
                    StringReader sr = new StringReader(userXml);
                    try {
                        // The rebuild runs only when the parsed document's lookup of "app" returns
                        // null; a parse error is printed and skips it.
                        if (buildertmp.a(sr).c().f("app") == null){
                            // 这个是以前的版本 重新生成 一个
                            owner.rebuildCommonOrder();
                            LogUtils.warning(SmartHomeManager.TAG,"Old Common to New Common Success");
                            // 把重新生成的那个东西购入设备
                            owner.pushCommonOrder(owner.gatewayId,owner.deviceDid);
                        }
                        sr.close();
                    } catch (org.c.g e) {
                        e.printStackTrace();
                    }


                }
                break;
            case 8741:
                // msg.obj is copied into a new list before it is handed on, and arg1 becomes the
                // string key, e.g. arg1 5 gives "5".
                List resousInfoList = new ArrayList<>();
                resousInfoList.addAll((ArrayList)msg.obj);
                EventDispatcher2.getInstance().notifySensorReady(""+msg.arg1,resousInfoList);
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
