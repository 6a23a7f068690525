/*
 * Wraps a single BugReport as a message; the report is set once in the constructor and only read
 * back.
 */
package de.fraunhofer.ipsi.agilo.common.debug;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * Carries a bug report.
 */
public class SubmitBugReportMessage extends AbstractMessage {
    private static final long serialVersionUID = 1L;

    private final BugReport bugReport;

    public SubmitBugReportMessage(BugReport bugReport) {
        this.bugReport = bugReport;
    }

    public BugReport getBugReport() {
        return bugReport;
    }
}
