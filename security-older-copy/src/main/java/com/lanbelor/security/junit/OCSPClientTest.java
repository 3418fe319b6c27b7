/*
 * Exercises an OCSP client against a responder expected at localhost port 8888, using three
 * certificates held as Base64 text and parsed once before the tests. Each test obtains the client
 * through getInstance and sets the responder URL, issuer and certificate to check. It then asserts
 * one of three things: the validity result, the responder URL read from a certificate's authority
 * information access extension, or the contents and expiry of the client's result cache. A system
 * property switches forced checking on or off before the checks. A helper times three ways of
 * writing a list of numbers to files.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.ocsp.OCSPCacheItem;
import com.lanbelor.security.certificate.ocsp.OCSPClient;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.xml.security.utils.Base64;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class OCSPClientTest {

	/**
	 * Base64 text of the issuing CA certificate in DER form; setup decodes it, and the tests pass
	 * it to setIssuer.
	 */
	private static String CA_CERTIFICATE = "MIIE9jCCA96gAwIBAgIJALmxd8FLmNT0MA0GCSqGSIb3DQEBCwUAMIGsMQswCQYDVQQGEwJBVDEQ"
			+ "MA4GA1UECBMHQXVzdHJpYTEPMA0GA1UEBxMGVmllbm5hMRowGAYDVQQKExFUaWFuaSBTcGlyaXQgR21iS"
			+ "DEZMBcGA1UECxMQRGVtbyBFbnZpcm9ubWVudDEQMA4GA1UEAxMHVGVzdCBDQTExMC8GCSqGSIb3DQEJ"
			+ "ARYibWFzc2ltaWxpYW5vLm1hc2lAdGlhbmktc3Bpcml0LmNvbTAgFw0xMTA3MjcwODEzNThaGA8yMTk"
			+ "wMTIzMTA4MTM1OFowgawxCzAJBgNVBAYTAkFUMRAwDgYDVQQIEwdBdXN0cmlhMQ8wDQYDVQQHEwZWaW"
			+ "VubmExGjAYBgNVBAoTEVRpYW5pIFNwaXJpdCBHbWJIMRkwFwYDVQQLExBEZW1vIEVudmlyb25tZW50MR"
			+ "AwDgYDVQQDEwdUZXN0IENBMTEwLwYJKoZIhvcNAQkBFiJtYXNzaW1pbGlhbm8ubWFzaUB0aWFuaS1zcG"
			+ "lyaXQuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxaBpyHcmbQXh3XfRGlf+N6UVq"
			+ "YHGHDIowyJePZ+jGCS2o2Y4OogOPRzQb5VtpPOpB3Oj++yqnGuGJsnwRNnI2XUbZPE+T5KMNeGvxkHI"
			+ "nH/T03u8wZtZd6Lj6Pzt8cOeodBRPoK0/EsExOhuM8fkilPT+zzK8igxOZL/SBKpKRaqDHHTbXF3cIPe"
			+ "W8cRsXDMDtnJDA9xU5kZkvrBPclgUK9QzSLVGQLkUvNvAFEEXsGssR3nDUKj8AVSTPZaQY+1SR/Q5ONq"
			+ "ur0W2yT1RUiyq+bZaNHxb7a8TZB4tvTFeuOTgyfDl6rwTPZ1ux4fOPcBk9xEYvVkTo7oYlo75jFklwID"
			+ "AQABo4IBFTCCAREwHQYDVR0OBBYEFGTCKG5ROUak0PGudkVtbzgVePvaMIHhBgNVHSMEgdkwgdaAFGTC"
			+ "KG5ROUak0PGudkVtbzgVePvaoYGypIGvMIGsMQswCQYDVQQGEwJBVDEQMA4GA1UECBMHQXVzdHJpYTEP"
			+ "MA0GA1UEBxMGVmllbm5hMRowGAYDVQQKExFUaWFuaSBTcGlyaXQgR21iSDEZMBcGA1UECxMQRGVtbyBF"
			+ "bnZpcm9ubWVudDEQMA4GA1UEAxMHVGVzdCBDQTExMC8GCSqGSIb3DQEJARYibWFzc2ltaWxpYW5vLm1h"
			+ "c2lAdGlhbmktc3Bpcml0LmNvbYIJALmxd8FLmNT0MAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQELBQA"
			+ "DggEBAHZkopiAAPtRBR/poEG8xQDJ7WvZ4LH/czNp/2cTqcLk+EsmmeZGjpnYav6Wt+7i7NtlfwrDCgL"
			+ "t+s6/HOINYry7erW7XR+Zg+9cvLD7t1c6D/MB6teEcT6qih7pe3D3lUjrxDZ92O/rt16p/lTsUJL7QSZ"
			+ "P5HjyrkkD0+PBNgaEMAchvmgV8cTMO5/VJmPvq6qvLJ5oHsFNUvchcU+kE4BGsjbcDfqOAqNPSzRDnq6"
			+ "2NmXgAfr/oF1fWXXPL3Fp4670x3T6kEsDIW1IWL1KjYL9oe0NzHh99JqcZ5Mp1uCSvcN0/XJPd+MPMm9z"
			+ "xN/5THwXd/AIhSuKekkox0uFOFQ=";
	/**
	 * Certificate the responder is expected to report as valid; testAIAParsing asserts that no
	 * authority information access endpoint is found in it.
	 */
	private static String GOOD_CERTIFICATE = "MIIEQTCCAymgAwIBAgIBAzANBgkqhkiG9w0BAQUFADCBrDELMAkGA1UEBhMCQVQxEDAOBgNVBAgTB0F1c"
			+ "3RyaWExDzANBgNVBAcTBlZpZW5uYTEaMBgGA1UEChMRVGlhbmkgU3Bpcml0IEdtYkgxGTAXBgNVBAsTEER"
			+ "lbW8gRW52aXJvbm1lbnQxEDAOBgNVBAMTB1Rlc3QgQ0ExMTAvBgkqhkiG9w0BCQEWIm1hc3NpbWlsaWFub"
			+ "y5tYXNpQHRpYW5pLXNwaXJpdC5jb20wIBcNMTEwNzI3MDgyMTUyWhgPMjE5MDEyMzEwODIxNTJaMIGbMQs"
			+ "wCQYDVQQGEwJBVDEQMA4GA1UECBMHQXVzdHJpYTEaMBgGA1UEChMRVGlhbmkgU3Bpcml0IEdtYkgxGTAXB"
			+ "gNVBAsTEERlbW8gRW52aXJvbm1lbnQxEDAOBgNVBAMTB3NlcnZlcjExMTAvBgkqhkiG9w0BCQEWIm1hc3N"
			+ "pbWlsaWFuby5tYXNpQHRpYW5pLXNwaXJpdC5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBA"
			+ "QDcEpmyaFK8aKKrvaFZL6IGttOwI3ImGCUiwINIc+fcuVWRyT7Deb8tymnwVBfHVD/8Mh5ufwiS9YU774T"
			+ "a2aB8H/Gwr5QIndu4eG9+adDEV3+Di6e3HhiA/8RP8CXCMGY4LOAjaNwUh/EEsn1S2oa+Dsiff5Ba8wmddc"
			+ "6pyYiwmhDfwEF0YBXDjvB8iexcLcOLvo/pl2hP87g/ptDXy0VUWWPzX9qxc6YtqhkS7EtmhzMW5deWvmRiP"
			+ "zJ2NVfCuvpcsK2Tii+MgCYbLXCLYkCg+5ZpV7esrqb5hWOf2tKUsDlu/sjck2lflsWTE1woKr0tbp7IxLzv"
			+ "GKx9hERB0hzJAgMBAAGjezB5MAkGA1UdEwQCMAAwLAYJYIZIAYb4QgENBB8WHU9wZW5TU0wgR2VuZXJhdGV"
			+ "kIENlcnRpZmljYXRlMB0GA1UdDgQWBBQU7M3dSaInYi+0MCDYpbACOCjvBzAfBgNVHSMEGDAWgBRkwihuUTl"
			+ "GpNDxrnZFbW84FXj72jANBgkqhkiG9w0BAQUFAAOCAQEAjEqNtOb2Hk6BpBDRXk9vd+0vvJSOWvdZnL3I2Kr"
			+ "30oN6nQOMud68FPI1JC1QwLni05ZVDTyMYOk/HRPK2jSByFmLZECaE6Q5Z1BTD9vR/AqtmTOvub922uS5gTp"
			+ "VEWijSW1o9j+LFzGC4k8l4xWidPtKa3o1aXSGcWSw0i1BKgxM3pMzSvKieZ2KQaHgZSb7bfk4uR4kAaida5"
			+ "hv6kveiDKRRG+8AeBvBD5lofaqUaUN9q/YIOucc8gHQBzGrmkObvyykzyPz5wddLmouqrZZqfufPTNh4why"
			+ "ABbXCPXsptDZZss8DlKS37rFVUKLHEhcfd1J+IOioaTnaPhgY/dXg==";

	/**
	 * Certificate expected to be reported as revoked; testAIAParsing asserts that its authority
	 * information access endpoint equals the local responder URL.
	 */
	private static String REVOKED_CERTIFICATE = "MIIEcTCCA1mgAwIBAgIBEzANBgkqhkiG9w0BAQsFADCBrDELMAkG"
			+ "A1UEBhMCQVQxEDAOBgNVBAgTB0F1c3RyaWExDzANBgNVBAcTBlZpZW5uYTEaMBgGA1UEChMRVGlhbmkgU3Bpc"
			+ "m"
			+ "l0IEdtYkgxGTAXBgNVBAsTEERlbW8gRW52aXJvbm1lbnQxEDAOBgNVBAMTB1Rlc3QgQ0ExMTAvBgkqhkiG9"
			+ "w0BCQEWIm1hc3NpbWlsaWFuby5tYXNpQHRpYW5pLXNwaXJpdC5jb20wHhcNMTYwNDA2MTEwMjUzWhcNMTcwNDA2MTEwMjUzWjCBmDELMAkGA1UEBhMCQVQxEDAOBgNVBAgMB0F1c3RyaWExGjAYBgNVBAoMEVRpYW5pIFNwaXJpdCBHbWJIMRkwFwYDVQQLDBBEZW1vIEVudmlyb25tZW50MQ0wCwYDVQQDDARPQ1NQMTEwLwYJKoZIhvcNAQkBFiJtYXNzaW1pbGlhbm8ubWFzaUB0aWFuaS1zcGlyaXQuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxrggjvpeOP8AG3MrRK/7Q3rWKhRmZ0srbbzprKlpuZAX0VuP0WTXyW+rIkJ6er5IGiS8VwFbhHywAKXYc0zxL6oarZTtN7uVYYDsdsYJlb/ikOL6guuM6/HfI+wEfKNAh1QX1nqQkYmfDZYcXIMiHmlmw1Kv+d34Vk6kCXenwKsO/51pp2sfb1kpBktl0tACsSABjW9peAwgJl332DRXkLSLO+qPUPkPuJ/rw3PGFE7WJMnzaGSYT/zQyo6KwxNVQNyr0hqaRp8xkfPTqtirA/q+o8ETbH3iXRzBj14Q7QHECsU56EZq9nYi7VgWl7BxoTmQIayIGhuAH0zk5Nj8NwIDAQABo4GvMIGsMAkGA1UdEwQCMAAwLAYJYIZIAYb4QgENBB8WHU9wZW5TU0wgR2VuZXJhdGVkIENlcnRpZmljYXRlMB0GA1UdDgQWBBTNBWf26PYNUv7nie+k9AofA0rJ/TAfBgNVHSMEGDAWgBRkwihuUTlGpNDxrnZFbW84FXj72jAxBggrBgEFBQcBAQQlMCMwIQYIKwYBBQUHMAGGFWh0dHA6Ly9sb2NhbGhvc3Q6ODg4ODANBgkqhkiG9w0BAQsFAAOCAQEALzygzUTBv5hnRKNIE2+pX6Cjm0URwXtBuYuYhDBgo2TnnQGfnSFZk/M7Lf8i/t8Nxo4xc7rI+aGPKCOtxXNTavGo+PybRd1TSU9+cXc0lnKVkwERyzZ8FjNB5LD9ESgqVPK72jcP4upxevPOdayIVYCQgJ4WrqGH8Qy1jDauEK9azESj5BpouwVDbFtYCOnyl88MRHajK8BEuiaNqMaKf6uv0k2+RxTwSApUY1uBIVtMxSEQkAiCzRfNG33NYt+ByW9yKrbamLhZJPbgNmD6GOYtbeTmR/XSEpjgfsf7DB2CpbHrSNF1hhNCp9CAV0bYXU1qz3bf3hW70zuZ5VsxsQ==";
	/**
	 * Parsed forms of the three strings, filled by setup before any test runs and shared by all
	 * tests.
	 */
	private static X509Certificate REVOKED_X509CERTIFICATE;
	private static X509Certificate GOOD_X509CERTIFICATE;
	private static X509Certificate CA_X509CERTIFICATE;

	@BeforeClass
	public static void setup() throws Exception {
		// Root logger at INFO with a console appender. The pattern prints milliseconds since
		// start, thread, level, logger name, the MDC value under key cid (empty when unset) and
		// the message, for example "120 [main] INFO some.Logger [] - text".
		Logger rootLogger = Logger.getRootLogger();
		rootLogger.setLevel(Level.INFO);
		rootLogger.addAppender(new ConsoleAppender(new PatternLayout(
				"%r [%t] %p %c [%X{cid}] - %m%n")));

		// Each string is decoded to DER bytes and handed to an X.509 CertificateFactory; a
		// malformed string makes setup throw, and then every test in the class fails.
		byte[] decoded = Base64.decode(REVOKED_CERTIFICATE);
		REVOKED_X509CERTIFICATE = (X509Certificate) CertificateFactory
				.getInstance("X.509").generateCertificate(
						new ByteArrayInputStream(decoded));
		decoded = Base64.decode(GOOD_CERTIFICATE);
		GOOD_X509CERTIFICATE = (X509Certificate) CertificateFactory
				.getInstance("X.509").generateCertificate(
						new ByteArrayInputStream(decoded));
		decoded = Base64.decode(CA_CERTIFICATE);
		CA_X509CERTIFICATE = (X509Certificate) CertificateFactory.getInstance(
				"X.509").generateCertificate(new ByteArrayInputStream(decoded));
	}

	@Test
	public void testNoSystemProp() throws Exception {
		// With forced checking turned off, the valid certificate must still come back as valid.
		System.setProperty("spirit.ocsp.forceCheck", "false");
		OCSPClient ocspClient = OCSPClient.getInstance();
		ocspClient.setCacheInterval(20);
		ocspClient.setUrl("http://localhost:8888");
		ocspClient.setIssuer(CA_X509CERTIFICATE);
		ocspClient.setCertificateToCheck(GOOD_X509CERTIFICATE);
		Assert.assertTrue(ocspClient.checkValidity());
	}

	@Test
	public void testAIAParsing() throws IOException {
		OCSPClient client = OCSPClient.getInstance();
		// Null means no endpoint was found in the certificate. The revoked certificate's endpoint
		// must equal the URL that the other tests set by hand.
		Assert.assertNull(client.getAIAEndpoint(GOOD_X509CERTIFICATE));
		URL back = client.getAIAEndpoint(REVOKED_X509CERTIFICATE);
		Assert.assertNotNull(back);
		Assert.assertEquals(back, new URL("http://localhost:8888"));

	}

	@Test
	public void testSendOCSPRequest() throws Exception {
		// With forced checking on, one client is reused for both certificates and only the target
		// changes between the calls. The same responder must therefore answer valid for one
		// certificate and revoked for the other.
		System.setProperty("spirit.ocsp.forceCheck", "true");
		OCSPClient ocspClient = OCSPClient.getInstance();
		ocspClient.setCacheInterval(20);
		ocspClient.setUrl("http://localhost:8888");
		ocspClient.setIssuer(CA_X509CERTIFICATE);
		ocspClient.setCertificateToCheck(GOOD_X509CERTIFICATE);
		Assert.assertTrue(ocspClient.checkValidity());

		ocspClient.setCertificateToCheck(REVOKED_X509CERTIFICATE);
		Assert.assertFalse(ocspClient.checkValidity());
	}

	@Test
	public void testSendSameRequestCached() throws Exception {
		System.setProperty("spirit.ocsp.forceCheck", "true");
		OCSPClient ocspClient = OCSPClient.getInstance();
		// Cleared first because an earlier test may have left an entry for the valid certificate,
		// which would break the null assertion below.
		ocspClient.invalidateCache();
		ocspClient.setCacheInterval(5);
		ocspClient.setUrl("http://localhost:8888");
		ocspClient.setIssuer(CA_X509CERTIFICATE);
		ocspClient.setCertificateToCheck(GOOD_X509CERTIFICATE);

		// Expected entry built by hand. assertEquals compares it with the stored item through
		// OCSPCacheItem.equals, so only the fields that method checks have to match.
		OCSPCacheItem oci = new OCSPCacheItem();
		oci.setCert(GOOD_X509CERTIFICATE);
		oci.setStatus(true);
		Assert.assertNull(ocspClient.getCacheFor(GOOD_X509CERTIFICATE));
		ocspClient.checkValidity();
		Assert.assertEquals(oci, ocspClient.getCacheFor(GOOD_X509CERTIFICATE));
		// After a second check, the test sleeps 5000 ms and expects the entry to be gone, relying
		// on the cache interval of 5 set above having run out by then.
		ocspClient.checkValidity();
		Thread.sleep(5000);
		Assert.assertNull(ocspClient.getCacheFor(GOOD_X509CERTIFICATE));
	}

	/**
	 * Writes the numbers one per line in three ways and prints the elapsed milliseconds of each.
	 * The first writes a string list to estimate.m with Files.write; the next two write estimate.a
	 * through a FileOutputStream, and the third pass replaces what the second wrote.
	 */
	private void writeToFile(ArrayList<Long> time) throws IOException {
		long start = System.currentTimeMillis();
		List<String> list = new ArrayList<String>(time.size());
		time.stream().forEach(n -> list.add(String.valueOf(n)));
		Files.write(Paths.get("estimate.m"), list);
		long end = System.currentTimeMillis();
		long total = end - start;
		System.out.println("Total with Files is: " + total);

		StringBuffer sb = new StringBuffer();
		start = System.currentTimeMillis();
		FileOutputStream fos = new FileOutputStream("estimate.a");
		// Sequential forEach keeps list order, so [3, 7] builds "3\n7\n" before the bytes are
		// written in one call.
		time.stream().forEach(n -> {
			sb.append(String.valueOf(n));
			sb.append("\n");
		});
		fos.write(sb.toString().getBytes());
		fos.close();
		end = System.currentTimeMillis();
		total = end - start;
		System.out.println("Total with Stream is: " + total);

		StringBuffer sb1 = new StringBuffer();
		start = System.currentTimeMillis();
		FileOutputStream fos1 = new FileOutputStream("estimate.a");
		// forEach on a parallel stream doesn't follow list order, so lines can come out in any
		// order. Each number is joined to its newline before the synchronized StringBuffer append,
		// so a line is never split.
		time.parallelStream().forEach(n -> {
			sb1.append(String.valueOf(n) + "\n");
		});
		fos1.write(sb1.toString().getBytes());
		fos1.close();
		end = System.currentTimeMillis();
		total = end - start;
		System.out.println("Total with ParallelStream is: " + total);
	}

}
