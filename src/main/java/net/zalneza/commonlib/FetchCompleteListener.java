/*
 * Handles the result of a remote config fetch started by fetchConfig. On success it activates the
 * fetched values and posts RemoteConfigFetchedEvent, so subscribers can read the new values. On
 * failure it only logs.
 */
package net.zalneza.commonlib;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import net.zalneza.commonlib.resources.RemoteConfigFetchedEvent;

final class FetchCompleteListener implements OnCompleteListener<Void> {

    public static final FetchCompleteListener instance = new FetchCompleteListener();

    @Override
    public final void onComplete(Task<Void> task) {

        // Exceptions are printed and reported, not thrown back into the task callback.
        try {
            if (task.isSuccessful()) {

                BaseApplication.Companion.getRemoteConfig().activateFetched();

                Logger.log("RC: fetch successful");

                BaseApplication.Companion.getEventBus().post(new RemoteConfigFetchedEvent());

            } else {

                Exception exception = task.getException();
                if (exception != null) {
                    exception.printStackTrace();
                }
                Logger.log("RC: fetch failed");

            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

}
