package net.zalneza.commonlib.resources;

import android.content.Context;

/**
 * A message held as a string resource; a started screen shows it as a Toast.
 */
public class ResourceMessage {

    private final int stringResId;

    public ResourceMessage(int stringResId) {
        this.stringResId = stringResId;
    }

    public String getMessage(Context context) {
        return context.getString(stringResId);
    }
}
