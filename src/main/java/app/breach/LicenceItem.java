/*
 * Wraps a ThreatMatch with checked and active flags, treating two items as equal when their
 * package names match.
 */
package app.breach;

import app.threat.match.ThreatMatch;

public class LicenceItem {

    public ThreatMatch item;
    public boolean checked = false;
    public boolean active = false;

    public LicenceItem(ThreatMatch item) {
        this.item = item;
    }

    public String getPackageName() {
        return this.item.getPackageName();
    }

    // Items with the same package name are equal
    @Override
    public boolean equals(Object o) {
        if (o instanceof LicenceItem) {
            return getPackageName().equals(((LicenceItem) o).getPackageName());
        }
        // Any other object is compared by identity.
        return super.equals(o);
    }

    @Override
    public String toString() {
        // For example, an item with active true and checked false prints as its package name
        // followed by (true,false).
        return getPackageName() + "(" + this.active + "," + this.checked + ")";
    }
}
