/*
 * Applies the database encryption setting from the launching intent ("en_enable", default true) to
 * every local store, then closes itself. onShow registers for connection events and captures the
 * application context, and onHide starts DecryptTask. That task disconnects the session, then sets
 * the flag on each store and on the global DesCrypto state off the main thread. When it finishes,
 * message 0 is posted with a 1.5 second delay and handleMessage finishes the activity; onDestroy
 * drops pending messages and unregisters. Back presses are ignored, so the screen closes only
 * through that message.
 */
package com.sn.shome.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.LinearLayout;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.lib.database.AffiliationStore;
import com.sn.shome.lib.database.ChatStore;
import com.sn.shome.lib.database.ConditionStore;
import com.sn.shome.lib.database.ContactStore;
import com.sn.shome.lib.database.ConversationDao;
import com.sn.shome.lib.database.DeviceDao;
import com.sn.shome.lib.database.DeviceStore;
import com.sn.shome.lib.database.ImageStore;
import com.sn.shome.lib.database.LinkStore;
import com.sn.shome.lib.database.MediaIndexStore;
import com.sn.shome.lib.database.MediaStore;
import com.sn.shome.lib.database.NmaStore;
import com.sn.shome.lib.database.NodeDataStore;
import com.sn.shome.lib.database.PicUrlStore;
import com.sn.shome.lib.service.callback.ConnectionEvents;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.utils.LogUtils;

public class DBEncryption extends BaseActivity implements ConnectionEvents.ConnectionListener {

    private static final String TAG = DBEncryption.class.getCanonicalName();
    private LinearLayout updatePromptLayout; // 页面update界面
    /**
     * Defaults to encrypting when the intent carries no flag.
     */
    private boolean encryptEnabled = true; // 是否加密数据库
    /**
     * Set in onShow and read by the background task, so onShow must run before onHide starts the
     * task.
     */
    private Context context;
    private NetworkEvents serviceManager = NetworkEvents.getInstance();

    @Override
    public void handleMessage(Message msg) {
        // Only message 0, posted by the task's onPostExecute, does anything.
        switch (msg.what) {
            case 0:
                finishSelf();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isReady() {
        Intent intent = this.getIntent();
        if (intent != null) {
            encryptEnabled = intent.getBooleanExtra("en_enable", true);
        }
        return false;
    }

    @Override
    public int getState() {
        return R.layout.activity_database_update;
    }

    @Override
    public void onShow() {
        serviceManager.register(this);
        context = getApplicationContext();
        updatePromptLayout = (LinearLayout) findViewById(R.id.update_prompt_layout);
    }

    @Override
    public void onHide() {
        // The task takes no parameters; it reads encryptEnabled and context from the activity.
        new DecryptTask().execute();
    }

    private class DecryptTask extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... params) {
            LogUtils.debug(TAG, "Start decrypting database in background.");
            // The session is disconnected first, before any store's flag changes.
            smartService.getSession().disconnectSession();
            // set encrypt flag.
            ContactStore contactStore = new ContactStore(context);
            contactStore.setEncryption(encryptEnabled);
            ConversationDao conversationDao = new ConversationDao(context);
            conversationDao.setEncryption(encryptEnabled);
            ChatStore chatStore = new ChatStore(context);
            chatStore.setEncryption(encryptEnabled);
            AffiliationStore chatGroupStore = new AffiliationStore(context);
            chatGroupStore.setEncryption(encryptEnabled);
            NodeDataStore na = new NodeDataStore(context);
            na.setEncryption(encryptEnabled);
            // ConditionStore gets two separate flags, the extra one and the regular one, each set
            // through its own instance.
            new ConditionStore(context).setExtraEncryption(encryptEnabled);
            new ConditionStore(context).setEncryption(encryptEnabled);
            DeviceDao dd = new DeviceDao(context);
            dd.setEncryption(encryptEnabled);
            MediaStore ma = new MediaStore(context);
            ma.setEncryption(encryptEnabled);
            PicUrlStore purls = new PicUrlStore(context);
            purls.setEncryption(encryptEnabled);
            NmaStore nma = new NmaStore(context);
            nma.setEncryption(encryptEnabled);
            DeviceStore nstore = new DeviceStore(context);
            nstore.setEncryption(encryptEnabled);
            LinkStore lstore = new LinkStore(context);
            lstore.setEncryption(encryptEnabled);
            ImageStore istore = new ImageStore(context);
            istore.setEncryption(encryptEnabled);
            MediaIndexStore mistore = new MediaIndexStore(context);
            mistore.setEncryption(encryptEnabled);


            // The global DesCrypto state is switched last, after every store has its flag.
            DesCrypto.setEncryptionState(encryptEnabled ? DesCrypto.EncryptionState.Encrypted
                    : DesCrypto.EncryptionState.Unencrypted);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            LogUtils.debug(TAG, "Decrypt post.begin reconnect server.");
            // Message 0 finishes the activity 1500 ms later; onDestroy removes the message if the
            // activity goes first.
            getHandler().sendEmptyMessageDelayed(0, 1500);
            super.onPostExecute(result);
        }

    }

    private void finishSelf() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages keeps the delayed message 0 from calling finish on a destroyed
        // activity.
        getHandler().removeCallbacksAndMessages(null);
        serviceManager.unregister(this);
        super.onDestroy();
    }

    /**
     * Connection callbacks are accepted and ignored.
     */
    @Override
    public void onConnectFailure(String errorMessage) {

    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onConnected() {

    }

    /**
     * Left empty so the back key does not close the screen while the task runs.
     */
    @Override
    public void onBackPressed() {
    }
}
