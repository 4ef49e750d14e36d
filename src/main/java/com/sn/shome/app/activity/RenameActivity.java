/*
 * Runs a one-field dialog in three modes chosen by the int type extra, read in isReady. Mode 0xff
 * renames the Serializable record extra, picking the service call by the record's runtime class.
 * Mode 0xfe checks an engineer password and on a match sets SmartHomeManager.loaded and fires the
 * ready event. Mode 0xfd hands the entered digits back to the caller as the value extra. onShow
 * finds the views and onHide fills in titles and hints, so onHide relies on onShow having run
 * first.
 */
package com.sn.shome.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity2;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.data.model.Floor;
import com.sn.shome.lib.data.model.Property;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.StringUtils;

import java.io.Serializable;

public class RenameActivity extends BaseActivity2 implements View.OnClickListener {
    private TextView titleView = null;
    private EditText inputView = null;
    private TextView cancelView = null;
    private TextView sureView = null;
    private SmartService service = null;
    private String title = null;
    private String recordId;
    private Floor nodeRecord;
    private AreaDetail groupRecord;
    private Element lineRecord;
    private ElementView roomRecord;
    private Scene timerRecord;
    private String stringValue;
    private Serializable recordExtra;
    // 0xff renames the passed record, 0xfe checks the engineer password, 0xfd returns an entered password
    private int mode = -1;
    private String value = null;

