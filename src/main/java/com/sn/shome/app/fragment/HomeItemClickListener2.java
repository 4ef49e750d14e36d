/*
 * Turns a tap on a four-item grid cell into an action on the home fragment's service. The cell's
 * record is looked up in the fragment's commonItem by device and view index, and only a Property
 * whose value is an ElementView, Scene or Element is acted on. An ElementView sends its command, a
 * Scene is executed, and an Element opens either the simple air-conditioner screen or a control
 * fragment nested in the home fragment. Every action reads the fragment's service, nid and did,
 * and nothing happens while the service is null.
 */
package com.sn.shome.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.study.SimpleAirConditioner;
import com.sn.shome.app.base.NestedFragment;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.fragment.ctrl.CtrlType999Fragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.UiFactory;
import com.sn.shome.app.widgets.FourItemLayout;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.DeviceRef;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.data.model.Property;
import com.sn.shome.lib.data.model.Scene;

class HomeItemClickListener2 implements FourItemLayout.ItemClickListener {
    final HomeFragment fragment;

    HomeItemClickListener2(HomeFragment _home) {
        this.fragment = _home;
    }

    /**
     * _device and _view select the cell in commonItem; _viewParent is not used.
     */
    @Override
    public void onItemClick(int _device, View _viewParent, int _view) {
        Object record = fragment.commonItem.getItem(_device, _view);
        if (record != null && record instanceof Property) {
            Property service = (Property) record;
            Object temp = service.getValue();
            // Dispatch is on the Property's value, not on the Property itself, and a value of any
            // other type is ignored.
            if (temp instanceof ElementView) {
                ElementView _item = (ElementView) temp;
                if (fragment.mService != null && _item != null) {
                    // An ElementView with no command is ignored, so nothing is sent.
                    DeviceItem _elementAction = _item.getCommand();
                    if (_elementAction != null) {
                        // The command goes out under the Scenes type value. A failing result is
                        // shown by the host activity, which must be a Main2Activity or the
                        // cast throws.
                        int reqKey = fragment.mService.controlElement(fragment.mNid,
                                fragment.mDid, service.getHint(), ElemType.Scenes
                                        .getCode(), _item.getEpid(), _elementAction
                                        .getOid(), _elementAction.getValue());
                        ((Main2Activity) fragment.getActivity()).showSubmitFailure(reqKey);
                    }
                }
            } else if (temp instanceof Scene) {
                // The Property's hint is passed through as the third argument, as it is for
                // element control.
                Scene _scene = (Scene) temp;
                // The result of executeScene is not kept, so scene taps show no failure.
                if (fragment.mService != null && _scene != null)
                    fragment.mService.executeScene(fragment.mNid,
                            fragment.mDid, service.getHint(),
                            _scene.getId());
            } else if (temp instanceof Element) {
                Element _element = (Element) temp;
                if (fragment.mService != null && _element != null
                        && _element != null) {
                    // air conditioners with a stored record open the simple remote screen
                    if (_element.getEtype().equals(
                            ElemType.AirConditioner.getCode())) {
                        // The stored record is looked up by the element's epid; with no record the
                        // code falls through to the generic control fragment below, like any other
                        // element type.
                        DeviceRef _record = fragment.mService
                                .findDeviceRef(_element.getEpid());
                        if (_record != null) {
                            Intent _intent = new Intent(
                                    fragment.getContext(),
                                    SimpleAirConditioner.class);
                            // The epid, remark (as areaId) and type extras mirror the Bundle built
                            // for the control fragment, so both screens get the same element
                            // identity.
                            _intent.putExtra(
                                    IntentKey.epid.getKeyName(),
                                    _element.getEpid());
                            _intent.putExtra(
                                    IntentKey.areaId.getKeyName(),
                                    _element.getRemark());
                            _intent.putExtra(
                                    IntentKey.type.getKeyName(),
                                    _element.getEtype());
                            _intent.putExtra(
                                    IntentKey.record.getKeyName(),
                                    _record);
                            // The title prefers the nick and falls back to the name when the
                            // nick is null.
                            _intent.putExtra(
                                    IntentKey.title
                                            .getKeyName(),
                                    _element.getNick() != null ? _element
                                            .getNick()
                                            : _element
                                            .getName());
                            // Returning here keeps the nested control fragment path from also
                            // running.
                            fragment.startActivity(_intent);
                            return;
                        }
                    }

                    // Type here comes from the Property, areaId (as in the air conditioner
                    // intent) from the Element.
                    Bundle _arg = new Bundle();
                    // nid and did come from the fragment, the same values used for service calls,
                    // so the control fragment talks to the same node and device.
                    _arg.putString(IntentKey.nid.getKeyName(),
                            fragment.mNid);
                    _arg.putString(IntentKey.did.getKeyName(),
                            fragment.mDid);
                    _arg.putString(IntentKey.type.getKeyName(),
                            service.getType());
                    _arg.putString(IntentKey.epid.getKeyName(),
                            _element.getEpid());
                    _arg.putString(IntentKey.areaId.getKeyName(),
                            _element.getRemark());
                    _arg.putString(IntentKey.title.getKeyName(),
                            _element.getNick() != null ? _element.getNick()
                                    : _element
                                    .getName());

                    // UiFactory picks the control fragment from the element and the argument
                    // bundle.
                    Fragment mFragment = UiFactory
                            .createControlFragment(
                                    fragment.mContext,
                                    _arg,
                                    _element);

                    // A CtrlType999Fragment marks an element type with no control screen, so only
                    // a toast is shown and the fragment is not attached.
                    if (mFragment instanceof CtrlType999Fragment) {
                        fragment.showToastMsg(R.string.errcode_unsuppot);
                    } else if (mFragment instanceof NestedFragment) {
                        // Any other NestedFragment replaces the home fragment's child view; a
                        // result of another type is dropped without notice.
                        fragment.replaceChildFragment((NestedFragment) mFragment);
                    }
                }
            }
        }
    }
}
