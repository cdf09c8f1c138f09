/*
 * Base for group wrappers: it delegates the ApplGroup methods to the wrapped group. As a
 * Subscriber, it maintains two values derived from instance notifications. satisfiedLDDemand sums
 * the driving LD demand of live instances. A cache names the application with the smallest driving
 * LID demand among those with positive driving LD demand. The cache is updated incrementally when
 * applications are added and when instances are created or removed. It is marked stale when the
 * map changes, or when the cached application may no longer qualify. The next read then rescans
 * the whole group. The notification handlers dereference map, so setMap must be called before any
 * notification arrives.
 */
package com.ibm.apc.brain.mapping.applgroup;

import com.ibm.apc.brain.mapping.CapacityHelpers;
import com.ibm.apc.brain.mapping.PlaceMapInside;
import com.ibm.apc.brain.subscriber.Subscriber;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.util.Collection;
import java.util.Comparator;

public abstract class ApplGroupWrapperImpl implements ApplGroupWrapper, Subscriber {

    private static final long serialVersionUID = -7110762667479093932L;

    /**
     * Increased when an instance is created or has changed, and decreased when one is removed or
     * about to change, so a property change nets out to the new demand minus the old.
     */
    private float satisfiedLDDemand = 0.0f;

    protected PlaceMapInside map = null;

    //optimization
    private boolean needToReinitSmallest = false;
    /**
     * Cached candidate; null when no application qualifies or before the first scan.
     */
    private PrimName<PrimAppl>  unsatisfiedApplWithSmallestLIDdemand ; //kinda de-normalised :-(
    /**
     * Demand of the cached candidate. The Float.MAX_VALUE sentinel means any qualifying
     * application wins the first comparison.
     */
    private float smallestLIDDemand ;

    private final ApplGroup applGroup;


    public ApplGroupWrapperImpl( ApplGroup appGroup) {
        applGroup = appGroup;
        unsatisfiedApplWithSmallestLIDdemand = null;
        smallestLIDDemand = Float.MAX_VALUE;
        needToReinitSmallest = false;
    }

    
    /**
     * Creates a fresh wrapper through the factory over a duplicate of the wrapped group, then
     * copies the cache and the demand sum. The map reference is shared, not duplicated.
     */
    @Override
    public ApplGroupWrapper dup(){
        ApplGroupWrapperImpl copy;
        try{
            copy = (ApplGroupWrapperImpl) ApplGroupWrapperFactory.createApplWrapper( this.getInside().dup() );
        }catch (PlaceMapException p){
            copy = null;  //umm..hum
        }
        copy.unsatisfiedApplWithSmallestLIDdemand = unsatisfiedApplWithSmallestLIDdemand;
        copy.smallestLIDDemand = smallestLIDDemand;
        copy.satisfiedLDDemand = satisfiedLDDemand;
        copy.map = map;
        copy.needToReinitSmallest = needToReinitSmallest;
        return copy;
    }
    



	public void finalizer( PlaceMapInside map) {
		// empty, override as necessary
		
	}

	public ApplGroup getInside() {
        return applGroup;
    }

    public float getSatisfiedDemand() {
        return satisfiedLDDemand;
    }

    public PrimName<PrimAppl> getTopmostAppl() {
        Collection< PrimName<PrimAppl>> applList = applGroup.getApplications();
        return applList.size() > 0 ? applList.iterator().next() : null;
    }


    /**
     * Lazy: the full rescan runs only here, when an earlier event has marked the cache stale.
     */
    public PrimName<PrimAppl> getUnsatisfiedApplWithSmallestLIDdemand() {
        if (needToReinitSmallest)
            reinitSmallest();
        return unsatisfiedApplWithSmallestLIDdemand;
    }


    protected boolean willImprove(PlaceMapInside map,  Appl appl, Demand d, float extraCapacity ) {
        boolean rc = false;
        float gotLD = CapacityHelpers.getSatisfiedDemand( map.getPlaceMap(), appl, d );
        float currentUtility = appl.getUtilityFunction(). getUtility( gotLD );
        float newGotLD = gotLD + extraCapacity;
        rc = true;
        float newUtility = appl.getUtilityFunction(). getUtility( newGotLD );
        if ( newUtility > currentUtility  )
            rc = true;
        return rc;
    }



    /**
     * this is going to be awfully slow. Basic idea. if we've seen that the smallest was removed
     * from the list of applications via a remove(), then we set the needToReinit to true;
     * then, the next invocation will re-do a scan-like operation
     */
    private void reinitSmallest() {
    	// Resets first, so an empty group, or one with no positive LD demand, leaves the candidate
    	// null and the demand at MAX_VALUE.
    	unsatisfiedApplWithSmallestLIDdemand = null;
    	smallestLIDDemand = Float.MAX_VALUE;
        float lidDemand ;
        Appl appl;         float ldDemand;
        for ( PrimName<PrimAppl> appName : applGroup.getApplications()) {
            appl = map.getAppl( appName );
            lidDemand = appl.getDemand( map.getExtantDemands().getDrivingLIDdemand());
            ldDemand = appl.getDemand( map.getExtantDemands().getDrivingLDdemand());
            // The strict < keeps the first of equal demands. For example, LID demands 5, 3, 3 with
            // positive LD demand pick the second application, with 3.
            if (lidDemand< smallestLIDDemand && ldDemand > 0) {
                unsatisfiedApplWithSmallestLIDdemand = appName;
                smallestLIDDemand = lidDemand;
            }
        }
        needToReinitSmallest = false;
    }