    @Override
    public boolean isReady() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getIntent().hasExtra(IntentKey.id.getKeyName())) {
            recordId = getIntent().getStringExtra(IntentKey.id.getKeyName());
        }
        if (getIntent().hasExtra(IntentKey.title.getKeyName())) {
            title = getIntent().getStringExtra(IntentKey.title.getKeyName());
        }

        if (getIntent().hasExtra(IntentKey.record.getKeyName())) {
            recordExtra = getIntent().getSerializableExtra(IntentKey.record.getKeyName());
        }

        if (getIntent().hasExtra(IntentKey.type.getKeyName())) {
            // The 0xfe default only applies when the key exists but does not hold an int, because
            // hasExtra was checked first.
            mode = getIntent().getIntExtra(IntentKey.type.getKeyName(), 0xfe);
        }

        if (getIntent().hasExtra(IntentKey.value.getKeyName())) {
            value = getIntent().getStringExtra(IntentKey.value.getKeyName());
        }

        // A missing type extra leaves mode at -1. finish() does not end this method, so the
        // remaining checks still run before it returns.
        if (mode == -1) {
            showMessageRes(R.string.params_error);
            finish();
        }
        if (mode == 0xff) {
            if (recordExtra == null) {
                showMessageRes(R.string.params_error);
                finish();
            }
        } else if (mode == 0xfe) {
            if (value == null) {
                showMessageRes(R.string.params_error);
                finish();
            }
        }

        // Returns false on every path, whether or not validation failed.
        return false;
    }

    @Override
    public int getState() {

        return R.layout.activity_rename;
    }

    @Override
    public void onShow() {
        titleView = (TextView) findViewById(R.id.pop_title);
        inputView = (EditText) findViewById(R.id.pop_edit);
        cancelView = (TextView) findViewById(R.id.pop_cancle);
        sureView = (TextView) findViewById(R.id.pop_sure);
        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);

        // Rename calls go through this service instance, taken from the application, while the
        // password check below tests the inherited smartService.
        service = VhomeApplication.getInstance().getSmartService();
    }

    @Override
    public void onHide() {
        // The intent title is shown first, but mode 0xfe always replaces it with the engineer-mode
        // title.
        if (title != null) {
            titleView.setText(title);
        }
        if (mode == 0xfe) {
            title = getString(R.string.native_mode_engineer);
            titleView.setText(title);
            inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            inputView.setHint(getString(R.string.toast_input_password));
        } else if (mode == 0xfd) {
            inputView.setHint(getString(R.string.toast_input_password));
            // Mode 0xfd switches to a numeric keyboard but does not mask the digits as mode 0xfe
            // does.
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        // The trimmed text is what gets sent as a new name; the password modes reread the
        // untrimmed text.
        String input = inputView.getText().toString().trim();
        switch (v.getId()) {
        case R.id.pop_sure:
            if (mode == 0xff) {
                if (input.trim().length() == 0) {
                    showMessageRes(R.string.err_name_null);
                    // Leaving the switch with break skips the finish() below, so the dialog stays
                    // open for another try.
                    break;
                } else {
                    if (StringUtils.isSafeText(input)) {
                        if (service != null) {
                            // Each record class maps to its own service call with its own id.
                            // Floor and AreaDetail use getId(), Element uses epid with a null
                            // third argument, and ElementView adds recordId and its command value.
                            // If no branch matches or service is null, nothing is sent but the
                            // dialog still closes.
                            if (recordExtra instanceof Floor) {
                                nodeRecord = (Floor) recordExtra;
                                service.updateEntryState(currentName, currentDescription, nodeRecord.getId(), input);
                            } else if (recordExtra instanceof AreaDetail) {
                                groupRecord = (AreaDetail) recordExtra;
                                service.removeEntry(currentName, currentDescription,
                                    groupRecord.getId(), input);
                            } else if (recordExtra instanceof Element) {
                                lineRecord = (Element) recordExtra;
                                service.updateEntry(currentName, currentDescription, null, lineRecord.getEpid(), input);
                            } else if (recordExtra instanceof ElementView) {
                                roomRecord = (ElementView) recordExtra;
                                service.setStoredStrings(currentName, currentDescription, recordId, roomRecord.getEpid(), roomRecord
                                    .getCommand().getValue(), input);
                            } else if (recordExtra instanceof Scene) {
                                timerRecord = (Scene) recordExtra;
                                service.updateValues(currentName, currentDescription, recordId, timerRecord.getId(), input);
                            } else if (recordExtra instanceof String) {
                                stringValue = (String) recordExtra;
                                service.setValue(stringValue, input);
                            } else if (recordExtra instanceof Property) {
                                Property element = (Property) recordExtra;
                                Object value = element.getValue();
                                if (value instanceof ElementView) {
                                    roomRecord = (ElementView) value;
                                    service.setStoredStrings(currentName, currentDescription, recordId, roomRecord.getEpid(),
                                        roomRecord.getCommand().getValue(), input);
                                } else if (value instanceof Scene) {
                                    timerRecord = (Scene) value;
                                    service.updateValues(currentName, currentDescription, recordId, timerRecord.getId(), input);
                                } else if (value instanceof Element) {
                                    lineRecord = (Element) value;
                                    service.updateEntry(currentName, currentDescription, null, lineRecord.getEpid(), input);
                                }
                            }
                        }
                    } else {
                        showMessageRes(R.string.input_illegal_char);
                        break;
                    }
                }
            } else if (mode == 0xfe) {
                String inputPw = inputView.getText().toString();
                String pw = null;
                // When smartService is null, pw stays null and equals(null) is false, so every
                // input is rejected.
                if (smartService != null) {
                    if (0 == 0) {
                        pw = "PASSWORD_PLACEHOLDER";
                    }
                }
                if (inputPw == null || !inputPw.equals(pw)) {
                    showMessageRes(R.string.toast_password_error);
                    break;
                } else {
                    // Both steps run only after a match, before the dialog closes.
                    SmartHomeManager.loaded = true;
                    EventDispatcher2.getInstance().notifyReadyEvent();
                }
            } else if (mode == 0xfd) {
                String inputPw = inputView.getText().toString();
                // Whitespace-only input is rejected, but the untrimmed text is what is returned.
                if (inputPw.trim().length() == 0) {
                    showMessageRes(R.string.passwd_not_null_please_input);
                    break;
                } else {
                    Intent result = new Intent();
                    result.putExtra(IntentKey.value.getKeyName(), inputPw);
                    setResult(Activity.RESULT_OK, result);
                }
            }
            // Reached by every successful path. Modes 0xff and 0xfe close without setting a
            // result.
            finish();
            break;
        default:
            // Any other click, which here means cancel, closes without setResult, so the caller
            // gets the default cancelled result.
            finish();
            break;
        }
    }
}
