/*
 * Shows a single on/off icon for one element and toggles it on click. The image's tag holds the
 * first command item, and a click sends that item's next value through the service. Service
 * callbacks are kept only when they match this fragment's device, area, element type and, for set
 * results, element id. Matching results go as messages to mHandler, which merges them into mStates
 * and redraws the icon; requestInfo asks the service for the current state of mEpid.
 */
package com.sn.shome.app.fragment.ctrl;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.IconResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CtrlType9Fragment extends BaseCtrlFragment implements View.OnClickListener, SmartCallbacks.UIElemsListener{
    /**
     * A Handler built with no Looper binds to the looper of the thread that creates the fragment,
     * so icon and toast updates run there. Code 253 carries an error string; 254 and 255 carry a
     * key-to-value state map.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // setting the state failed
                case 253:
                    String msgSetState = (String) msg.obj;
                    showToastMsg(msgSetState);
                    break;

                // state update after a set or a full query
                case 254:
                case 255:
                    if (msg.obj!=null){
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        // Merged before the icon is chosen so that getValue reads the newest
                        // state.
                        mStates.putAll(map);

                        // The tag is the item stored by buildCtrlView; it stays null when mItems
                        // was empty, and then the icon is left unchanged.
                        CommandSet item = (CommandSet)mImageView.getTag();
                        if (item!=null){
                            String state = getValue(item);

                            // Any state other than open's "1", including null, shows the closed
                            // icon; "0" and "2" both pick the icon for "0".
                            if (!Cmd.open.getKey().equals(state)){
                                state = Cmd.close.getKey();
                            }
                            final int resImgId = IconResolver.getCmdIconIdByType(mContext, mEType, state);
                            ImageViewUtil.setImageResourceOrClear(mImageView,resImgId);
                        }
                    }

                    break;
            }
        }
    };

    @Override
    protected int getCtrlViewId() {
        return R.layout.fragment_ctrl_type_9;
    }

    ImageView mImageView;

    @Override
    protected void initCtrlView(View view) {
        mImageView = (ImageView) view.findViewById(R.id.img_cmd);
        // The fragment itself handles the click and switches on the view id.
        mImageView.setOnClickListener(this);
        // Must run after mImageView is assigned, because buildCtrlView stores the command item in
        // its tag.
        buildCtrlView();
    }

    @Override
    protected void initCtrlViewData() {
    }

    @Override
    public void onClick(View v) {
        if (canClick()){
            mService.acquireWifiLock();
            switch (v.getId()){
                case R.id.img_cmd:

                    CommandSet item = (CommandSet)mImageView.getTag();
                    // A null next value means the item gives no valid state to send, so only the
                    // error toast is shown.
                    String nextValue = getNextValue(item);
                    if (nextValue==null){
                        showToastMsg(R.string.params_error);
                    }
                    else if (mService!=null){
                        // The returned cid is passed to showSubmitFailure on the host activity;
                        // the cast throws ClassCastException if the host is not a Main2Activity.
                        int cid = mService.setElemState(mNid, mDid, mAreaId,
                                mEType, item.getEpid(), item.getOid(), nextValue);
                        Main2Activity activity = (Main2Activity) getActivity();
                        activity.showSubmitFailure(cid);
                    }
                    break;
            }
        }
    }

    private void buildCtrlView(){
        // Only the first item is used; any further items in mItems are ignored.
        if (mItems !=null && mItems.size()>0){
            mImageView.setTag(mItems.get(0));
        }
        else {
            showToastMsg(R.string.params_error);
        }
    }

    @Override
    public void onUIElemsStateSuccess(String nid, String did, String areaid, String eType, Map<String, String> states, boolean isFull) {
        // The nid argument is not compared; only did, areaid and eType must match this fragment.
        if (StringUtil.isEqualNullable(did,mDid)
                && StringUtil.isEqualNullable(areaid,mAreaId)
                && StringUtil.isEqualNullable(eType,mEType)
                ){
            Map<String, String> map = new HashMap<String, String>();
            Set<String> set = states.keySet();
            Iterator it = set.iterator();
            while (it.hasNext()){
                String element = (String) it.next();
                // Keeps only the keys that CommandUtils.startsWithKey links to mEpid; when none
                // match, no message is posted and the icon stays as it was.
                if (CommandUtils.startsWithKey(element, mEpid)){
                    map.put(element,states.get(element));
                }
            }
            if (map.size()>0){
                // Code 255 marks a query result; the handler treats it the same as 254.
                Message msg = mHandler.obtainMessage(255);
                msg.obj = map;
                msg.sendToTarget();
            }
        }

    }

    /**
     * A failed query is ignored, so the icon keeps its last state.
     */
    @Override
    public void onUIElemsStateFail(String nid, String did, String areaid, String etype, String errMsg) {

    }

    @Override
    public void onUISetElemStateSuccess(String nid, String did, String areaid, String etype, String eid, String oid, String value) {
        // Unlike the query callback, a set result must also match the element id.
        if (StringUtil.isEqualNullable(did, mDid)
                && StringUtil.isEqualNullable(areaid, mAreaId)
                && StringUtil.isEqualNullable(etype,mEType)
                &&StringUtil.isEqualNullable(eid,mEpid)) {
            Message message = mHandler.obtainMessage(254);
            Map<String, String> map = new HashMap<String, String>();
            // A one-entry map keyed by CommandUtils.joinKey(eid, oid), so the handler merges it
            // into mStates as a normal state entry.
            map.put(CommandUtils.joinKey(eid,oid), value);
            message.obj = map;
            message.sendToTarget();
        }

    }

    @Override
    public void onUISetElemStateFail(String nid, String did, String areaid, String etype, String eid, String oid, String value, String errMsg) {
        if (StringUtil.isEqualNullable(did, mDid)
                && StringUtil.isEqualNullable(areaid, mAreaId)
                && StringUtil.isEqualNullable(etype,mEType)
                &&StringUtil.isEqualNullable(eid,mEpid)) {
            // The error message travels as the message object and is shown as a toast.
            Message message = mHandler.obtainMessage(253);
            message.obj = errMsg;
            message.sendToTarget();
        }

    }

    @Override
    public void requestInfo() {
        if (mService!=null){
            // Asks only for this fragment's own element.
            List<String> eids = new ArrayList<String>();
            eids.add(mEpid);
            int cid = mService.requestElemsState(mNid,
                    mDid,mAreaId,
                    mEType, eids);
            Main2Activity activity = (Main2Activity) getActivity();
            activity.showSubmitFailure(cid);
        }
    }

    /**
     * Only the keys matter: the handler compares states with open's "1" and falls back to close's
     * "0".
     */
    enum Cmd {
        open("1"), close("0");

        private String key;

        Cmd(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
