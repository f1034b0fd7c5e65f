/*
 * Turns M3U playlist text into a list of Stream objects by walking the lines in order. An #EXTINF
 * line sets the pending name and logo, and #EXTVLCOPT lines add header lines to the pending extra
 * data. The next line starting with neither prefix after an #EXTINF becomes the stream URL and
 * closes the entry. Any exception stops parsing, and the entries gathered so far are returned.
 */
package com.ixnelor.util;

import com.ixnelor.model.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class M3uParser {
    private String content;

    public M3uParser(String content) {
        this.content = content;
    }

    public final List<Stream> parse() {
        List<Stream> list = new ArrayList<>();

        try {
            // Splitting on "\n" leaves a trailing "\r" on CRLF lines; trim is used only for the
            // blank test, so URLs keep it.
            String[] lines = this.content.split("\n");
            boolean inStream = false;
            String name = "";
            String image = "";
            String extraData = "";
            Pattern pattern;
            Matcher matcher;

            for (String line : lines) {
                if (line.trim().isEmpty()) {
                    continue;
                }

				if (line.startsWith("#EXTINF")) {
                    pattern = Pattern.compile(".*name=\"([^\"]*)\".*$");
                    matcher = pattern.matcher(line);

					if (matcher.matches()) {
						// On a fully matched line, replaceAll("$1") yields only the group; for
						// example, tvg-name="News" gives "News".
						name = matcher.replaceAll("$1");
					}
					else {
						name = "";
					}

                    pattern = Pattern.compile(".*logo=\"([^\"]*)\".*$");
                    matcher = pattern.matcher(line);

                    if (matcher.matches()) {
                        image = matcher.replaceAll("$1");
                    }
                    else {
                        image = "";
                    }

                    // Captures the text after the first comma outside double quotes and uses it
                    // only when no name attribute was found. For example, logo="a,b",Channel 1
                    // gives "Channel 1".
                    pattern = Pattern.compile("(?:[^,\"]|\"[^\"]*\")*,(.*)$");
                    matcher = pattern.matcher(line);
					if (matcher.matches() && name.isEmpty()) {
						name = matcher.replaceAll("$1");
					}

					inStream = true;
                }
                else if (line.startsWith("#EXTVLCOPT")) {
                    int pos = line.indexOf("=");

                    if (pos >= 0) {
                        // The option name starts after "#EXTVLCOPT:" (11 characters) and ends at
                        // the first "="; for example, http-user-agent=X becomes "User-Agent:X". An
                        // "=" before index 11 makes substring throw and ends parsing.
                        String config = line.substring(11, pos);
                        String value = line.substring(pos + 1);
                        if (config.equals("http-referrer")) {
							extraData += "Referer:" + value + "\r\n";
                        }
                        else if (config.equals("http-user-agent")) {
							extraData += "User-Agent:" + value + "\r\n";
                        }
                    }
                }
                else if (inStream) {
					if (line.contains("|")) {
						// A suffix such as "url|Referer=a|User-Agent=b" becomes the header lines
						// "Referer:a" and "User-Agent:b", and is cut off the URL.
						String[] parts = line.split("\\|");

						for (int idx = 1; idx < parts.length; idx++) {
							extraData += parts[idx].replaceFirst("=", ":") + "\r\n";
						}

						line = line.substring(0, line.indexOf("|"));
					}

                    list.add(new Stream("0", line, name, image, "", extraData, "", false, false));
                    // Pending values reset after each stream so one entry's options do not leak
                    // into the next.
                    inStream = false;
					name = "";
					image = "";
					extraData = "";
                }
            }
        }
        catch (Exception e) {

        }

        return list;
    }
}
