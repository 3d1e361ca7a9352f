package app.signature.database;

import android.content.Context;

import app.activity.Prefs;
import app.breach.Callbacks;
import app.signature.database.dao.SignatureDao;
import app.userapp.store.UserAppDao;

import b.r.j;

import com.renneza.antispy.deepdetective.database.DatabaseChooser;

public class SignatureManager {
    public final Prefs preferences;
    public Callbacks.Refreshable listener;
    public final UserAppDao signatureRepo;
    public final SignatureDao signatureDao;
    public long progress = 1;
    public boolean running = false;

    public SignatureManager(Context context) {
        this.preferences = new Prefs(context);
        // The second check inside the lock keeps two threads from each building the shared
        // database.
        if (DatabaseChooser.instance == null) {
            synchronized (DatabaseChooser.class) {
                if (DatabaseChooser.instance == null) {
                    j.a_2 builder = new j.a_2<>(context, DatabaseChooser.class, "anti_spy_db");
                    builder.f = true;
                    DatabaseChooser.instance = (DatabaseChooser) builder.a();
                }
            }
        }
        DatabaseChooser database = DatabaseChooser.instance;
        this.signatureRepo = database.userAppDao();
        // Defaults to true when the key is absent, so only a first run counts as running until the
        // scan clears the flag.
        this.running = preferences.prefs.getBoolean("database_creation", true);

        // Scan installed packages
        DatabaseChooser.executor.execute(new PackageScanTask(this, context));
        this.signatureDao = database.signatureDao();
    }
}
