/*
 * Finds HL7 v2 segments by name in one message and keeps each found segment, so repeated lookups
 * of the same name skip the search.
 */
package com.lanbelor.susi.hl7.v2.client;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;

import java.util.HashMap;

public class V2ValueValidatorCache
{
  private HashMap<String,Segment> sqCache = new HashMap<String,Segment>(3);
  private SegmentFinder           sqFinder = null;

  
  
  public V2ValueValidatorCache(Message msg)
  {
    sqFinder = new SegmentFinder(msg);
  }

  public Segment segment(String seg) throws HL7Exception
  {
    // The finder is reset before each call, so a search never starts from an earlier position.
    sqFinder.reset();
    
    Segment sq = sqCache.get(seg);
    if (sq == null)
    {
      // Index 0 takes the first occurrence of the named segment.
      sq = sqFinder.findSegment(seg, 0);
    }
    
    sqCache.put(seg, sq);
    
    return sq;
  }




}
