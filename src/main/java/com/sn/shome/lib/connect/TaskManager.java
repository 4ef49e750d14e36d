/*
 * A single shared instance queues BaseTask objects and hands them one at a time to a ten-thread
 * pool, choosing by priority tier rather than by arrival order. addTask appends a task only when
 * no queued task shares its tag, or when the queued one reports finished and is removed first, and
 * then calls runNext if the running flag is false. Under the lock on the tasks list, runNext drops
 * expired intelligent tasks, picks the highest-tier task, removes it from the list and submits it.
 * submitNow skips the queue entirely. TaskHistory keeps a separate map from tag to expiry time.
 */
package com.sn.shome.lib.connect;

import android.content.Context;

import com.sn.shome.lib.call.ManagedComponent;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 任务管理类
 */
public class TaskManager implements ManagedComponent
{
    private static final String TAG = TaskManager.class.getCanonicalName();
    /**
     * Fixed pool of 10 threads, created once in the constructor; after shutdown, every submission
     * through submitRunnable returns null.
     */
    private ExecutorService executor;
    /**
     * Created on the first getInstance call that has a non-null context.
     */
    private static TaskManager instance = null;
    private Context context;
    /** 待执行任务列表 **/
    private ArrayList tasks = null;
    /** 历史待执行任务标志位 **/
    private TaskHistory history;
    /** 是否正在执行一个任务 */
    private boolean running = false;

    /**
     * Registers with ConnectionListenerHub, then builds the pool, the task list and the history,
     * each exactly once.
     */
    private TaskManager(Context context)
    {
        this.context = context;
        ConnectionListenerHub.getInstance().addListener(this);
        executor = Executors.newFixedThreadPool(10);
        tasks = new ArrayList();
        history = new TaskHistory();
    }

    /**
     * Returns null for a null context. After the first call the context argument is ignored and
     * the first instance is returned, so the stored context is always the one from that first
     * call.
     */
    public static TaskManager getInstance(Context context)
    {
        if (null == context) return null;
        if (null == instance)
        {
            instance = new TaskManager(context);
        }
        return instance;
    }

    /**
     * 提交Runnable任务给线程池执行
     * 
     * @param runnable
     *        任务线程
     * @return 返回包装后的future对象，如果线程池已关闭或提交的runnable为null，那么返回null
     */
    private Future submitRunnable(Runnable runnable)
    {
        // A null return means "not submitted" to both callers, whether the pool is shut down or
        // the runnable is null.
        if (executor.isTerminated() || executor.isShutdown() || runnable == null)
            return null;
        return executor.submit(runnable);
    }

    /**
     * 关闭线程池，关闭后无法使用
     */
    public void shutdown()
    {
        // executor.shutdown lets already submitted tasks finish but refuses new ones, so
        // afterwards submitNow returns false and runNext only logs a warning; nothing here
        // restarts the pool.
        if (null != executor)
        {
            executor.shutdown();
        }
    }

    /**
     * 立刻执行任务
     * 
     * @param baseTask
     *        任务线程
     */
    public boolean submitNow(Runnable baseTask)
    {
        // Goes straight to the pool with no priority, tag check or running flag involved; false
        // only when submitRunnable gave null.
        Future ft = submitRunnable(baseTask);
        if (null == ft)
        {
            LogUtils.warning(TAG, "#Task# promptlySubmitTask empty runTask");
            return false;
        }
        return true;
    }

    /**
     * 执行taskList中的任务
     */
    public void runNext()
    {
        // Each call submits at most one task. The running flag is cleared only in this method,
        // when the list is empty or nothing can be selected, and addTask calls runNext only while
        // the flag is false.
        LogUtils.debug(TAG, "#Task# begin runTask");
        BaseTask task = null;
        synchronized (tasks)
        {
            // 判断队列非空
            if (null == this.tasks || this.tasks.isEmpty())
            {
                running = false;
                LogUtils.debug(TAG, "#Task# runTask task list empty");
                return;
            }

            // Prunes before selecting so an expired intelligent task is not picked, unless
            // removeExpired keeps one back to avoid leaving the list empty.
            this.removeExpired();

            // 按照权重队列获取下一个任务，并且执行该任务
            task = this.selectTask();

            // selectTask gives null only when no queued task has one of the four priorities;
            // running is cleared so the next addTask calls runNext again.
            if (task == null)
            {
                running = false;
                return;
            }

            // Removed before submission so the same task cannot be selected a second time while it
            // is still executing.
            tasks.remove(task);
            LogUtils.debug(TAG, "#Task# runTask task : " + task.getClass().getCanonicalName());

            // While this is true, addTask only appends and does not call runNext.
            running = true;
            Future ft = this.submitRunnable(task);
            if (null == ft)
            {
                LogUtils.warning(TAG, "#Task# empty runTask");
            }
        }// synchronized
        LogUtils.debug(TAG, "#Task# end runTask, taskList size : " + tasks.size());
    }

