/*
 * Keeps a registry of subscribers keyed by the name each one reports, and relays every lifecycle
 * event for application and container instances to all of them. Each event (property change,
 * creation, removal) has a "pre" and a "post" method for each of the two instance types, and each
 * method loops over the registered values in the map's iteration order. No notification methods
 * return values or catch errors. The registry is the only state, shared by the notification
 * methods and the add, remove, rebind and clear methods.
 */
package com.ibm.apc.brain.mapping;

import com.ibm.apc.brain.subscriber.Subscriber;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;

import java.util.Map;

public class SubscriberManager {
    /**
     * Keyed by getSubsName(), so only one subscriber per name can be registered; a later
     * subscriber with the same name is refused rather than replacing the first.
     */
    private final Map< String, Subscriber> thoseInterestedInChanges = GenericsHelpers.newLinkedHashMap();



    /**
     * An exception thrown by one subscriber leaves this loop, so subscribers later in iteration
     * order are not told about the event.
     */
    public void preChange( ApplInstance applInstance) {
        for (Subscriber sub : thoseInterestedInChanges.values()) {
            sub. instPropertiesAboutToChange( applInstance );
        }
    }
    public void preChange( CntrInstance cntrInstance) {
        for (Subscriber sub : thoseInterestedInChanges.values()) {
            sub. instPropertiesAboutToChange( cntrInstance );
        }
    }
    public void postChange( ApplInstance applInstance) {
        for (Subscriber sub : thoseInterestedInChanges.values()) {
            sub. instPropertiesHaveChanged( applInstance );
        }
    }
    public void postChange( CntrInstance cntrInstance) {
        for (Subscriber sub : thoseInterestedInChanges.values()) {
            sub. instPropertiesHaveChanged( cntrInstance );
        }
    }

    public void preCreation( ApplInstance applInstance) {
        for (Subscriber sub : thoseInterestedInChanges.values()) {
            sub. instAboutToBeCreated( applInstance );
        }
    }
    public void preCreation( CntrInstance cntrInstance) {
        for (Subscriber sub : thoseInterestedInChanges.values()) {
            sub. instAboutToBeCreated( cntrInstance );
        }
    }

    public void postCreation( ApplInstance applInstance) {
        for (Subscriber sub : thoseInterestedInChanges.values()) {
            sub. instHasBeenCreated( applInstance );
        }
    }
    public void postCreation( CntrInstance cntrInstance) {
        for (Subscriber sub : thoseInterestedInChanges.values()) {
            sub. instHasBeenCreated( cntrInstance );
        }
    }

    public void preRemoval( ApplInstance applInstance) {
        for (Subscriber sub : thoseInterestedInChanges.values()) {
            sub. instAboutToBeRemoved( applInstance );
        }
    }
    public void preRemoval( CntrInstance cntrInstance) {
        for (Subscriber sub : thoseInterestedInChanges.values()) {
            sub. instAboutToBeRemoved( cntrInstance );
        }
    }

    public void postRemoval( ApplInstance applInstance) {
        for (Subscriber sub : thoseInterestedInChanges.values()) {
            sub. instHasBeenRemoved( applInstance );
        }
    }
    public void postRemoval( CntrInstance cntrInstance) {
        for (Subscriber sub : thoseInterestedInChanges.values()) {
            sub. instHasBeenRemoved( cntrInstance );
        }
    }

    /**
     * Returns false for a null subscriber or a name that is already present; true only when the
     * subscriber was actually stored.
     */
    public boolean addSubscriber(Subscriber sub  ) {
        return addWorker(sub, thoseInterestedInChanges);
    }
    /**
     * Always returns true: null is ignored, and removeWorker reports true whether or not the name
     * was registered.
     */
    public boolean removeSubscriber(Subscriber sub  ) {
        boolean retVal = true;
        if ( null != sub )
            retVal = removeWorker(sub, thoseInterestedInChanges);
        return retVal;
    }

    /**
     * Hands the new map to every registered subscriber so each can rebind its own state; with no
     * subscribers this does nothing.
     */
    public void reinitAllSubscribers( PlaceMapInside map ) {
        if ( anySubscribers()) {
            for ( com.ibm.apc.brain.subscriber.Subscriber s : thoseInterestedInChanges.values() )
                s.setMap( map );
        }
    }



    private boolean anySubscribers() {
        return thoseInterestedInChanges.size() > 0;
    }



    /**
     * Subscribers are dropped without being notified.
     */
    public void removeAllSubscribers() {
        thoseInterestedInChanges.clear();
    }


    /**
     * Reads the name once and stores under it only if the key is absent, which gives the
     * first-registered-wins rule.
     */
    private <T extends Subscriber> boolean addWorker(T subscriber, Map<String, T> map) {
        boolean retVal = false;
        if (null != subscriber) {
            String name = subscriber.getSubsName();
            if (!map.containsKey(name)) {
                map.put(name, subscriber);
                retVal = true;
            }
        }
        return retVal;
    }



    /**
     * Removal is by name alone, so passing a different object that reports the same name removes
     * the registered one.
     */
    private <T extends Subscriber> boolean removeWorker(T subscriber, Map<String, T> map) {
        boolean retVal = true;
        if (null != subscriber)
            map.remove(subscriber.getSubsName());
        return retVal;
    }
}
