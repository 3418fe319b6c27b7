/*
 * Makes CertificateReaderImpl available under this package and adds no behaviour of its own.
 */
package com.lanbelor.security.certificate;

import com.lanbelor.generalpurpose.cert.CertificateReaderImpl;

public class CertificateReader extends CertificateReaderImpl {
}
