/*
 * Validates one HL7 v2 attribute, such as "/MSH-9-1", against the inherited ValueValidator rules.
 * afterInitCS splits the configured attribute into segment, field, component and subcomponent.
 * validate then reads every repetition of that position from a message wrapped in
 * V2ValueValidatorCache and passes the collected strings to the base check. afterInitCS must run
 * before validate, because segment stays null until then.
 */
package com.lanbelor.susi.hl7.v2.client;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoVeldaVio;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public class V2ValueValidator extends ValueValidator
{
  private String segment         = null;
  private int    field           = 1;
  private int    component       = 1;
  private int    subcomponent    = 1;

  private static final long serialVersionUID = 1L;

  @Override
  public void afterInitCS() throws CodeSystemException
  {
    super.afterInitCS();
    
    // Example: "/MSH-9-1" splits into ["/MSH", "9", "1"], which gives segment "MSH", field 9 and
    // component 1, while subcomponent keeps its default of 1.
    String[] comps = attribute().split("-");
    segment = comps[0];
    // The "/" is stripped before the ".", so both "/MSH" and ".MSH" become "MSH".
    if (segment.startsWith("/"))
      segment = segment.substring(1);
    if (segment.startsWith("."))
      segment = segment.substring(1);
    field = Integer.parseInt(comps[1]);
    // Without a third part, component 1 is read.
    if (comps.length > 2)
      component = Integer.parseInt(comps[2]);    
    if (comps.length > 3)
      subcomponent = Integer.parseInt(comps[3]);
  }

  @Override
  public boolean validate(Object obj, STL stl, boolean throwError) throws SException
  {
    // Any object that is not a cache wrapper skips the HL7 lookup and gets the generic check.
    if (obj instanceof V2ValueValidatorCache == false)
    {
      stl.trace("received NO hapi message for validation - call normal generic ValueValidator");
      return super.validate(obj, stl, throwError);
    }

    V2ValueValidatorCache finder = (V2ValueValidatorCache)obj;
    Segment seq = null;

    try
    {
      seq = finder.segment(segment);
    }
    catch (HL7Exception e)
    {
      // HL7 read errors are rethrown as SException together with the configuration hierarchy, so
      // the failing validator can be found.
      throw new SException(SExceptionInfoVeldaVio.UnableToReadSegment, e.getMessage(), buildCfgHierarchyInfo(), e);
    }
    
    int rep = 0;
    try
    {
      // The repetition count decides how many values are read, and an empty field gives zero.
      rep = seq.getField(field).length;        
    }
    catch (HL7Exception e)
    {
      throw new SException(SExceptionInfoVeldaVio.UnableToReadSegment, e.getMessage(), buildCfgHierarchyInfo(), e);
    }
    
    stl.debug("validate :"+attribute()+", segment :"+segment+", field :"+field+", rep :"+rep);
    List<String> values = new ArrayList<String>(3);
    for (int i=0; i < rep; i++)
    {
      try
      {
        // Reads repetition i at the configured component and subcomponent.
        values.add(Terser.get(seq, field, i, component, subcomponent));
      }
      catch (HL7Exception e)
      {
        throw new SException(SExceptionInfoVeldaVio.UnableToReadValueUsingTerser, e.getMessage(), buildCfgHierarchyInfo(), e);
      }
    }
    
    // An empty list becomes null, so the base class sees a missing value rather than an empty
    // collection.
    return super.validate(values.size() == 0 ? null : (Object)values, stl, throwError);
  }
}
