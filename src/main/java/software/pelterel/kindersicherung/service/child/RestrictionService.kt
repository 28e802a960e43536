/*
 * A foreground Android service that enforces per-category time and schedule limits for whichever
 * app is in the foreground. onCreate posts a status notification, arms a repeating alarm and
 * registers screen receivers. Screen-on starts a single-thread executor that runs ForegroundPoller
 * every 100 ms, and screen-off shuts it down. Each poll reads the foreground package, resolves its
 * UsageLimit, adds the elapsed time and then shows the lock screen, a warning overlay or a status
 * notification. Notification work is posted to the main looper and skipped when unchanged, and
 * remote configuration changes reach the poller through an atomic flag.
 */
package software.pelterel.kindersicherung.service.child

import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.prefs.ChildSettings
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.receiver.StartIfNecessaryReceiver
import software.pelterel.kindersicherung.service.child.remote.RemoteSyncManager2
import software.pelterel.kindersicherung.ui.lock.LockActivity
import software.pelterel.kindersicherung.ui.main.MainActivity
import software.pelterel.kindersicherung.ui.overlay.OverlayService
import software.pelterel.kindersicherung.ui.permission.UsageStatsPermissionActivity
import software.pelterel.kindersicherung.util.AppLogger
import software.pelterel.kindersicherung.util.RemoteTime
import software.pelterel.kindersicherung.util.TimeFormatter
import software.pelterel.kindersicherung.exemptions.ExemptAppFilter
import software.pelterel.kindersicherung.service.child.foreground.ForegroundAppSource
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class RestrictionService : Service() {
    /**
     * Both fields are set in onCreate and then dereferenced with !!, so logEvent and the poller
     * must not run before onCreate.
     */
    private var remoteTime: RemoteTime? = null
    private var configuration: ChildSettings? = null

    /**
     * The requested package is written by onStartCommand; the flag is set and cleared only by the
     * poller.
     */
    private var allowedOnce: Boolean = false
    private var allowedOncePackage: String? = null

    /**
     * The UsageLimit from the previous poll, handed back into UsageLimit.forPackage on the next
     * poll. It is saved and dropped when the configuration changes.
     */
    private var categoryHelper: UsageLimit? = null

    private var executor: ScheduledThreadPoolExecutor? = null

    /**
     * Volatile because it is written on the main thread and read on the executor thread in
     * showDisabledNotification.
     */
    @Volatile private var notificationMode: NotificationMode? = null
    /**
     * The title and text of the last simple notification, compared in showStatusNotification to
     * skip identical rebuilds.
     */
    private var lastNotificationText: String? = null
    private var lastNotificationTitle: String? = null
    private val unlockTracker = DeviceState(this)
    /**
     * Overlay label of the previous poll. The overlay starts only when this poll's label differs
     * from it.
     */
    private var lastOverlayLabel: String? = null

    /**
     * Set by the local broadcast receiver on the main thread and consumed with getAndSet by the
     * poller, so each change is handled once.
     */
    private val configChangedFlag = AtomicBoolean(false)

    private val alarmManager: AlarmManager by lazy { getSystemService(Context.ALARM_SERVICE) as AlarmManager }

    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()

        // The interval is 15000 ms, and ELAPSED_REALTIME alarms do not wake a sleeping device.
        val interval = 15000L
        // The trigger time is an absolute elapsed-realtime value, so 15000 is already past on any
        // device that has been up longer than 15 s. The first alarm then comes as soon as the
        // system batches it.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, interval, interval, StartIfNecessaryReceiver.createPendingIntent(this))

        // A service started with startForegroundService must call startForeground soon, and this
        // posts that notification through the main handler.
        showDeviceLockedNotification()

        // These two lines must come before logEvent and startMonitoring, which both use the fields
        // with !!.
        remoteTime = RemoteTime.getInstance(this)
        configuration = AppSettings.getInstance(this).childSettings

        logEvent("init background service")

        // With the screen off, monitoring waits until the screen-on receiver calls
        // startMonitoring.
        if (unlockTracker.screenOn) {
            logEvent("background service started: screen is on")
            startMonitoring()
        } else {
            logEvent("background service started: screen is off")
        }

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(configChangedReceiver, IntentFilter("configuration_changed_remote"))
        // Screen on and off broadcasts are delivered only to receivers registered at runtime,
        // which is why they are registered here.
        registerReceiver(screenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
        registerReceiver(screenOnReceiver, IntentFilter(Intent.ACTION_SCREEN_ON))
    }

    override fun onDestroy() {
        // An explicit broadcast to StartIfNecessaryReceiver is sent before teardown.
        sendBroadcast(Intent(this, StartIfNecessaryReceiver::class.java))

        logEvent("stop background service")
        // This stops the executor and remote sync before the foreground notification is removed.
        stopMonitoring()
        stopForeground(true)

        LocalBroadcastManager.getInstance(this).unregisterReceiver(configChangedReceiver)
        unregisterReceiver(screenOffReceiver)
        unregisterReceiver(screenOnReceiver)
        super.onDestroy()
    }

    private val configChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context , intent: Intent) {
            configChangedFlag.set(true)
        }
    }

    /**
     * Only the package is recorded here. The poller decides when the allowance begins and ends.
     */
    override fun onStartCommand(intent: Intent? , flags: Int , startId: Int): Int {
        if (intent != null) {
            if (ACTION_ALLOW_ONCE == intent.action)
                allowedOncePackage = intent.getStringExtra(EXTRA_ALLOW_ONCE_PACKAGE)
        }
        return super.onStartCommand(intent , flags , startId)
    }

    private fun logEvent(message: String) {
        // Messages are dropped unless logging is enabled in the child settings.
        if (configuration!!.logging) {
            AppLogger.getInstance(this).log(message)
        }
    }

    private val screenOnReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context , intent: Intent) {
            startMonitoring()
        }
    }

    private val screenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context , intent: Intent) {
            stopMonitoring()
        }
    }

    /**
     * The notification title becomes "category - label", and the text is the formatted remaining
     * time from the category.
     */
    fun showCategoryNotification(categoryHelper: UsageLimit , packageName: String?) {
        val title = categoryHelper.categoryName
        val text = "$title - $packageName"
        showRemainingTimeNotification(text , categoryHelper.getRemainingTime())
    }

    /**
     * Same title format as showCategoryNotification, with the text replaced by the "unlimited"
     * status string.
     */
    fun showUnlimitedNotification(categoryHelper: UsageLimit , packageName: String?) {
        val title = categoryHelper.categoryName
        val text = "$title - $packageName"
        showStatusNotification(text , getString(R.string.notification_status_unlimited))
    }

    /**
     * Shown at creation, after monitoring stops and whenever a limited app is in front while the
     * device is not unlocked.
     */
    fun showDeviceLockedNotification() {
        val contentTitle = getString(R.string.notification_status_locked_title)
        val contentText = getString(R.string.notification_status_locked_text)
        showStatusNotification(contentTitle , contentText)
    }

    /**
     * Posted to the main thread. It returns early when this notification is already up, so the
     * poller can call it on every failing poll.
     */
    fun showUsageStatsNotification() {
        mainHandler.post {
            if (notificationMode == NotificationMode.usage_stats)
                return@post

            val builder = NotificationCompat.Builder(this@RestrictionService , "status")
            builder.setSmallIcon(R.drawable.ic_notification_small)
            val contentTitle = getString(R.string.notification_usage_stats_title)
            builder.setContentTitle(contentTitle)
            val contentText = getString(R.string.notification_usage_stats_text)
            builder.setContentText(contentText)
            // Maximum priority, unlike the minimum-priority status notifications. Tapping it opens
            // UsageStatsPermissionActivity.
            builder.setPriority(NotificationCompat.PRIORITY_MAX)
            builder.setContentIntent(PendingIntent.getActivity(this@RestrictionService , 0 ,
                                                               Intent(this@RestrictionService ,
                                                                      UsageStatsPermissionActivity::class.java)
                                                                       .addFlags(
                                                                               Intent.FLAG_ACTIVITY_NEW_TASK) , PendingIntent.FLAG_IMMUTABLE))
            builder.setOngoing(false)
            // start with zero
            builder.setWhen(0)
            val notification = builder.build()
            startForegroundNotification(
                    notification)
            notificationMode = NotificationMode.usage_stats
        }
    }

    /**
     * Uptime of the last lock screen start, with 0 meaning no start yet.
     */
    private var lastLockTime: Long = 0
    private var lastLockedPackage: String? = null
    /**
     * This skips a repeat start for the same package within 1000 ms. Example: with a lock at
     * uptime 5000, polls at 5100 through 6000 are skipped, and 6001 starts the screen again.
     */
    private fun showLockActivity(packageName: String?) {
        val now = SystemClock.uptimeMillis()
        if (!(TextUtils.equals(lastLockedPackage , packageName) && lastLockTime != 0L && lastLockTime + 1000 >= now)) {
            lastLockTime = now
            lastLockedPackage = packageName
            LockActivity.startLockScreen(this , packageName!!)
        }
    }

    /**
     * The executor and RemoteSyncManager2 are started and stopped together, guarded by executor
     * being null.
     */
    fun startMonitoring() {
        logEvent("start")
        // Repeated calls, such as the initial start followed by a screen-on broadcast, create no
        // second executor.
        if (executor == null) {
            executor = ScheduledThreadPoolExecutor(1)
            // This runs at a fixed rate of 100 ms with no initial delay on one thread. A periodic
            // task that throws is not rerun, so an exception other than SecurityException escaping
            // run would end polling.
            executor!!.scheduleAtFixedRate(ForegroundPoller() , 0 , 100 , TimeUnit.MILLISECONDS)

            RemoteSyncManager2.getInstance(this).start()
        }
    }

    /**
     * Its fields are used only on the executor thread. A new instance is created by each
     * startMonitoring, which resets them.
     */
    private inner class ForegroundPoller : Runnable {
        private var lastForegroundApp: String? = null
        private var lastUnlocked: Boolean? = null
        /**
         * The value -1 marks the first run of this poller.
         */
        private var lastPollMillis: Long = -1

        private var lastStillCheck = 0L
        override fun run() {
            // Notification access is flagged missing only when it is required and the listener is
            // not enabled; the flag is written only on a change.
            val notificationAccessMissing = configuration!!.filterNotifications && !NotificationService.isActive(this@RestrictionService)
            if (notificationAccessMissing != configuration!!.isNotificationAccessManipulated()) {
                configuration!!.setNotificationAccessManipulation(notificationAccessMissing)
            }

            val nowMillis = SystemClock.elapsedRealtime()

            // The first run counts 100 ms. Later runs use the measured gap, for example 10130 -
            // 10000 = 130.
            val pollMillis = if (lastPollMillis == -1L) {
                100
            } else {
                (nowMillis - lastPollMillis).toInt()
            }

            // cap the elapsed time at one second
            val realTimeDelta = Math.min(pollMillis , 1000)

            lastPollMillis = nowMillis

            // This logs about once a minute. Because lastStillCheck starts at 0, the first run
            // logs as soon as elapsedRealtime exceeds 60000.
            if (nowMillis - lastStillCheck > 60000) {
                logEvent("still active")
                lastStillCheck = nowMillis
            }

            val disabledUntil = configuration!!.disabledUntil
            val blockedUntil = configuration!!.blockedUntil

            val hasTime = remoteTime!!.hasTime()
            val justSynced = remoteTime!!.wasJustSynced()

            // Temporary disabling counts while the remote time is known and before the
            // disabled-until value. It also counts just after the start when any disabled-until
            // value is set.
            val tempDisabled = (hasTime && remoteTime!!.currentTime < disabledUntil) ||
                               (justSynced && disabledUntil != 0L)

            // A blocked-until value only lapses once the time is known and past it. While the
            // time is not known, any non-zero value is treated as still blocking.
            val blocked = blockedUntil != 0L &&
                               (!hasTime || remoteTime!!.currentTime <= blockedUntil)

            // This branch is reached only when the time is known and already past blockedUntil, so
            // the stored value is cleared once.
            if (!blocked && blockedUntil != 0L) {
                logEvent("delete deprecated blocked until value")
                configuration!!.blockedUntil = 0
            }

            // Clears a disabled-until value only when the time is known and it has passed. An
            // unknown time leaves it untouched.
            if (hasTime && !tempDisabled && disabledUntil != 0L) {
                logEvent("delete deprecated temporarily disabled value")
                configuration!!.disabledUntil = 0
            }

            // Remains null unless this poll shows the warning overlay. It is copied to
            // lastOverlayLabel at the end.
            var overlayLabel: String? = null
            var usageStatsMissing = false
            try {
                val newApp = ForegroundAppSource.getInstance(this@RestrictionService).currentPackage()

                // Changes are tracked and logged only while logging is on, so lastForegroundApp
                // may be stale when logging is later enabled.
                if (configuration!!.logging) {
                    if (!TextUtils.equals(newApp , lastForegroundApp)) {
                        logEvent("new foreground app: $newApp")
                        lastForegroundApp = newApp
                    }

                    val newUnlocked = unlockTracker.isUnlocked

                    if (lastUnlocked != newUnlocked) {
                        logEvent("new is unlocked: $newUnlocked")
                        lastUnlocked = newUnlocked
                    }
                }

                // Example: allowOnce(X) is called. While the launcher is in front nothing changes.
                // When X appears allowedOnce becomes true, and when the user then switches to Y
                // both fields are cleared, so the grant lasts until X is first seen and then left.
                if (allowedOncePackage != null) {
                    if (TextUtils.equals(allowedOncePackage , newApp)) {
                        allowedOnce = true
                    } else if (allowedOnce) {
                        allowedOnce = false
                        allowedOncePackage = null
                    }
                }

                // Exempt apps and an allowed-once app give null, so no limit applies to them.
                val packageToLimit = if (!ExemptAppFilter.isExempt(newApp!! , this@RestrictionService)
                                         && !allowedOnce) {
                    newApp
                } else {
                    null
                }

                // getAndSet runs first and clears the flag even when no helper exists. The helper
                // is saved before it is dropped so that its counted usage is kept.
                if (configChangedFlag.getAndSet(false) && categoryHelper != null) {
                    categoryHelper!!.save()
                    categoryHelper = null
                }

                categoryHelper = UsageLimit.forPackage(packageToLimit , categoryHelper ,
                                                       this@RestrictionService)

                val category = categoryHelper

                // Order of precedence: temporary disabling, then a known category, then an
                // uncategorized limited package, which is reported and locked. An exempt or
                // allowed-once app only gets a notification.
                if (tempDisabled) {
                    showDisabledNotification()
                } else if (category != null) {

                    // Locking here needs both the category's blocked setting and an active
                    // blocked-until value.
                    if (category.isBlocked && blocked) {
                        showLockActivity(packageToLimit)
                    } else if (category.timeConfiguration.isEnabled) {
                        // With the time not known, a limited category is only allowed just after
                        // the start and when both the weekday and time-of-day checks pass.
                        // Otherwise the lock screen is shown.
                        if (!hasTime) {
                            if (justSynced) {
                                // The device clock is used because the remote time is not known.
                                val currentTime = System.currentTimeMillis()
                                val allowedToday = category.isAllowedAt(currentTime)
                                val withinSchedule = category.isWithinSchedule(currentTime)
                                if (!allowedToday || !withinSchedule) {
                                    showLockActivity(packageToLimit)
                                } else {
                                    showUnlimitedNotification(category ,
                                                              lookupAppLabel(newApp))
                                }
                            } else {
                                showLockActivity(packageToLimit)
                            }
                        } else {
                            val withinSchedule = category.isActiveNow
                            val hasTimeLeft = category.hasTimeLeft
                            val remainingTime = category.getRemainingTime()
                            // True only when a non-zero warning time is set and the remaining
                            // time is below it. Example: warning 300000, remaining 120000, true.
                            // Warning 0 never triggers it.
                            val showWarning =
                                    remainingTime < configuration!!.getTimeWarning() &&
                                    configuration!!.getTimeWarning() != 0

                            // Time is only counted while the schedule allows the app and time is
                            // left. Otherwise tracking stops and the app is locked.
                            if (withinSchedule && hasTimeLeft) {
                                // Usage is counted only while the device is unlocked. Because the
                                // executor runs only with the screen on, a screen-off period adds
                                // nothing.
                                if (unlockTracker.isUnlocked) {
                                    // Example: remaining time drops below the warning, and the
                                    // first such poll starts the overlay. Later polls keep the
                                    // same label and start nothing. If the warning state ends, the
                                    // label becomes null, so a later warning starts the overlay
                                    // again.
                                    if (showWarning && category.getRemainingTime() > 0) {
                                        overlayLabel = category.categoryName

                                        if (lastOverlayLabel != overlayLabel) {
                                            val message =
                                                    TimeFormatter.getInstance(this@RestrictionService)
                                                            .formatRemaining(
                                                                    category.getRemainingTime()
                                                            )
                                            OverlayService.startWithMessage(this@RestrictionService, message)
                                        }
                                    }
                                    showCategoryNotification(category ,
                                                             lookupAppLabel(
                                                                     newApp))
                                    // This adds the capped delta, at most 1000 ms per poll.
                                    category.addUsage(realTimeDelta)
                                } else {
                                    showDeviceLockedNotification()
                                }
                            } else {
                                // The usage is saved before locking, because the app leaves this
                                // category's tracking.
                                category.save()
                                showLockActivity(packageToLimit)
                            }
                        }
                    } else if (unlockTracker.isUnlocked) {
                        showCategoryNotification(category ,
                                                 lookupAppLabel(newApp))
                    } else {
                        showDeviceLockedNotification()
                    }
                } else if (packageToLimit != null) {
                    UncategorizedApps.report(this@RestrictionService , packageToLimit)
                    showLockActivity(packageToLimit)
                } else {
                    showCategoryTitleNotification(lookupAppLabel(newApp))
                }
            } catch (ignore: SecurityException) {
                // usage permission isn't or no longer granted
                showUsageStatsNotification()
                usageStatsMissing = true
            }

            // The setting is written only when the value changes.
            if (usageStatsMissing != configuration!!.isUsageStatsManipulated()) {
                configuration!!.setUsageStatsManipulation(usageStatsMissing)
            }

            if (configuration!!.isProtected()) {
                if (remoteTime!!.hasTime()) {
                    // The value -1 marks that no start has been recorded. It is set once, on the
                    // first poll with protection on and a known remote time.
                    if (configuration!!.getProtectedSince() == -1L) {
                        configuration!!.setProtectedSince(remoteTime!!.currentTime)
                    }
                }
            }

            lastOverlayLabel = overlayLabel
        }
    }

    private var lastLabelPackage: String? = null
    private var cachedAppLabel: String? = null
    /**
     * A one-entry cache keyed by package name. A failed lookup yields "???" and leaves
     * lastLabelPackage unchanged, so that package is looked up again on the next call.
     */
    private fun lookupAppLabel(packageName: String): String? {
        if (!TextUtils.equals(lastLabelPackage , packageName)) {
            cachedAppLabel = try {
                val ai = packageManager.getApplicationInfo(packageName , 0)
                lastLabelPackage = packageName
                packageManager.getApplicationLabel(ai).toString()
            } catch (e: Exception) {
                "???"
            }
        }
        return cachedAppLabel
    }

    /**
     * Records which kind of notification was last posted, so repeat calls can be skipped.
     */
    private enum class NotificationMode {
        simple, usage_stats, disabled
    }

    /**
     * Safe to call from the poller thread because the work is posted to the main looper. Only the
     * simple mode skips duplicates; after a usage-stats or disabled notification the simple one is
     * always rebuilt.
     */
    fun showStatusNotification(title: String , text: String) {
        mainHandler.post {
            // skip if the same notification is already shown
            if (notificationMode == NotificationMode.simple) {
                if (TextUtils.equals(lastNotificationText , text) &&
                    TextUtils.equals(lastNotificationTitle , title)) {
                    return@post
                }
            }

            val builder = NotificationCompat.Builder(this@RestrictionService , "status")
            builder.setSmallIcon(R.drawable.ic_notification_small)
            builder.setContentTitle(title)
            builder.setContentText(text)
            // Minimum priority keeps the routine status notification unobtrusive.
            builder.setPriority(NotificationCompat.PRIORITY_MIN)
            val intent = PendingIntent.getActivity(this@RestrictionService , 0 ,
                                                   Intent(this@RestrictionService ,
                                                          MainActivity::class.java).addFlags(
                                                                  Intent.FLAG_ACTIVITY_NEW_TASK) , PendingIntent.FLAG_IMMUTABLE)
            builder.setContentIntent(intent)
            builder.setOngoing(false)
            // start with zero
            builder.setWhen(0)
            val notification = builder.build()
            startForegroundNotification(
                    notification)
            notificationMode = NotificationMode.simple
            lastNotificationText = text
            lastNotificationTitle = title
        }
    }

    /**
     * The value -1 means no time limit and is shown with formatNone.
     */
    fun showRemainingTimeNotification(title: String , time: Int) {
        val text = if (time == -1 ) {
            TimeFormatter.getInstance(this).formatNone()
        } else {
            TimeFormatter.getInstance(this).formatRemaining(time)
        }

        showStatusNotification(title , text)
    }

    fun showCategoryTitleNotification(title: String?) {
        // This passes -1 so the text reads as no time.
        val unspecifiedTime = -1
        showRemainingTimeNotification(getString(R.string.notification_status_unlimited) + " - $title" ,
                                      unspecifiedTime)
    }

    /**
     * The disabled-until value for which the disabled notification was last built.
     */
    private var lastTimeLimit: Long = 0

    fun showDisabledNotification() {
        val disabledUntilTime = configuration!!.disabledUntil

        // This rebuilds when the end time changes or another notification replaced it. Example: 0
        // to T rebuilds, a second call with T in disabled mode is skipped, and T to T2 rebuilds.
        if (disabledUntilTime != lastTimeLimit || notificationMode != NotificationMode.disabled) {
            lastTimeLimit = disabledUntilTime
            showStatusNotification(getString(R.string.notification_disabled_title) ,
                                   TimeFormatter.getInstance(this)
                                           .formatDateTime(
                                                   disabledUntilTime ,
                                                   configuration!!.getTimeZone()))
            // Set on the main thread after the posted update, which would otherwise overwrite it.
            mainHandler.post { notificationMode = NotificationMode.disabled }
        }
    }


    /**
     * After shutdown, a run already in progress finishes, but no new periodic run starts.
     */
    fun stopMonitoring() {
        logEvent("stop")
        if (executor != null) {
            executor!!.shutdown()
            executor = null

            RemoteSyncManager2.getInstance(this).stop()
        }

        // This runs even when monitoring was not active, so the locked status is always posted.
        showDeviceLockedNotification()
    }


    private fun startForegroundNotification(notification: Notification) {
        // Every status uses the same ID, so each new notification replaces the previous one in
        // place.
        startForeground(NOTIFICATION_ID , notification)
    }

    companion object {
        /**
         * Shared by all instances and used to move notification updates onto the main thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        private const val NOTIFICATION_ID = 1

        private const val ACTION_ALLOW_ONCE = "allow_once"

        private const val EXTRA_ALLOW_ONCE_PACKAGE = "allow_once_package"

        fun start(context: Context) {
            // Starting as a foreground service obliges onCreate to post a notification, which
            // showDeviceLockedNotification does.
            ContextCompat.startForegroundService(context, Intent(context, RestrictionService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, RestrictionService::class.java))
        }

        fun allowOnce(context: Context, packageName: String) {
            // The request arrives in onStartCommand, which also starts the service when it is not
            // running.
            ContextCompat.startForegroundService(context, Intent(context, RestrictionService::class.java)
                    .setAction(ACTION_ALLOW_ONCE)
                    .putExtra(EXTRA_ALLOW_ONCE_PACKAGE, packageName))
        }
    }
}
