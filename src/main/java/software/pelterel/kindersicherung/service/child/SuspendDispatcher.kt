/*
 * Sends suspend and resume requests as started-service intents to the control component given by
 * ExtensionComponents. The package names travel in the "extra.packages" string-array extra, and
 * the single-package variants wrap one name in a one-element array.
 */
package software.pelterel.kindersicherung.service.child

import android.content.Context
import android.content.Intent
import software.pelterel.kindersicherung.ExtensionComponents

/**
 * Sends app suspend and resume requests to the control service
 */
object SuspendDispatcher {

    fun endSuspendApps(context: Context, packages: Array<String>) {
        // startService returns no outcome, so callers cannot tell whether the request was handled.
        context.startService(
            Intent()
                .setComponent(ExtensionComponents.getControlService())
                .setAction("end_suspend_apps")
                .putExtra("extra.packages", packages)
        )
    }

    fun suspendApps(context: Context, packages: Array<String>) {
        context.startService(
            Intent()
                .setComponent(ExtensionComponents.getControlService())
                .setAction("suspend_apps")
                .putExtra("extra.packages", packages)
        )
    }

    fun endSuspendApp(context: Context, packageName: String) {
        endSuspendApps(context, arrayOf(packageName))
    }

    fun suspendApp(context: Context, packageName: String) {
        suspendApps(context, arrayOf(packageName))
    }
}
