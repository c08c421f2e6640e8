/*
 * Runs a list of move items on a worker thread and reports to the main thread through a Handler.
 * Each item is executed once; a result of 2 shows an authorization guide, blocks on a one-shot
 * latch until grantPermission, then executes that item again. Pause, resume and stop are shared
 * with the items through isCancelled, which blocks while paused. Running tasks are registered by
 * id for the whole of run so other code can find them with getRunning.
 */
package app.move;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.app.files.model.DefaultMoveNotifier;
import com.app.files.model.FileTaskResult;
import com.app.files.model.MoveNotifier;
import com.app.files.move.listener.FileTaskListener;
import com.app.files.util.GuideState;
import com.lb.library.Logger;
import com.lb.library.CancelSignal;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 执行移动、获取权限、显示授权弹窗，更新通知进度等操作
 *
 */
public class MoveTaskRunner implements Runnable {
    private static final String TAG = "quinn_" + MoveTaskRunner.class.getSimpleName();
    /**
     * Registry of running tasks keyed by taskId; every access holds the class lock.
     */
    private static final SparseArray<MoveTaskRunner> running = new SparseArray<>(1);
    private final Context context;
    private final List<MoveItem<? extends FileTaskResult>> items;
    private final Handler handler;
    /**
     * Taken from elapsedRealtime cast to int, so it identifies the task to the notifier and
     * registry.
     */
    private final int taskId;
    private final CancelSignal stopToken;
    private final AtomicBoolean paused;
    // 文件列表每项监听器
    private FileTaskListener itemListener;
    // 通知监听器
    private MoveNotifier notifier;
    // 移动完成、进度更新监听器
    private TaskListener callback;

    /**
     * Count 1 and never replaced: after the first grant it stays open for the rest of the run.
     */
    private CountDownLatch permissionLatch;
    /**
     * Replaced by awaitResume once spent, so each pause can block again.
     */
    private CountDownLatch resumeLatch;

    /**
     * 任务执行结束、进度更新监听器，回调在主线程执行
     */
    public static abstract class TaskListener {
        /**
         * call on finish.
         *
         * @param items   移动项列表
         * @param success 成功个数
         */
        public abstract void onFinished(List<MoveItem<? extends FileTaskResult>> items, int success);

        /**
         * 进度更新
         *
         * @param item 移动器
         * @param current 第几个
         * @param total 总个数
         */
        public void onProgress(MoveItem<? extends FileTaskResult> item, int current, int total) {

        }
    }

    public MoveTaskRunner(Context context,
                          final List<MoveItem<? extends FileTaskResult>> items) {
        this.context = context;
        this.items = items;
        this.notifier = new DefaultMoveNotifier();
        this.handler = new Handler(Looper.getMainLooper());
        this.taskId = (int) SystemClock.elapsedRealtime();
        this.stopToken = new CancelSignal();
        this.paused = new AtomicBoolean(false);
        this.permissionLatch = new CountDownLatch(1);
        this.resumeLatch = new CountDownLatch(1);
    }

