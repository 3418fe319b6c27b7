package com.lanbelor.hl7v3.ws.common;

import java.io.Serializable;
import java.util.List;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import com.sun.xml.bind.annotation.OverrideAnnotationOf;
/**
 * HL7 v3 datatype ED, as xjc generates it from the NE2008 schemas, plus the text content accessors
 * getValue()/setValue(String) the creators use (xjc takes this class instead of generating it,
 * see sgw/src/main/xjb/hl7v3.xjb: a customization on a mixed type with its own content list is not honoured).
 * Its element content is held as elements (JAXBElements of the model; DOM elements when read), as the
 * element declarations of the content are not in xjc's ObjectFactory for a class it does not generate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ED")
@XmlSeeAlso({
    Thumbnail.class,
    ST.class
})
public class ED
    extends BIN
{

    @XmlAnyElement(lax = true)
    @XmlMixed
    @OverrideAnnotationOf
    protected List<Serializable> contentOverrideForED;
    @XmlAttribute(name = "mediaType")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String mediaType;
    @XmlAttribute(name = "language")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String language;
    @XmlAttribute(name = "compression")
    protected CompressionAlgorithm compression;
    @XmlAttribute(name = "integrityCheck")
    protected byte[] integrityCheck;
    @XmlAttribute(name = "integrityCheckAlgorithm")
    protected IntegrityCheckAlgorithm integrityCheckAlgorithm;
    public void setMediaType(String value) {
        this.mediaType = value;
    }


    /** The text content (the character data among the content). */
    public String getValue() {
        StringBuilder ret = null;
        for (Object o : getContent()) {
            if (o instanceof String) {
                ret = ret == null ? new StringBuilder() : ret;
                ret.append(o);
            }
        }
        return ret == null ? null : ret.toString();
    }

    /** Replaces the text content. */
    public void setValue(String value) {
        getContent().removeIf(o -> o instanceof String);
        if (value != null) {
            getContent().add(0, value);
        }
    }

}
