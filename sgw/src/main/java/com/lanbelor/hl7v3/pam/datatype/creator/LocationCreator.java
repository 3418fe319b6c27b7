/*
 * Builds a location participation for any generated message class that implements Location, from a
 * location type code, an identifier and the wing, room, bed, building and floor of a place. The
 * place parts go first through PlaceCreator.createPlace. Its result, if any, is attached to a
 * service delivery location whose concrete type is picked by testing the new instance against each
 * supported message class. The LOC type code, SDLOC class code, type code and identifier are then
 * applied through the Location interface, and failures surface as InvalidFieldException.
 */
package com.lanbelor.hl7v3.pam.datatype.creator;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.COCTMT710000UV01Place;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT302011UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT302011UV02Location2;
import com.lanbelor.hl7v3.ws.common.PRPAMT302011UV02ServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02ServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02ServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.common.PRPAMT401003UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT401003UV02ServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.common.PRPAMT401004UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT401004UV02ServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.common.PRPAMT402001UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT402001UV02ServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.common.PRPAMT402002UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT402002UV02ServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02ServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02ServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02ServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.common.PRPAMT403004UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT403004UV02ServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02ServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.common.ParticipationTargetLocation;
import com.lanbelor.hl7v3.ws.common.RoleClassServiceDeliveryLocation;
import com.lanbelor.hl7v3.ws.pam.interfaces.Location;

/**
 * Has only a static factory method and no fields, so concurrent callers share no state here.
 */
public class LocationCreator {

