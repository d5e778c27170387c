/*
 * Reads a UTF-8 resource from the classpath and parses it into a Hashtable of key=value strings,
 * one per line. The static block loads the resource "c" once when the class is initialised. Any
 * failure, including a missing resource, yields whatever entries were parsed before it, which for
 * a missing resource is an empty table.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceProperties {
    static {
        // the loaded table is discarded
        loadProperties("c");
    }

    public static Hashtable loadProperties(final String resourcePath) {
        final Hashtable propertyTable = new Hashtable();
        int previousLineStart = 0;
        int nextLineStart = 0;
        String fullString = "";

        try {
            final byte[] bytes = readResource(resourcePath);
            fullString = new String(bytes, "UTF-8");
            while (true) {
                final int lineEnd;
                // Lines are split on "\n"; a trailing "\r" is removed by the trim in parseLine.
                if ((lineEnd = fullString.indexOf("\n", previousLineStart)) == -1) {
                    break;
                }
                // Passes the text up to the newline; the increments below then move the start one
                // past it.
                parseLine(
                        propertyTable,
                        fullString.substring(
                                previousLineStart,
                                previousLineStart = (nextLineStart = lineEnd)));
                nextLineStart++;
                previousLineStart = nextLineStart;
            }
            // The final line is parsed even without a trailing newline.
            parseLine(propertyTable,
                    fullString.substring(previousLineStart, fullString.length()));
        }
        catch (Throwable t) {
            return propertyTable;
        }
        return propertyTable;
    }

    private static void parseLine(final Hashtable table, final String line) {
        // Only a "#" in the very first column marks a comment; leading spaces make it an ordinary
        // line.
        if (line.startsWith("#")) {
            return;
        }
        final int equalsIndex;
        if ((equalsIndex = line.indexOf("=")) == -1) {
            return;
        }
        // The split is at the first "=", so values may contain "="; a repeated key keeps the later
        // value.
        table.put(line.substring(0, equalsIndex).trim(),
                line.substring(equalsIndex + 1).trim());
    }

    private static byte[] readResource(final String resourcePath) {
        byte[] data;
        try {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            final InputStream res = new ResourceProperties().getClass()
                    .getResourceAsStream("/" + resourcePath);
            final byte[] buf = new byte[1024];
            int n = -1;
            while ((n = res.read(buf)) != -1) {
                stream.write(buf, 0, n);
            }
            res.close();
            data = stream.toByteArray();
        }
        catch (Exception ex) {
            data = null;
        }
        return data;
    }
}
