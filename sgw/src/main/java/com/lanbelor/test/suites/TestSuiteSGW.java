/*
 * Suite runner with an empty class list, so running it executes no tests.
 */
package com.lanbelor.test.suites;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({
})
public class TestSuiteSGW {
}
