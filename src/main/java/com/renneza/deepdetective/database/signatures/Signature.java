/*
 * Holds one Room row of the Signature table, keyed by its sha256 text with a malware text beside
 * it, and defines equality so a signature can be matched against another signature, a ThreatMatch
 * or a UserApp.
 */
package com.renneza.deepdetective.database.signatures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.renneza.deepdetective.database.userapps.UserApp;
import app.threat.match.ThreatMatch;

@Entity
public class Signature {
    @PrimaryKey
    @NonNull
    public String sha256;
    public String malware;

    public Signature(@NonNull String sha256, String malware) {
        this.sha256 = sha256;
        this.malware = malware;
    }

    @Ignore
    public Signature(@NonNull String sha256) {
        this.sha256 = sha256;
        this.malware = "";
    }

    /**
     * Another Signature matches on sha256 alone; a ThreatMatch matches on its package name or
     * SHA-256; a UserApp matches if sha256 equals its package name, SHA-1 or SHA-256.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof Signature)
            return sha256.equals(((Signature) obj).sha256);
        if (obj instanceof ThreatMatch)
            return sha256.equals(((ThreatMatch) obj).getPackageName()) || sha256.equals(((ThreatMatch) obj).getSha256());
        if (obj instanceof UserApp)
            return sha256.equals(((UserApp) obj).packageName) ||
                    sha256.equals(((UserApp) obj).packageSha1) ||
                    sha256.equals(((UserApp) obj).packageSha256);
        return super.equals(obj);
    }
}
