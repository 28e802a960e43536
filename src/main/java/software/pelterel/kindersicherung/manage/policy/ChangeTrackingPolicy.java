/*
 * Wraps the base manager and tells the child settings store after each mutation that the base
 * implementation reports as applied. Category, package, blocking, renaming and extra-time changes
 * only set a pending flag. flushPending turns that flag into one refreshRemoteApps call. Time
 * configuration, time zone, disabled-until and blocked-until changes call onRemoteChanged at once.
 * When the base returns false, the store hears nothing and false is passed back.
 */
package software.pelterel.kindersicherung.manage.policy;

import android.content.Context;

import java.util.Map;
import java.util.TimeZone;

import software.pelterel.kindersicherung.schedule.TimeConfiguration;
import software.pelterel.kindersicherung.manage.Manager;
import software.pelterel.kindersicherung.manage.base.BaseManager;
import software.pelterel.kindersicherung.prefs.AppSettings;
import software.pelterel.kindersicherung.prefs.ChildSettings;

/**
 * Reports changes to the settings store: structural changes are collected and reported on flush,
 * schedule changes are reported right away.
 */
public class ChangeTrackingPolicy extends BaseManager {
    /**
     * Whenever a big change had been made, store this flag
     */
    private boolean changed = false;

    /**
     * Store for synchronization of the apps. If anything big had been changed
     */
    private final ChildSettings syncStore;

    /**
     * Initialize the manager.
     *
     * @param context The context is used to look up the settings store.
     */
    public ChangeTrackingPolicy(Manager parent, Context context) {
        super(parent);
        // The store is looked up once here and reused by every later notification.
        syncStore = AppSettings.DeviceTimeZone.getInstance(context).getChildSettings();
    }

    /**
     * Only sets the flag and sends nothing, so any number of changes between two flushes cost a
     * single refresh.
     */
    private void markChanged() {
        changed = true;
    }

    /**
     * Notifies the store immediately and leaves the pending flag as it is.
     */
    private void saveNow() {
        syncStore.onRemoteChanged();
    }

    @Override
    public boolean addCategory(String categoryName) {
        // A change is recorded only when the base implementation returns true. Every override
        // below follows this same pattern.
        if(super.addCategory(categoryName)) {
            markChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean removePackage(String packageName) {
        if(super.removePackage(packageName)) {
            markChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean assignPackage(String categoryName, String packageName) {
        if(super.assignPackage(categoryName, packageName)) {
            markChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean removeCategory(String categoryName) {
        if(super.removeCategory(categoryName)) {
            markChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean setBlocked(String categoryName, boolean doBlock) {
        if(super.setBlocked(categoryName, doBlock)) {
            markChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean renameCategories(Map<String, String> map) {
        if(super.renameCategories(map)) {
            markChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean setTimeConfiguration(String categoryName, TimeConfiguration configuration) {
        if(super.setTimeConfiguration(categoryName, configuration)) {
            saveNow();
            return true;
        }
        return false;
    }

    @Override
    public boolean setTimeZone(TimeZone timeZone) {
        if(super.setTimeZone(timeZone)) {
            saveNow();
            return true;
        }
        return false;
    }

    @Override
    public boolean setDisabledUntil(long disabledUntil) {
        if(super.setDisabledUntil(disabledUntil)) {
            saveNow();
            return true;
        }
        return false;
    }

    @Override
    public boolean setBlockedUntil(long blockedUntil) {
        if(super.setBlockedUntil(blockedUntil)) {
            saveNow();
            return true;
        }
        return false;
    }

    @Override
    public boolean setExtraTime(String categoryName, String currentDay, int extraTime) {
        // Extra time is batched through the flag like the structural changes, unlike the other
        // schedule setters, which report at once.
        if(super.setExtraTime(categoryName, currentDay, extraTime)) {
            markChanged();
            return true;
        }
        return false;
    }

    @Override
    public void flushPending() {
        // The flag is cleared before the refresh, so two flushes in a row after one change refresh
        // only once.
        if (this.changed) {
            this.changed = false;
            syncStore.refreshRemoteApps();
        }

        // The base flush runs on every call, whether or not a refresh was made.
        super.flushPending();
    }
}
