/*
 * Receives Firebase instance-ID token refresh callbacks, fetches the new token, logs it and passes
 * it to sendRegistrationToServer. The log tag is the class's simple name, read through the shared
 * Companion, whose tagOf forwards to the static getTag.
 */
package net.zalneza.commonlib.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.zalneza.commonlib.Logger;

public final class LRFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * The one Companion instance, handed to tagOf when logging.
     */
    public static final Companion companion = new Companion(null);
    private static final String TAG = LRFirebaseInstanceIDService.class.getSimpleName();

    public static final String getTag() {
        return TAG;
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Without a token the callback ends in a NullPointerException, so nothing is logged or
        // sent.
        if (refreshedToken == null) {
            throw new NullPointerException();
        }

        // tagOf calls Companion.getTag, which returns the static TAG, giving
        // "LRFirebaseInstanceIDService".
        Logger.log(LRFirebaseInstanceIDService.Companion.tagOf(companion), "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private final void sendRegistrationToServer(String token) {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static final String tagOf(Companion companion) {
            return companion.getTag();
        }

        private final String getTag() {
            return LRFirebaseInstanceIDService.getTag();
        }
    }
}
