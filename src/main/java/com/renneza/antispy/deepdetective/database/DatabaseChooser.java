/*
 * Declares the Room database that exposes two DAOs, one for app records and one for signatures,
 * together with a shared four-thread pool and a volatile static instance slot.
 */
package com.renneza.antispy.deepdetective.database;

import androidx.room.RoomDatabase;

import app.signature.database.dao.SignatureDao;
import app.userapp.store.UserAppDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DatabaseChooser extends RoomDatabase {

    public static final ExecutorService executor = Executors.newFixedThreadPool(4);
    public static volatile DatabaseChooser instance;

    public abstract UserAppDao userAppDao();

    public abstract SignatureDao signatureDao();

}
