/*
 * Adapts a coroutine dispatcher to a thread pool: the constructor builds one ExecutorDispatcher
 * from the four pool settings, and both entry points hand their work to it.
 */
package com.star.sdk.data

import kotlin.coroutines.CoroutineContext

// 自定义线程池调度器类，继承自BaseDispatcher，用于协程的线程调度
// 参数说明：
// corePoolSize：线程池核心线程数
// maxPoolSize：线程池最大线程数
// idleTimeNanos：线程空闲时间
// schedulerName：线程池的名称
open class ThreadPoolDispatcher(
    private val corePoolSize: Int,
    private val maxPoolSize: Int,
    private val idleTimeNanos: Long,
    private val schedulerName: String,
) :
    BaseDispatcher() {
    // 内部持有一个ExecutorDispatcher实例，用于实际的任务调度，通过createDispatcher方法创建
    private var dispatcher = createDispatcher()

    // 创建ExecutorDispatcher实例的方法
    private fun createDispatcher(): ExecutorDispatcher {
        // Called once, when the field is initialised, so each instance owns a single pool.
        return ExecutorDispatcher(corePoolSize, maxPoolSize, idleTimeNanos, schedulerName)
    }

    // 调度任务的方法
    // 参数说明：
    // runnable：要执行的任务
    // taskContext：任务上下文
    // fair：调度标志，原样传给ExecutorDispatcher
    fun dispatchTask(runnable: Runnable, taskContext: DispatchContext, fair: Boolean) {
        // Passes the caller's context and fair flag through unchanged, unlike dispatch, which
        // drops the coroutine context and uses the default task context.
        dispatcher.dispatch(runnable, taskContext, fair)
    }

    // 重写BaseDispatcher的dispatch方法，用于协程框架内的任务调度
    // 参数说明：
    // context：协程上下文
    // block：要执行的协程块
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // 使用默认任务上下文交给内部dispatcher执行
        dispatcher.dispatch(block)
    }
}
