/*
 * Callback contract for choosing a detailed report period or an explicit start and end date range.
 */
package com.zallevex.farmerswallet.ui.report;

public interface DetailedReportListener {
    void onDetailedReportSelected(DetailedReportActivity.ReportPeriod rp);
    void onDateRangeSelected(String startDate, String endDate);
}
