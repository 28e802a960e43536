/*
 * Keeps the settings of the protected child device in Hawk keys and in Preference objects: the
 * password, timers, remote-sync options, manipulation flags and sync bookkeeping. Most
 * remote-related setters compare with the stored value and call RemoteWorkHandler.schedule only on
 * a real change. Setters of manipulation, reboot and unlock flags end in updatePasswordState,
 * which works out whether a password prompt is needed from those flags. When that result differs
 * from the stored locked_device flag, it sends the password to the manipulation-prevention
 * extension's control service and shows the authentication activity. clearAllSettings undoes all
 * of this in a fixed order.
 */
package software.pelterel.kindersicherung.prefs

import android.app.AlarmManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonWriter
import androidx.core.content.ContextCompat
import com.orhanobut.hawk.Hawk
import java.io.IOException
import java.io.StringReader
import java.io.StringWriter
import java.util.TimeZone
import software.pelterel.kindersicherung.ExtensionComponents
import software.pelterel.kindersicherung.barcode.LearnCode
import software.pelterel.kindersicherung.codec.SyncRequestReceivedStatus
import software.pelterel.kindersicherung.receiver.DeviceAdminReceiver
import software.pelterel.kindersicherung.receiver.StartIfNecessaryReceiver
import software.pelterel.kindersicherung.service.child.RestrictionService
import software.pelterel.kindersicherung.service.child.remote.IntervalRemoteWork
import software.pelterel.kindersicherung.service.child.remote.RemoteSyncManager2
import software.pelterel.kindersicherung.service.child.remote.RemoteWorkHandler
import software.pelterel.kindersicherung.service.child.remote.SyncCache
import software.pelterel.kindersicherung.ui.authentication.AboveLockscreenAuthenticationActivity
import software.pelterel.kindersicherung.ui.authentication.AuthenticationReasonData
import software.pelterel.kindersicherung.util.AppLogger
import software.pelterel.kindersicherung.util.RandomCodeGenerator
import software.pelterel.kindersicherung.util.RemoteTime

/**
 * Creating an instance has a side effect: the init block enqueues IntervalRemoteWork each time.
 */
class ChildSettings(private val mContext: Context) {
    /**
     * Used both for this app's own DeviceAdminReceiver and for the extension's admin receiver.
     */
    private val devicePolicyManager =
        mContext.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

    /**
     * Both timestamps default to 0L when nothing is stored.
     */
    private val disabledUntilPref = Preference("child_disabled_until", 0L)
    private val blockedUntilPref = Preference("child_blocked_until", 0L)
    /**
     * Null means no password is stored; getPassword returns it as is, and updatePasswordState
     * forwards it to the extension.
     */
    private val password = Preference<String?>("password", null)
    private val loggingPref = Preference("child_logging", false)
    private val filterNotificationsPref = Preference("child_filter_notifications", false)
    private val acceptLocalTime = Preference("child_accept_local_time", false)
    private val systemUiIsRegularApp = Preference("child_systemui_is_regular_app", false)
    private val ignoreDeviceLockedPref = Preference("child_ignore_device_locked", false)
    private val rebootManipulationPref = Preference("child_reboot_manipulation", false)
    private val gcmTokenPref = Preference<String?>("child_gcm_token", null)
    private val deviceAdminManipulationPref = Preference("manipulation_device_admin", false)
    private val usageStatsManipulationPref = Preference("manipulation_usage_stats", false)
    private val notificationAccessManipulationPref = Preference(
        "child_manipulation_notification_access",
        false
    )

    private val dummyPro = Preference("child_dummy_pro", false)

    /**
     * These delegated properties read and write through their Preference directly, with no change
     * check and no remote rescheduling, unlike the Hawk-backed setters further down.
     */
    var disabledUntil: Long by disabledUntilPref.asProperty()
    var blockedUntil: Long by blockedUntilPref.asProperty()
    var logging: Boolean by loggingPref.asProperty()
    var filterNotifications: Boolean by filterNotificationsPref.asProperty()
    var isSystemUiRegularApp: Boolean by systemUiIsRegularApp.asProperty()
    var ignoreDeviceLocked: Boolean by ignoreDeviceLockedPref.asProperty()
    var rebootManipulation: Boolean by rebootManipulationPref.asProperty()
    private var gcmToken: String? by gcmTokenPref.asProperty()
    var hasDummyPro: Boolean by dummyPro.asProperty()

