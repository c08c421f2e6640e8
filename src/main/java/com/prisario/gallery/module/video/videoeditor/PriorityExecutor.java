/*
 * Runs tasks one at a time on a single worker thread, where a newly submitted task supersedes
 * waiting and running tasks of equal or lower priority. execute wraps plain Runnables as priority
 * 1 tasks and cancels and removes queued tasks that rank at or below the newcomer. It re-queues
 * the rest in their old order and flags the running task if it also ranks at or below. Priority -1
 * tasks are never cancelled this way and cancel nothing when submitted.
 */
package com.prisario.gallery.module.video.videoeditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 优先级任务执行者
 */
public class PriorityExecutor implements Executor {
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

    {
        // Lets the single thread end after one idle minute; a new thread starts on the next
        // submission.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 只有执行中的任务比它优先级小或者相等时，才会执行中断
     */
    private void cancelRunningIfLower(PriorityTask priorityTask) {
        PriorityTask current = PriorityTask.getCurrent();
        if (current != null) {
            int currentPriority = current.getPriority();
            int priority = priorityTask.getPriority();
            if (currentPriority != -1 && currentPriority <= priority) {
                current.cancel();
            }
        }
    }

    /**
     * 删除并取消队列中优先级较低的任务
     */
    private void cancelQueuedIfLower(PriorityTask priorityTask) {
        List<Runnable> removedTasks = new ArrayList<>();
        // Every queued item is a PriorityTask because execute wraps all commands before queueing,
        // so the cast below holds. For example, with queued priorities 9, 1, 9, a new 9 cancels
        // all three, while a new 1 cancels only the 1 and re-queues both 9s.
        executor.getQueue().drainTo(removedTasks);
        if (!removedTasks.isEmpty()) {
            Iterator<Runnable> iterator = removedTasks.iterator();
            while (iterator.hasNext()) {
                PriorityTask task = (PriorityTask) iterator.next();
                int priority = task.getPriority();
                int newPriority = priorityTask.getPriority();
                if (priority != -1 && priority <= newPriority) {
                    task.cancel();
                    iterator.remove();
                }
            }
            for (Runnable task : removedTasks) {
                executor.execute(task);
            }
        }
    }

    @Override
    public void execute(Runnable command) {
        // Plain commands become priority 1. They supersede queued or running tasks of priority 1
        // or lower, and any later task of priority 1 or more supersedes them.
        PriorityTask task = (command instanceof PriorityTask) ? (PriorityTask) command : new PriorityTask(1, command);
        int priority = task.getPriority();
        if (priority != -1) {
            cancelQueuedIfLower(task);
            cancelRunningIfLower(task);
        }
        executor.execute(task);
    }

    /**
     * 优先级任务
     */
    public static class PriorityTask implements Runnable {
        /**
         * Static, so it is shared by every executor. It holds whichever PriorityTask is inside
         * run() at the moment, or null.
         */
        private final static AtomicReference<PriorityTask> current = new AtomicReference<>();
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        final int priority;
        private Runnable task;

        public PriorityTask(int priority) {
            this.priority = priority;
        }

        public PriorityTask(int priority, Runnable task) {
            this.priority = priority;
            this.task = task;
        }

        static PriorityTask getCurrent() {
            return current.get();
        }

        /**
         * Only marks the task. run() checks the flag before starting, so a task already running
         * goes on unless its own code polls isCancelled().
         */
        public void cancel() {
            cancelled.set(true);
            Thread.interrupted();
        }

        /**
         * Hook for subclasses, called on the worker thread after the wrapped Runnable, if there is
         * one.
         */
        protected void onExecute() {
        }

        public int getPriority() {
            return priority;
        }

        public boolean isCancelled() {
            return cancelled.get();
        }

        @Override
        public final void run() {
            // A cancelled task is skipped entirely. Exceptions from the work are printed and
            // swallowed, and current is cleared even on failure.
            if (!isCancelled()) {
                current.set(this);
                try {
                    if (task != null) {
                        task.run();
                    }
                    onExecute();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    current.set(null);
                }
            }
        }
    }
}
