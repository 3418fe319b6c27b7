package com.lanbelor.hl7v3.clients.response;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.ST;

/**
 *         AcknowledgementDetail class..
 */
public final class AcknowledgementDetail 
{
    /**
     * The platform line separator is used, so toString output differs between operating systems.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    private CE detailCode = null;
    private AcknowledgementDetailType detailTypeCode = null;
    private String detailLocation = null;
    private String detailText = null;
    
    /**
     * Creates a new instance of AcknowledgementDetail
     */
    public AcknowledgementDetail(Exception e)
    {
        // An exception always maps to code "207" with the fixed display text and error type E,
        // whatever the exception class.
        setDetailCode(CodeCreator.createCode("207", null, "Application internal error", CE.class));
        setDetailTypeCode(AcknowledgementDetailType.E);
        // getMessage may be null, which leaves detailText null.
        setDetailText(e.getMessage());
        // Only the top stack frame is kept as the location; an empty trace leaves detailLocation
        // null.
        if(e.getStackTrace() != null && e.getStackTrace().length > 0)
            setDetailLocation(e.getStackTrace()[0].toString());
        
    }
    
   /**
     * Creates a new instance of AcknowledgementDetail
     */
    public AcknowledgementDetail(com.lanbelor.hl7v3.ws.interfaces.AcknowledgementDetail ack)
    {
        setDetailCode(ack.getCode());
        setDetailTypeCode(ack.getTypeCode());
        // Text is taken only when both the wrapper and its value are non-null; otherwise
        // detailText stays null.
        if(ack.getText() != null && ack.getText().getValue() != null)
            setDetailText(ack.getText().getValue());
        // Only the first location entry is used. It must be an ST or the cast throws
        // ClassCastException.
        if(ack.getLocation() != null && ack.getLocation().size() > 0)
            setDetailLocation(ack.getLocation().get(0).getValue());
    }

    /**
     * Gets detailCode.
     * 
     * @return Returns the detailCode.
     */
    public CE getDetailCode() {
        return detailCode;
    }

    /**
     * Sets detailCode.
     * 
     * @param detailCode
     *            The detailCode to set.
     */
    public void setDetailCode(CE detailCode) {
        this.detailCode = detailCode;
    }

    /**
     * Gets detailLocation.
     * 
     * @return Returns the detailLocation.
     */
    public String getDetailLocation() {
        return detailLocation;
    }

    /**
     * Sets detailLocation.
     * 
     * @param detailLocation
     *            The detailLocation to set.
     */
    public void setDetailLocation(String detailLocation) {
        this.detailLocation = detailLocation;
    }

    /**
     * Gets detailText.
     * 
     * @return Returns the detailText.
     */
    public String getDetailText() {
        return detailText;
    }

    /**
     * Sets detailText.
     * 
     * @param detailText
     *            The detailText to set.
     */
    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    /**
     * Gets detailTypeCode.
     * 
     * @return Returns the detailTypeCode.
     */
    public AcknowledgementDetailType getDetailTypeCode() {
        return detailTypeCode;
    }

    /**
     * Sets detailTypeCode.
     * 
     * @param detailTypeCode
     *            The detailTypeCode to set.
     */
    public void setDetailTypeCode(AcknowledgementDetailType detailTypeCode) {
        this.detailTypeCode = detailTypeCode;
    }
    
    /**
     * One field per line, each ending with the separator; unset fields print as "null".
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("*** " + AcknowledgementDetail.class.getName() + " ***");
        sb.append(LINE_SEPARATOR);
        sb.append("detailCode    : " + detailCode);
        sb.append(LINE_SEPARATOR);
        sb.append("detailText : " + detailText);
        sb.append(LINE_SEPARATOR);
        sb.append("detailLocation: " + detailLocation);
        sb.append(LINE_SEPARATOR);
        sb.append("detailTypeCode: " + detailTypeCode);
        sb.append(LINE_SEPARATOR);
        return sb.toString();
    }
    
}
