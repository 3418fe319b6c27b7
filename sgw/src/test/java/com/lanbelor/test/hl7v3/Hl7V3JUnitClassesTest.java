package com.lanbelor.test.hl7v3;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

import com.lanbelor.hl7v3.messages.ErrorSOAPMessageCreatorTest;

/** runs the HL7 v3 JUnit class in src/main that is built (ErrorMessageCreatorTest stays out with the PAM part, see README) */
@RunWith(Suite.class)
@Suite.SuiteClasses({ ErrorSOAPMessageCreatorTest.class })
public class Hl7V3JUnitClassesTest {
}
