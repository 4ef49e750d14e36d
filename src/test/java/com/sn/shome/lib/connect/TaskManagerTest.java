/*
 * Uses the process-wide TaskManager with small Job tasks that all wait on one shared latch, so
 * every task is queued while the first one is still blocked. Each Job records its tag, counts down
 * done and calls runNext, which starts the following task. The expected order shows that the first
 * task starts as soon as it is added and the rest run by priority.
 */
package com.sn.shome.lib.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sn.shome.lib.connect.TaskManager.TaskPriority;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The queue every remote task goes through: one task at a time, the highest priority first, and a
 * task whose tag is already queued is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskManagerTest {
    private final TaskManager manager = TaskManager.getInstance(RuntimeEnvironment.getApplication());
    private final List<String> order = Collections.synchronizedList(new ArrayList<String>());
    /**
     * gate holds every Job inside run until all of them are queued; done expects five runs, and
     * the refused duplicate is not one of them.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private final CountDownLatch done = new CountDownLatch(5);

    private class Job extends BaseTask {
        Job(String tag, TaskPriority priority) {
            this.tag = tag;
            setPriority(priority);
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public void run() {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            order.add(tag);
            done.countDown();
            // as every task ends: XmppManager.pauseGateway()
            manager.runNext();
        }
    }

    @Test
    public void queuedTasksRunByPriorityAndARepeatedTagIsRefused() throws Exception {
        // the queue as a disconnect leaves it (XmppManager.resumeGateway, pauseGateway): other
        // tests' tasks dropped, nothing running
        manager.clearFinished();
        manager.runNext();
        // addTask returns 0 for an accepted task. This first Job starts at once and blocks on
        // gate, so the next four wait in the queue to be ordered.
        assertEquals(0, manager.addTask(new Job("first", TaskPriority.common)));
        manager.addTask(new Job("common", TaskPriority.common));
        manager.addTask(new Job("intelligent", TaskPriority.intelligent));
        manager.addTask(new Job("mutual", TaskPriority.mutual));
        manager.addTask(new Job("vip", TaskPriority.vip));
        // A second "common" while the first is still queued returns 1 and never runs.
        assertEquals(1, manager.addTask(new Job("common", TaskPriority.common)));

        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // vip, mutual, common, intelligent is the highest-first order the queue keeps; "first"
        // leads only because it was already running when the others arrived.
        assertEquals(Arrays.asList("first", "vip", "mutual", "common", "intelligent"), order);
    }
}
