package com.selbero.azimov.services

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Wraps one ThreadPoolExecutor. The shared pools come from the companion getters and are created
 * on first use.
 */
class AppExecutors private constructor(
        @JvmField val threadPool: ThreadPoolExecutor) {

    val executor: ExecutorService = threadPool

    /**
     * @return the [Scheduler] delegating to [executor]
     */
    fun asScheduler(): Scheduler {
        return Schedulers.from(executor)
    }

    /**
     * Submit a new task for execution.
     * @param task the task to execute
     */
    fun execute(task: Runnable) {
        // submit returns a Future that is discarded here, so an exception thrown by the task stays
        // inside that Future and is not rethrown.
        executor.submit(task)
    }

    fun executeTask(task: () -> Unit) {
        executor.submit(TaskRunnable(task))
    }

    /**
     * A [ThreadFactory] implementation that uses the built-in default thread group similar to
     * the [java.util.concurrent.Executors.DefaultThreadFactory].
     */
    private class NamedThreadFactory(prefix: String) : ThreadFactory {
        /**
         * Threads are named like "eb.disk#1", numbered from 1 in each factory.
         */
        private val namePrefix: String = "eb." + prefix + '#'
        private val group: ThreadGroup = (System.getSecurityManager()?.threadGroup
                ?: Thread.currentThread().threadGroup)
        private val threadNumber = AtomicInteger(1)

        override fun newThread(runnable: Runnable): Thread {
            return Thread(
                    group, runnable, namePrefix + threadNumber.getAndIncrement(), 0).apply {
                // New threads inherit daemon status and priority from their creator, so both are
                // reset here.
                if (isDaemon) {
                    isDaemon = false
                }

                if (priority != Thread.NORM_PRIORITY) {
                    priority = Thread.NORM_PRIORITY
                }
            }
        }
    }

    companion object {

        /**
         * Read once, when the companion is first loaded.
         */
        private val cpuCount = Runtime.getRuntime().availableProcessors()

        /**
         * The size of the thread pool for network tasks.
         */
        private val networkPoolSize = Math.max(cpuCount, 2)

        /**
         * The size of the thread pool for computation tasks measured in the number
         * of threads allowed at any given time. This is half the number of available CPU cores or
         * a minimum of one.
         */
        private val computationPoolSize = Math.max(1, cpuCount / 2)

        private val computationHolder = lazy { AppExecutors(ThreadPoolExecutor(
                computationPoolSize, computationPoolSize, 5, TimeUnit.SECONDS, LinkedBlockingQueue(),
                NamedThreadFactory("computation")).apply { allowCoreThreadTimeOut(true) }) }

        /**
         * Core and max are both 1 over an unbounded queue, so crash tasks run one at a time in
         * submission order.
         */
        private val crashHolder = lazy { ThreadPoolExecutor(
                1, 1, 60, TimeUnit.SECONDS, LinkedBlockingQueue(),
                NamedThreadFactory("crash")) }

        /**
         * One thread over an unbounded queue, so disk tasks are serialised in submission order, as
         * are the serial pool's.
         */
        private val diskHolder = lazy { AppExecutors(ThreadPoolExecutor(
                1, 1, 5, TimeUnit.SECONDS, LinkedBlockingQueue(),
                NamedThreadFactory("disk"))) }

        /**
         * At least networkPoolSize threads stay alive, e.g. 4 on a 4-core device. With a
         * SynchronousQueue, each task that finds no idle thread starts a new one, and threads
         * beyond the core exit after 60 s idle.
         */
        private val networkHolder = lazy { AppExecutors(ThreadPoolExecutor(
                networkPoolSize, Int.MAX_VALUE, 60, TimeUnit.SECONDS,
                SynchronousQueue(),
                NamedThreadFactory("network"))) }

        private val serialHolder = lazy { AppExecutors(ThreadPoolExecutor(
                1, 1, 5, TimeUnit.SECONDS, LinkedBlockingQueue(),
                NamedThreadFactory("serial"))) }

        /**
         * @return the computation thread pool
         */
        @JvmStatic
        fun getComputation(): AppExecutors {
            return computationPool()
        }

        /**
         * @return the crash thread pool
         */
        @JvmStatic
        fun getCrashExecutor(): Executor {
            // Returns the raw executor rather than an AppExecutors, so it offers no scheduler.
            return crashPool()
        }

        /**
         * @return the disk thread pool
         */
        @JvmStatic
        fun getDisk(): AppExecutors {
            return diskPool()
        }

        /**
         * @return the network thread pool
         */
        @JvmStatic
        fun getNetwork(): AppExecutors {
            return networkPool()
        }

        /**
         * @return the serial thread pool
         */
        @JvmStatic
        fun getSerial(): AppExecutors {
            return serialPool()
        }

        private fun computationPool(): AppExecutors {
            return computationHolder.value
        }

        private fun crashPool(): ThreadPoolExecutor {
            return crashHolder.value
        }

        private fun diskPool(): AppExecutors {
            return diskHolder.value
        }

        private fun networkPool(): AppExecutors {
            return networkHolder.value
        }

        private fun serialPool(): AppExecutors {
            return serialHolder.value
        }
    }

}
