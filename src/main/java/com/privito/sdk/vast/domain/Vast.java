/*
 * Parses VAST XML with a pull parser in one pass, matching elements by name anywhere below the
 * root VAST element and appending what they carry to a new Vast. Icon and Companion elements open
 * a current object that later resource and click-through elements fill until its end tag closes
 * it. Any parse error, a first element other than VAST, or a child element inside a text-only
 * element makes process return null.
 */
package com.privito.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed VAST document: the inline ad's impressions, its linear creative (media files,
 * click-through, click and event tracking, icons) and its companion ads.
 */
public final class Vast {

    /**
     * One MediaFile element: its trimmed text is the url, and width and height come from
     * attributes, 0 when missing or not numbers.
     */
    public static final class MediaFile {
        @NonNull
        public final String url;
        @Nullable
        public final String type;
        public final int width;
        public final int height;

        MediaFile(@NonNull String url, @Nullable String type, int width, int height) {
            this.url = url;
            this.type = type;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Mutable so that StaticResource and IconClickThrough elements read after the Icon start tag
     * can fill it.
     */
    public static final class Icon {
        public final int width;
        public final int height;
        @Nullable
        public String staticResource;
        @Nullable
        public String clickThrough;

        Icon(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static final class Companion {
        public final int width;
        public final int height;
        @Nullable
        public String htmlResource;
        @Nullable
        public String staticResource;
        @Nullable
        public String clickThrough;

        Companion(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    @NonNull
    public final List<String> impressions = new ArrayList<>();
    @NonNull
    public final List<MediaFile> mediaFiles = new ArrayList<>();
    @NonNull
    public final List<String> clickTrackings = new ArrayList<>();
    /**
     * Tracking urls grouped by their event attribute, in document order; a Tracking without that
     * attribute is filed under the null key.
     */
    @NonNull
    public final Map<String, List<String>> trackingEvents = new HashMap<>();
    @NonNull
    public final List<Icon> icons = new ArrayList<>();
    @NonNull
    public final List<Companion> companions = new ArrayList<>();
    /**
     * Set by each ClickThrough element, so the last one in the document wins.
     */
    @Nullable
    public String clickThrough;

    private Vast() {
    }

    /**
     * Returns null when the text is not a VAST document.
     */
    @Nullable
    public static Vast process(@Nullable String xml) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            Vast vast = null;
            Icon icon = null;
            Companion companion = null;
            // Loops until end of document; text() moves the parser to the element's end tag, so
            // next() continues after it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG) {
                    // Closing Icon or Companion ends its scope, so later resources are no longer
                    // attached to it.
                    if ("Icon".equals(parser.getName())) {
                        icon = null;
                    } else if ("Companion".equals(parser.getName())) {
                        companion = null;
                    }
                    continue;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // The first start tag decides: anything but VAST rejects the whole text.
                if (vast == null) {
                    if (!"VAST".equals(name)) {
                        return null;
                    }
                    vast = new Vast();
                    continue;
                }
                // Elements are matched by name whatever their parent, so e.g. Impressions from
                // several ads all collect in one list.
                switch (name) {
                    case "Impression":
                        vast.impressions.add(text(parser));
                        break;
                    case "MediaFile":
                        String type = parser.getAttributeValue(null, "type");
                        int width = number(parser, "width");
                        int height = number(parser, "height");
                        // Attributes are read before text() because text() moves the parser past
                        // the start tag.
                        vast.mediaFiles.add(new MediaFile(text(parser), type, width, height));
                        break;
                    case "ClickThrough":
                        vast.clickThrough = text(parser);
                        break;
                    case "ClickTracking":
                        vast.clickTrackings.add(text(parser));
                        break;
                    case "Tracking":
                        String trackingEvent = parser.getAttributeValue(null, "event");
                        if (!vast.trackingEvents.containsKey(trackingEvent)) {
                            vast.trackingEvents.put(trackingEvent, new ArrayList<String>());
                        }
                        vast.trackingEvents.get(trackingEvent).add(text(parser));
                        break;
                    case "Icon":
                        icon = new Icon(number(parser, "width"), number(parser, "height"));
                        vast.icons.add(icon);
                        break;
                    case "IconClickThrough":
                        if (icon != null) {
                            icon.clickThrough = text(parser);
                        }
                        break;
                    case "Companion":
                        companion = new Companion(number(parser, "width"), number(parser, "height"));
                        vast.companions.add(companion);
                        break;
                    case "CompanionClickThrough":
                        if (companion != null) {
                            companion.clickThrough = text(parser);
                        }
                        break;
                    case "HTMLResource":
                        if (companion != null) {
                            companion.htmlResource = text(parser);
                        }
                        break;
                    case "StaticResource":
                        // Inside an Icon the resource goes to the icon; only outside one does it
                        // go to the open companion, so an Icon nested in a Companion leaves the
                        // companion's image untouched.
                        if (icon != null) {
                            icon.staticResource = text(parser);
                        } else if (companion != null) {
                            companion.staticResource = text(parser);
                        }
                        break;
                    default:
                        break;
                }
            }
            return vast;
        } catch (XmlPullParserException | IOException e) {
            return null;
        }
    }

    @NonNull
    private static String text(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException {
        // nextText throws when the element holds child elements, which ends the whole parse with
        // null.
        return parser.nextText().trim();
    }

    /**
     * Integer.parseInt throws NumberFormatException for both a missing (null) and a non-numeric
     * value, so either yields 0; e.g. width="100%" gives 0.
     */
    private static int number(@NonNull XmlPullParser parser, @NonNull String attribute) {
        try {
            return Integer.parseInt(parser.getAttributeValue(null, attribute));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
