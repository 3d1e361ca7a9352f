/*
 * Lists the reasons a scan report can give for flagging a package.
 */
package app.scan.report;

public enum ReportReason {
    onSpywareList, unknownInstaller, neverScanned, autoSiganturesOff;
}
