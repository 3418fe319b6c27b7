package com.lanbelor.hl7v3.ws.soap;

/**
 * HTTP content codings a V3 client may request (Content-Encoding) or accept (Accept-Encoding).
 */
public enum ContentCoding {

    gzip, deflate, identity;

    /** The coding of the name (case ignored); null if unknown. */
    public static ContentCoding find(String name) {
        for (ContentCoding c : values()) {
            if (c.name().equalsIgnoreCase(name.trim())) {
                return c;
            }
        }
        return null;
    }
}
