package software.pelterel.kindersicherung.fragment

import android.os.Handler
import android.os.Looper

import java.util.concurrent.CountDownLatch

object LazyMainThread {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Lazy getter/initializer of an object which can be used from any (background) thread but the initialization is run
     * on the UI thread.
     */
    fun <T> mainThreadLazy(creator: () -> T): () -> T {
        // Null means not yet created, so a creator that returns null runs again on every access
        // and value!! then throws.
        var value: T? = null

        val initialize = {
            if (value == null) {
                value = creator()
            }
        }

        return {
            if (value == null) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    initialize()
                } else {
                    // block the calling thread until the initialization on the main thread has finished
                    val latch = CountDownLatch(1)
                    mainHandler.post {
                        initialize()
                        latch.countDown()
                    }
                    latch.await()
                }
            }
            value!!
        }
    }
}
