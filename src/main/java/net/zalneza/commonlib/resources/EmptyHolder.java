package net.zalneza.commonlib.resources;

/**
 * An event without content: posted when the GDPR status changed, so the privacy settings are
 * applied again.
 */
public final class EmptyHolder {
}
