package com.lanbelor.security.junit;

import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.xml.writer.XmlSerializer;

import java.util.LinkedList;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.custommonkey.xmlunit.XMLTestCase;
import org.junit.Test;
import org.w3c.dom.Document;

public class SoapToDocumentTest extends XMLTestCase {

    @Test
    public void testConversion() throws Exception {
        //Read a test SOAP file
        Document soap = SoapUtils.readSoap();
        //Call conversion class
        SoapToDocument std = new SoapToDocument();
        //Convert into SOAP
        SOAPMessage msg = std.toSoap(soap);
        //If we get a SOAP message, the test is OK
        assertNotNull(msg);
        // Both documents are printed for comparison by eye; no assertion compares them.
        Document converted = std.toDocument(msg);
        System.out.println(new XmlSerializer().serialize(soap));
        System.out.println(new XmlSerializer().serialize(converted));
    }

    @Test
    public void testConversionSoap11() throws Exception {
        //Read a test SOAP file
        Document soap = SoapUtils.readSoap11();
        //Call conversion class
        SoapToDocument std = new SoapToDocument();
        //This should return us a SOAP message in SOAP 1.1 format
        SOAPMessage msg11 = std.toSoap11(soap);
        SoapUtils.printMessage(msg11,"SOAP 11");
    }

    @Test
    public void testConversionWithAttachmentsSoap11() throws Exception {
        //Create SOAP messagewith attachments
        SOAPMessage soap = SoapUtils.createSoapWithAttachments(true);
        //Call conversion class
        SoapToDocument std = new SoapToDocument();
        //Convert into Document
        Document doc = std.toDocument(soap);
        assertNotNull(doc);
        //Convert back to SOAP 11
        SOAPMessage msg11 = std.toSoap11(doc);

        SoapUtils.printMessage(msg11,"SOAP 11");

        // Both attachments must survive the conversion back to SOAP 1.1.
        assertEquals(2, msg11.countAttachments());
    }

    @Test
    public void testConversionWithAttachments() throws Exception {
        //Create SOAP messagewith attachments
        SOAPMessage soap = SoapUtils.createSoapWithAttachments(false);
        //Call conversion class
        SoapToDocument std = new SoapToDocument();
        //Convert into Document
        Document doc = std.toDocument(soap);
        assertNotNull(doc);
        //Convert back to SOAP
        SOAPMessage again = std.toSoap(doc);

        //Both attachments must survive the round trip
        assertEquals(2, again.countAttachments());

        SoapUtils.printMessage(soap, "Original");
        SoapUtils.printMessage(again, "Converted");
    }

    @Test
    public void testConversionWithAttachmentsTwoSTD() throws Exception {
        //Create SOAP messagewith attachments
        SOAPMessage soap = SoapUtils.createSoapWithAttachments(false);
        //Call conversion class
        SoapToDocument std = new SoapToDocument();
        //Convert into Document
        Document doc = std.toDocument(soap);
        //Get attachments from the original SOAP message
        LinkedList<AttachmentPart> list = std.getAttachments();
        //Call conversion class
        SoapToDocument std1 = new SoapToDocument();
        //Pass attachments
        std1.setAttachments(list);
        //Convert back to SOAP
        SOAPMessage newsoap = std1.toSoap(doc);
        // The attachments reach the second converter only through getAttachments/setAttachments;
        // the count must equal the original's.
        assertEquals(soap.countAttachments(), newsoap.countAttachments());
    }

    @Test
    public void testSpeed() throws Exception {
        // Built once and reused for every SOAP to Document run.
        SOAPMessage swa = SoapUtils.createSoapWithAttachments(false);
        Document soapAsDoc = SoapUtils.readSoap();
        //Test Document to SOAP first
        LinkedList<Long> li = new LinkedList<>();
        // A new SoapToDocument is built on every run, so construction cost is part of each timing.
        for (int i = 0; i < 10000; i++) {
            // currentTimeMillis() ticks in whole milliseconds, so most runs record 0 or 1 and the
            // limits below are fractions. For example, 4000 runs of 1 ms and 6000 of 0 ms give a
            // mean of 0.4, under 0.50.
            long start = System.currentTimeMillis();
            SoapToDocument std = new SoapToDocument();
            std.toSoap(soapAsDoc);
            long stop = System.currentTimeMillis();
            long duration = stop - start;
            li.add(duration);
        }
        DescriptiveStatistics stats = new DescriptiveStatistics();
        int size = li.size();
        for (int i = 0; i < size; i++) {
            // Unboxes the Long, then widens it to double for the statistics.
            stats.addValue((double) (long) li.get(i));
        }
        // The mean of 10000 Document to SOAP runs must stay at or below 0.50 ms.
        System.out.println(stats.getMean());
        //Check for mean speed
        if (stats.getMean() > 0.50)
            throw new Exception("Method is unacceptably TOO slow!");
        //Now test SOAP to Document
        LinkedList<Long> li1 = new LinkedList<>();
        for (int i = 0; i < 10000; i++) {
            long start = System.currentTimeMillis();
            SoapToDocument std = new SoapToDocument();
            std.toDocument(swa);
            long stop = System.currentTimeMillis();
            long duration = stop - start;
            li1.add(duration);
        }
        DescriptiveStatistics stats1 = new DescriptiveStatistics();
        int size1 = li1.size();
        for (int i = 0; i < size1; i++) {
            stats1.addValue((double) (long) li1.get(i));
        }
        // The mean of 10000 SOAP to Document runs must stay at or below 0.76 ms.
        System.out.println(stats1.getMean());
        //Check for mean speed
        if (stats1.getMean() > 0.76)
            throw new Exception("Method is unacceptably TOO slow!");
    }
}