    /**
     * Runs on every construction, so IntervalRemoteWork.enqueue must tolerate being called
     * repeatedly.
     */
    init {
        scheduleRemoteWork()
    }

    private fun updateRemoteService() {
        RemoteWorkHandler.schedule(mContext)
    }

    /**
     * Records the lock state last sent to the extension; it is written only by setLockedDevice and
     * clearAllSettings.
     */
    private fun isDeviceLocked(): Boolean = Hawk.get("locked_device", false)

    private fun scheduleRemoteWork() {
        IntervalRemoteWork.enqueue(mContext)
    }

    fun onRemoteChanged() {
        updateRemoteService()
    }


    /**
     * Unlike the restriction requests below, this checks only that the extension is installed, not
     * its signature or admin state; if it is absent nothing happens.
     */
    fun requestDisable() {
        if (isManipulationPreventionInstalled())
            ContextCompat.startForegroundService(
                mContext,
                Intent().setComponent(ExtensionComponents.getControlService()).setAction("disable")
            )
    }


    /**
     * Checks this app's own receiver; hasValidManipulationSetup checks the extension's receiver
     * instead.
     */
    fun isAdminActive() =
        devicePolicyManager.isAdminActive(ComponentName(mContext, DeviceAdminReceiver::class.java))

    fun removeAdmin() {
        if (isAdminActive()) {
            devicePolicyManager.removeActiveAdmin(
                ComponentName(mContext, DeviceAdminReceiver::class.java)
            )
        }
    }


    fun didReboot(): Boolean = Hawk.get("child_did_reboot", false)
    /**
     * Example: device admin manipulation becomes true while locked_device is false, so
     * needsPassword is true and differs; the stored password is sent with "set_password",
     * locked_device becomes true and the prompt opens. When the flags are cleared later, an empty
     * password is sent and locked_device goes back to false.
     */
    fun updatePasswordState() {
        // setProtectedSince(-1L) deletes protected_since, and it schedules remote work only if a
        // value was actually stored.
        if (!isProtected()) {
            setProtectedSince(-1L)
        }
        // Without a matching, admin-enabled extension the lock state is neither sent nor recorded,
        // so locked_device keeps its old value.
        if (hasValidManipulationSetup()) {
            val needsPassword = needsPasswordPrompt()
            if (needsPassword != isDeviceLocked()) {

                ContextCompat.startForegroundService(
                    mContext,
                    Intent().setComponent(ExtensionComponents.getControlService())
                        .setAction("set_password")
                        .putExtra("extra.password", if (needsPassword) getPassword() else "")
                )
                // Storing the new state makes later calls with unchanged flags skip the intent and
                // the prompt.
                setLockedDevice(needsPassword)

                // showAuthenticationActivity checks needsPasswordPrompt again, so on an unlock
                // transition no activity opens.
                showAuthenticationActivity()
            }
        }
    }

    /**
     * Returns -1L whenever the device is not protected, even if a timestamp is still stored.
     */
    fun getProtectedSince(): Long = if (isProtected()) Hawk.get("protected_since", -1L) else -1L


    fun isRemoteAppsEnabled(): Boolean = Hawk.get("child_remote_apps", false)
    fun isRemoteBattery(): Boolean = Hawk.get("child_remote_battery", false)
    fun isRemoteEnabled(): Boolean = Hawk.get("child_remote", false)


    /**
     * The default is 24 * 60 = 1440.
     */
    fun getRemoteInterval(): Int = Hawk.get("child_remote_interval", 24 * 60)

    fun isRemoteManage(): Boolean = Hawk.get("child_remote_manage", false)
    /**
     * Missing or empty keys are replaced by a random string and stored, so the key is created once
     * and returned unchanged afterwards.
     */
    fun getRemoteConfigurationKey(): String {
        var key: String? = Hawk.get("child_remote_configuration_key")
        if (TextUtils.isEmpty(key)) {
            key = RandomCodeGenerator.randomString()
            Hawk.put("child_remote_configuration_key", key)
        }
        return key!!
    }

