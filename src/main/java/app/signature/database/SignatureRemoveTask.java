/*
 * Runnable that deletes the stored app record for one package name and does nothing else.
 */
package app.signature.database;

public class SignatureRemoveTask implements Runnable {

    public final SignatureManager manager;
    public final String packageName;

    public SignatureRemoveTask(SignatureManager manager, String packageName) {
        this.manager = manager;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        manager.userAppDao.deleteByPackageName(packageName);
    }
}
