/*
 * Keeps a clock independent of the device's settable wall time. It stores a remote time fetched by
 * NTP, or by an HTTPS source as fallback, as a base paired with SystemClock.elapsedRealtime;
 * getCurrentTime adds the elapsed progress since that base. Queries run one at a time behind
 * queryLock, usually on threads started by requestSync, and end with a local success or fail
 * broadcast. stateLock guards the stored base, and reads force a refresh once the last sync is
 * stale. When settings allow, device time serves as a provisional, inaccurate value.
 */
package software.pelterel.kindersicherung.util;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import software.pelterel.kindersicherung.clock.TimeApi;
import software.pelterel.kindersicherung.prefs.AppSettings;
import software.pelterel.kindersicherung.prefs.ChildSettings;
import stubs.ntp.SntpClient;

public class RemoteTime
{
    private static final Object instanceLock = new Object();
    private static volatile RemoteTime instance = null;

    /**
     * Both are compared with elapsedRealtime milliseconds: a sync counts as stale after 72 hours,
     * and refresh attempts are spaced at least 30 minutes apart.
     */
    private static final long refreshDelay = 259200000L;
    private static final long refreshRetry = 1800000L;

    private final Context context;
    private final ChildSettings settings;
    private final AppLogger logger;
    private final SntpClient ntpClient = new SntpClient();
    private final Lock queryLock = new ReentrantLock();

    /**
     * Remote time in milliseconds at elapsedRealtime baseElapsed; NTP results carry their own
     * reference, while HTTPS and local results use a base of 0, meaning remote time at boot.
     */
    private long  baseRemoteTime;
    private long  baseElapsed;
    private long  startedAt;

    private long  lastSync;
    private long  lastRetry;

    private final Object stateLock = new Object();
    /**
     * Volatile so the unlocked checks in requestSync, performSync and hasTime see a value stored
     * under stateLock by another thread.
     */
    private volatile boolean  hasTime = false;
    private boolean  accurate;

    private RemoteTime(Context context)
    {
        this.context = context;
        this.settings = AppSettings.DeviceTimeZone.getInstance(context).getChildSettings();
        this.logger = AppLogger.getInstance(context);
        log("init");

        // hasTime is still false here, so this always starts a background query.
        syncAsyncIfNeeded();
        startedAt = SystemClock.elapsedRealtime();

        if (settings.isAcceptLocalTime())
        {
            useLocalTime();
        }
    }

    private void log(String message)
    {
        if (settings.getLogging())
        {
            logger.log("RemoteTimeUtil: " + message);
        }
    }

    private void refreshIfStale()
    {
        synchronized (stateLock)
        {
            long now = SystemClock.elapsedRealtime();

            // lastSync starts at 0, so on a device up for more than 72 hours the first reading
            // already counts as stale.
            if ((lastSync + refreshDelay) < now)
            {
                if ((lastRetry + refreshRetry) < now)
                {
                    lastRetry = now;
                    // Starts a thread, so a reading under stateLock never waits for the network.
                    requestSync(true);
                }
            }
        }
    }

    public void requestSync(final boolean forceSync)
    {
        if (!hasTime || forceSync)
        {
            Thread syncThread = new Thread()
            {
                @Override
                public void run()
                {
                    performSync(forceSync);
                }
            };

            syncThread.start();
        }
    }

    public boolean isAccurate()
    {
        return hasTime && accurate;
    }

    public boolean hasTime()
    {
        return hasTime;
    }

    public boolean wasJustSynced()
    {
        // Measures time since this instance was created, not since a sync; true during its first
        // 5000 ms.
        return getElapsedSinceStart() < 5000;
    }

    public void syncBlocking()
    {
        // Runs on the caller's thread; if another query holds queryLock it returns at once, with
        // no query and no broadcast.
        performSync(false);
    }

    public void syncAsyncIfNeeded()
    {
        requestSync(false);
    }

    public void syncIfNotAccurate()
    {
        if (!isAccurate())
        {
            requestSync(true);
        }
    }

    public void useLocalTime()
    {
        synchronized (stateLock)
        {
            if (!hasTime)
            {
                log("use local time");
                // Wall time minus elapsed time is the wall time at boot: at elapsed 400 and wall
                // 1,000,000 it stores 999,600, and a read at elapsed 1,000 returns 1,000,600. It
                // runs only while no time exists, so it never replaces a network result, and it is
                // flagged inaccurate so syncIfNotAccurate keeps forcing queries.
                storeTime(System.currentTimeMillis() - SystemClock.elapsedRealtime(), 0, false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("util.time.remote.success"));
            }
        }
    }

    public static RemoteTime getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (instanceLock)
            {
                if (instance == null)
                {
                    instance = new RemoteTime(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public long getElapsedSinceStart()
    {
        return SystemClock.elapsedRealtime() - startedAt;
    }

    public void performSync(boolean forceSync)
    {
        if (!hasTime || forceSync)
        {
            // tryLock lets a concurrent caller return immediately instead of queueing a second
            // query.
            if (queryLock.tryLock())
            {
                boolean success = false;

                try
                {
                    // Checked again under the lock, because a query that just finished may have
                    // stored a time.
                    if (!hasTime || forceSync)
                    {
                        log("try to query time using ntp");

                        if (ntpClient.requestTime("pool.ntp.org", 6000))
                        {
                            log("got time using ntp");
                            storeTime(ntpClient.getNtpTime(), ntpClient.getNtpTimeReference(), true);
                            success = true;
                        }
                        else
                        {
                            log("query time using ntp failed");
                        }

                        if (!success)
                        {
                            log("try to query time using https");

                            try
                            {
                                long time = TimeApi.INSTANCE.fetchServerTime();
                                log("got time using https");
                                storeTime(time - SystemClock.elapsedRealtime(), 0, true);
                                success = true;
                            }
                            catch (Exception ignore)
                            {
                                log("failed to get time using https");
                            }
                        }

                        if (success)
                        {
                            lastSync = SystemClock.elapsedRealtime();

                            // The first-sync time is written only while the stored value is still
                            // 0; getCurrentTime starts no refresh here because lastSync was just
                            // set.
                            if (AppSettings.DeviceTimeZone.getInstance(context).getFirstSyncTime() == 0)
                            {
                                // first sync
                                AppSettings.DeviceTimeZone.getInstance(context).setFirstSyncTime(getCurrentTime());
                            }
                        }
                    }
                }
                finally
                {
                    queryLock.unlock();
                }

                if (success)
                {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("util.time.remote.success"));
                }
                else
                {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("util.time.remote.fail"));
                }
            }
        }
    }

    private void storeTime(long baseRemoteTime, long baseElapsed, boolean accurate)
    {
        synchronized (stateLock)
        {
            this.baseRemoteTime = baseRemoteTime;
            this.baseElapsed = baseElapsed;
            this.accurate = accurate;
            this.hasTime = true;
        }
    }

    public long getCurrentTime()
    {
        if (!hasTime())
        {
            // Callers must check hasTime first or wait for the success broadcast.
            throw new RuntimeException("has no time yet");
        }

        synchronized (stateLock)
        {
            refreshIfStale();
            return baseRemoteTime + SystemClock.elapsedRealtime() - baseElapsed;
        }
    }
}
