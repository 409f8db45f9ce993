package net.zalneza.commonlib.resources;

/**
 * Posted when the purchase manager's premium status changed; read the new status from the manager.
 */
public final class PremiumStatusEvent {
}
