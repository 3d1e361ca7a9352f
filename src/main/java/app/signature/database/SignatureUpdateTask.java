/*
 * Runnable that stores one app record: it inserts when no row exists for the package, and
 * otherwise updates only when the stored SHA-256 differs.
 */
package app.signature.database;

import app.userapp.store.UserApp;

public class SignatureUpdateTask implements Runnable {

    public final SignatureManager manager;
    public final UserApp userApp;

    public SignatureUpdateTask(SignatureManager manager, UserApp userApp) {
        this.manager = manager;
        this.userApp = userApp;
    }

    @Override
    public void run() {
        UserApp existingRecord = manager.userAppDao.findByName(userApp.packageName);
        if (existingRecord == null) {
            manager.userAppDao.insertAll(userApp);
        } else if (!existingRecord.sha256.equals(userApp.sha256)) {
            manager.userAppDao.updateAll(userApp);
        }
    }
}
