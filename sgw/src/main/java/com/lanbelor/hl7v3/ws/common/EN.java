package com.lanbelor.hl7v3.ws.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
/**
 * HL7 v3 datatype EN, as xjc generates it from the NE2008 schemas, plus the text content accessor
 * setValue(String) the creators use (xjc takes this class instead of generating it,
 * see sgw/src/main/xjb/hl7v3.xjb: a customization on a mixed type with its own content list is not honoured).
 * Its element content is held as elements (JAXBElements of the model; DOM elements when read), as the
 * element declarations of the content are not in xjc's ObjectFactory for a class it does not generate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EN", propOrder = {
    "content"
})
@XmlSeeAlso({
    PN.class,
    ON.class,
    TN.class
})
public class EN
    extends ANY
{

    @XmlAnyElement(lax = true)
    @XmlMixed
    protected List<Serializable> content;
    @XmlAttribute(name = "use")
    protected List<String> use;
    public List<Serializable> getContent() {
        if (content == null) {
            content = new ArrayList<Serializable>();
        }
        return this.content;
    }
    public List<String> getUse() {
        if (use == null) {
            use = new ArrayList<String>();
        }
        return this.use;
    }


    /** Replaces the text content. */
    public void setValue(String value) {
        getContent().removeIf(o -> o instanceof String);
        if (value != null) {
            getContent().add(0, value);
        }
    }

}
