/*
 * Runs queued downloads one at a time on a daemon thread that starts lazily. enqueue inserts by
 * priority and wakes the worker; work() takes the head, marks it current and calls download(),
 * which loops over fetch() attempts under the task's RetryPolicy, then renames or deletes the temp
 * file and calls the listener. pauseAll and cancelAll share the queue and current under the
 * instance lock, and stop a running task only through its flags, which fetch() and download()
 * poll. Each subclass instance keeps its own queue and worker thread.
 */
package com.fennora.sdk.retry;

import android.text.TextUtils;

import com.fennora.sdk.utils.SenLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Download queue with one worker thread: HIGH tasks run before NORMAL ones, each kind in the order
 * queued. A task is fetched with HTTP GET into "<destination>.tmp", renamed onto the destination
 * when complete, and tried again once the RetryPolicy allows; when it throws, onFailed is called.
 * ZipDownloader, HtmlDownloader and LeadVideoDownloader are further queues of the same kind.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    /**
     * getStatus: no live task for the URL (none queued, or it finished, failed or was paused).
     */
    public static final int STATUS_NONE = 64;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    /**
     * onFailed code of a task dropped by cancelAll.
     */
    public static final int ERROR_CANCELLED = 1008;
    /**
     * onFailed code when no HTTP status was received or the file could not be written.
     */
    public static final int ERROR_UNKNOWN = 1000;

    private static DownloadManager instance;

    private final String name;
    /**
     * Waiting tasks, HIGH ones first; guarded by this instance's lock, like current and worker.
     */
    private final LinkedList<DownloadTask> queue = new LinkedList<>();
    /**
     * The task the worker is fetching, null between tasks; getStatus reads it, and pauseAll and
     * cancelAll set its flags.
     */
    private DownloadTask current;
    /**
     * Started by the first enqueue and cleared only when its wait is interrupted, so a later
     * enqueue starts a new one.
     */
    private Thread worker;

    /**
     * Protected so each subclass gets a separate queue and worker; name becomes the worker
     * thread's name and the log tag.
     */
    protected DownloadManager(String name) {
        this.name = name;
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            // The base queue uses TAG as its thread and log name; subclasses pass their own.
            instance = new DownloadManager(TAG);
        }
        return instance;
    }

    /**
     * Queues the task. A URL that was paused is fetched again from the start.
     */
    public synchronized void enqueue(DownloadTask task) {
        // NORMAL tasks go to the end and HIGH ones after the last HIGH at the head: with [H1, H2,
        // N1] a new HIGH gets index 2, giving [H1, H2, H3, N1].
        int index = queue.size();
        if (task.getPriority() == DownloadTask.DownloadPriority.HIGH) {
            index = 0;
            while (index < queue.size() && queue.get(index).getPriority() == DownloadTask.DownloadPriority.HIGH) {
                index++;
            }
        }
        queue.add(index, task);
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, name);
            // Daemon, so an idle worker blocked in wait() does not keep the process alive.
            worker.setDaemon(true);
            worker.start();
        }
        // Wakes the worker if it is waiting on an empty queue.
        notifyAll();
    }

    public synchronized long getStatus(String url) {
        // A paused or cancelled current task is already stopping, so it no longer counts as live;
        // a new task for the same URL still reports PENDING.
        if (current != null && !current.paused && !current.cancelled && isSameUrl(current, url)) {
            return STATUS_RUNNING;
        }
        for (DownloadTask task : queue) {
            if (isSameUrl(task, url)) {
                return STATUS_PENDING;
            }
        }
        return STATUS_NONE;
    }

    /**
     * Drops the queued tasks and stops the running one without telling their listeners; the next
     * enqueue of one of their URLs starts it again.
     */
    public synchronized void pauseAll() {
        queue.clear();
        if (current != null) {
            current.paused = true;
        }
    }

    /**
     * Drops the queued tasks and stops the running one; each gets onFailed with 1008.
     */
    public void cancelAll() {
        ArrayList<DownloadTask> dropped;
        synchronized (this) {
            // Copied and cleared under the lock, then notified outside it, so listeners run
            // without blocking the worker or other callers.
            dropped = new ArrayList<>(queue);
            queue.clear();
            if (current != null) {
                // The running task gets its onFailed from download() once fetch() returns.
                current.cancelled = true;
            }
        }
        for (DownloadTask task : dropped) {
            notifyFailed(task, ERROR_CANCELLED, "cancelled");
        }
    }

    private void work() {
        while (true) {
            DownloadTask task;
            synchronized (this) {
                while (queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // Cleared so the next enqueue starts a fresh worker.
                        worker = null;
                        return;
                    }
                }
                task = queue.removeFirst();
                current = task;
            }
            try {
                // Runs outside the lock so enqueue, getStatus and the pause and cancel calls are
                // not blocked during the transfer; a RuntimeException from a task is only logged,
                // with no listener call.
                download(task);
            } catch (RuntimeException e) {
                SenLogger.e(name, "download error " + task.getSourceUri() + " " + e);
            }
            synchronized (this) {
                current = null;
            }
        }
    }

    private void download(DownloadTask task) {
        // A task without a policy gets a new DefaultRetryPolicy; the same policy object serves
        // every attempt of this task.
        RetryPolicy retryPolicy = task.getRetryPolicy() != null ? task.getRetryPolicy() : new DefaultRetryPolicy();
        // The destination Uri's string is used as a plain file path; the body goes to a sibling
        // .tmp file, so a half-written file never sits at the destination.
        File destination = new File(task.getDestinationUri().toString());
        File temp = new File(destination.getPath() + ".tmp");
        while (true) {
            // Stays ERROR_UNKNOWN when fetch throws, so an I/O failure is reported as 1000 with
            // the exception text.
            int code = ERROR_UNKNOWN;
            String msg;
            try {
                code = fetch(task, temp, retryPolicy.getTimeout());
                msg = "HTTP " + code;
            } catch (IOException e) {
                msg = e.toString();
            }
            // Checked before the status, so a stopped task is never completed or retried; its
            // partial file is removed, and only a cancel reaches the listener.
            if (task.paused || task.cancelled) {
                temp.delete();
                SenLogger.d(name, (task.cancelled ? "cancelled " : "paused ") + task.getSourceUri());
                if (task.cancelled) {
                    notifyFailed(task, ERROR_CANCELLED, "cancelled");
                }
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // An older copy is removed first; if the rename still fails, the attempt counts as
                // failed with ERROR_UNKNOWN and may be retried.
                destination.delete();
                if (temp.renameTo(destination)) {
                    SenLogger.d(name, "downloaded " + task.getSourceUri() + " -> " + destination);
                    if (task.getDownloadListener() != null) {
                        task.getDownloadListener().onComplete(task);
                    }
                    return;
                }
                code = ERROR_UNKNOWN;
                msg = "cannot write " + destination;
            }
            // Every failed attempt starts over from an empty file.
            temp.delete();
            try {
                // retry() decides whether another attempt follows; when it throws, onFailed gets
                // the last attempt's code and message, such as 404 and "HTTP 404".
                retryPolicy.retry();
            } catch (Exception e) {
                // RetryException: no attempt left
                SenLogger.e(name, "download failed " + task.getSourceUri() + " " + msg);
                notifyFailed(task, code, msg);
                return;
            }
        }
    }

    /**
     * Returns the HTTP status; the body is in temp when it is 200 and the task was not stopped.
     */
    private int fetch(DownloadTask task, File temp, int timeout) throws IOException {
        // Connect and read timeouts both take the policy's value, which HttpURLConnection reads as
        // milliseconds.
        HttpURLConnection connection = (HttpURLConnection) new URL(task.getSourceUri().toString()).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            int code = connection.getResponseCode();
            // A non-200 response writes nothing; download() treats the code as a failed attempt.
            if (code != HttpURLConnection.HTTP_OK) {
                return code;
            }
            // -1 when the server sends no length; percent then stays 0, so onProgress fires only
            // once, at the first chunk.
            long total = connection.getContentLength();
            File parent = temp.getParentFile();
            // Creates missing directories above the temp file so FileOutputStream can open it.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Polled after each read, so a pause or cancel stops within one 8 KB chunk; the
                // partial file is left for download() to delete.
                if (task.paused || task.cancelled) {
                    break;
                }
                out.write(buffer, 0, read);
                done += read;
                // With total 20000 bytes, reads of 8192 bytes give 40, then 81, then 100 percent;
                // onProgress fires only when the percent changes, so at most 101 times.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent && task.getDownloadListener() != null) {
                    lastPercent = percent;
                    task.getDownloadListener().onProgress(task, total, done, percent);
                }
            }
            // Returns 200 even when the loop broke on a stop flag; download() checks the flags
            // before trusting it.
            return code;
        } finally {
            // Close failures are ignored so they cannot replace the status or an exception already
            // on its way out.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            connection.disconnect();
        }
    }

    private static boolean isSameUrl(DownloadTask task, String url) {
        // A task without a source never matches; the comparison uses the full URL string.
        return task.getSourceUri() != null && TextUtils.equals(task.getSourceUri().toString(), url);
    }

    private static void notifyFailed(DownloadTask task, int code, String msg) {
        if (task.getDownloadListener() != null) {
            task.getDownloadListener().onFailed(task, code, msg);
        }
    }
}