    /**
     * 按照优先级从高到低（vip、mutual、common、intelligent）选取每一级中的第一个任务
     * 
     * @return : 返回优先级最高的任务，如果没有，那么返回null
     */
    private BaseTask selectTask()
    {
        BaseTask expiryTask = null;
        BaseTask vipTask = null, mutualTask = null, commonTask = null;
        // One pass keeps the first task of each tier and stops at the first vip. Example: [common
        // A, mutual B, intelligent C, mutual D] records A, B and C, and B is returned.
        Iterator it = this.tasks.iterator();
        while (it.hasNext())
        {
            BaseTask task = (BaseTask) it.next();
            if (task.getPriority().equals(TaskPriority.vip))
            {
                vipTask = task;
                break;
            }
            else
            {
                if (mutualTask == null && task.getPriority().equals(TaskPriority.mutual))
                {
                    mutualTask = task;
                }
                else if (commonTask == null && task.getPriority().equals(TaskPriority.common))
                {
                    commonTask = task;
                }
                else if ((expiryTask == null) && task.getPriority().equals(TaskPriority.intelligent))
                {
                    expiryTask = task;
                }
            }
        }
        // Tier order comes from these nested checks, not from the declaration order of
        // TaskPriority.
        if (vipTask == null)
        {
            if (mutualTask == null)
            {
                if (commonTask == null)
                {
                    if (expiryTask != null)
                    {
                        return expiryTask;
                    }
                }
                else
                {
                    return commonTask;
                }
            }
            else
            {
                return mutualTask;
            }
        }
        else
        {
            return vipTask;
        }
        return null;
    }

    private void removeExpired()
    {
        // A single queued task is never pruned, even when it has expired, so it can still run.
        if (this.tasks.size() == 1)
            return;
        BaseTask expiryTask = null;
        long now = System.currentTimeMillis();
        Iterator it = this.tasks.iterator();
        while (it.hasNext())
        {
            BaseTask task = (BaseTask) it.next();
            // Only intelligent tasks expire; tasks in other tiers stay queued whatever their
            // expire time.
            if (task.getPriority().equals(TaskPriority.intelligent) && task.getExpireTime() < now)
            {
                if (expiryTask == null)
                {
                    expiryTask = task;
                }
                task.cancel();
                // 12-hour format without AM/PM, used only for the log line.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
                LogUtils.debug(TAG, "#Task# remove expired task : " + task.getClass().getCanonicalName() + "  exp time: "
                        + sdf.format(new Date(task.getExpireTime())));
                it.remove();
            }
        }
        // If pruning emptied the list, the first expired task found is put back so runNext still
        // has something to select. Example: [intelligent X expired, intelligent Y expired] removes
        // both and re-adds X.
        if (this.tasks != null && this.tasks.isEmpty() && expiryTask != null)
        {
            this.tasks.add(expiryTask);
        }
    }

    /**
     * 添加任务
     * 
     * @param task
     * @return: 返回值=0表示正常，=1表示相同任务再添加
     *          =3表示添加空任务或任务列表不存在
     */
    public int addTask(BaseTask task)
    {
        if (null == task)
        {
            LogUtils.debug(TAG, "#Task# try to add an empty task");
            return 3;
        }
        if (null == tasks)
        {
            LogUtils.debug(TAG, "#Task# taskList empty return");
            return 3;
        }

        LogUtils.debug(TAG, "#Task# priority = " + task.getPriority() + "  tag: " + task.getTag());
        LogUtils.debug(TAG, "#Task# class :" + task.getClass().getCanonicalName());

        synchronized (tasks)
        {
            // When the tag is already queued, the new task is added only if the queued one was
            // finished and removed. The result is 1 either way.
            int sizeBefore = tasks.size();
            // True whenever a task with the same tag is queued. The queued one is removed only if
            // it reports finished, which the size comparison below detects.
            if (this.removeRepeated(task))
            {
                if (tasks.size() < sizeBefore)
                {
                    tasks.add(task);
                    // runNext is called while the lock on tasks is held; Java monitors are
                    // reentrant, so its own synchronized block on the same list does not block.
                    if (!running) runNext();
                    LogUtils.debug(TAG, "#Task# taskList size : " + tasks.size());
                    LogUtils.debug(TAG, "#Task# end addTask");
                }
                else
                {
                    LogUtils.debug(TAG, "#Task# the task is exist, end addTask.");
                    LogUtils.debug(TAG, "#Task# exist task size: " + tasks.size());
                    for (BaseTask t : (ArrayList<BaseTask>) tasks)
                    {
                        LogUtils.debug(TAG, "#Task# exist task : " + t.getClass().getCanonicalName());
                    }
                    LogUtils.debug(TAG, "#Task# isRunning : " + running);

                    // Even when the new task is dropped, an idle manager is prompted to run what
                    // is already queued.
                    if (!running)
                    {
                        runNext();
                        LogUtils.error(TAG, "#Task# running : " + running);
                    }
                }
                return 1;
            }// if
            LogUtils.debug(TAG, "#Task# begin addTask: " + task.getClass().getCanonicalName());
            tasks.add(task);
            if (!running) runNext();
        } // synchronized
        LogUtils.debug(TAG, "#Task# taskList size : " + tasks.size());
        LogUtils.debug(TAG, "#Task# end addTask");
        return 0;
    }

