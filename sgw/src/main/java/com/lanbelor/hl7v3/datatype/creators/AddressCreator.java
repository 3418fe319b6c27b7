/*
 * Builds an HL7 v3 address (AD) from up to five plain strings. It makes one child element per
 * non-null string, in the fixed order street line, city, state, postal code, country. The shared
 * object factory wraps each part as a JAXB element, and add appends it to the address's mixed
 * content list.
 */
package com.lanbelor.hl7v3.datatype.creators;

import java.io.Serializable;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.AdxpCity;
import com.lanbelor.hl7v3.ws.common.AdxpCountry;
import com.lanbelor.hl7v3.ws.common.AdxpPostalCode;
import com.lanbelor.hl7v3.ws.common.AdxpState;
import com.lanbelor.hl7v3.ws.common.AdxpStreetAddressLine;

/**
 * Creator for addresses (AD)
 */
public class AddressCreator {

	/** An address of the given parts (each may be null); null if all are null. */
	public static AD createAddress(String streetAddress, String city, String state, String postalCode, String country) {
		// All five null gives null rather than an empty address, so a caller such as
		// addPatientAddress in the query creator adds nothing for it.
		if (streetAddress == null && city == null && state == null && postalCode == null && country == null) {
			return null;
		}
		AD ad = new AD();
		if (streetAddress != null) {
			AdxpStreetAddressLine x = new AdxpStreetAddressLine();
			x.setValue(streetAddress);
			add(ad, ObjectFactories.pixmanagerObjectFactory.createADStreetAddressLine(x));
		}
		if (city != null) {
			AdxpCity x = new AdxpCity();
			x.setValue(city);
			add(ad, ObjectFactories.pixmanagerObjectFactory.createADCity(x));
		}
		if (state != null) {
			AdxpState x = new AdxpState();
			x.setValue(state);
			add(ad, ObjectFactories.pixmanagerObjectFactory.createADState(x));
		}
		if (postalCode != null) {
			AdxpPostalCode x = new AdxpPostalCode();
			x.setValue(postalCode);
			add(ad, ObjectFactories.pixmanagerObjectFactory.createADPostalCode(x));
		}
		if (country != null) {
			AdxpCountry x = new AdxpCountry();
			x.setValue(country);
			add(ad, ObjectFactories.pixmanagerObjectFactory.createADCountry(x));
		}
		return ad;
	}

	private static void add(AD ad, JAXBElement<?> part) {
		// The content list holds Serializable items, and JAXBElement implements Serializable, so
		// the cast holds for every part passed here.
		ad.getContent().add((Serializable) part);
	}
}
