/*
 * Runs the same two certificate test classes as AllCertificateTests, in the same order, under a
 * separate suite name.
 */
package com.lanbelor.security.junit.suites;

import com.lanbelor.security.junit.CertificateCreationTest;
import com.lanbelor.security.junit.CertificateReaderTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({CertificateCreationTest.class, CertificateReaderTest.class})
public class CertificateOfflineTests {
}
