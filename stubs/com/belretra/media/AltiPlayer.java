// Stand-in for the maker's native video player (com.belretra.media.AltiPlayer), one player per
// process. It renders nothing and decodes nothing, but keeps a player's state: the source is an
// "hls://<playlist url>?..." (live) or "hlsvod://<playlist url>?...&start_file_offset=<ms>" (VOD)
// address; preparing reads the HLS playlist (a master playlist's variants become the adaptive
// stream modes, the first one is played) and takes the duration from its segments (none for a
// live stream). Once started, the position advances with the clock until paused or, for a VOD,
// until the end, when the listeners hear onComplete. Listener calls come on the main looper.
package com.belretra.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Surface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AltiPlayer {
    public static boolean PLAYER_LOG_ON;

    private static final int ERROR_SOURCE = -1;
    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Context context;
    private static AltiPlayerListener playerListener;
    private static AltiPlayerListener playbackListener;

    private static String source;
    private static boolean prepared;
    private static boolean playing;
    private static int durationMs;
    private static int startOffsetMs;
    private static int positionMs;
    private static long playingSince;
    private static Surface surface;
    private static final List<int[]> variants = new ArrayList<>(); // {bandwidth, width, height}
    private static int variant;

    private AltiPlayer() {
    }

    public static synchronized void init(String libPath, String dataPath, Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static synchronized String GetDeviceUniqueID() {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static synchronized void setAltiPlayerListener(AltiPlayerListener listener) {
        playerListener = listener;
    }

    public static synchronized void removeAltiPlayerListener() {
        playerListener = null;
    }

    public static synchronized void setAltiPlaybackListener(AltiPlayerListener listener) {
        playbackListener = listener;
    }

    /** Opens and prepares the source; 0, or a negative error when it can't be read. */
    public static synchronized int setDataSource(String url) {
        release();
        int schemeEnd = url == null ? -1 : url.indexOf("://");
        if (schemeEnd < 0) {
            return ERROR_SOURCE;
        }
        String scheme = url.substring(0, schemeEnd);
        String rest = url.substring(schemeEnd + 3);
        int query = rest.lastIndexOf("?content_id=");
        String playlist = query < 0 ? rest : rest.substring(0, query);
        boolean vod = "hlsvod".equals(scheme);
        try {
            int[] media = readPlaylist(new URL(playlist));
            durationMs = vod ? media[0] : 0;
        } catch (IOException e) {
            variants.clear();
            return ERROR_SOURCE;
        }
        startOffsetMs = vod && query >= 0 ? Math.min(queryInt(rest.substring(query + 1), "start_file_offset"), durationMs) : 0;
        positionMs = startOffsetMs;
        source = url;
        prepared = true;
        notifyListeners(new Call() {
            public void on(AltiPlayerListener listener) {
                listener.onPrepare(0);
            }
        });
        return 0;
    }

    public static synchronized int getVideoWidth() {
        return variants.isEmpty() ? 0 : variants.get(variant)[1];
    }

    public static synchronized int getVideoHeight() {
        return variants.isEmpty() ? 0 : variants.get(variant)[2];
    }

    public static synchronized void setVideoSurface(Surface videoSurface) {
        surface = videoSurface;
    }

    /** Starts from the source's start offset; the argument is the stream type (1 = VOD). */
    public static synchronized void start(int streamType) {
        if (!prepared) {
            return;
        }
        positionMs = startOffsetMs;
        play();
    }

    public static synchronized void resume() {
        if (prepared && !playing) {
            play();
        }
    }

    public static synchronized void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(complete);
        }
    }

    public static synchronized void seekTo(int msec, boolean accurate) {
        if (!prepared) {
            return;
        }
        positionMs = Math.max(0, durationMs > 0 ? Math.min(msec, durationMs) : msec);
        if (playing) {
            playingSince = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public static synchronized int getDuration() {
        return durationMs;
    }

    public static synchronized boolean isPlaying() {
        return playing;
    }

    public static synchronized int getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        long position = positionMs + SystemClock.uptimeMillis() - playingSince;
        return (int) (durationMs > 0 ? Math.min(position, durationMs) : position);
    }

    /** The stand-in decodes nothing, so no hardware decoder is in use. */
    public static boolean getVideoHwDocoderUse() {
        return false;
    }

    public static synchronized void release() {
        handler.removeCallbacks(complete);
        source = null;
        prepared = false;
        playing = false;
        durationMs = 0;
        startOffsetMs = 0;
        positionMs = 0;
        surface = null;
        variants.clear();
        variant = 0;
    }

    /** The adaptive stream modes (the master playlist's variants) as JSON. */
    public static synchronized String getCurrentAsInfo() {
        try {
            JSONArray modes = new JSONArray();
            for (int i = 0; i < variants.size(); i++) {
                int[] v = variants.get(i);
                modes.put(new JSONObject().put("as_id", i).put("bandwidth", v[0]).put("resolution", v[1] + "x" + v[2]));
            }
            return new JSONObject().put("protocol_type", "AS").put("protocol_version", "1.0")
                    .put("return_code", prepared ? 0 : ERROR_SOURCE).put("as_information", modes).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Switches to the mode "as_set_mode" of the JSON request; the mode, or -1 if there is none such. */
    public static synchronized int setCurrentAsMode(String jsonRequest) {
        final int mode;
        try {
            mode = new JSONObject(jsonRequest).getInt("as_set_mode");
        } catch (JSONException e) {
            return ERROR_SOURCE;
        }
        if (!prepared || mode < 0 || mode >= variants.size()) {
            return ERROR_SOURCE;
        }
        variant = mode;
        final int width = getVideoWidth();
        final int height = getVideoHeight();
        notifyListeners(new Call() {
            public void on(AltiPlayerListener listener) {
                listener.onVideoSizeChanged(width, height);
            }
        });
        return mode;
    }

    private static void play() {
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
        final int from = positionMs;
        notifyListeners(new Call() {
            public void on(AltiPlayerListener listener) {
                listener.onVideoRenderingStarted(from, 0);
            }
        });
    }

    private static void scheduleCompletion() {
        handler.removeCallbacks(complete);
        if (durationMs > 0) {
            handler.postDelayed(complete, Math.max(0, durationMs - positionMs));
        }
    }

    private static final Runnable complete = new Runnable() {
        @Override
        public void run() {
            List<AltiPlayerListener> listeners;
            synchronized (AltiPlayer.class) {
                if (!playing || getCurrentPosition() < durationMs) {
                    return;
                }
                playing = false;
                positionMs = durationMs;
                listeners = listeners();
            }
            for (AltiPlayerListener listener : listeners) {
                listener.onComplete();
            }
        }
    };

    private interface Call {
        void on(AltiPlayerListener listener);
    }

    private static void notifyListeners(final Call call) {
        final List<AltiPlayerListener> listeners = listeners();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AltiPlayerListener listener : listeners) {
                    call.on(listener);
                }
            }
        });
    }

    private static List<AltiPlayerListener> listeners() {
        List<AltiPlayerListener> listeners = new ArrayList<>();
        if (playerListener != null) {
            listeners.add(playerListener);
        }
        if (playbackListener != null && playbackListener != playerListener) {
            listeners.add(playbackListener);
        }
        return listeners;
    }

    /** Reads a playlist; a master playlist's variants are kept and its first variant is read. */
    private static int[] readPlaylist(URL url) throws IOException {
        List<String> lines = fetch(url);
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + url);
        }
        variants.clear();
        String firstVariant = null;
        double seconds = 0;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                Matcher bandwidth = BANDWIDTH.matcher(line);
                Matcher resolution = RESOLUTION.matcher(line);
                boolean sized = resolution.find();
                variants.add(new int[]{bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : 0,
                        sized ? Integer.parseInt(resolution.group(1)) : 0, sized ? Integer.parseInt(resolution.group(2)) : 0});
                if (firstVariant == null && i + 1 < lines.size()) {
                    firstVariant = lines.get(i + 1).trim();
                }
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                seconds += Double.parseDouble(comma < 0 ? value : value.substring(0, comma));
            }
        }
        if (firstVariant != null) {
            List<int[]> master = new ArrayList<>(variants);
            int[] media = readPlaylist(new URL(url, firstVariant));
            variants.clear();
            variants.addAll(master);
            return media;
        }
        return new int[]{(int) Math.round(seconds * 1000)};
    }

    private static List<String> fetch(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    private static int queryInt(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return Integer.parseInt(pair.substring(name.length() + 1));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }
}
