package com.lanbelor.test.sgw;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** runs 028's TestSGW (JUnit in src/main) on the shipped configuration spiritCfg/SGW */
@RunWith(Suite.class)
@Suite.SuiteClasses({ TestSGW.class })
public class SGWConfigurationTest {
}
