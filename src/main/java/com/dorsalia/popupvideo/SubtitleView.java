package com.dorsalia.popupvideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the cue of a SubRip (.srt) file that holds the position of the player it follows.
 */
public class SubtitleView extends TextView {

    /**
     * Poll period in ms, so a cue can appear up to 100 ms late.
     */
    private static final long UPDATE_INTERVAL = 100;
    /**
     * Accepts ',' or '.' before the milliseconds and spaces around "-->". Example: "00:01:02,500
     * --> 00:01:04,000".
     */
    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    static class Cue {
        long start, end;
        String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    private final List<Cue> cues = new ArrayList<Cue>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * null makes the next showText set the text even when it is "".
     */
    private String shownText = null;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            // A null player ends the loop, because the runnable is not posted again.
            if (player == null) {
                return;
            }
            int position;
            try {
                position = player.getCurrentPosition();
            } catch (IllegalStateException e) {
                // the player was released
                player = null;
                return;
            }
            showText(textAt(position));
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public SubtitleView(Context context) {
        super(context);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubtitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Follows the position of mediaPlayer; null stops following.
     */
    public void setPlayer(MediaPlayer mediaPlayer) {
        // Removed first so two update loops never run at once.
        handler.removeCallbacks(updater);
        player = mediaPlayer;
        shownText = null;
        if (player != null) {
            handler.post(updater);
        }
    }

    /**
     * Reads the cues of a SubRip file; a null path or a file that can't be read leaves no cues.
     */
    public void setSubSource(String path, String mimeType) {
        // Cleared before the checks, so a bad path leaves no cues rather than the previous file's.
        // mimeType is not read.
        cues.clear();
        shownText = null;
        if (path == null || !new File(path).isFile()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(path), "UTF-8"));
            try {
                readCues(reader);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // A read error partway through drops the cues read so far.
            cues.clear();
        }
    }

    private void readCues(BufferedReader reader) throws IOException {
        Cue cue = null;
        String line;
        while ((line = reader.readLine()) != null) {
            // Drops a byte-order mark, which a UTF-8 file may start with; trim also drops a
            // trailing '\r'.
            line = line.replace("\uFEFF", "").trim();
            Matcher m = TIMING.matcher(line);
            // A timing line starts a cue. Index lines are ignored, because the blank line before
            // them cleared cue.
            if (m.find()) {
                cue = new Cue(toMillis(m, 1), toMillis(m, 5), "");
                cues.add(cue);
            } else if (line.length() == 0) {
                cue = null;
            } else if (cue != null) {
                cue.text = cue.text.length() == 0 ? line : cue.text + "\n" + line;
            }
        }
    }

    /**
     * Example: 01:02:03,450 gives 3600000 + 120000 + 3000 + 450 = 3723450. The last field is read
     * as plain ms, so ",5" gives 5.
     */
    private static long toMillis(Matcher m, int group) {
        return Long.parseLong(m.group(group)) * 3600000
                + Long.parseLong(m.group(group + 1)) * 60000
                + Long.parseLong(m.group(group + 2)) * 1000
                + Long.parseLong(m.group(group + 3));
    }

    /**
     * The text of the cue whose span [start, end) holds position, or "" between cues.
     */
    String textAt(long position) {
        // Cues are checked in file order, so where cues overlap the first match wins.
        for (Cue cue : cues) {
            if (position >= cue.start && position < cue.end) {
                return cue.text;
            }
        }
        return "";
    }

    private void showText(String text) {
        // setText runs only on a change, so the 100 ms poll doesn't relayout each time.
        if (!text.equals(shownText)) {
            shownText = text;
            setText(text);
        }
    }
}
