// Stand-in for the maker's promotion/xmlparser library: the daily statistics report. It reports the
// day's start count through the dispatcher and sets the next report time to the next midnight.
package stats;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import dispatch.Dispatcher;

public class StatisticsTask implements Runnable {
    private final Statistics statistics;
    private final Context context;
    private final SharedPreferences defaultPreferences;
    private final SharedPreferences statisticsPreferences;

    public StatisticsTask(Statistics statistics, Context context, SharedPreferences defaultPreferences,
                          SharedPreferences statisticsPreferences) {
        this.statistics = statistics;
        this.context = context.getApplicationContext();
        this.defaultPreferences = defaultPreferences;
        this.statisticsPreferences = statisticsPreferences;
    }

    @Override
    public void run() {
        Calendar day = Calendar.getInstance();
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        Dispatcher.dispatch(statistics.dispatcher, context, "daily " + date + " "
                + context.getPackageName() + " opens=" + defaultPreferences.getInt("app_open_times", 0));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, 1);
        statisticsPreferences.edit().putLong("tomorrow_time", day.getTimeInMillis()).apply();
    }
}
