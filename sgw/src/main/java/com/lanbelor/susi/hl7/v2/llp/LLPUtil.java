/*
 * Extracts the MSH segment from raw HL7 bytes and reads its charset fields MSH-18 and MSH-20,
 * falling back to values configured in SSysCfgImpl when a field is empty. The reader and writer
 * first get the segment from retrieveMSHFromHL7 and then pass that string to the two field
 * readers. Both readers cut the segment with split on the field separator at position 3. Because
 * split returns "MSH" as element 0 and the encoding characters as element 1, array index n holds
 * field MSH-(n+1).
 */
package com.lanbelor.susi.hl7.v2.llp;

import ca.uhn.hl7v2.llp.LLPException;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.translog.log.msg.STL;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helpers for reading the MSH segment and its charset related fields.
 */
public class LLPUtil {

	public static String retrieveMSHFromHL7(byte[] data , STL stl) throws LLPException
	{
		String rawdata;
		try {
			// US-ASCII maps one byte to one char, so positions in the string match byte offsets.
			// The MSH markers and delimiters are ASCII; non-ASCII bytes become replacement
			// characters.
			rawdata = new String(data, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			LLPException eb = new LLPException(e.getMessage(),e);
			eb.setStackTrace(e.getStackTrace());
			throw eb;
		}
		// The first "MSH" anywhere in the data is taken, not only one at offset 0.
		int locStartMSH = rawdata.indexOf("MSH");
		if(locStartMSH < 0)
			throw new LLPException("Message not starting with MSH segment.");

		// segment delimiter (CR)
		int locEndMSH = rawdata.indexOf(13,locStartMSH+1);

		if(locEndMSH < 0) {
			// Without a carriage return the segment runs to the end of the data, for example when
			// the message holds only an MSH line.
			locEndMSH = rawdata.length();
		}

		String mshString = rawdata.substring(locStartMSH,locEndMSH);

		return mshString;
	}

	public static List<String> retrieveJavaChasetFromMSH(String msh , STL stl) throws LLPException
	{
		String defaultJavaCharsetName = SSysCfgImpl.instance().getHL7Encoding();
		// For "MSH|^~\&|..." this is '|'. A segment shorter than four characters throws
		// StringIndexOutOfBoundsException.
		String fieldSep = String.valueOf(msh.charAt(3));

		String splitteddata[] = LLPUtil.split(msh,fieldSep);
		List<String> charsets = new ArrayList<String>();

		// Index 17 is MSH-18, the character set field.
		if(splitteddata.length > 17 && splitteddata[17] != null && splitteddata[17].trim().length() > 0)
		{
			String charsetValue = splitteddata[17];
			stl.trace("LLPUtil.retrieveJavaChasetFromHL7: Found a charset encoding in MSH-18:" + charsetValue);
			// Position 5 is the second encoding character, the repetition separator, which is '~'
			// in the usual set.
			String repetitionSign = String.valueOf(msh.charAt(5));

			String [] charsetRepetitions = LLPUtil.split(charsetValue,repetitionSign);

			// Example: MSH-18 "~ISO IR87" splits into [null, "ISO IR87"], which gives the
			// configured default followed by X-JIS0208.
			if (charsetRepetitions[0] == null || charsetRepetitions[0].trim().length() == 0) {
				/* if the first repetition is empty we have to use the default charset defined in the configuration */
				charsets.add(defaultJavaCharsetName);
				for(int i = 1;i < charsetRepetitions.length;i++)
				{
					if(charsetRepetitions[i] != null && charsetRepetitions[i].trim().length() > 0)
						charsets.add(CharsetMapper.hl72java(charsetRepetitions[i].trim()));
				}
			} else {
				/* use the supplied repetitions */
				for(int i = 0;i < charsetRepetitions.length;i++)
				{
					if (charsetRepetitions[i] != null && charsetRepetitions[i].trim().length() > 0)
						charsets.add(CharsetMapper.hl72java(charsetRepetitions[i].trim()));
				}
			}

		}
		else
		{
			charsets.add(defaultJavaCharsetName);
            // The alternate encoding is added second, giving two entries; when MSH-20 also
            // supplies a scheme, the reader and writer then take the multi-charset EncodingHandler
            // path.
            String alternateEncoding = SSysCfgImpl.instance().getHL7AlternateEncoding();
            if (alternateEncoding != null) {
                charsets.add(alternateEncoding);
            } 
			stl.trace("LLPUtil.retrieveJavaChasetFromHL7:MSH-18 is empty, no charset encoding found. Use default Java encoding:" + Arrays.toString(charsets.toArray()));
		}

		return charsets;
	}

	/**
	 * 
	 * @param msh
	 * @return may be null
	 * @throws LLPException
	 */
	public static String retrieveAlternateCharacterSetHandlingSchemeFromMSH(String msh , STL stl) throws LLPException
	{
		String ret = null;
		String fieldSep = String.valueOf(msh.charAt(3));
		
		String splitteddata[] = LLPUtil.split(msh,fieldSep);
		
		// Index 19 is MSH-20, the alternate character set handling scheme, and it is returned
		// untrimmed.
		if(splitteddata.length > 19 && splitteddata[19] != null && splitteddata[19].trim().length() > 0)
		{
			stl.trace("LLPUtil.retrieveJavaChasetFromHL7: Found an Alternate Character Set Handling Scheme in MSH-18:" + splitteddata[19]);
			ret = splitteddata[19];
		}
		else
		{
			String defaultAlternateCharacterSetHandlingScheme = SSysCfgImpl.instance().getAlternateCharacterSetHandlingScheme();
			stl.trace("LLPUtil.retrieveAlternateCharacterSetHandlingSchemeFromMSH:MSH-20 is empty. Use default Alternate Character Set Handling Scheme:" + defaultAlternateCharacterSetHandlingScheme);
			// This configured value may be null, and the reader and writer then fall back to
			// decoding or encoding with the first charset only.
			ret = defaultAlternateCharacterSetHandlingScheme;
		}
		
		return ret;
	}

	/**
	 * Each empty field between two delimiters, or before a leading one, becomes a null element,
	 * while a trailing delimiter adds nothing: "a||b|" gives ["a", null, "b"]. delim must be a
	 * single character, since each token is compared with the whole delim string. A null composite
	 * yields an empty array.
	 */
	public static String[] split(String composite, String delim) {
		ArrayList<String> components = new ArrayList<String>();
		if (composite == null)
			composite = "";
		if (delim == null)
			delim = "";
		StringTokenizer tok = new StringTokenizer(composite, delim, true);
		// Starting at true makes a leading delimiter produce a null first element.
		boolean previousTokenWasDelim = true;
		while (tok.hasMoreTokens()) {
			String thisTok = tok.nextToken();
			if (thisTok.equals(delim)) {
				if (previousTokenWasDelim)
					components.add(null);
				previousTokenWasDelim = true;
			} else {
				components.add(thisTok);
				previousTokenWasDelim = false;
			}
		}
		String[] ret = new String[components.size()];
		for (int i = 0; i < components.size(); i++)
			ret[i] = components.get(i);
		return ret;
	}
}
