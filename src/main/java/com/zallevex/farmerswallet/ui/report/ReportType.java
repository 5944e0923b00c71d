package com.zallevex.farmerswallet.ui.report;

/**
 * The kind of report a report fragment shows. NONE is the overview; the reports screen keeps the
 * current type across recreation, so it must stay Serializable (an enum is).
 */
public enum ReportType {
    NONE, TEXT, PIE_CHART, BAR_CHART
}