    /**
     * Returns a new instance of clazz filled from the arguments, or null when clazz is null or
     * when the place, the type code and the identifier are all absent. Any of the five place parts
     * may be null; PlaceCreator decides which combination yields a place.
     */
    public static <T extends Location> T createLocation(CE personLocationType,
                                                            II locationId,
                                                            String wing,
                                                            String room,
                                                            String bed,
                                                            String building,
                                                            String floor,
                                                            Class<T> clazz)
            throws InvalidFieldException {

        // Stays null unless the guard below passes, so null means there was nothing to build
        // rather than an error.
        T location = null;

        try {
            // Built before the guard because whether it is null is one of the three inputs that
            // decide if a location is produced at all.
            COCTMT710000UV01Place rootPlace = PlaceCreator.createPlace(wing, room, bed, building, floor);

            // Example: with clazz set, a null type code, a null id and createPlace returning null,
            // nothing is created and null is returned. Adding only an id is enough to create an
            // instance whose service delivery location holds no place.
            if(clazz != null && (rootPlace != null || personLocationType != null || locationId != null)) {
                // Reflective construction needs an accessible no-argument constructor. The checked
                // exceptions it can throw are caught below and rethrown wrapped.
                location = clazz.newInstance();

                // Set on every created instance through the shared interface, before the
                // type-specific branch runs.
                location.setTypeCode(ParticipationTargetLocation.LOC);

                // Each branch creates the service delivery location class of the same message type
                // and attaches it even when there is no place. The interface calls after the chain
                // then have an object to write the class code and type code into. The branches
                // differ only in how the place is stored.
                if(location instanceof PRPAMT302011UV02Location1) {

                    PRPAMT302011UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT302011UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {

                        // In this message type the place is not set directly: it goes through the
                        // peconsumer object factory's create method, whose result is what the
                        // setter takes. The same applies to 302011 Location2, 402001, 402002 and
                        // 412001.
                        deliveryLocation.setLocation(
                                ObjectFactories.peconsumerObjectFactory.createCOCTMT010000UV01ServiceDeliveryLocationLocation(rootPlace)
                        );
                    }

                    ((PRPAMT302011UV02Location1) location).setServiceDeliveryLocation(deliveryLocation);
                } else if(location instanceof PRPAMT302011UV02Location2) {

                    PRPAMT302011UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT302011UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {

                        deliveryLocation.setLocation(
                                ObjectFactories.peconsumerObjectFactory.createCOCTMT010000UV01ServiceDeliveryLocationLocation(rootPlace)
                        );
                    }

                    ((PRPAMT302011UV02Location2) location).setServiceDeliveryLocation(deliveryLocation);
                } else if(location instanceof PRPAMT401001UV02Location1) {

                    PRPAMT401001UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT401001UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {
                        // Here, as for the other 401 and 403 types, the place object is set as it
                        // is, without the factory step.
                        deliveryLocation.setLocation(rootPlace);
                    }

                    ((PRPAMT401001UV02Location1) location).setServiceDeliveryLocation(deliveryLocation);
                } else if(location instanceof PRPAMT401002UV02Location1) {

                    PRPAMT401002UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT401002UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {
                        deliveryLocation.setLocation(rootPlace);
                    }

                    ((PRPAMT401002UV02Location1) location).setServiceDeliveryLocation(deliveryLocation);
                } else if(location instanceof PRPAMT401003UV02Location1) {

                    PRPAMT401003UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT401003UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {
                        deliveryLocation.setLocation(rootPlace);
                    }

                    ((PRPAMT401003UV02Location1) location).setServiceDeliveryLocation(deliveryLocation);
                } else if(location instanceof PRPAMT401004UV02Location1) {

                    PRPAMT401004UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT401004UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {
                        deliveryLocation.setLocation(rootPlace);
                    }

                    ((PRPAMT401004UV02Location1) location).setServiceDeliveryLocation(deliveryLocation);
                } else if(location instanceof PRPAMT402001UV02Location1) {

                    PRPAMT402001UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT402001UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {
                        deliveryLocation.setLocation(
                                ObjectFactories.peconsumerObjectFactory.createCOCTMT010000UV01ServiceDeliveryLocationLocation(rootPlace)
                        );
                    }

                    ((PRPAMT402001UV02Location1) location).setServiceDeliveryLocation(deliveryLocation);
                } else if(location instanceof PRPAMT402002UV02Location1) {

                    PRPAMT402002UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT402002UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {
                        deliveryLocation.setLocation(
                                ObjectFactories.peconsumerObjectFactory.createCOCTMT010000UV01ServiceDeliveryLocationLocation(rootPlace)
                        );
                    }

                    ((PRPAMT402002UV02Location1) location).setServiceDeliveryLocation(deliveryLocation);
                } else if(location instanceof PRPAMT403001UV02Location1) {

                    PRPAMT403001UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT403001UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {
                        deliveryLocation.setLocation(rootPlace);
                    }

                    ((PRPAMT403001UV02Location1) location).setServiceDeliveryLocation(deliveryLocation);
                } else if(location instanceof PRPAMT403002UV02Location1) {

                    PRPAMT403002UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT403002UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {
                        deliveryLocation.setLocation(rootPlace);
                    }

                    ((PRPAMT403002UV02Location1) location).setServiceDeliveryLocation(deliveryLocation);
                } else if(location instanceof PRPAMT403004UV02Location1) {

                    PRPAMT403004UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT403004UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {
                        deliveryLocation.setLocation(rootPlace);
                    }

                    ((PRPAMT403004UV02Location1) location).setServiceDeliveryLocation(deliveryLocation);
                } else if(location instanceof PRPAMT403003UV02Location1) {

                    PRPAMT403003UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT403003UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {
                        deliveryLocation.setLocation(rootPlace);
                    }

                    ((PRPAMT403003UV02Location1) location).setServiceDeliveryLocation(deliveryLocation);
                } else if(location instanceof PRPAMT412001UV02Location1) {

                    PRPAMT412001UV02ServiceDeliveryLocation deliveryLocation = new PRPAMT412001UV02ServiceDeliveryLocation();

                    if(rootPlace != null) {
                        deliveryLocation.setLocation(
                                ObjectFactories.peconsumerObjectFactory.createCOCTMT010000UV01ServiceDeliveryLocationLocation(rootPlace)
                        );
                    }

                    ((PRPAMT412001UV02Location1) location).setServiceDeliveryLocation(deliveryLocation);
                }


                // Relies on the branch above having attached a service delivery location. SDLOC
                // and the caller's type code are written once here instead of in each branch, and
                // the code is set even when personLocationType is null.
                location.getServiceDeliveryLocation().setClassCode(RoleClassServiceDeliveryLocation.SDLOC);
                location.getServiceDeliveryLocation().setCode(personLocationType);

                // The id list grows only when an identifier is given, so a null argument never
                // becomes a null element.
                if(locationId != null) {
                    location.getId().add(locationId);
                }
            }
        } catch(Exception e) {
            // Wraps any exception from place building, reflection or the setters as the cause, so
            // callers handle one checked type.
            throw new InvalidFieldException(e);
        }

        // Either null because of the guard or a populated instance. A failure ends in the throw
        // above, so no partly built object is returned.
        return location;
    }
}
