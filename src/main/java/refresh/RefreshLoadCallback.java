package refresh;

/**
 * Marks a screen whose content is reloaded by pulling it down.
 */
public interface RefreshLoadCallback {
}