    /**
     * 查找相同标签的任务，如果该任务可移除，那么将其从任务队列中移除
     * 
     * @param task
     *        待处理任务
     * @return true 队列中存在相同标签的任务，否则为false
     */
    private boolean removeRepeated(BaseTask task)
    {
        // Only the first queued task with a matching tag is examined. The new task's tag must be
        // non-null because equals is called on it.
        if (null == task) return false;
        Iterator it = tasks.iterator();
        while (it.hasNext())
        {
            BaseTask vTask = (BaseTask) it.next();
            if (task.getTag().equals(vTask.getTag()))
            {
                if (vTask.isFinished())
                {
                    LogUtils.debug(TAG, "#Task# remove repetitive task: " + vTask.getClass().getCanonicalName());
                    it.remove();
                }
                return true;
            }
        }
        return false;
    }

    public void clearFinished()
    {
        if (tasks != null)
        {
            // Cancels and removes every task whose isPending is true and keeps the rest, skipping
            // null entries; the running flag and the pool are left untouched.
            synchronized (tasks)
            {
                Iterator it = tasks.iterator();
                while (it.hasNext())
                {
                    BaseTask task = (BaseTask) it.next();
                    if (task != null)
                    {
                        if (task.isPending())
                        {
                            LogUtils.debug(TAG, "#Task# clear task: " + task.getClass().getCanonicalName());
                            task.cancel();
                            it.remove();
                        }
                        else
                        {
                            LogUtils.debug(TAG, "#Task# hold task: " + task.getClass().getCanonicalName());
                        }
                    }
                }
            }
        }
    }

    /**
     * history is built in the constructor, so this normally returns that same object; the null
     * branch creates one otherwise.
     */
    public TaskHistory getHistory()
    {
        if (history == null)
        {
            this.history = new TaskHistory();
        }
        return this.history;
    }

    /**
     * 任务历史管理
     */
    public class TaskHistory
    {
        /**
         * Maps tag to expiry in epoch milliseconds, stored as Long and read back with a cast in
         * isExpired; it is also the lock for the methods of this class.
         */
        private HashMap expiries = null;
        private HashMap records = null;

        public TaskHistory()
        {
            expiries = new HashMap();
            records = new HashMap();
        }

        public void clear()
        {
            // After clearing, every tag reads as expired, because isExpired treats a missing entry
            // as expired.
            synchronized (expiries)
            {
                if (null != this.expiries)
                {
                    LogUtils.warning(TAG, "#Task history# clear all history task.");
                    this.expiries.clear();
                }
            }
        }

        public void put(final String tag, long expTime)
        {
            synchronized (expiries)
            {
                // Null, empty or whitespace-only tags are ignored; putting a tag again overwrites
                // its earlier expiry.
                if (null == tag || tag.trim().length() <= 0) return;

                this.expiries.put(tag, expTime);
                LogUtils.warning(TAG, "#Task history# put tag = " + tag + "  expTime = " + expTime);
            }
        }

        public boolean isExpired(final String tag)
        {
            synchronized (expiries)
            {
                // Unknown tags count as expired, and so does an expiry equal to now. Example:
                // put("a", now + 5000) makes isExpired("a") false for about five seconds, then
                // true.
                Long expiry = (Long) this.expiries.get(tag);

                if (null == expiry)
                {
                    return true;
                }

                long now = System.currentTimeMillis();

                if (expiry.longValue() <= now)
                {
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * 任务优先级别定义
     */
    public enum TaskPriority
    {
        /** 紧急任务 **/
        vip,
        /** 交互任务 **/
        mutual,
        /** 无关紧急任务 **/
        common,
        /** 智能查询任务 **/
        intelligent
    }

}
