/*
 * Hands out threads that all carry the same given name and run at the lowest scheduling priority.
 */
package core.common

import java.util.concurrent.ThreadFactory

class DispatchersThreadFactory(private val name: String) : ThreadFactory {

    @Synchronized
    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable, name).apply {
            priority = Thread.MIN_PRIORITY
        }
    }

}
