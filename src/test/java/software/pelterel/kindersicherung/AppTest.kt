package software.pelterel.kindersicherung

import androidx.work.impl.WorkManagerImpl
import org.junit.After

/**
 * Base of the tests that start the app: Robolectric makes the Application anew for each test,
 * while WorkManager keeps the instance that the first one initialised. Forgetting it lets the next
 * test's Application.onCreate initialise WorkManager again, as a new process would.
 */
abstract class AppTest {
    @After
    fun forgetWorkManager() {
        for (field in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }
}
