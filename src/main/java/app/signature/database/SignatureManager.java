/*
 * Holds the shared signature database access objects, the scan state and the listener, and starts
 * a package scan each time it is constructed. The constructor opens the app-wide Room database
 * once, reads whether the first build is still pending, and hands itself to a PackageScanTask on
 * the database executor, which later updates progress and running and clears listener.
 */
package app.signature.database;

import android.content.Context;

import app.activity.Prefs;
import app.breach.Callbacks;
import app.signature.database.dao.SignatureDao;
import app.userapp.store.UserApp;
import app.userapp.store.UserAppDao;

import androidx.room.Room;

import com.renneza.antispy.deepdetective.database.DatabaseChooser;

public class SignatureManager {
    public final Prefs preferences;
    public Callbacks.Refreshable listener;
    public final UserAppDao userAppDao;
    public final SignatureDao signatureDao;
    public long progress = 1;
    public boolean running = false;

    public SignatureManager(Context context) {
        this.preferences = new Prefs(context);
        if (DatabaseChooser.instance == null) {
            synchronized (DatabaseChooser.class) {
                // Checked again inside the lock so that two threads that both passed the outer
                // check build the database only once.
                if (DatabaseChooser.instance == null) {
                    DatabaseChooser.instance = Room.databaseBuilder(context, DatabaseChooser.class, "anti_spy_db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        DatabaseChooser database = DatabaseChooser.instance;
        this.userAppDao = database.userAppDao();
        this.signatureDao = database.signatureDao();
        // Defaults to true, so until a finished scan stores false, the scan reports progress and
        // its result to the listener.
        this.running = preferences.preferences.getBoolean("database_creation", true);

        // DeviceStatus holds this engine before its inventory task can ask for it
        if (context instanceof com.renneza.antispy.DeviceStatus) ((com.renneza.antispy.DeviceStatus) context).engine = this;
        // Scan installed packages
        DatabaseChooser.executor.execute(new PackageScanTask(this, context));
    }

    /**
     * Stores or updates the app record at once, on the caller's thread.
     */
    public void insertUserApp(UserApp userApp) {
        // run is called directly instead of going through the executor, so the lookup and write
        // finish before this method returns.
        new SignatureUpdateTask(this, userApp).run();
    }
}