    /**
     * Run on instance creation: if the cached application's LD demand is now zero or less, it no
     * longer qualifies, so the cache is only marked stale and not rescanned now.
     */
    private void removeAsSmallest(Appl appl) {
        if ( !needToReinitSmallest ) {
            PrimName<PrimAppl> name = appl.getName();
            float ldDemand = appl.getDemand( map.getExtantDemands().getDrivingLDdemand());
            if ( name.equals(unsatisfiedApplWithSmallestLIDdemand ) && ldDemand <= 0)
                    needToReinitSmallest = true;
        }
    }

    /**
     * Run on instance removal: the application can replace the cached one if it has positive LD
     * demand and a smaller LID demand, and the map allows it more instances.
     */
    private void createAsSmallest(Appl appl) {
        if ( !needToReinitSmallest ) {
            float ldDemand = appl.getDemand( map.getExtantDemands().getDrivingLDdemand());
            float lidDemand  = appl.getDemand(  map.getExtantDemands().getDrivingLIDdemand());
            if (!appl.getName().equals(unsatisfiedApplWithSmallestLIDdemand) && ldDemand > 0 
                    && lidDemand < smallestLIDDemand && map.canPlaceMoreInstances(appl)) {
                unsatisfiedApplWithSmallestLIDdemand = appl.getName();
                smallestLIDDemand = lidDemand;
            }
        }
    }


    @Override
    public String toString() {
        return applGroup.toString();
    }

    @Override
    public int hashCode() {
        return applGroup.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return applGroup.equals(o);
    }

    /**
     * With no map, demands cannot be read, so the cache is marked stale instead of compared.
     */
    public boolean addAppl(Appl appl) throws PlaceMapException {
        boolean rc = applGroup.addAppl(appl);
        if (rc && !needToReinitSmallest) {
            if (null != map) {
                float lidDemand = appl.getDemand( map.getExtantDemands().getDrivingLIDdemand() );
                float ldDemand = appl.getDemand( map.getExtantDemands().getDrivingLDdemand() );
                if (lidDemand < smallestLIDDemand && ldDemand > 0) {
                    unsatisfiedApplWithSmallestLIDdemand = appl.getName();
                    smallestLIDDemand = lidDemand;
                }
            } else
                needToReinitSmallest = true;
        }
        return rc;
    }

    /**
     * Removing the cached application, or removing anything while nothing is cached, marks the
     * cache stale; the name check happens only once a map is set.
     */
    public boolean delAppl(Appl appl) {
        boolean rc = applGroup.delAppl(appl) ;

        if (rc && ( null == unsatisfiedApplWithSmallestLIDdemand  || (null != map && unsatisfiedApplWithSmallestLIDdemand.equals(appl.getName())) ) ) 
            needToReinitSmallest = true;
        
        return rc;
    }

    public void setCappedLDDemand(float cappedLDDemand) {
        applGroup.setCappedLDDemand( cappedLDDemand);
    }

    public PrimName<PrimGrup> getName() {
        return applGroup.getName();
    }

    public Collection<PrimName<PrimAppl>> getApplications() {
        return applGroup.getApplications();
    }

    public float getCappedLDDemand() {
        return applGroup.getCappedLDDemand();
    }

    public Comparator<Appl> getComparator() {
        return applGroup.getComparator();
    }

    public Appl.ApplType getType() {
        return applGroup.getType();
    }

    // START: these methods are present so that we can get subscriber notifications
    public String getSubsName() {
        return getName().toString();
    }

    public void instAboutToBeCreated( ApplInstance inst) { /* no-op */ }
    //TODO need to replace removal() with "getUtilityOfKillingInstance"
    public void instAboutToBeRemoved( ApplInstance inst )  {   /* no-op */   }

    public void instAboutToBeCreated(CntrInstance instance ) {
    	// see ApplGroupSubscriber
    }
	public void instAboutToBeRemoved( CntrInstance instance )  {
		// see ApplGroupSubscriber

	}
	public void instHasBeenCreated( CntrInstance instance ) {
	}
	public void instHasBeenRemoved( CntrInstance instance ) {
	}

	public void instPropertiesAboutToChange( CntrInstance instance ) {
	    //noop
	}
	public void instPropertiesHaveChanged( CntrInstance instance ) {
        //noop

	}
	
	

	/**
	 * The cache check comes before the sum update, because the new instance may have left the
	 * cached application with no LD demand.
	 */
	public void instHasBeenCreated( ApplInstance inst) {
        removeAsSmallest( map.getAppl( inst.getPrimName()) );
        satisfiedLDDemand += inst.getDemand(map.getExtantDemands().getDrivingLDdemand());
    }
    public void instHasBeenRemoved( ApplInstance inst) {
        createAsSmallest( map.getAppl( inst.getPrimName()) );
        satisfiedLDDemand -= inst.getDemand(map.getExtantDemands().getDrivingLDdemand()); //assume it's nonzero
    }
    /**
     * Subtracts the old demand now; instPropertiesHaveChanged adds the new one back. For example,
     * an instance going from 4 to 6 in a sum of 10 gives 6, then 12.
     */
    public void instPropertiesAboutToChange( ApplInstance inst) {
        Appl appl = map.getAppl( inst.getPrimName());
        removeAsSmallest( appl );
        createAsSmallest( appl );
        satisfiedLDDemand -= inst.getDemand(map.getExtantDemands().getDrivingLDdemand()); // assume it's nonzero 
    }
    public void instPropertiesHaveChanged( ApplInstance inst) {
        satisfiedLDDemand += inst.getDemand(map.getExtantDemands().getDrivingLDdemand()); // assume it's nonzero 
    }
    // END: subscriber notifications

    public void setMap(PlaceMapInside map) {
    	// Identity check; the cached values were read from the old map's demands, so a new map
    	// forces a rescan on the next read.
    	if ( map != this.map ){
    		this.map = map;
    		this.needToReinitSmallest = true;            
        }
    }

}
