/*
 * Parses one VAST XML document with a SAX handler, collecting tracking pixels, media files,
 * duration, click-through URL, skip offset and a wrapper tag URI. The constructor does all of the
 * work up front: it runs the handler, picks the media file whose size is closest to the display,
 * and builds VastVideoTracking from the pixels. It throws SAXException for an empty string and,
 * unless the document is a wrapper, for a missing or zero-sized media file. The getters then read
 * the handler's fields. The constructor, the handler callbacks and most getters assert the main
 * thread, so parsing has to happen there.
 */
package com.draratix.android.sdk.vast;

import android.content.Context;

import com.draratix.android.sdk.api.data.TrackingPixel;
import com.draratix.android.sdk.api.data.VastVideoTracking;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class VastXMLContent {

    /**
     * One candidate video from a MediaFile element: width, height, bitrate and mime come from its
     * attributes, and url comes from its text.
     */
    static class MediaFile {
        String url;
        String mime;
        int bitrate;
        int width;
        int height;
    }

    /**
     * The constant names match VAST tag names exactly, because valueOf maps tag names to
     * constants; any other tag becomes Invalid.
     */
    private enum ElementType {
        Inline,
        Impression,
        Linear,
        Duration,
        Tracking,
        ClickThrough,
        ClickTracking,
        MediaFile,
        Wrapper,
        VASTAdTagURI,
        Invalid
    }

    private final String _xmlString;
    private final VastVideoTracking _vastVideoTracking;
    private final ContentHandler _contentHandler;
    private final MediaFile _mediaFile;
    private final String _key;
    /**
     * Set by the handler when a media file is dropped for its type or its URL; when several are
     * dropped, the last reason wins.
     */
    private String _errorMessage;

    protected VastXMLContent(String xmlString, final String key, final Context context) throws ParserConfigurationException, SAXException, IOException {

        Utils.assertRunningOnMainThread();

        if (xmlString == null || xmlString.length() < 1) {
            throw new SAXException("XML string is empty");
        }

        this._key = key;
        this._xmlString = xmlString;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp;

        sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        try {
            // Turns off loading of external entities where the parser supports these features.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // Parser does not support these features; keep its defaults
        }
        xr.setContentHandler(new ContentHandler());
        xr.parse(new InputSource(new StringReader(_xmlString)));
        // The handler is read back from the reader so that its collected fields stay available to
        // the getters.
        this._contentHandler = (ContentHandler) xr.getContentHandler();

        // Passes the longer screen side as width and the shorter as height, so matching ignores
        // orientation; e.g. a 1080x1920 portrait screen is compared as 1920x1080.
        this._mediaFile = getBestFitMediaFile(_contentHandler._mediaFiles,
                Math.max(DraraTixViewUtilities.displayWidth(context), DraraTixViewUtilities.displayHeight(context)),
                Math.min(DraraTixViewUtilities.displayWidth(context), DraraTixViewUtilities.displayHeight(context)));

        this._vastVideoTracking = VastVideoTracking.getVastVideoTracking(_contentHandler._trackingPixels);

        // A wrapper holds no media file of its own; it names the next VAST document instead.
        if (isWrapper())
            return;

        // These checks apply only to inline ads: the chosen file must exist and have positive
        // width and height.
        if (_mediaFile == null)
            throw new SAXException("No valid media file found.");
        if (_mediaFile.width <= 0)
            throw new SAXException("Invalid width: " + _mediaFile.width);
        if (_mediaFile.height <= 0)
            throw new SAXException("Invalid height: " + _mediaFile.height);

    }

    /**
     * return the trackers, or empty List
     */
    public List<TrackingPixel> getTrackingPixels() {
        Utils.assertRunningOnMainThread();
        return _contentHandler._trackingPixels;
    }

    /**
     * return a streamable/downloadable URL to the video
     */
    public String getVideoURL() {
        Utils.assertRunningOnMainThread();
        return _mediaFile.url;
    }

    public String getKey() {
        Utils.assertRunningOnMainThread();
        return _key;
    }

    /**
     * True when this document is a wrapper: the ad is in the VAST document at getVastTagURI().
     */
    public boolean isWrapper() {
        return _contentHandler._vastTagURI != null;
    }

    public String getVastTagURI() {
        return _contentHandler._vastTagURI;
    }

    /**
     * The Linear's skipoffset in milliseconds ("HH:MM:SS[.fff]" or a percentage of the duration);
     * 0 when the ad can't be skipped.
     */
    public int getSkipOffset() {
        // Without a skipoffset attribute, or with a blank one, the ad counts as not skippable.
        String offset = _contentHandler._skipOffset;
        if (offset == null || offset.trim().length() == 0) {
            return 0;
        }
        offset = offset.trim();
        // The percentage form scales the parsed duration: "25%" of 20000 ms gives 5000.
        if (offset.endsWith("%")) {
            return Math.round(_contentHandler._durationMS * Float.parseFloat(offset.substring(0, offset.length() - 1)) / 100);
        }
        // The clock form adds hours, minutes and fractional seconds: "00:00:05.5" gives 0 + 0 +
        // 5500 = 5500 ms; a value with fewer than three parts throws.
        String[] pieces = offset.split(":");
        return Math.round(Float.parseFloat(pieces[0]) * 60 * 60 * 1000)
                + Math.round(Float.parseFloat(pieces[1]) * 60 * 1000)
                + Math.round(Float.parseFloat(pieces[2]) * 1000);
    }

    /**
     * The video duration in milliseconds.
     */
    public int getVideoDuration() {
        return _contentHandler._durationMS;
    }

    public String getClickThrough() {
        return _contentHandler._clickUrl;
    }

    public String getErrorMessage() {
        Utils.assertRunningOnMainThread();
        // Returns the text "NULL" rather than null when no media file was rejected.
        return _errorMessage != null ? _errorMessage : "NULL";
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered; returns null for an empty
     * list.
     */
    protected static MediaFile getBestFitMediaFile(List<MediaFile> mediaFiles, final int displayWidth, final int displayHeight) {

        Utils.assertRunningOnMainThread();

        // Description of the heuristic for finding the media file that is closest to our needs.
        // We first look for files that are the closest display resolution
        // (e.g. for a display width/height of 800/480 we would prefer a video of 600/400
        // above a 1024/720 video). If there is a tie we choose the file with the higher bitrate.

        Collections.sort(mediaFiles, new Comparator<MediaFile>() {

            @Override
            public int compare(MediaFile lhs, MediaFile rhs) {
                // The distance is the larger of the absolute width and height gaps: for an 800x480
                // display a 600x400 file scores max(200,80)=200 and a 1024x720 file scores
                // max(224,240)=240, so the smaller file sorts first.
                int displayWidthDiff1 = displayWidth - lhs.width;
                int displayHeightDiff1 = displayHeight - lhs.height;
                int displayWidthDiff2 = displayWidth - rhs.width;
                int displayHeightDiff2 = displayHeight - rhs.height;
                int lhsDisplayDiffMax = Math.max(Math.abs(displayWidthDiff1), Math.abs(displayHeightDiff1));
                int rhsDisplayDiffMax = Math.max(Math.abs(displayWidthDiff2), Math.abs(displayHeightDiff2));
                if (lhsDisplayDiffMax == rhsDisplayDiffMax) {
                    // Equal distances put the higher bitrate first, because the subtraction is
                    // reversed.
                    return rhs.bitrate - lhs.bitrate;
                } else {
                    return lhsDisplayDiffMax - rhsDisplayDiffMax;
                }
            }
        });

        if (mediaFiles.size() > 0) {
            return mediaFiles.get(0);
        } else {
            return null;
        }
    }

    /**
     * Holds parse state across SAX callbacks; _element records the most recently started element,
     * so endElement assigns buffered text to that element rather than to the one actually ending.
     */
    private class ContentHandler extends DefaultHandler {

        final List<TrackingPixel> _trackingPixels = new ArrayList<TrackingPixel>();

        final List<MediaFile> _mediaFiles = new ArrayList<MediaFile>();
        MediaFile _currentMediaFile;
        int _durationMS;
        String _clickUrl;
        String _skipOffset;
        String _vastTagURI;
        String trackingEvent;
        /**
         * True between a Linear start tag and its end tag; it decides which elements are recorded.
         */
        boolean _linear = false;
        ElementType _element = ElementType.Invalid;
        /**
         * Collects text across characters calls, which may split one text node; endElement clears
         * it after every end tag.
         */
        StringBuffer _buffer = new StringBuffer();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException, NumberFormatException {

            Utils.assertRunningOnMainThread();
            if (getVastElementType(localName) != ElementType.Invalid) {
                // Method existing for namespace-aware parsers
                _element = getVastElementType(localName);
            } else {
                // Fallback for non namespace-aware parsers
                _element = getVastElementType(qName);
            }

            // Nested elements are only interpreted between Linear start and end; elsewhere only
            // Impression and VASTAdTagURI are kept.
            if (_element == ElementType.Linear) {
                _linear = true;
                // The attribute is null when absent, which getSkipOffset turns into 0.
                _skipOffset = attributes.getValue("skipoffset");
            } else if (_linear) {
                if (_element == ElementType.Tracking) {
                    // A missing event attribute stores null, and endElement then drops that
                    // tracker's URL.
                    trackingEvent = attributes.getValue("event");
                } else if (_element == ElementType.MediaFile) {
                    _currentMediaFile = new MediaFile();
                    // A missing or non-numeric attribute causes this media file to be skipped.
                    try {
                        _currentMediaFile.width = Integer.parseInt(attributes.getValue("width"));
                        _currentMediaFile.height = Integer.parseInt(attributes.getValue("height"));
                        _currentMediaFile.bitrate = Integer.parseInt(attributes.getValue("bitrate"));
                        _currentMediaFile.mime = attributes.getValue("type");
                    } catch (NumberFormatException e) {
                        _currentMediaFile = null;
                    }
                }
            }
        }

        private ElementType getVastElementType(String element) {
            Utils.assertRunningOnMainThread();
            try {
                // valueOf is case-sensitive and throws for unknown names and for null; the catch
                // turns both into Invalid.
                return ElementType.valueOf(element);
            } catch (Exception e) {
                return ElementType.Invalid;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            Utils.assertRunningOnMainThread();
            ElementType elementType;
            if (getVastElementType(localName) != ElementType.Invalid) {
                // Method existing for namespace-aware parsers
                elementType = getVastElementType(localName);
            } else {
                // Fallback for non namespace-aware parsers
                elementType = getVastElementType(qName);
            }

            // Ending Linear only clears the flag, and its buffered text is discarded by the reset
            // below.
            if (elementType == ElementType.Linear) {
                _linear = false;
            } else {
                // Text that is only whitespace, such as the space between nested tags, is ignored.
                String value = _buffer.toString().trim();
                if (value.length() > 0) {
                    if (_linear) {
                        if (_element == ElementType.Tracking) {
                            if (trackingEvent != null) {
                                TrackingPixel trackingPixel = new TrackingPixel(trackingEvent, value);
                                _trackingPixels.add(trackingPixel);
                            }
                        } else if (_element == ElementType.ClickThrough) {
                            _clickUrl = value;
                        } else if (_element == ElementType.ClickTracking) {
                            _trackingPixels.add(new TrackingPixel("click", value));
                        } else if (_element == ElementType.MediaFile && _currentMediaFile != null) {
                            // A media file is kept only when its type is one of the four accepted
                            // types and its URL does not end in .flv; either rejection records an
                            // error message instead.
                            if (isValidType(_currentMediaFile.mime)) {
                                if (isValidVideoURL(value)) {
                                    _currentMediaFile.url = value;
                                    _mediaFiles.add(_currentMediaFile);
                                } else {
                                    _errorMessage = "Video url unsupported. offer_id: " + _key;
                                }
                            } else {
                                _errorMessage = "Video type unsupported. offer_id: " + _key;
                            }
                            _currentMediaFile = null;
                        } else if (_element == ElementType.Duration) {
                            // Same clock format as the skip offset: "00:00:30" gives 30000 ms, and
                            // fractional seconds such as "30.25" give 30250.
                            String[] pieces = value.split(":");
                            _durationMS = 0;
                            _durationMS += Math.round(Float.parseFloat(pieces[0]) * 60 * 60 * 1000);
                            _durationMS += Math.round(Float.parseFloat(pieces[1]) * 60 * 1000);
                            _durationMS += Math.round(Float.parseFloat(pieces[2]) * 1000);
                        }
                    } else {
                        // Outside Linear, only Impression pixels and the wrapper's VASTAdTagURI
                        // are recorded.
                        if (_element == ElementType.Impression) {
                            _trackingPixels.add(new TrackingPixel("impression", value));
                        } else if (_element == ElementType.VASTAdTagURI) {
                            _vastTagURI = value;
                        }
                    }
                }
            }

            // Clearing after every end tag keeps text from one element out of the next one.
            _buffer.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            String readChars = new String(ch, start, length);
            if (_buffer != null) {
                _buffer.append(readChars);
            }
        }

        private boolean isValidVideoURL(String url) {
            Utils.assertRunningOnMainThread();
            // The check ignores case, so .FLV is rejected too; every other URL passes.
            if (url.toLowerCase().endsWith(".flv")) {
                return false;
            }
            return true;
        }

        private boolean isValidType(String videoType) {
            Utils.assertRunningOnMainThread();
            // The comparison ignores case, so "VIDEO/MP4" is also accepted.
            if (videoType.equalsIgnoreCase("video/3gpp")) {
                return true;
            } else if (videoType.equalsIgnoreCase("video/3gp")) {
                return true;
            } else if (videoType.equalsIgnoreCase("video/m4v")) {
                return true;
            } else if (videoType.equalsIgnoreCase("video/mp4")) {
                return true;
            } else {
                return false;
            }
        }
    }

    public String getXmlString() {
        Utils.assertRunningOnMainThread();
        return _xmlString;
    }

    protected VastVideoTracking getVastVideoTracking() {
        Utils.assertRunningOnMainThread();
        return _vastVideoTracking;
    }

}
