/*
 * Callback contract for choosing a report period or an explicit start and end date range.
 */
package com.zallevex.farmerswallet.ui.report;

public interface ReportListener {

	void onReportSelected(ReportsActivity.ReportPeriod reportPeriod);

	void onDateRangeSelected(String startDate, String endDate);
}
