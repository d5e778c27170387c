package unnamed;

/*
 * Utility helpers for URL strings.
 */
public final class UrlUtils {

    private static int defaultWidth  = 16;
    private static int defaultHeight = 16;

    // Replaces every occurrence of {@code find} in {@code source} with {@code replacement}
    public static String replaceAll(String source, String find, String replacement) {
        if (source == null || find == null || replacement == null) {
            return source;
        }
        String remaining = source;
        String result = "";
        int idx;
        while ((idx = remaining.indexOf(find)) != -1) {
            String before = remaining.substring(0, idx);
            remaining = remaining.substring(idx + find.length());
            result = result + before + replacement;
        }
        return result + remaining;
    }

    // Returns the directory path of a URL (everything up to and including the last slash).
    // Prepends "http://" when the prefix is absent; when no path follows the prefix,
    // the original argument with a trailing slash is returned
    public static String getDirectory(String url) {
        if (url == null) {
            return "";
        }
        String full = url;
        if (!full.startsWith("http://")) {
            full = "http://" + full;
        }
        int i = full.length() - 1;
        while (i >= 0 && full.charAt(i) != '/' && full.charAt(i) != '\\') {
            i--;
        }
        String result = full.substring(0, i + 1);
        if (result.equals("http://")) {
            result = url + "/";
        }
        return result;
    }

    // Returns the hostname portion of a URL, stripping any leading "http://" and
    // everything after the first path separator
    public static String getHost(String url) {
        if (url == null) {
            return "";
        }
        if (url.startsWith("http://")) {
            url = url.substring(7);
        }
        int len = url.length();
        if (len == 0) {
            return "";
        }
        int i = 0;
        while (i < len && url.charAt(i) != '/' && url.charAt(i) != '\\') {
            i++;
        }
        String host = (i < len) ? url.substring(0, i + 1) : url + "/";
        return "http://" + host;
    }

    // Resolves a relative URL against a base directory and host.
    // fLevel selects which prefix is put in front of the resolved URL
    public static String resolveUrl(String url, String baseDir, String url_host, int fLevel) {
        if (url.startsWith("")) {
            url = url.substring(7);
            fLevel = 1;
        } else if (url.startsWith("")) {
            url = url.substring(7);
            fLevel = 2;
        }

        if (url.startsWith("./")) {
            url = url.substring(2);
            return resolveUrl(url, baseDir, url_host, fLevel);
        }

        if (url.startsWith("../")) {
            url = url.substring(3);
            // Strip the last directory from baseDir,
            // then hand off to resolveUrl with the trimmed base
            do {
                baseDir = baseDir.substring(0, baseDir.length() - 1);
            } while (!baseDir.endsWith("/"));
            return resolveUrl(url, baseDir, url_host, fLevel);
        }

        if (url.startsWith("http://")) {
            if (fLevel == 1) {
                return "" + url;
            } else if (fLevel == 2) {
                return "" + url;
            } else {
                return url;
            }
        }

        if (url.startsWith("/")) {
            return fLevel == 1
                    ? "" + url_host + url.substring(1)
                    : fLevel == 2
                    ? "" + url_host + url.substring(1)
                    : url_host + url.substring(1);
        }

        return fLevel == 1
                ? "" + baseDir + url
                : fLevel == 2
                ? "" + baseDir + url
                : baseDir + url;
    }

    // Percent-encodes every character of the string using its UTF-8 bytes
    public static String encodeUrl(String src) {
        if (src == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            try {
                byte[] bs = String.valueOf(c).getBytes("UTF-8");
                for (int j = 0; j < bs.length; j++) {
                    sb.append('%');
                    sb.append("0123456789ABCDEF".charAt((bs[j] & 0xF0) >> 4));
                    sb.append("0123456789ABCDEF".charAt(bs[j] & 0x0F));
                }
            } catch (Exception e) {
                // Skip characters that cannot be encoded
            }
        }
        return sb.toString();
    }
}
