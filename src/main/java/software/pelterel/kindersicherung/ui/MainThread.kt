package software.pelterel.kindersicherung.ui

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import java.util.concurrent.CountDownLatch

private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Sets the value directly on the main thread; from any other thread it blocks until the posted set
 * has run.
 */
fun <T> MutableLiveData<T>.safeSetValue(value: T) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
        this.value = value
    } else {
        // block the calling thread until the value has been set on the main thread
        val latch = CountDownLatch(1)
        mainHandler.post {
            this.value = value
            latch.countDown()
        }
        latch.await()
    }
}
