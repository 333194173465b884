/*
 * Shows this app's own log lines in a text view, colored by log level. onCreate reads the level
 * colors into fields and then calls loadLogcat. loadLogcat dumps the device log on a worker
 * thread, keeps only the lines that carry this process id, and wraps each line in an HTML font
 * tag. The built text is then handed to the main thread for display.
 */
package com.garvatix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.garvatix.R;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The simple log activity.
 */
public class LogActivity extends AppCompatActivity {
    private TextView logView;

    private int verboseColor;
    private int debugColor;
    private int errorColor;
    private int infoColor;
    private int warningColor;
    private int consoleColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        logView = (TextView) findViewById(R.id.logcat);

        // The colors are read before loadLogcat starts, so the worker thread already finds them
        // set.
        verboseColor = getResources().getColor(R.color.defaultVerboseColor);
        debugColor = getResources().getColor(R.color.defaultDebugColor);
        errorColor = getResources().getColor(R.color.defaultErrorColor);
        infoColor = getResources().getColor(R.color.defaultInfoColor);
        warningColor = getResources().getColor(R.color.defaultWarningColor);
        consoleColor = getResources().getColor(R.color.defaultConsoleColor);

        loadLogcat();
    }

    /**
     * Loads logcat lines from current application.
     */
    private void loadLogcat() {
        // Reads on its own thread, so the main thread is free until the dump ends; only the text
        // is set on it. "-d" makes logcat print and exit, which lets readLine reach null.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String line;
                    // With pid 4321 the filter needs 4321 followed by whitespace in the third
                    // column. A line from pid 43210 is therefore dropped.
                    String pidExec = Integer.toString(android.os.Process.myPid());
                    String[] cmd = new String[]{"logcat",
                            "-d",
                            "-v",
                            "threadtime",
                    };

                    Process process = Runtime.getRuntime().exec(cmd);
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(process.getInputStream())
                    );

                    final StringBuilder pidLogBuilder = new StringBuilder();

                    // reads the log line by line.
                    while ((line = bufferedReader.readLine()) != null) {
                        // The pid is the third column of a threadtime line: date, time,
                        // pid, tid, level, tag and message.
                        if (line.matches("\\S+\\s+\\S+\\s+" + pidExec + "\\s.*")) {
                            // Lines without a recognized level marker, such as verbose ones, keep
                            // this color. The tests run in the order I, E, D, W and the first hit
                            // wins, so an error line whose message contains " I " is colored as
                            // info.
                            int color = verboseColor;

                            // colors the line depending on its log level.
                            if (line.contains(" I ")) {
                                color = infoColor;
                            } else if (line.contains(" E ")) {
                                color = errorColor;
                            } else if (line.contains(" D ")) {
                                color = debugColor;
                            } else if (line.contains(" W ")) {
                                color = warningColor;
                            }

                            // An opaque color such as 0xFF33B5E5 becomes "FF33B5E5", and
                            // substring(2) drops the alpha byte to leave "33B5E5". htmlEncode
                            // keeps angle brackets in log messages from being read as markup.
                            pidLogBuilder.append("<font color=\"#" +
                                    Integer.toHexString(color).toUpperCase().substring(2) +
                                    "\">" + TextUtils.htmlEncode(line) + "</font>" +
                                    "<br><br>"
                            );
                        }
                    }
                    // Reached once readLine returns null at the end of the dump.
                    bufferedReader.close();
                    process.destroy();

                    // The TextView is touched only on the main thread, so the finished text is
                    // posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logView.setText(Html.fromHtml(pidLogBuilder.toString()));
                        }
                    });

                } catch (Exception e) {
                    // Any failure is only logged, so the view stays empty.
                    Crashlytics.log("Logcat");
                    Crashlytics.logException(e);
                }
            }
        }).start();
    }
}
