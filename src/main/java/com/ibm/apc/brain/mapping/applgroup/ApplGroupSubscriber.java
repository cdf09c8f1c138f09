/*
 * Relays application-instance notifications to the wrapper of the group that the instance's
 * application belongs to, found through the place map. Container-instance notifications, and the
 * "about to" notices for application creation and removal, do nothing. The map it holds must be
 * set before any relayed notification arrives, because every relay dereferences it. setMap also
 * rebinds each group wrapper to the same map.
 */
package com.ibm.apc.brain.mapping.applgroup;

import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.subscriber.Subscriber;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;

public class ApplGroupSubscriber implements Subscriber {
    protected PlaceMapInside map = null;

    public ApplGroupSubscriber(PlaceMapInside map) {
        setMap(map);
    }

    /**
     * Uses the fully qualified class name, so a subscriber manager can register at most one
     * instance of this class.
     */
    public String getSubsName() {
        return this.getClass().getName(); //ok, yes, i'm just that lazy..
    }

    public void instAboutToBeCreated( ApplInstance inst) { /* no-op */ }
    public void instAboutToBeRemoved( ApplInstance inst )  {   /* no-op */   }


    // forwards the notification to the wrapper of the instance's application group
    public void instHasBeenCreated( ApplInstance inst) {
        // Lookup chain: the instance's primary name gives the Appl, its group name gives the
        // wrapper, and the wrapper is cast to Subscriber. An unknown application name makes myAppl
        // null and the next line throws; a wrapper that is not a Subscriber gives a
        // ClassCastException.
        Appl myAppl = map.getAppl( inst.getPrimName());
        ((Subscriber) map.getApplGroupWrapper( myAppl.getApplGroupName() )).instHasBeenCreated( inst );
    }
    public void instHasBeenRemoved( ApplInstance inst) {
        Appl myAppl = map.getAppl( inst.getPrimName());
        ((Subscriber) map.getApplGroupWrapper( myAppl.getApplGroupName() )).instHasBeenRemoved( inst );
    }
    public void instPropertiesAboutToChange( ApplInstance inst) {
        Appl myAppl = map.getAppl( inst.getPrimName());
        ((Subscriber) map.getApplGroupWrapper( myAppl.getApplGroupName() )).instPropertiesAboutToChange( inst );
    }
    public void instPropertiesHaveChanged( ApplInstance inst) {
        Appl myAppl = map.getAppl( inst.getPrimName());
        ((Subscriber) map.getApplGroupWrapper( myAppl.getApplGroupName() )).instPropertiesHaveChanged( inst );
    }



    public void instAboutToBeCreated(CntrInstance instance ) {     }
	public void instAboutToBeRemoved( CntrInstance instance )  {     }

	public void instHasBeenCreated( CntrInstance instance ) { }
	public void instHasBeenRemoved( CntrInstance instance ) {  }

	public void instPropertiesAboutToChange( CntrInstance instance ) { }
	public void instPropertiesHaveChanged( CntrInstance instance ) {   }


    /**
     * Compares by identity, so passing the same map again skips the wrapper loop. Because the
     * field starts null, constructing with a null map does nothing here.
     */
    public void setMap(PlaceMapInside map) { 
    	if ( map != this.map ){
    		this.map = map;    		
    		for ( ApplGroupWrapper a : map.getApplGroupWrapperList())
    			a.setMap( map );
    	}
    } 

}
