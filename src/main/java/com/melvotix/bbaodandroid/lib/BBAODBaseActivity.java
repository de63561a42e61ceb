/*
 * Base activity that installs a process-wide uncaught-exception handler bound to this activity
 * each time it is created or resumed. When any thread throws an uncaught exception, the handler
 * posts the message and stack trace through SMSClient. It then starts a new looper thread that
 * shows an AlertDialog on the bound activity, whose confirm button exits the process with status
 * 2. The failing thread then sleeps for a minute while the dialog is up.
 */
package com.melvotix.bbaodandroid.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melvotix.bbaodandroid.common.SMSClient;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BBAODBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleException();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installed again on resume, so the handler's dialog opens on the activity in front.
        handleException();
    }

    protected void handleException () {
        // Captures this activity, so the dialog built later on another thread attaches to the
        // activity that installed the handler.
        final Activity self = this;
        // Installs a process-wide handler, so every thread's uncaught exception lands here, and
        // each created or resumed activity replaces the previous handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                // May be null for exceptions without a message, giving the text "android: null
                // ...".
                final String msg = e.getLocalizedMessage();
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                String errMsg = "android: " + msg + " " + stringWriter.toString();
                // Both callbacks are empty, so whether the post succeeds or fails is ignored.
                SMSClient.getInstance().post(errMsg, new SMSClient.callback() {
                    public void callback() {}
                    public void error() {}
                });

                new Thread() {
                    public void run() {
                        // prepare and loop give this new thread the message queue that dialog
                        // creation requires.
                        Looper.prepare();
                        new AlertDialog(self).builder().setTitle("发生致命错误:").setMsg(msg)
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    public void onClick(View v) {
                                        System.exit(2);
                                    }
                                }).show();
                        Looper.loop();
                    }
                }.start();

                try {
                    // Waits 60 seconds (1000 * 60 ms); an interrupt ends the wait early and is
                    // ignored.
                    Thread.sleep(1000 * 60);
                } catch (InterruptedException e1) {
                }
            }
        });
    }
}
