package net.zalneza.commonlib.resources;

/**
 * Posted once fetched remote-config values have been activated.
 */
public final class RemoteConfigFetchedEvent {
}
