/*
 * Reason types for flagging a package, checked by Spyware.
 */
package com.renneza.deepdetective.scan.signature;

public class SpywareReason {

    public enum Type {onSpywareList, unknownInstaller, neverScanned, autoSiganturesOff}
}