    fun getRemoteName(): String = Hawk.get("child_remote_name", "")


    fun isRemoteRemainingTime(): Boolean = Hawk.get("child_remote_reaming_time", false)


    fun resetFailedLoginAttempts() {
        setFailedLoginAttempts(0)
    }

    /**
     * Example: an active admin with no manipulation flags and no reboot gives true; any one flag
     * set gives false, and updatePasswordState then clears protected_since.
     */
    fun isProtected() =
        isAdminActive() &&
                !isDeviceAdminManipulated() &&
                !isUsageStatsManipulated() &&
                !didReboot() &&
                !isNotificationAccessManipulated()

    /**
     * The usage stats and notification access cases can be lifted by their unlock flags; device
     * admin manipulation and a reboot always require the prompt.
     */
    fun needsPasswordPrompt() =
        isDeviceAdminManipulated() ||
                (isUsageStatsManipulated() && !isUsageStatsUnlocked()) ||
                didReboot() ||
                (isNotificationAccessManipulated() && !isNotificationAccessUnlocked())


    fun isNotificationAccessUnlocked(): Boolean =
        Hawk.get("child_manipulation_notification_access_unlocked", false)


    /**
     * FLAG_ACTIVITY_NEW_TASK is required because mContext need not be an Activity. The reason is
     * SetupStep whenever usage stats are flagged as manipulated, even if device admin manipulation
     * is also set.
     */
    fun showAuthenticationActivity() {
        if (needsPasswordPrompt()) {
            mContext.startActivity(
                AboveLockscreenAuthenticationActivity.start(
                    AuthenticationReasonData(
                        if (isUsageStatsManipulated()) AuthenticationReasonData.Reason.SetupStep
                        else AuthenticationReasonData.Reason.ManipulationAttempt,
                        null
                    ), mContext
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /**
     * True only when this app and the extension carry element-wise equal signature arrays and the
     * extension's admin receiver is active; a missing package gives false.
     */
    fun hasValidManipulationSetup(): Boolean {
        val packageManager = mContext.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(
                mContext.packageName,
                PackageManager.GET_SIGNATURES
            )
            val controlPackageInfo = packageManager.getPackageInfo(
                "software.pelterel.kindersicherung.extension.manipulation_prevention",
                PackageManager.GET_SIGNATURES
            )
            if (packageInfo.signatures.contentEquals(controlPackageInfo.signatures)) {
                return devicePolicyManager.isAdminActive(
                    ExtensionComponents.getAdminReceiver()
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // can't check signature
        }

        return false
    }


    /**
     * The unlocked flag counts only while the manipulation flag is set, so a stale true is
     * ignored.
     */
    fun isUsageStatsUnlocked(): Boolean =
        isUsageStatsManipulated() && Hawk.get("manipulation_usage_stats_unlocked", false)


    /**
     * Stored as one newline-joined string, so ids must not contain newlines. Blank parts are
     * dropped: a missing value "" gives an empty list, and "a\n\nb" gives [a, b].
     */
    fun getSyncMessagesToConfirm() =
        Hawk.get("child_sync_messages_to_confirm", "").split("\n").filter { !it.isBlank() }


    fun getTrustedDevices(): List<LearnCode> = Hawk.get("trusted_devices", ArrayList())


    /**
     * Changing the flag re-evaluates the lock state at once, because didReboot feeds both
     * isProtected and needsPasswordPrompt.
     */
    fun setDidReboot(didReboot: Boolean) {
        Hawk.put("child_did_reboot", didReboot)
        updatePasswordState()
    }


    /**
     * On first use the current default zone is stored. Later calls return the stored zone even if
     * the device zone changes.
     */
    fun getTimeZone(): TimeZone {
        val id: String? = Hawk.get("time_zone")
        if (TextUtils.isEmpty(id)) {
            val timeZone = TimeZone.getDefault()
            setTimeZone(timeZone)
            return timeZone
        }
        return TimeZone.getTimeZone(id)
    }

    fun setTimeZone(zone: TimeZone?) {
        Hawk.put("time_zone", zone?.id)
    }

    fun setUnlockNotificationAccess(unlocked: Boolean) {
        Hawk.put("child_manipulation_notification_access_unlocked", unlocked)
        updatePasswordState()
    }


    fun setTrustedDevices(trustedDevices: List<LearnCode>?) {
        Hawk.put("trusted_devices", trustedDevices)

        updateRemoteService()
    }


    /**
     * A null or empty password only stores the value; it does not stop RestrictionService.
     */
    fun setPassword(password: String?) {
        this.password.set(password)
        if (!password.isNullOrEmpty()) {
            // protected - schedule prevention of manipulation
            RestrictionService.start(mContext)
        }
    }

    /**
     * The order matters here. RestrictionService is stopped first. The manipulation flags are then
     * reset, so the updatePasswordState call further down sees no prompt is needed and does not
     * lock the device again; the locked flag is reset only after it, so that a device the
     * extension still locks is unlocked there.
     */
    fun clearAllSettings() {
        RestrictionService.stop(mContext)

        Hawk.put("manipulation_device_admin", false)
        Hawk.put("manipulation_usage_stats", false)
        Hawk.put("manipulation_usage_stats_unlocked", false)

        // Several of these keys share names with the Preference objects cleared further down, so
        // both paths are reset.
        Hawk.delete("time_zone")
        Hawk.delete("password")
        Hawk.delete("child_device_id")
        Hawk.delete("child_remote_interval")
        Hawk.delete("child_remote")
        Hawk.delete("child_remote_apps")
        Hawk.delete("child_remote_battery")
        Hawk.delete("child_remote")
        Hawk.delete("child_remote_battery")
        Hawk.delete("child_remote_apps")
        Hawk.delete("child_remote_name")
        Hawk.delete("child_last_sync_offline")
        Hawk.delete("child_remote_reaming_time")
        Hawk.delete("child_disabled_until")
        Hawk.delete("child_remote_secret")
        Hawk.delete("child_gcm")
        Hawk.delete("child_remote_manage")
        Hawk.delete("child_remote_configuration_key")
        Hawk.delete("child_last_changes_secret")
        Hawk.delete("child_failed_login_attempts")
        Hawk.delete("child_last_unlock")
        Hawk.delete("child_time_warning")
        Hawk.delete("child_blocked_until")
        Hawk.delete("child_logging")
        Hawk.delete("child_reboot_manipulation")
        Hawk.delete("child_did_reboot")
        Hawk.delete("child_filter_notifications")
        Hawk.delete("child_manipulation_notification_access")
        Hawk.delete("child_manipulation_notification_access_unlocked")
        // Clears the app log between the Hawk deletions.
        AppLogger.getInstance(mContext).clear()
        Hawk.delete("child_accept_local_time")
        Hawk.delete("child_systemui_is_regular_app")
        Hawk.delete("child_ignore_device_locked")
        Hawk.delete("child_gcm_token")
        Hawk.delete("child_sync_messages_to_confirm")
        Hawk.delete("child_sync_statuses_to_confirm")
        Hawk.delete("child_sync_cache")
        Hawk.delete("child_sequence_ids")
        Hawk.delete("child_dummy_pro")

        updatePasswordState()
        Hawk.put("locked_device", false)

        // The app's own device admin is removed only after the lock state has been reset.
        removeAdmin()
        // This also schedules remote work through setTrustedDevices.
        setTrustedDevices(null)
        // protected_since is not among the keys deleted above, so it is removed here, with a
        // remote update if it was set.
        setProtectedSince(-1L)
        // Sent only when the extension is installed and validly set up; otherwise restrictions
        // stay as the extension has them.
        requestDisableRestrictions()
        RemoteSyncManager2.getInstance(mContext).reset()

        disabledUntilPref.clear()
        blockedUntilPref.clear()
        password.clear()
        loggingPref.clear()
        rebootManipulationPref.clear()
        filterNotificationsPref.clear()
        acceptLocalTime.clear()
        systemUiIsRegularApp.clear()
        ignoreDeviceLockedPref.clear()
        gcmTokenPref.clear()
        deviceAdminManipulationPref.clear()
        usageStatsManipulationPref.clear()
        notificationAccessManipulationPref.clear()
        dummyPro.clear()


        // AlarmManager.cancel matches PendingIntents by intent equality, so createPendingIntent
        // must build the same intent that was used to schedule the alarm.
        val alarmMgr =
            mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmMgr.cancel(
            StartIfNecessaryReceiver.createPendingIntent(
                mContext
            )
        )
    }

    /**
     * Each of these remote setters writes and reschedules only when the value actually changes, so
     * repeated calls with the same value cost nothing.
     */
    fun setRemoteAppsEnabled(remoteAppsEnabled: Boolean) {
        if (remoteAppsEnabled != isRemoteAppsEnabled()) {
            Hawk.put("child_remote_apps", remoteAppsEnabled)
            updateRemoteService()
        }
    }

    fun setRemoteBattery(enabled: Boolean) {
        if (isRemoteBattery() != enabled) {
            Hawk.put("child_remote_battery", enabled)
            updateRemoteService()
        }
    }


    fun setRemoteEnabled(enabled: Boolean) {
        if (isRemoteEnabled() != enabled) {
            Hawk.put("child_remote", enabled)
            updateRemoteService()
        }
    }

    /**
     * The interval also drives periodic work, so IntervalRemoteWork is enqueued again as well as
     * RemoteWorkHandler.
     */
    fun setRemoteInterval(interval: Int) {
        if (interval != getRemoteInterval()) {
            Hawk.put("child_remote_interval", interval)
            updateRemoteService()
            scheduleRemoteWork()
        }
    }

    fun setRemoteManage(manage: Boolean) {
        if (isRemoteManage() != manage) {
            Hawk.put("child_remote_manage", manage)
            onRemoteChanged()
        }
    }

    fun setRemoteRemainingTime(remoteRemainingTime: Boolean) {
        if (remoteRemainingTime == isRemoteRemainingTime()) return

        Hawk.put("child_remote_reaming_time", remoteRemainingTime)
        updateRemoteService()
    }

    /**
     * The default is 5 * 60 * 1000 = 300000.
     */
    fun getTimeWarning(): Int = Hawk.get("child_time_warning", 5 * 60 * 1000)

    fun isAcceptLocalTime(): Boolean = acceptLocalTime.get()

    /**
     * Makes sure a secret exists before it is needed; an existing non-empty secret is kept.
     */
    fun ensureLastChangesSecret() {
        if (getLastChangesSecret().isNullOrEmpty()) {
            setLastChangesSecret(RandomCodeGenerator.randomString())
        }
    }

    fun getLastChangesSecret(): String? = Hawk.get<String>("child_last_changes_secret")

    fun getLastUnlock(): Long = Hawk.get("child_last_unlock", 0L)

    /**
     * Last-unlock and time-warning changes are stored only on change and trigger no remote update.
     */
    fun setLastUnlock(lastUnlock: Long) {
        if (lastUnlock != getLastUnlock()) {
            Hawk.put("child_last_unlock", lastUnlock)
        }
    }

    fun setTimeWarning(warning: Int) {
        if (getTimeWarning() != warning) {
            Hawk.put("child_time_warning", warning)
        }
    }

    /**
     * Only true calls useLocalTime; setting false just stores the flag.
     */
    fun setAcceptLocalTime(acceptLocalTime: Boolean) {
        this.acceptLocalTime.set(acceptLocalTime)
        if (acceptLocalTime) RemoteTime.getInstance(mContext).useLocalTime()
    }

    fun setDeviceAdminManipulation(deviceAdminManipulation: Boolean) {
        this.deviceAdminManipulationPref.set(deviceAdminManipulation)
        updatePasswordState()
    }

    /**
     * When cleared, the unlock flag is also reset. setUnlockNotificationAccess already runs
     * updatePasswordState, so the second call here finds locked_device matching and does nothing.
     */
    fun setNotificationAccessManipulation(notificationAccessManipulation: Boolean) {
        this.notificationAccessManipulationPref.set(notificationAccessManipulation)
        if (!notificationAccessManipulation) {
            setUnlockNotificationAccess(false)
        }

        updatePasswordState()
    }

    fun isDeviceAdminManipulated() = deviceAdminManipulationPref.get()
    fun isNotificationAccessManipulated(): Boolean = notificationAccessManipulationPref.get()
    fun isUsageStatsManipulated() = usageStatsManipulationPref.get()

    fun getPassword(): String? = password.get()


    /**
     * Called only from updatePasswordState, right after the matching intent is sent.
     */
    private fun setLockedDevice(lockedDevice: Boolean) {
        Hawk.put("locked_device", lockedDevice)
    }


    /**
     * Returns Hawk.put's success result to the caller.
     */
    fun setSyncCache(cache: SyncCache): Boolean {
        return Hawk.put("child_sync_cache", cache.serialize())
    }

    fun setLastChangesSecret(value: String) {
        Hawk.put("child_last_changes_secret", value)
    }


    /**
     * A missing cache is parsed from an empty string.
     */
    fun getSyncCache(): SyncCache = SyncCache.parse(Hawk.get("child_sync_cache", ""))


    /**
     * Same pattern as the notification access setter: clearing the flag resets its unlock and
     * re-runs updatePasswordState.
     */
    fun setUsageStatsManipulation(usageStatsManipulation: Boolean) {
        this.usageStatsManipulationPref.set(usageStatsManipulation)
        if (!usageStatsManipulation) {
            setUsageStatsUnlocked(false)
        }
        updatePasswordState()
    }

    /**
     * Example: with 1000 stored, passing 1000 does nothing. With nothing stored, passing -1
     * matches the -1 default and does nothing. Any negative value deletes the key instead of
     * storing it.
     */
    fun setProtectedSince(protectedSince: Long) {
        var needsSetting = true
        val prefValue: Long? = Hawk.get("protected_since", -1L)
        if (prefValue != null && protectedSince == prefValue) {
            needsSetting = false
        }

        if (needsSetting) {
            if (protectedSince < 0) {
                Hawk.delete("protected_since")
            } else {
                Hawk.put("protected_since", protectedSince)
            }

            updateRemoteService()
        }
    }

    /**
     * Reads the stored count, default 0, and writes count + 1.
     */
    fun incrementFailedLoginAttempts() {
        setFailedLoginAttempts(getFailedLoginAttempts() + 1)
    }

    fun getFailedLoginAttempts(): Int {
        return Hawk.get("child_failed_login_attempts", 0)
    }

    /**
     * Reschedules only while remote apps are enabled.
     */
    fun refreshRemoteApps() {
        if (isRemoteAppsEnabled()) {
            updateRemoteService()
        }
    }

    fun setFailedLoginAttempts(failedLoginAttempts: Int) {
        if (failedLoginAttempts == getFailedLoginAttempts()) return
        Hawk.put("child_failed_login_attempts", failedLoginAttempts)
    }

    fun setUsageStatsUnlocked(unlocked: Boolean) {
        Hawk.put("manipulation_usage_stats_unlocked", unlocked)
        updatePasswordState()
    }

    /**
     * Both restriction requests need the extension installed and validly set up, and they are
     * silently dropped otherwise.
     */
    fun requestDisableRestrictions() {
        if (isManipulationPreventionInstalled() && hasValidManipulationSetup()) {
            ContextCompat.startForegroundService(
                mContext,
                Intent().setComponent(ExtensionComponents.getControlService())
                    .setAction("disable_restrictions")
            )
        }
    }

    fun requestEnableRestrictions() {
        if (isManipulationPreventionInstalled() && hasValidManipulationSetup()) {
            ContextCompat.startForegroundService(
                mContext,
                Intent().setComponent(ExtensionComponents.getControlService())
                    .setAction("enable_restrictions")
            )
        }
    }

    /**
     * A stored id of the wrong length is also replaced. For example, a 20-character id is
     * discarded and a new 24-character one is stored and returned.
     */
    fun getOrCreateDeviceId(): String {
        var deviceId: String? = Hawk.get("child_device_id")
        if (TextUtils.isEmpty(deviceId) || deviceId!!.length != 24) {
            deviceId = RandomCodeGenerator.randomString(24)
            Hawk.put("child_device_id", deviceId)
        }
        return deviceId
    }


    /**
     * Serialized as a JSON object mapping device id to long, e.g. {"abc":5}. Closing a
     * StringWriter has no effect, so its buffer is still readable after the use blocks.
     */
    @Throws(IOException::class)
    fun setSequenceIds(deviceIdToId: Map<String, Long>) {
        val json = StringWriter().use { writer ->
            JsonWriter(writer).use { jsonWriter ->
                jsonWriter.beginObject()
                for ((key, value) in deviceIdToId)
                    jsonWriter.name(key).value(value)
                jsonWriter.endObject()
            }
            writer.buffer.toString()
        }
        Hawk.put("child_sequence_ids", json)
    }


    fun setSyncMessagesToConfirm(messageIds: List<String>) {
        Hawk.put("child_sync_messages_to_confirm", messageIds.joinToString("\n"))
    }

    /**
     * Serialized as a JSON array in which each status writes its own element;
     * getSyncStatusesToConfirm reads it back.
     */
    fun setSyncStatusesToConfirm(statuses: List<SyncRequestReceivedStatus>) {
        val json = StringWriter().use { writer ->
            JsonWriter(writer).use { jsonWriter ->
                jsonWriter.beginArray()
                for (status in statuses)
                    status.writeJson(jsonWriter)
                jsonWriter.endArray()
            }
            writer.buffer.toString()
        }
        Hawk.put("child_sync_statuses_to_confirm", json)
    }

    fun setRemoteName(name: String) {
        if (TextUtils.equals(getRemoteName(), name)) return
        Hawk.put("child_remote_name", name)
        updateRemoteService()
    }

    /**
     * A missing value reads as "[]" and gives an empty list. Each element is handed to
     * SyncRequestReceivedStatus.parse in order.
     */
    fun getSyncStatusesToConfirm(): List<SyncRequestReceivedStatus> {
        return StringReader(Hawk.get("child_sync_statuses_to_confirm", "[]")).use { stringReader ->
            JsonReader(stringReader).use { jsonReader ->
                val result = ArrayList<SyncRequestReceivedStatus>()
                jsonReader.beginArray()
                while (jsonReader.hasNext()) {
                    result.add(SyncRequestReceivedStatus.parse(jsonReader))
                }
                jsonReader.endArray()
                result
            }
        }
    }

    /**
     * A missing value reads as "{}" and gives an empty map; a non-numeric value makes nextLong
     * throw.
     */
    @Throws(IOException::class)
    fun getSequenceIds(): Map<String, Long> {
        val result = mutableMapOf<String, Long>()
        JsonReader(StringReader(Hawk.get("child_sequence_ids", "{}"))).use { jsonReader ->
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                val name = jsonReader.nextName()
                val value = jsonReader.nextLong()
                result[name] = value
            }
            jsonReader.endObject()
        }
        return result
    }

    /**
     * isDeviceOwnerApp needs API 18 (JELLY_BEAN_MR2). It asks about the extension package, not
     * this app.
     */
    fun isDeviceOwner(): Boolean {
        return if (isManipulationPreventionInstalled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            devicePolicyManager.isDeviceOwnerApp("software.pelterel.kindersicherung.extension.manipulation_prevention")
        else
            false
    }

    /**
     * An installed extension with versionCode below 3 counts as not installed.
     */
    fun isManipulationPreventionInstalled(): Boolean {
        return try {
            mContext.packageManager.getPackageInfo(
                "software.pelterel.kindersicherung.extension.manipulation_prevention",
                0
            ).versionCode >= 3
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }


    companion object {
        /**
         * Evaluated once when the companion object is initialized; N is API 24.
         */
        val nougatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

        @JvmStatic
        fun isManipulationPreventionSupported() = nougatOrLater
    }
}
