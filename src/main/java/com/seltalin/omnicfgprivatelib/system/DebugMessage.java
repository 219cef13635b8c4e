/*
 * Sends debug text to Logcat and, while a panel is attached, to an on-screen TextView, and can
 * save the shown lines to a report file. A caller gets the single shared instance and calls debug
 * or error with a bit mode. decideTagLevel turns that mode into a tag index, and currentDebugMode
 * decides whether Logcat gets the line. setShowingText must come first for on-screen output, since
 * it creates the Handler and sets the views that debug checks. Lines are queued as Messages so the
 * TextView is changed on the Handler's thread, and each line is also kept in listDebugInfo for
 * saveReportInExternalStorage.
 */
package com.seltalin.omnicfgprivatelib.system;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class DebugMessage {
    // Debug Tags
    private static final String[] DEBUG_TAGS = {
            "DEBUG_OMNI", // 0
            "DEBUG_NORMAL",
            "DEBUG_HTTP",
            "DEBUG_IO",
            "DEBUG_ACTIVITY",
            "DEBUG_EXCEPTION",
    };
    private static final int APPEND_MESSAGE = 0;
    private static final int SET_MESSAGE = 1;

    public static final int DEBUG_NORMAL = 0x01;
    public static final int DEBUG_HTTP = 0x02;
    public static final int DEBUG_IO = 0x04;
    public static final int DEBUG_ACTIVITY = 0x08;
    public static final int DEBUG_EXCEPTION = 0x10;
    /**
     * As an int this is -1.
     */
    public static final int DEBUG_NONE = 0xFFFFFFFF;
    public static final int DEBUG_ALL = 0x00;

    // Single instance.
    private static DebugMessage instance = null;

    /**
     * Lazily creates the one instance; synchronized so two threads racing on first use cannot
     * build two.
     */
    public static synchronized DebugMessage getInstance() {
        if (instance == null) {
            instance = new DebugMessage();
        }

        return instance;
    }

    private MessageHandler msgHandler;

    private LinearLayout mLayout;
    private TextView mText;
    private ScrollView mScrollView;

    /**
     * Holds each formatted line shown on screen, in order, as the contents of the saved report; it
     * is emptied whenever a new panel is attached.
     */
    private ArrayList<String> listDebugInfo = new ArrayList<String>();

    private boolean bShowing = false;
    private boolean bScrollBottom = true;

    private int currentDebugMode = 0;
    private int tagLevel = 0;

    private String curFilePath;

    private DebugMessage() {
    }

    /**
     * Handler() binds to the calling thread's Looper, so this should run on the thread that owns
     * the views.
     */
    public void setShowingText(LinearLayout layout, TextView text) {
        listDebugInfo.clear();

        msgHandler = new MessageHandler(this);

        mLayout = layout;
        mText = text;
        bShowing = true;
        mLayout.setVisibility(View.VISIBLE);
        mText.setMovementMethod(new ScrollingMovementMethod());
    }

    public void removeShowingText() {
        if (null != mText && null != mLayout) {
            mText.setText("");
            mLayout.setVisibility(View.GONE);
            mLayout = null;
            mText = null;
            bShowing = false;
        }
    }

    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    public void setScorllBottom(boolean b) {
        bScrollBottom = b;
    }

    public void reverseShowingState() {
        bShowing = !bShowing;
    }

    /**
     * Needs mText from setShowingText; after removeShowingText it is null.
     */
    public void clearLogMessage() {
        mText.setText("");
    }

    public void saveReportInExternalStorage() {
        if (isExternalStorageWritable()) {
            String root = Environment.getExternalStorageDirectory().toString();
            File mDir = new File(root + "/OMNICONFIG");

            // Make directory
            if (mDir.exists() || mDir.mkdirs()) {

                // Create file.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_", Locale.getDefault());
                Calendar calendar = Calendar.getInstance();

                String fileName = String.format("%s_report_private.txt", sdf.format(calendar.getTime()));
                File report = new File(mDir, fileName);
                curFilePath = report.getAbsolutePath();

                try {
                    // Opened without append, so earlier contents are replaced; getBytes uses the
                    // platform default charset.
                    FileOutputStream out = new FileOutputStream(report);

                    for (String msg : listDebugInfo) {
                        out.write(msg.getBytes());
                    }

                    out.flush();
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public String getFilePath() {
        return curFilePath;
    }

    /**
     * Nothing is shown or kept unless a panel is attached and showing, so lines logged earlier
     * never reach the saved report.
     */
    public void debug(String str, int mode) {
        decideTagLevel(mode);
        if (tagLevel == -1) { // exceed max tag count.
            return;
        }

        // Example: with currentDebugMode 0x01 and mode DEBUG_NORMAL the AND is 1 and the line is
        // logged; with currentDebugMode 0 (DEBUG_ALL) every mode is logged.
        if ((currentDebugMode & mode) == SET_MESSAGE || currentDebugMode == DEBUG_ALL) {
            Log.d(DEBUG_TAGS[tagLevel], str);
        }

        if (null != mLayout && null != mText && bShowing) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();

            // Each line gets a millisecond timestamp and ends in a newline, so appended lines and
            // the report stay one entry per line.
            String msg = String.format("%s  %s\n", sdf.format(calendar.getTime()), str);

            Message handleMsg = Message.obtain();
            handleMsg.what = APPEND_MESSAGE;
            handleMsg.obj = msg;
            msgHandler.sendMessage(handleMsg);

            listDebugInfo.add(msg);
        }
    }

    public void error(String str, int mode, Throwable error) {
        decideTagLevel(mode);

        if (tagLevel == -1) { // exceed max tag count.
            return;
        }

        if ((currentDebugMode & mode) == SET_MESSAGE || currentDebugMode == DEBUG_ALL) {
            Log.e(DEBUG_TAGS[tagLevel], str, error);
        }
    }

    public void setCurrentDebugMode(int mode) {
        currentDebugMode = mode;
    }

    /**
     * Counts the bits needed for mode. Example: 0x01 gives 1 (DEBUG_NORMAL), 0x10 gives 5
     * (DEBUG_EXCEPTION), and 0x20 gives 6, which is past the table, so the call is dropped.
     * Because the result lives in a shared field, concurrent callers can overwrite each other's
     * level.
     */
    private void decideTagLevel(int mode) {
        // Get debug tag level
        tagLevel = 0;
        while (mode > 0) {
            mode = mode >> 1;
            tagLevel++;
        }

        if (tagLevel >= DEBUG_TAGS.length) {
            System.out.println("tag level is " + tagLevel);
            tagLevel = -1;
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the DebugMessage
     * alive.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<DebugMessage> mTarget;

        MessageHandler(DebugMessage target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            DebugMessage target = mTarget.get();
            if (target == null) {
                return;
            }

            // The panel may be removed after a message is queued, so a null TextView means the
            // message is dropped.
            if (null == target.mText) {
                return;
            }

            try {
                int sendInt = msg.what;
                switch (sendInt) {
                    case APPEND_MESSAGE:
                        target.mText.append((String) msg.obj);

                        // Scrolls only when a ScrollView was supplied and auto-scroll is still on.
                        if (null != target.mScrollView && target.bScrollBottom) {
                            // Focus downward
                            target.mScrollView.fullScroll(View.FOCUS_DOWN);
                        }

                        break;
                    case SET_MESSAGE: // Unused.
                        target.mText.setText("");
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
