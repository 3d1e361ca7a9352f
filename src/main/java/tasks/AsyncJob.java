package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background job: doInBackground runs on a worker thread, its result is handed to onPostExecute
 * on the main thread.
 */
public abstract class AsyncJob {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public abstract Object doInBackground();

    public void onPostExecute(Object result) {
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            final Object result = doInBackground();
            main.post(() -> onPostExecute(result));
        });
    }
}
