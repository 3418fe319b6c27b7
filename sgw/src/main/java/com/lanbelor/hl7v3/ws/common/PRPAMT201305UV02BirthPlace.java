/*
 * JAXB binding of a birth place that holds only an optional address element, which is written when
 * set and omitted when null.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * PRPA_MT201305UV02.BirthPlace (no served schema yields it).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201305UV02.BirthPlace", propOrder = { "addr" })
public class PRPAMT201305UV02BirthPlace {

    protected AD addr;

    public void setAddr(AD value) {
        this.addr = value;
    }
}
