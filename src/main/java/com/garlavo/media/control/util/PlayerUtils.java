/*
 * Static helpers for the player: pausing other audio playback, reading text from streams and URLs,
 * parsing segment strings into TimedKey entries, and building the HTTP user-agent string. fetchUrl
 * and readStreamWithNewlines share closeQuietly for cleanup. buildUserAgent combines the
 * device-type, ASCII-check and app-info helpers at the bottom. I/O errors are printed and
 * swallowed, so callers get partial text or null instead of exceptions.
 */
package com.garlavo.media.control.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.TimedKey;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;

public class PlayerUtils {

    /**
     * Broadcasts the music-service command intent with the command "pause", which media apps
     * listening for that action use to pause playback.
     */
    public static void sendPauseCommand(Context context) {
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);
    }

    /**
     * Appends a newline after every line, including the last, so "a\nb" comes back as "a\nb\n". On
     * a read error the text read so far is returned, and the reader and the given stream are
     * closed either way.
     */
    public static String readStreamWithNewlines(InputStream stream2) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream2));
        StringBuilder readed = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                readed.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
            closeQuietly(stream2);
        }

        return readed.toString();
    }

    /**
     * Accepts null; close failures are printed and otherwise ignored.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entries are split on ';' and then on ','. "intro,0;main,1500" gives two TimedKeys with times
     * 0 and 1500. An entry without exactly two parts leaves a null slot at its position, so the
     * array length equals the entry count. A time that is not a number is not caught and throws
     * NumberFormatException.
     */
    public static TimedKey[] parseSegments(String segments) {
        if (!TextUtils.isEmpty(segments)) {
            String[] splits = segments.trim().split(";");

            TimedKey result[] = new TimedKey[splits.length];
            int i = 0;
            for (String line : splits) {
                String[] items2 = line.split(",");
                if (items2.length == 2) {
                    result[i] = new TimedKey(items2[0], Long.parseLong(items2[1]));
                }
                i++;
            }
            return result;
        } else {
            // Null or empty input yields null, not an empty array.
            return null;
        }
    }

    public static String fetchUrl(String fetchUrl) {
        // The URL is logged before the empty check, so a null URL is logged too.
        MediaLog.logInfo("NeuPlayer", "Request URL:" + fetchUrl);
        HttpURLConnection conn = null;
        InputStream in = null;
        if (TextUtils.isEmpty(fetchUrl)) {
            return null;
        }
        try {
            URL url = new URL(fetchUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 3000 ms, so a stalled connect or read fails after about three
            // seconds and the method returns null.
            conn.setReadTimeout(3000);
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            conn.connect();//建立连接
            int respondCode = conn.getResponseCode();
            // Only status 200 yields a body. Any other status code, and any caught exception, ends
            // in the null return at the bottom.
            if (respondCode == 200) {//请求成功
                MediaLog.logInfo("NeuPlayer", "HTTP Request success");
                in = conn.getInputStream();
                if (in != null) {
                    // readStreamLines joins lines without separators, so a multi-line body comes
                    // back as a single line.
                    return readStreamLines(in);
                }
            } else {//请求失败
                MediaLog.logInfo("NeuPlayer", "HTTP Request failed, Response Code is:" + respondCode);
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after the return above, so the stream is closed and the
            // connection dropped on every path.
            if (in != null) {
                closeQuietly(in);
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private static String readStreamLines(InputStream stream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder readed = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                readed.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }

        return readed.toString();
    }

    public static String buildUserAgent(Context context) {
        StringBuilder builder = new StringBuilder();
        // The system agent is kept only if it is non-empty printable ASCII; otherwise "Android" is
        // used so the header contains only printable ASCII.
        String console = System.getProperty("http.agent");
        if (!isPlainAscii(console)) {
            console = "Android";
        }
        builder.append(console);
        builder.append(" nlmediaplayer(");
        builder.append("5.3.0");
        builder.append(")");
        builder.append(" ");
        builder.append(PlayerUtils.getDeviceType(context));
        // The label is lowercased with Locale.US so locale-specific case rules cannot change its
        // letters. The label and the version are each left out when they are missing or not
        // printable ASCII.
        String label = getAppLabel(context);
        if (isPlainAscii(label)) {
            builder.append(" ");
            builder.append(label.toLowerCase(Locale.US));
        }
        if (isPlainAscii(getAppVersion(context))) {
            builder.append(" ");
            builder.append(getAppVersion(context));
        }
        return builder.toString();
    }

    /**
     * Checks the manufacturer first, then TV mode, then screen size, so a TV never reaches the
     * tablet check.
     */
    private static String getDeviceType(Context context) {
        String deviceType;
        if (isAmazonDevice()) {
            if (isTelevision(context)) {
                deviceType = "firetv";
            } else {
                deviceType = "kindle";
            }
        } else if (isTelevision(context)) {
            deviceType = "androidtv";
        } else if (isTablet(context)) {
            deviceType = "android";
        } else {
            deviceType = "android mobile";
        }
        return deviceType;
    }

    /**
     * On API 13 and later, a smallest screen width of at least 600 dp counts as a tablet. On API
     * 11 and 12 every non-TV device counts as one, and on older versions none do.
     */
    private static boolean isTablet(Context context) {
        boolean isTablet = true;
        if (!PlayerUtils.isTelevision(context)) {
            if (Build.VERSION.SDK_INT >= 13) {
                Configuration configuration = context.getResources().getConfiguration();
                isTablet = configuration.smallestScreenWidthDp >= 600;
            } else if (Build.VERSION.SDK_INT >= 11) {
                isTablet = true;
            } else {
                isTablet = false;
            }
        } else {
            isTablet = false;
        }
        return isTablet;
    }

    private static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private static boolean isAmazonDevice() {
        return TextUtils.equals(Build.MANUFACTURER, "Amazon");
    }

    /**
     * True only for non-empty text whose characters all lie in 0x20..0x7E; control characters and
     * anything above 126 fail.
     */
    private static boolean isPlainAscii(String input) {
        boolean plain = false;
        if (!TextUtils.isEmpty(input)) {
            plain = true;
            int len = input.length();
            for (int i = 0; i < len; i++) {
                char ch = input.charAt(i);
                if (ch <= 0x1f || ch >= 127) {
                    plain = false;
                    break;
                }
            }
        }
        return plain;
    }

    private static String getAppVersion(Context context) {
        // Falls back to "UNKNOWN" if the package lookup throws. A null versionName is returned as
        // is, and buildUserAgent then skips it because isPlainAscii rejects null.
        String version = "UNKNOWN";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            // don't care
        }
        return version;
    }

    private static String getAppLabel(Context context) {
        // A labelRes of 0 or a missing resource throws, which leaves the name null.
        String name = null;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            name = context.getResources().getString(info.labelRes);
        } catch (Exception e) {
            // don't care
        }
        return name;
    }
}
