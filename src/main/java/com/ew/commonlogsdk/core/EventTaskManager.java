/*
 * Process-wide singleton that runs CallbackTasks one at a time on a single background thread while
 * the caller waits. enqueue adds the task to a concurrent queue and at once drains it on the
 * calling thread. Each task is submitted, the caller blocks on its result, and that result is
 * handed to the task's postResult. A separate cached thread pool is only handed out for callers'
 * own parallel work.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.util.LogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件任务管理器，负责协调回调处理和任务调度。
 * <p>
 * 主要功能包括：
 * - 处理单一任务队列
 * - 管理不同类型的线程池（单线程和缓存型）
 * - 提供入队任务的接口
 */
public class EventTaskManager {

    // 日志标签，便于调试和错误追踪
    private static final String TAG = LogUtils.buildTag("EEventTaskManager");

    // 单例模式实现
    private static volatile EventTaskManager instance;

    // 单线程执行器，用于处理任务队列
    private final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    // 缓存型线程池，供外部处理需要并行的任务
    private final ExecutorService cachedExecutor = Executors.newCachedThreadPool();

    // 任务队列，使用线程安全的ConcurrentLinkedQueue以支持并发操作
    private final ConcurrentLinkedQueue<CallbackTask> taskQueue = new ConcurrentLinkedQueue<>();

    /**
     * 私有构造函数，防止外部实例化。
     */
    private EventTaskManager() {
    }

    /**
     * 获取事件任务管理器的单例实例。
     * <p>
     * 采用双重检查锁定模式确保线程安全。
     *
     * @return 单例的事件任务管理器
     */
    public static EventTaskManager getInstance() {
        if (instance == null) {
            synchronized (EventTaskManager.class) {
                if (instance == null) {
                    instance = new EventTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取缓存型线程池的执行器。
     * <p>
     * 适用于需要并行处理的任务。
     *
     * @return 缓存型线程池执行器
     */
    public ExecutorService getCachedExecutor() {
        return cachedExecutor;
    }

    /**
     * 将任务添加到队列中并开始处理。
     *
     * @param task 要处理的任务
     */
    public void enqueue(CallbackTask task) {
        if (task == null) {
            return;
        }
        // 入队任务
        taskQueue.offer(task);
        // 开始处理队列
        drainQueue();
    }

    /**
     * 处理任务队列中的所有任务。
     * <p>
     * 从队列中依次取出任务并在单线程池中执行。
     * 处理任务结果后进行回调。
     */
    private void drainQueue() {
        if (taskQueue.isEmpty()) {
            return;
        }
        // If two threads enqueue at once, either may poll the other's task, but the single
        // executor still runs the tasks one after another.
        while (!taskQueue.isEmpty()) {
            CallbackTask task = taskQueue.poll();
            if (task != null) {
                try {
                    // get() blocks the enqueuing thread until the task finishes. postResult then
                    // runs on that same thread, not on the executor.
                    var result = singleExecutor.submit(task).get();
                    task.postResult(result);
                } catch (Exception e) {
                    // A failing or interrupted task is logged and skipped, and draining continues
                    // with the next one.
                    LogUtils.warn(TAG, "check: err: " + e);
                }
            }
        }
    }
}
