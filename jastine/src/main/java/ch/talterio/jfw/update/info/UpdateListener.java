package ch.talterio.jfw.update.info;

/** Listener, der benachrichtigt wird, wenn die aktuelle Version geprüft wurde. */
public interface UpdateListener {

    /**
     * Wird aufgerufen, wenn das Paket Informationen über die Verfügbarkeit von Updates
     * zur Verfügung stellt.
     *
     * @param updateAvailable true, wenn mindestens ein Update zur Verfügung steht
     * @param currentVersion die installierte Version
     * @param serverVersion die neuste verfügbare Version
     */
    void onUpdateResult(boolean updateAvailable, String currentVersion, String serverVersion);
}
