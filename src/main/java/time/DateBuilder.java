package time;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds a date from today, moved by whole days.
 */
public class DateBuilder {

    private final Calendar calendar = Calendar.getInstance();

    public DateBuilder plus(int days) {
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return this;
    }

    public Date toDate() {
        return calendar.getTime();
    }
}
