package com.star.sdk.data

import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

typealias BaseDispatcher = CoroutineDispatcher

/** The context a dispatched task runs in; afterTask() runs once the task has run, even when it throws. */
fun interface DispatchContext {
    fun afterTask()
}

/** Runs tasks on a ThreadPoolExecutor whose threads are named after schedulerName. */
class ExecutorDispatcher(corePoolSize: Int, maxPoolSize: Int, idleTimeNanos: Long, schedulerName: String) {
    private val queue = LinkedBlockingDeque<Runnable>()
    private val threadCount = AtomicInteger()
    private val executor = ThreadPoolExecutor(corePoolSize, maxPoolSize, idleTimeNanos, TimeUnit.NANOSECONDS, queue) {
        Thread(it, "$schedulerName-worker-${threadCount.incrementAndGet()}")
    }

    fun dispatch(block: Runnable) = dispatch(block, {}, true)

    /** fair queues the task behind those waiting; otherwise it goes to the front of the queue. */
    fun dispatch(block: Runnable, context: DispatchContext, fair: Boolean) {
        val task = Runnable {
            try {
                block.run()
            } finally {
                context.afterTask()
            }
        }
        if (fair) {
            executor.execute(task)
        } else {
            queue.offerFirst(task)
            executor.prestartCoreThread()
        }
    }
}
