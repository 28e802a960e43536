package software.pelterel.kindersicherung.ui.manage.disable

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import software.pelterel.kindersicherung.R
import com.orhanobut.hawk.Hawk
import software.pelterel.kindersicherung.manage.Manager
import software.pelterel.kindersicherung.model.store.room.AppDatabase
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.ui.manage.fragment.ManagerFragment

/**
 * A dialog for disabling the app permanently by uninstalling it.
 */
class DisablePermanentlyDialogFragment : ManagerFragment() {

    /** Instantiates the Alert dialog. */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds the dialog
        val ctx = context!!
        // Local mode gets an uninstall option; all other modes only get an explanation because
        // removal is handled elsewhere.
        val dialog: AlertDialog
        if (manager.mode !== Manager.Mode.local) {
            // Not in local mode: only shows information
            val builder = AlertDialog.Builder(ctx, theme)
            builder.setTitle(R.string.disable_permanently_title)
            builder.setMessage(R.string.disable_permanently_info)
            builder.setPositiveButton(R.string.ok, null)
            dialog = builder.create()
        }
        else {
            val builder = AlertDialog.Builder(ctx, theme)
            builder.setTitle(R.string.disable_permanently_title)
            builder.setMessage(R.string.disable_permanently_text)
            builder.setNegativeButton(R.string.cancel, null)
            builder.setPositiveButton(
                R.string.disable_permanently_confirm
            ) { dialog1: DialogInterface?, which: Int -> uninstallApp() }
            dialog = builder.create()
        }
        return dialog
    }

    /** Deletes local data and uninstalls this app. */
    private fun uninstallApp() {
        run {
            val ctx = context!!
            // Local settings are cleared before the uninstall prompt, so the data is gone even if
            // the user cancels the system dialog. The child settings go first: they stop the
            // restriction service, unlock and remove this app as device admin, which Android
            // requires before an uninstall.
            AppSettings.getInstance(ctx).childSettings.clearAllSettings()
            Hawk.deleteAll()
            val db = AppDatabaseHolder.getDatabase(context!!)
            // Table clearing runs in the background, since Room does not allow it on the main
            // thread; it may still be running when the activity finishes.
            AsyncTask.execute(ClearDatabaseRunnable(db))
            val intent = Intent(Intent.ACTION_DELETE)
            val packageName = context!!.packageName
            // A new task is needed because the activity is finished right after, which would
            // otherwise end the uninstall prompt with it.
            startActivity(
                intent
                    .setData(Uri.fromParts("package", packageName, null))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            activity!!.finish()
        }
    }

    /** Shows the dialog. */
    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, "DisablePermanentlyDialogFragment")
    }

    /** Runnable for clearing the database. */
    private class ClearDatabaseRunnable(db: AppDatabase) : Runnable {
        private val db: AppDatabase = db

        override fun run() {
            // Empties every table but leaves the schema and the database file in place.
            db.clearAllTables()
        }
    }
}
