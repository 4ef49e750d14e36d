/*
 * Timer task that takes the oldest entry from MessageManager.pendingMessages on each run and
 * delivers it, holding the list lock throughout. This keeps onMessageReceived and clearPending
 * from changing the list mid-run.
 */
package com.sn.shome.lib.messaging;

import com.sn.shome.lib.service.callback.EventDispatcher;
import com.sn.shome.lib.utils.LogUtils;

import java.util.Iterator;
import java.util.TimerTask;

class PollTask extends TimerTask {

    final MessageManager owner;

    PollTask(MessageManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String nome = null;
        String ctx = null;
        synchronized (owner.pendingMessages) {
            Iterator<String> itor = owner.pendingMessages.iterator();
            if (itor.hasNext()) {
                String message = itor.next();

                int pos = message.indexOf(":");

                // Uses the same nid:payload split as MessageManager. An entry without a valid
                // colon is still removed, just not delivered.
                if (pos != -1 && pos != 0 && pos != message.length()) {
                    nome = message.substring(0, pos);
                    byte[] bytes_data = org.jivesoftware.smack.g.a_2.a(message.substring(pos + 1,
                            message.length()));
                    ctx = new String(bytes_data);
                }

                LogUtils.debug(MessageManager.TAG, "IPC RCV Message Nid="+nome + "  context="+ctx);

                if (nome != null && ctx != null) {
                    // Reads currentSession at delivery time, so entries queued under an earlier
                    // session are reported with the latest one.
                    EventDispatcher.getInstance().notifyMessageReceived(
                        owner.currentSession.nid,
                        owner.currentSession.did,
                        owner.currentSession.subDid,
                        nome,
                        ctx);
                }
                itor.remove();
            }
        }
    }
}
