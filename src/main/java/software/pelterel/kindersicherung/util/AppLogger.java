/*
 * Appends timestamped text lines to log.txt in the app's private files directory, and can copy
 * that file to a content URI or delete it. log, exportTo and clear each queue a task on one
 * single-thread executor. File work therefore runs off the caller's thread, in call order, and the
 * shared writer is touched only from that thread. The outcome of an export is reported as a short
 * toast posted to the main thread.
 */
package software.pelterel.kindersicherung.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppLogger
{
    private static AppLogger instance = null;

    /**
     * SimpleDateFormat is not thread-safe, but it is only used inside executor tasks, which never
     * run concurrently.
     */
    private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private final Context context;
    private final File logFile;
    /**
     * Opened lazily by the first log task and set back to null by export and clear, so the next
     * log reopens the file.
     */
    private FileWriter writer = null;
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    private AppLogger(Context context)
    {
        this.context = context;
        logFile = new File(context.getFilesDir(), "log.txt");
    }

    private void showToast(final String message)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static synchronized AppLogger getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is kept so the singleton does not hold on to the activity or
            // service that first asked for it.
            instance = new AppLogger(context.getApplicationContext());
        }

        return instance;
    }

    public void log(final String message)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final String timestamp = timestampFormat.format(new Date());

                try
                {
                    if (writer == null)
                    {
                        // Append mode keeps earlier lines across reopenings, and each line is
                        // flushed at once so it is on disk for a later export; an IOException is
                        // ignored and that line is lost.
                        writer = new FileWriter(logFile, true);
                    }

                    writer.write(timestamp + " " + message + "\n");
                    writer.flush();
                }
                catch (IOException ignore)
                {
                }
            }
        });
    }

    public void exportTo(final Uri uri)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Closing the writer first makes every queued line land in the file before it is
                // read; the next log task opens a fresh writer.
                if (writer != null)
                {
                    try
                    {
                        writer.flush();
                        writer.close();
                    }
                    catch (IOException ignore)
                    {
                    }
                    writer = null;
                }

                // The streams and the reader are closed on every path, errors included.
                try (final OutputStream outStream = context.getContentResolver().openOutputStream(uri);
                     final OutputStreamWriter outWriter = new OutputStreamWriter(outStream))
                {
                    try (final FileReader reader = new FileReader(logFile))
                    {
                        final char[] buffer = new char[8192];
                        int readCount;

                        // read returns -1 at end of file, which ends the loop.
                        while ((readCount = reader.read(buffer)) > 0)
                        {
                            outWriter.write(buffer, 0, readCount);
                        }
                    }
                    catch (FileNotFoundException ignore)
                    {
                    }

                    // When no log file exists yet, the export still completes with empty output
                    // and reports done.
                    outWriter.flush();
                    outStream.flush();
                    showToast("done");
                }
                catch (IOException x)
                {
                    // Failure to open or write the target reports "error"; the log file itself is
                    // left as it was.
                    showToast("error");
                }
            }
        });
    }

    public void clear()
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (writer != null)
                {
                    try
                    {
                        writer.flush();
                        writer.close();
                    }
                    catch (IOException ignore)
                    {
                    }
                    writer = null;
                }

                // The writer is closed beforehand, so the next log starts a new, empty file.
                logFile.delete();
            }
        });
    }
}