    /**
     * Shows a guide, records the attempt in GuideState and blocks the worker until the user
     * grants. Returns true only after that wait; once the latch is open, or if interrupted, it
     * returns false and the caller keeps its result of 2.
     */
    private boolean requestPermission() {
        try {
            // 请求用户权限需要单步执行
            if (permissionLatch.getCount() > 0L) {
                // 授权引导次数判断
                int attemptCount = GuideState.getInstance().getAttemptCount();
                Logger.log(TAG, "------->>>授权引导次数：" + attemptCount);

                // For example, at count 3 the step guide shows and the count becomes 4; from then
                // on the final guide shows without counting whenever GuideState reports the final
                // step.
                if (attemptCount < 4) {
                    showStepGuide();
                    GuideState guideState = GuideState.getInstance();
                    guideState.setAttemptCount(attemptCount + 1);
                } else if (GuideState.getInstance().isFinalStep()) {
                    showFinalGuide();
                } else {
                    showStepGuide();

                    GuideState guideState = GuideState.getInstance();
                    guideState.setAttemptCount(attemptCount + 1);
                }

                // 等待用户授权
                permissionLatch.await();
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 用户触发暂停操作时调用，等待resume操作
     */
    private void awaitResume() {
        try {
            CountDownLatch latch;
            synchronized (this) {
                // A latch spent by an earlier resume is replaced so the coming wait actually
                // blocks.
                if (this.resumeLatch.getCount() == 0L) {
                    this.resumeLatch = new CountDownLatch(1);
                }
                if (!this.paused.get()) {
                    return;
                }
                latch = this.resumeLatch;
            }
            // Waits outside the lock, because releaseResume needs the same monitor to count the
            // latch down.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在UI上更新通知状态
     *
     * @param count 成功个数
     */
    private void notifyFinished(final int count) {
        // Posted so onFinished runs on the main thread after any progress messages posted before
        // it.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (MoveTaskRunner.this.callback != null) {
                    MoveTaskRunner.this.callback.onFinished(MoveTaskRunner.this.items, count);
                }
            }
        });
    }

    /**
     * 获取处于运行中的移动任务
     *
     * @param taskId 任务ID
     * @return 任务运行中则返回该MoveTaskRunner，否则返回null
     */
    public static MoveTaskRunner getRunning(int taskId) {
        synchronized (MoveTaskRunner.class) {
            return MoveTaskRunner.running.get(taskId);
        }
    }

    /**
     * 检查任务是否已停止，暂停时先等待恢复
     *
     * @param runner 移动任务
     * @return 提供了任务则返回是否已请求停止，否则返回false
     */
    public static boolean isCancelled(MoveTaskRunner runner) {
        // checkPaused blocks while paused, so a paused task halts at the item's next check point;
        // a null runner never blocks and reports false.
        if (runner != null) {
            runner.checkPaused();
            return runner.isStopRequested();
        }

        return false;
    }

    /**
     * Update Ui state must in ui thread.
     *
     * @param item    移动器
     * @param current 第几个
     * @param total   总个数
     */
    private void notifyProgress(final MoveItem<? extends FileTaskResult> item, final int current,
                                final int total) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (MoveTaskRunner.this.callback != null) {
                    MoveTaskRunner.this.callback.onProgress(item, current, total);
                }
            }
        });
    }

    /**
     * 显示授权引导弹窗
     */
    private void showStepGuide() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (MoveTaskRunner.this.notifier != null) {
                    // 在用户显示授权引导的时候，发送给UI的移动状态无效
                    MoveTaskRunner.this.updateProgress(-1, -1);
                    MoveTaskRunner.this.notifier.showStepGuide(MoveTaskRunner.this.context, taskId);
                }
            }
        });
    }

    /**
     * 显示最终授权引导弹窗
     */
    private void showFinalGuide() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (MoveTaskRunner.this.notifier != null) {
                    MoveTaskRunner.this.updateProgress(-1, -1);
                    MoveTaskRunner.this.notifier.showFinalGuide(MoveTaskRunner.this.context, taskId);
                }
            }
        });
    }

    /**
     * Update Notifier state.
     *
     * @param current 当前处理第几项
     * @param total   移动总个数
     */
    private void updateProgress(final int current, final int total) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (MoveTaskRunner.this.notifier != null) {
                    if (!MoveTaskRunner.this.paused.get()) { // 在Paused的时候，保持之前最后的状态
                        MoveTaskRunner.this.notifier.updateProgress(MoveTaskRunner.this.context, MoveTaskRunner.this.taskId,
                                current, total);
                    }
                }
            }
        });

    }

    /**
     * 释放暂停
     */
    private void releaseResume() {
        synchronized (this) {
            this.resumeLatch.countDown();
        }
    }

    /**
     * 重置操作
     */
    public void reset() {
        // Clears the pause, cancels the stop token and releases any waiting worker, which then
        // sees the stop at its next check.
        this.paused.set(false);
        this.stopToken.cancel();
        this.releaseResume();
    }

    /**
     * 检查暂停状态
     */
    public void checkPaused() {
        if (this.paused.get()) {
            this.awaitResume();
        }
    }

    /**
     * 检查是否请求停止
     */
    public boolean isStopRequested() {
        return this.stopToken != null && this.stopToken.isCancelled();
    }

    /**
     * 请求暂停操作
     */
    public void pause() {
        // Only sets the flag; the worker stops at its next checkPaused, including those inside an
        // item through isCancelled.
        this.paused.set(true);
    }

    /**
     * 释放暂停
     */
    public void resume() {
        this.paused.set(false);
        this.releaseResume();
    }

    @Override
    public void run() {
        // Registered before any work so getRunning finds the task while it runs.
        synchronized (MoveTaskRunner.class) {
            // 登记运行中的任务
            MoveTaskRunner.running.put(this.taskId, this);
        }

        int total = items.size();
        int success = 0;
        // Shows 0 of total before the first item starts.
        updateProgress(0, total);
        for (int i = 0; i < total; i++) {
            MoveItem<? extends FileTaskResult> item = items.get(i);
            // 任务已停止则跳出循环
            if (this.stopToken.isCancelled()) {
                break;
            }

            this.checkPaused();

            // 文件列表文件项开始执行重命名操作前回调
            if (this.itemListener != null) {
                this.itemListener.onItemStart(context, item);
            }

            // 1st execute
            int result = item.execute(this.context, this.permissionLatch.getCount() > 0L, this);
            this.updateProgress(i, total);
            this.checkPaused(); // 判断是否为暂停状态

            // 2nd execute 请求授权
            if (2 == result
                    && this.requestPermission()) {
                // Reached only after a grant; any result other than 0 from the retry, 2 included,
                // counts as failure.
                this.checkPaused();
                this.updateProgress(i, total);
                result = item.execute(this.context, false, this);
            }

            // 统计成功个数
            if (result == 0) {
                ++success;
            }

            // 更新UI
            this.notifyProgress(item, i, total);

            // 文件列表文件项执行完成后回调
            if (this.itemListener != null) {
                this.itemListener.onItemFinished(context, item, result == 0);
            }
        }

        // finished.
        this.updateProgress(total, total);
        // The count reaches the callback on the main thread, after the final total-of-total
        // update.
        this.notifyFinished(success);
        // Removed only after the loop, so a task stays listed while blocked on pause or
        // permission.
        synchronized (MoveTaskRunner.class) {
            // finally finished.
            MoveTaskRunner.running.remove(this.taskId);
        }
    }

    /**
     * Read on the worker thread at each item's start and end; null skips those callbacks.
     */
    public MoveTaskRunner setItemListener(FileTaskListener itemListener) {
        this.itemListener = itemListener;
        return this;
    }

    @SuppressWarnings("unused")
    public MoveTaskRunner setNotifier(MoveNotifier notifier) {
        // A null notifier turns off guide and progress display, since every posted use checks it.
        this.notifier = notifier;
        return this;
    }

    public MoveTaskRunner setCallback(TaskListener callback) {
        // Read only inside posted messages, so it is used on the main thread; null drops the
        // calls.
        this.callback = callback;
        return this;
    }

    /**
     * called when user grant permission.
     */
    public void grantPermission() {
        // Opens the latch for good: a later item answering 2 gets no new guide and is counted as
        // failed.
        this.permissionLatch.countDown();
    }
}
