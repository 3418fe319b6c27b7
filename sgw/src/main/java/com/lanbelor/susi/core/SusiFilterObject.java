package com.lanbelor.susi.core;

/** context passed to the instance filters when they select a transaction/service (may be null) */
public interface SusiFilterObject {
}
