package com.ibm.apc.brain.mapping;

import com.ibm.apc.algorithms.LoadDistributionMultiGroup;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupSubscriber;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapper;
import com.ibm.apc.brain.mapping.applgroup.ApplGroupWrapperFactory;
import com.ibm.apc.brain.mapping.application.ApplWrapper;
import com.ibm.apc.brain.mapping.application.ApplWrapperFactory;
import com.ibm.apc.brain.mapping.application.instances.ApplInstanceWrapper;
import com.ibm.apc.brain.mapping.application.instances.ApplInstanceWrapperImpl;
import com.ibm.apc.brain.mapping.changes.change.impl.ApplInstDemandChangeImpl;
import com.ibm.apc.brain.mapping.changes.change.impl.StartApplInstChangeImpl;
import com.ibm.apc.brain.mapping.changes.change.impl.StartApplInstPreCreatedChangeImpl;
import com.ibm.apc.brain.mapping.changes.change.impl.StartCntrInstChangeImpl;
import com.ibm.apc.brain.mapping.changes.change.impl.StartCntrInstPreCreatedChangeImpl;
import com.ibm.apc.brain.mapping.changes.change.impl.StopApplInstChangeImpl;
import com.ibm.apc.brain.mapping.changes.change.impl.StopCntrInstChangeImpl;
import com.ibm.apc.brain.mapping.changes.pretext.impl.PretextApplImpl;
import com.ibm.apc.brain.mapping.changes.pretext.impl.PretextOverallPerformanceImpl;
import com.ibm.apc.brain.mapping.changes.pretext.impl.PretextScratchImpl;
import com.ibm.apc.brain.mapping.constraints.HowManyHelperUseful;
import com.ibm.apc.brain.mapping.container.CntrWrapper;
import com.ibm.apc.brain.mapping.container.CntrWrapperImpl;
import com.ibm.apc.brain.mapping.container.instances.CntrInstanceWrapper;
import com.ibm.apc.brain.mapping.container.instances.CntrInstanceWrapperImpl;
import com.ibm.apc.brain.utility.SystemUtility;
import com.ibm.apc.helpers.CollectionJoiner;
import com.ibm.apc.helpers.CollectionMunger;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.helpers.versioner.Versioner;
import com.ibm.apc.placemap.HowManyHelper;
import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.PlaceConfig;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplGroupLongRunning;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.changes.change.ApplInstDemandChange;
import com.ibm.apc.placemap.changes.change.Change;
import com.ibm.apc.placemap.changes.change.StartApplInstChange;
import com.ibm.apc.placemap.changes.change.StartCntrInstChange;
import com.ibm.apc.placemap.changes.change.StopApplInstChange;
import com.ibm.apc.placemap.changes.change.StopCntrInstChange;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.changes.pretext.PretextAppl;
import com.ibm.apc.placemap.collocation.CollocationRestrictions;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.demand.DemandFlavour;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.demand.ExtantDemands;
import com.ibm.apc.placemap.helpers.PlaceMapHelpers;
import com.ibm.apc.placemap.impl.artefacts.ApplInstanceFactory;
import com.ibm.apc.placemap.impl.artefacts.ApplLongRunningImpl;
import com.ibm.apc.placemap.impl.artefacts.CntrInstanceFactory;
import com.ibm.apc.placemap.impl.demand.DemandsImpl;
import com.ibm.apc.placemap.prim.helpers.PrimConverters;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;
import com.ibm.apc.placemap.prim.type.PrimType;
import com.ibm.apc.placemap.route.Route;
import com.ibm.ws.xd.placement.bizgrid.impl.UtilityFunctionLongRunning;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decorator class for a {@link PlaceMap} that provides caching of results of getSatisfiedDemand*() functions and of
 * some structural queries.
 * 
 * <p>In object-oriented terms, this class contains a {@link PlaceMap} and redefines some functions in {@link PlaceMap} in
 * such a way that the return results of these functions should be the same irrespective of whether a cache is in use
 * or not.</p>
 * 
 * <p>Anyone using this cache must call {@link PlaceMapInside#setDemandInternal setDemandInternal} instead of setting
 * demand directly on {@link ApplInstance}s returned from this object.</p>
 */
public class PlaceMapInside {
    private static final String fullClassName =
        PlaceMapInside.class.getName();

    private static final String className = null;

    private static final Logger logger =
        Logger.getLogger(fullClassName, PlaceConstants.RESOURCE_BUNDLE_NAME);

    private PlaceMap npm;
    
    private final Map<PrimName<PrimGrup>, ApplGroupWrapper> applGroupWrappers = GenericsHelpers.newLinkedHashMap();
    private final Map<PrimInstName<PrimCntr>, BLCIPacker> blciNodePackers = GenericsHelpers.newLinkedHashMap();

    private final PlaceMapDemandsCache demandsCache;
    private final PlaceMapInternalStructureCache structureCache;
    private final RemovedInstancesBucket removedBucket;
    
    private final SubscriberManager subs;

    private Versioner placeMapVersion;
    
    private int numberLRAppsAboutToComplete = 0;

    /**
     * Construct a decorated map, wrapping the given Placement Map.
     * 
     * @param npm
     */
    public PlaceMapInside(PlaceMap npm) {
        this(npm, null);
    }

    private PlaceMapInside(PlaceMap npm, Versioner version) {
        this.npm = npm;
        // The public constructor passes null and gets a fresh Versioner. The copy constructor
        // passes a version and so leaves this null until replaceContents installs a copy. That
        // keeps replaceContents' equal-version shortcut from skipping the first copy.
        this.placeMapVersion = (null == version) ? new Versioner() : null;

        this.subs = new SubscriberManager();
        // getExtantDemands reads through npm, so npm must be assigned before either cache is
        // built.
        this.demandsCache = new PlaceMapDemandsCache(this.getExtantDemands());
        this.structureCache = new PlaceMapInternalStructureCache(this.getExtantDemands());
        this.removedBucket = new RemovedInstancesBucket();
        
        try {
            // One wrapper per group in the wrapped map, keyed by group name. A PlaceMapException
            // is swallowed, leaving only the wrappers built before it.
            for (ApplGroup applGroup : this.getApplGroupList()) {
                ApplGroupWrapper applWrapper = ApplGroupWrapperFactory.createApplWrapper(applGroup);
                this.applGroupWrappers.put(applGroup.getName(), applWrapper);
            }
        } catch (PlaceMapException exc) {
            // we should never get here.
        }        
    }

    /**
     * Copy constructor. It starts on the same PlaceMap as the source, then replaceContents with
     * okayToDupNpms set swaps in a duplicate, so the copy does not share its PlaceMap with the
     * source. The ApplGroupSubscriber is added only after the replace, so the subscriber
     * reinitialisation inside replaceContents does not reach it.
     */
    private PlaceMapInside(PlaceMapInside npm) {
        this(npm.getPlaceMap(), npm.getVersion());

        this.replaceContents(npm, true);

        this.getSubscriberManager().addSubscriber(new ApplGroupSubscriber(this));
    }

    /**
     * Create a clone of this potentially inside-upgraded place map.
     * 
     * @return a copy.
     */
    public PlaceMapInside dup() {
        return new PlaceMapInside(this);
    }
    
    /**
     * Clears our demand cache and marks the structure cache and the PlaceMap's own caches as
     * stale. The version is left unchanged.
     */
    public void emptyCaches() {
    	demandsCache.reset();
    	structureCache.yourCachesAreProbablyInvalid();
    	npm.yourCachesAreProbablyInvalid();
    }
    
    /**
     * Replace the contents of this map object with that of the given inside-upgraded map.
     * 
     * @param newNpm a valid place map object.
     */
    public void replaceContents(PlaceMapInside newNpm) {
        this.replaceContents(newNpm, false);
    }
    
    /**
     * With okayToDupNpms set, the other map's PlaceMap is duplicated. Otherwise our own PlaceMap
     * has the other's contents copied into it, so anyone holding our PlaceMap keeps the same
     * object.
     */
    private void replaceContents(PlaceMapInside newNpm, boolean okayToDupNpms) {
        if (newNpm == this) {
            return;
        }

        // Equal versions mean no change since the maps were last equal, so the copy is skipped. A
        // null version here never takes this shortcut.
        if (null != this.placeMapVersion && this.placeMapVersion.equals(newNpm.placeMapVersion)) {
            if (logger.isLoggable(Level.FINER)) {
                logger.logp(Level.FINER, className, "replaceContents",
                    "Suppressing replace: versions equivalent.");
            }
            return;
        }

        // Either take a copy of their place map or copy their contents into ours.
        if (okayToDupNpms) {
            this.npm = newNpm.npm.dup();
        } else {
            this.npm.replaceContents(newNpm.npm);
        }
        // Done in both branches so the PlaceMap, whether duplicated or refilled, refers to this
        // wrapper.
        this.npm.setContainingMap(this);
        // Our version becomes a copy of theirs, not a shared object, so later bumps on either map
        // stay separate.
        this.placeMapVersion = new Versioner(newNpm.placeMapVersion);

        this.numberLRAppsAboutToComplete = newNpm.numberLRAppsAboutToComplete;
        
        /* We need to replace our cache structure with theirs, which will completely ignore our caches and then
         * replace them with their own.
         */
        this.structureCache.replaceContents(newNpm.structureCache);

        this.removedBucket.replaceContents(newNpm.removedBucket);
        
        // Packers are keyed by node and were built against this map's old contents. They are
        // dropped here and rebuilt on demand by getBLCIPacker.
        this.blciNodePackers.clear();

        this.demandsCache.replaceContents(newNpm.demandsCache);
        
        // complete replace of the group wrappers.
        this.applGroupWrappers.clear();
        // Each wrapper is duplicated and rebound to this map, so the two maps never share group
        // wrappers. reinitAllSubscribers runs only after every cache and wrapper above has been
        // replaced.
        for (ApplGroupWrapper a : newNpm.applGroupWrappers.values()) {
            ApplGroupWrapper b = (ApplGroupWrapper)(a.dup());
            this.applGroupWrappers.put(b.getName(), b);
            b.setMap(this);
        }
        
        // the remaining caches are rebuilt by having the subscribers reinitialize themselves.
        this.getSubscriberManager().reinitAllSubscribers(this);
    }

    public ApplWrapper getApplWrapper(PrimName<PrimAppl> applName) {
        Appl appl = this.getAppl(applName);
        if (null == appl) {
            return null;
        }

        ApplWrapper applWrapper = ApplWrapperFactory.createApplWrapper(appl);
        return applWrapper;
    }

    public CntrWrapper getCntrWrapper(PrimName<PrimCntr> cntrName) {
        Cntr cntr = this.getCntr(cntrName);
        if (null == cntr) {
            return null;
        }

        return new CntrWrapperImpl(cntr);
    }

    public ApplInstanceWrapper getApplInstWrapper(PrimInstName<PrimAppl> applInstName) {
        ApplInstance applInst = this.getApplInst(applInstName);
        if (null == applInst) {
            return null;
        }

        return new ApplInstanceWrapperImpl(applInst);
    }

    public CntrInstanceWrapper getCntrInstWrapper(PrimInstName<PrimCntr> cntrInstName) {
        CntrInstance cntrInst = this.getCntrInst(cntrInstName);
        if (null == cntrInst) {
            return null;
        }

        return new CntrInstanceWrapperImpl(cntrInst);        
    }
    
    public ApplGroupWrapper getApplGroupWrapper(PrimName<PrimGrup> applGroupName) {
        return this.applGroupWrappers.get(applGroupName);
    }

    public Collection<ApplGroupWrapper> getApplGroupWrapperList() {
        return this.applGroupWrappers.values();
    }
    
    public SubscriberManager getSubscriberManager() {
        return this.subs;
    }

    public Collection<CntrInstance> getBottomLevelCntrInstsApplCouldRunAbove(Appl appl) {
        List<CntrInstance> retVal = GenericsHelpers.newArrayList();

        for (CntrInstance cntrInst : this.getCntrInstBottomList()) {
            if (CapacityHelpers.canApplRunAboveBLCI(this.getPlaceMap(), appl, cntrInst)) {
                retVal.add(cntrInst);
            }
        }

        return Collections.unmodifiableCollection(retVal);
    }

    /**
     * This finds all {@link Cntr}s of which at least one more instance would be allowed in the given {@link Cntr},
     * neglecting demand.
     * 
     * @param cntr the containing {@link Cntr}.
     * @return an unmodifiable collection of those {@link Cntr}s.
     */
    public Collection<Cntr> getCntrsThatAreAllowedToRunInCntr(Cntr cntr) {
        Collection<Cntr> retVal = GenericsHelpers.newArrayList();
        
        for (Cntr cntrIter : this.getCntrList()) {
            // A current count of 0 is passed, so any container type whose max in cntr is above
            // zero qualifies.
            HowManyHelper myHowMany = this.howManyNeededForMinMaxInCntr(cntrIter, cntr, 0);
            if (myHowMany.howManyStartable() > 0) {
                retVal.add(cntrIter);
            }
        }

        return Collections.<Cntr>unmodifiableCollection(retVal);
    }

    /**
     * Returns all {@link Route}s from the given {@link PrimName} of a {@link Cntr} to the given {@link PrimName}
     * of a destination {@link Cntr}.  This function manages a cache from which it returns the requested values to
     * avoid recomputing them from scratch every time they're needed.
     * 
     * @param myCntrName
     * @param destCntrName
     * @return a Collection of {@link Route}s as above.
     */
    public Collection<Route> getRoutesFromCntrToCntr(PrimName<PrimCntr> myCntrName, PrimName<PrimCntr> destCntrName) {
        return this.structureCache.getRoutesFromCntrToCntr(myCntrName, destCntrName, this);
    }
 
    /**
     * Get the current 'version' of {@link PlaceMap}.  It will change whenever anything is changed in the {@link PlaceMap}
     * and thereby provides a hint as to whether two {@link PlaceMap}s /might/ be the same.  This is useful to avoid
     * actually doing the comparison between two {@link PlaceMap}s if they are likely to already be the same thing,
     * based on having the same {@link Versioner}s.
     *  
     * @return a copy of our current {@link Versioner}
     */
	public Versioner getVersion() {
		// Returns a copy so callers cannot bump this map's version through it.
		return this.placeMapVersion.dup();
	}

	/**
	 * Returns the bucket of instances that have been removed from this map and may be reused when starting new ones.
	 * The caller must not modify it.
	 * 
	 * @return the removed instances bucket.
	 */
	public RemovedInstancesBucket getRIB() {
		return this.removedBucket;
	}
	
	/**
	 * Is our version the same as the other guy's?
	 * 
	 * @param otherVersion
	 * @return true if the two versions say they're the same.
	 */
	public boolean isVersionSameAs(Versioner otherVersion) {
		return otherVersion.equals(this.placeMapVersion);
	}

	/**
	 * Find the {@link CntrInstance} names that contain instances of the given {@link Appl}.
	 * 
	 * @param applName the {@link Appl} whose {@link ApplInstance ApplInstances} we want to find.
	 * 
	 * @return The names of the containing {@link CntrInstance}s.
	 */
    public Collection<PrimInstName<PrimCntr>> getCntrInstsContainingAppl(PrimName<PrimAppl> applName) {
        // A set, so each container instance appears once, however many instances it holds.
        Collection<PrimInstName<PrimCntr>> retVal = GenericsHelpers.newLinkedHashSet();

        for (PrimInstName<PrimAppl> applInstName : this.getApplInstNames(applName)) {
            ApplInstance applInst = this.getApplInst(applInstName);
            
            retVal.add(applInst.getContainingInstName());
        }

        return retVal;
    }

    private Collection<CntrInstance> getCntrInstsContainingApplNonMaintenance(PrimName<PrimAppl> applName) {
        Collection<CntrInstance> retVal = GenericsHelpers.newLinkedHashSet();

        Collection<PrimInstName<PrimAppl>> applInstNames = this.getApplInstNames(applName);
        if (null != applInstNames) {
            for (PrimInstName<PrimAppl> applInstName : applInstNames) {
                ApplInstance applInst = this.getApplInst(applInstName);

                if (!this.isInMaintenanceMode(applInstName)) {
                    retVal.add(this.getCntrInst(applInst.getContainingInstName()));
                }
            }
        }

        return retVal;
    }

    /**
     * Find the bottom-level {@link CntrInstance}s that have instances of the given {@link Appl} above them.
     * 
     * @param applName the {@link Appl} whose {@link ApplInstance ApplInstances} we want to find.
     * 
     * @return The bottom-level {@link CntrInstance}s.
     */
    public Collection<CntrInstance> getBottomCntrInstsWithApplAbove(PrimName<PrimAppl> applName) {
        Collection<CntrInstance> retVal = GenericsHelpers.newLinkedHashSet();

        for (PrimInstName<PrimCntr> cntrInstName : this.getCntrInstsContainingAppl(applName)) {
            retVal.add(this.getCntrInst(this.getBottomCntrInstance(cntrInstName)));
        }

        return retVal;
    }

    private Collection<CntrInstance> getBottomCntrInstsWithApplAboveNonMaintenance(PrimName<PrimAppl> applName) {
        Collection<CntrInstance> retVal = GenericsHelpers.newLinkedHashSet();

        for (CntrInstance cntrInst : this.getCntrInstsContainingApplNonMaintenance(applName)) {
            retVal.add(this.getCntrInst(this.getBottomCntrInstance(cntrInst.getInstName())));
        }

        return retVal;
    }

    /**
     * This is a hook that should be used for any code that just wants the satisfied demand from an {@link Appl} bound
     * to a {@link Demand}.  {@link PlaceMapInside#setDemandInternal setDemandInternal} and related functions will
     * automatically keep the cache up-to-date when that value changes.
     * 
     * @param applName
     * @param demand
     * @return a float corresponding to the satisfied demand from the given {@link Appl}, bound to the given {@link Demand}s
     */
    public float getSatisfiedDemandAppl(PrimName<PrimAppl> applName, Demand demand) {
        return this.demandsCache.getSatisfiedDemandApplRecache(demand, applName, this.getPlaceMap());
    }

    /**
     * This is a hook that should be used for any code that just wants the satisfied demand from an {@link ApplGroup} bound
     * to a {@link Demand}.  {@link PlaceMapInside#setDemandInternal setDemandInternal} and related functions will
     * automatically keep the cache up-to-date when that value changes.
     * 
     * @param applGrpName
     * @param demand
     * @return a float corresponding to the satisfied demand from the given {@link ApplGroup}, bound to the given {@link Demand}s
     */
    public float getSatisfiedDemandGrup(PrimName<PrimGrup> applGrpName, Demand demand) {
        return this.demandsCache.getSatisfiedDemandGrupRecache(demand, applGrpName, this.getPlaceMap());
    }

    public int getNumApplInsts(PrimName<PrimAppl> applName) {
        return this.getApplInstNames(applName).size();
    }

    public int getNumBottomLevelCntrInstancesPlacedUpon(PrimName<PrimAppl> applName) {
        return this.getBottomCntrInstsWithApplAbove(applName).size();
    }

    private int getNumBottomLevelCntrInstancesPlacedUponNonMaintenance(PrimName<PrimAppl> applName) {
        return this.getBottomCntrInstsWithApplAboveNonMaintenance(applName).size();
    }

    public int getNumApplInstsAboveCntrInstNonMaintenance(CntrInstance cntrInst, Appl appl) {
        return this.getApplInstsAboveCntrInstNonMaintenance(cntrInst, appl).size();
    }

    public int getNumApplInstsInCntrInstNonMaintenance(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimAppl> applName) {
        return this.getApplInstsInCntrInstNonMaintenance(cntrInstName, applName).size();
    }

    public Collection<PrimInstName<PrimAppl>> getApplInstsInCntrInstNonMaintenance(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimAppl> applName) {
        Collection<PrimInstName<PrimAppl>> retVal = GenericsHelpers.newArrayList();
        
        for (PrimInstName<PrimAppl> applInstName : this.getApplInstNamesInCntrInstName(cntrInstName, applName)) {
            if (!this.isInMaintenanceMode(applInstName)) {
                retVal.add(applInstName);
            }
        }

        return Collections.<PrimInstName<PrimAppl>>unmodifiableCollection(retVal);
    }
    
    private int getNumApplInstsInCntrInst(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimAppl> applName) {
        return this.getApplInstNamesInCntrInstName(cntrInstName, applName).size();
    }

    private int getNumApplInstsInCntrInst(CntrInstance cntrInst) {
        int retVal = 0;

        Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> applMap = this.getApplInstNamesInCntrInstName(cntrInst.getInstName());
        for (Collection<PrimInstName<PrimAppl>> coll : applMap.values()) {
            retVal += coll.size();
        }

        return retVal;
    }

    private int getNumCntrInstsInCntrInst(CntrInstance cntrInst) {
        int retVal = 0;

        Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> cntrMap = this.getCntrInstNamesInCntrInstName(cntrInst.getInstName());
        for (Collection<PrimInstName<PrimCntr>> coll : cntrMap.values()) {
            retVal += coll.size();
        }

        return retVal;
    }

    private Collection<ApplInstance> getApplInstsNonMaintenance(PrimName<PrimAppl> applName) {
        Collection<ApplInstance> retVal = GenericsHelpers.newLinkedHashSet();

        for (PrimInstName<PrimAppl> applInstName : this.getApplInstNames(applName)) {
            ApplInstance applInst = this.getApplInst(applInstName);

            if (!this.isInMaintenanceMode(applInstName)) {
                retVal.add(applInst);
            }
        }

        return Collections.<ApplInstance>unmodifiableCollection(retVal);
    }

    public Collection<PrimInstName<PrimCntr>> getBottomCntrInstsWithAppl(PrimName<PrimAppl> applName) {
        Collection<PrimInstName<PrimCntr>> retVal = GenericsHelpers.newLinkedHashSet();

        for (PrimInstName<PrimAppl> applInstName : this.getApplInstNames(applName)) {
            retVal.add(this.getBottomCntrInstance(applInstName));
        }

        return Collections.<PrimInstName<PrimCntr>>unmodifiableCollection(retVal);
    }

    /**
     * @param cntrInst
     * @return all {@link ApplInstance}s above <tt>cntrInst</tt>
     */
    public Collection<ApplInstance> getApplInstsAboveCntrInst(CntrInstance cntrInst) {
        Collection<PrimInstName<PrimAppl>> applInsts = this.getApplInstsAboveCntrInst(cntrInst.getInstName());
        return PlaceMapHelpers.convertApplInstNamesToApplInsts(this.getPlaceMap(), applInsts);
    }

    /**
     * @param cntrInst
     * @return an unmodifiable Collection of all {@link Appl}s for which {@link ApplInstance}s are above <tt>cntrInst</tt>
     */
    public Collection<Appl> getApplsAboveCntrInst(CntrInstance cntrInst) {
        return this.getApplsInApplInsts(this.getApplInstsAboveCntrInst(cntrInst));
    }

    /**
     * Wrapper of {@link PlaceMap#getApplInstsAboveCntrInst(PrimInstName, PrimName) getApplInstsAboveCntrInst()}
     * 
     * @param cntrInst
     * @param appl
     * @return
     */
    public Collection<ApplInstance> getApplInstsAboveCntrInst(CntrInstance cntrInst, Appl appl) {
        Collection<PrimInstName<PrimAppl>> applInsts = this.getApplInstsAboveCntrInst(cntrInst.getInstName(), appl.getName());
        return PlaceMapHelpers.convertApplInstNamesToApplInsts(this.getPlaceMap(), applInsts);
    }

    /**
     * Wrapper of {@link PlaceMap#getCntrInstsAboveCntrInst(PrimInstName, PrimName)  getCntrInstsAboveCntrInst()}
     * 
     * @param cntrInst
     * @param cntr
     * @return
     */
    public Collection<CntrInstance> getCntrInstsAboveCntrInst(CntrInstance cntrInst, Cntr cntr) {
        Collection<PrimInstName<PrimCntr>> cntrInsts = this.getCntrInstsAboveCntrInst(cntrInst.getInstName(), cntr.getName());
        return PlaceMapHelpers.convertCntrInstNamesToCntrInsts(this.getPlaceMap(), cntrInsts);
    }

    
    public int getNumApplInstsAboveCntrInst(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimAppl> applName) {
        return this.getApplInstsAboveCntrInst(cntrInstName, applName).size();
    }
    
    public Collection<ApplInstance> getApplInstsAboveCntrInstNonMaintenance(CntrInstance cntrInst, Appl appl) {
        Collection<ApplInstance> retVal = GenericsHelpers.newLinkedHashSet();

        for (PrimInstName<PrimAppl> applInstName : this.getApplInstsAboveCntrInst(cntrInst.getInstName(), appl.getName())) {
            if (!this.isInMaintenanceMode(applInstName)) {
                retVal.add(this.getApplInst(applInstName));
            }
        }

        return Collections.<ApplInstance>unmodifiableCollection(retVal);
    }

    /**
     * Leaf level call to get CntrInsts directly in a given CntrInst.  The Collection returned is unmodifiable.
     * 
     * @param cntrInst
     * @return a {@link Collection} of {@link PrimInstName} objects of {@link CntrInstance}s.
     */
    public Collection<PrimInstName<PrimCntr>> getCntrInstsInCntrInst(CntrInstance cntrInst) {
        Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> cntrInstNamesMap = this.getCntrInstNamesInCntrInstName(cntrInst.getInstName());

        // Joins the per-type collections into one view.
        Collection<PrimInstName<PrimCntr>> cntrInstNames = GenericsHelpers.newCollectionJoiner();
        for (Collection<PrimInstName<PrimCntr>> cntrInstNamesColl : cntrInstNamesMap.values()) {
            cntrInstNames.addAll(cntrInstNamesColl);
        }

        return Collections.unmodifiableCollection(cntrInstNames);
    }

    /**
     * @return number of long running applications about to complete that are currently placed.
     */
    public int getNumberLRAppsAboutToComplete() {
        return this.numberLRAppsAboutToComplete;
    }

    /**
     * Collocation is checked against every appl above the bottom-level node, not only those in
     * cntrInstName.
     */
    private boolean canApplCollocateWithAllApplsConnectedToCntrInst(PrimName<PrimAppl> applName, PrimInstName<PrimCntr> cntrInstName) {
	    // collect the names of all appls above the bottom-level cntr inst for the collocation check.
	    Collection<PrimName<PrimType>> cntrAndApplNames = GenericsHelpers.newCollectionMunger(
	        this.getApplsAboveCntrInst(this.getCntrInst(this.getBottomCntrInstance(cntrInstName))),
	        new CollectionMunger.CollectionMunge<PrimName<PrimType>, Appl>() {
	            public PrimName<PrimType> mungeOneItem(Appl appl) {
	                return PrimConverters.downConvertPrimName(appl.getName());
	            }
	        }
	    );
	    
	    return this.getCollocationRestrictions().canCollocate(PrimConverters.downConvertPrimName(applName), cntrAndApplNames);
	}

    /**
	 * A reasonably cheap function for an appl to determine whether or not it can run in container <b>right now</b>.
	 * 
	 * @param appl
	 * @param cntrInst
	 * @return
	 */
	private boolean canApplRunInCntrInstNow(Appl appl, CntrInstance cntrInst) {
		boolean retVal = false;

		// first check to make sure it's physically capable:
		if (CapacityHelpers.canApplRunInCntrInst(this.getPlaceMap(), appl, cntrInst)) {
			// Checks run in this order: physical capacity, room for one more instance in this
			// container, each load-independent demand against available capacity, collocation,
			// capacity for at least the appl's minimum LD demand, then the overall and node
			// maximums.
			boolean allsAreWell = true; // be optimistic
			Demand ld = this.getExtantDemands().getDrivingLDdemand();
			float howMuch = 0;
			if (this.howManyNeededForMinMaxInCntr(appl, cntrInst).howManyStartable() > 0) {
				// there is room for another instance in this container; check load-independent demands.
				for (Map.Entry<Demand,Float> oneDemand : appl.getDemands().entryIterable()) {
					Demand d = oneDemand.getKey();
					Float value = oneDemand.getValue();

					if (null == value || DemandFlavour.LOAD_INDEPENDENT != d.getFlavour()) {
						continue;
					}
					
					float appldemand = value.floatValue();
					float capacity = CapacityHelpers.getEffectiveAvailableCapacity(this.getPlaceMap(), cntrInst, d);
					// An appl demand of zero or less never fails this check.
					if (appldemand > 0 && appldemand > capacity) {
						allsAreWell = false;
						break;
					}
				}				
				
		        // ensure we can collocate
				if (allsAreWell && this.canApplCollocateWithAllApplsConnectedToCntrInst(appl.getName(), cntrInst.getInstName())) {
				    // do we have room for at least minimal LD demand?
					allsAreWell = false;
					howMuch = CapacityHelpers.getEffectiveAvailableCapacityForVirt(this.getPlaceMap(), cntrInst, ld);
					if (howMuch >= appl.getMinLDdemand()) {
						allsAreWell = true;

						// max instances allow another for this appl?
						allsAreWell = allsAreWell && this.howManyNeededForMinMaxOverall(appl).howManyStartable() > 0;

						// max nodes allow another for this appl?
						allsAreWell = allsAreWell && this.howManyNeededForMinMaxNodes(appl).howManyStartable() > 0;
					}
				} else {
					allsAreWell = false;
				}
			} else {
				allsAreWell = false;
			}
			
			if (allsAreWell) {
				retVal = true;
			}
		}

		return retVal;
	}

    /**
     * Get the demand satisfied for a given {@link Appl} as a function of a given {@link Demand} subtracted
     * from the total demand for that same {@link Appl}.
     * 
     * @param applName
     * @param demand
     * @return the amount of the given demand that isn't satisfied.
     */
    public float getUnsatisfiedDemand(PrimName<PrimAppl> applName, Demand demand) {
		// Satisfied demand comes from the cache, so it is only as current as setDemandInternal
		// keeps it.
		return this.getAppl(applName).getDemand(demand) - this.getSatisfiedDemandAppl(applName, demand);
	}

    public float getTotalSatisifiedLDDemand() {
        float retVal = 0;

        for (ApplInstance applInst : this.getApplInstList()) {
            retVal += applInst.getDemand(this.getExtantDemands().getDrivingLDdemand());
        }

        return retVal;
    }

    public float getTotalUnsatisifiedLDDemand() {
		float total = getTotalSatisifiedLDDemand();

		float demand = 0;
		for (Appl appl : this.getApplList()) {
			demand += appl.getDemand(this.getExtantDemands().getDrivingLDdemand());
		}
		
		return demand - total;
	}

    /**
     * Returns null when no appl has positive unsatisfied demand. Satisfied demand is summed here
     * from the instances, not taken from the cache.
     */
    public PrimName<PrimAppl> getApplWithLargestUnsatisfiedDemand() {
		Map<PrimName<PrimAppl>,Float> results = GenericsHelpers.newHashMap();
		
		for (ApplInstance applInst : this.getApplInstList()) {
			PrimName<PrimAppl> applName = applInst.getPrimName();
			
			Float myFloat = results.get(applName);
			
		    float loadDistributed = (null == myFloat) ? 0 : myFloat.floatValue();
		
			loadDistributed += applInst.getDemand(this.getExtantDemands().getDrivingLDdemand());
		
			results.put(applName, new Float(loadDistributed));
		}
	
		PrimName<PrimAppl> max = null;
		float maxVal = 0;
		
		for (Appl appl : this.getApplList()) {
			PrimName<PrimAppl> applName = appl.getName();
			
			Float myFloat = results.get(applName);
			
			float loadDistributed;
			
			if (null != myFloat) {
				loadDistributed = myFloat.floatValue();
			} else {
				loadDistributed = 0;
			}

			float myLoad = appl.getDemand(this.getExtantDemands().getDrivingLDdemand()) - loadDistributed;

			if (myLoad > maxVal) {
				max = applName;
				maxVal = myLoad;
			}
		}

		return max;
	}

	/**
	 * @param ld
	 * @return true if any {@link Appl} has unsatisfied demand of the given kind.
	 */
	public boolean areAnyUnsatisifedLDdemandAppls(Demand ld) {
		boolean retVal = false;

		for (Appl appl : this.getApplList()) {
			if (this.getUnsatisfiedDemand(appl.getName(), ld) > 0) {
				retVal = true;
				break;
			}
		}
		
		return retVal;
	}

	/**
	 * Whether the resources are known to be sufficient; this is never determined here.
	 * 
	 * @return always false.
	 */
	public boolean isSufficient() {
		return false;
	}
	
    /**
     * Static helper for {@link #isBetterThan(PlaceMapInside, PlaceMapInside)} that dumps utility for debugging purposes.
     * 
     * @param map
     * @param utility
     * @param methodName
     */
    private static void dumpUtility(PlaceMapInside map, Map<PrimName<PrimAppl>, Float> utility, String methodName) {
        Demand loadDemand = map.getExtantDemands().getDrivingLDdemand();

        for (Map.Entry<PrimName<PrimAppl>, Float> entry : utility.entrySet()) {
            Appl genericAppl = map.getAppl(entry.getKey());

            if (Appl.ApplType.LONG_RUNNING == genericAppl.getType()) {
                ApplLongRunningImpl appl = (ApplLongRunningImpl)genericAppl;
                ApplGroupLongRunning applGroup = (ApplGroupLongRunning)map.getApplGroup(appl.getApplGroupName());
                UtilityFunctionLongRunning utilFunc = appl.getUtilityFunctionLR();
                long tt = applGroup.getControlCycleLength();
                utilFunc.advanceTime(tt);

                if (0.0f != map.getSatisfiedDemandAppl(appl.getName(), loadDemand)) {
                    float saveCpuCyclesConsumedSoFar = appl.getCpuTimeConsumedSoFar();
                    utilFunc.setCpuTimeConsumedThusFar(
                        saveCpuCyclesConsumedSoFar + (long)map.getSatisfiedDemandAppl(appl.getName(), loadDemand) * applGroup.getControlCycleLength());
                    logger.logp(Level.FINEST, className, methodName, "    " + entry.getKey() + " : " + entry.getValue() + " (for allocation in next cycle: " + utilFunc.getAllocation(entry.getValue()) + ")");
                    utilFunc.setCpuTimeConsumedThusFar(saveCpuCyclesConsumedSoFar);
                } else {
                    logger.logp(Level.FINEST, className, methodName, "    " + entry.getKey() + " : " + entry.getValue() + " (for allocation in next cycle: " + utilFunc.getAllocation(entry.getValue()) + ")");
                }
                // step the time back again
                utilFunc.advanceTime(0-tt);
            } else {
                logger.logp(Level.FINEST, className, methodName, "    " + entry.getKey() + " : " + entry.getValue());
            }                
        }
    }
    
    /**
     * The tests run in this order. A null other map makes this one better. The same object, or an
     * equal version, is never better. Next comes the SystemUtility comparison. On a utility tie,
     * total demand is compared if DEMANDALSO is on. After that, the map with fewer placement
     * changes from originalMap wins. A full tie returns false.
     */
    public boolean isBetterThan(PlaceMapInside otherMap, PlaceMapInside originalMap) {
        boolean retVal = false; // be pessimistic

        if (null == otherMap) {
            retVal = true;
        } else if (otherMap == this) {
            retVal = false;
        } else if (this.placeMapVersion.equals(otherMap.placeMapVersion)) {
            if (logger.isLoggable(Level.FINER)) {
                logger.logp(Level.FINER, className, "isBetterThan",
                    "Suppressing comparison: versions equivalent.");
            }
            retVal = false;
        } else {
            SystemUtility thisUtility = new SystemUtility();
            thisUtility.initializeFromMap(this.getPlaceMap());

            SystemUtility thatUtility = new SystemUtility();
            thatUtility.initializeFromMap(otherMap.getPlaceMap());

            if (logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, className, "isBetterThan",
                    "Comparing thisUtility with thatUtility, sorted utility dumps follow.");
                Map<PrimName<PrimAppl>, Float> myUtility = thisUtility.getSortedUtilitiesForPrinting();
                logger.logp(Level.FINEST, className, "isBetterThan", "  thisUtility:");
                dumpUtility(this, myUtility, "isBetterThan");
                logger.logp(Level.FINEST, className, "isBetterThan", "    Average: " + thisUtility.getAverageUtility());
                logger.logp(Level.FINEST, className, "isBetterThan", "    # complete jobs: " + thisUtility.getCompletedJobs());
                Map<PrimName<PrimAppl>, Float> theirUtility = thatUtility.getSortedUtilitiesForPrinting();
                logger.logp(Level.FINEST, className, "isBetterThan", "  thatUtility:");
                dumpUtility(otherMap, theirUtility, "isBetterThan");
                logger.logp(Level.FINEST, className, "isBetterThan", "    Average: " + thatUtility.getAverageUtility());
                logger.logp(Level.FINEST, className, "isBetterThan", "    # complete jobs: " + thatUtility.getCompletedJobs());
            }

            int betterCriteria = thisUtility.compareTo(thatUtility);
            int jobCompletionCriteria = thisUtility.checkIfJopCompletionCriteriaApplies(thatUtility);
            if (betterCriteria > 0) {
                retVal = true;
                // jobCompletionCriteria only chooses the log message; the result comes from
                // betterCriteria alone.
                if (jobCompletionCriteria != 0) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.logp(Level.FINER, className, "isBetterThan", "this is better than that (by job completion criteria).");
                    }
                } else {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.logp(Level.FINER, className, "isBetterThan", "this is better than that (by utility comparision).");
                    }
                }
            } else if (betterCriteria < 0) {
                retVal = false;
                if (jobCompletionCriteria != 0) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.logp(Level.FINER, className, "isBetterThan", "that is better than this (by job completion criteria).");
                    }
                } else {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.logp(Level.FINER, className, "isBetterThan", "that is better than this (by utility comparision).");
                    }
                }
            } else {
                // Utilities tie; compare demand, but only if that's switched on.
                boolean utilityTiesToo = false;

                if (this.getConfig().DEMANDALSO().getValue()) {
                    // Each instance's driving LD demand is rounded up before summing, and the
                    // totals must differ by more than 1.0. Example: 2.3 and 4.1 sum to 3 + 5 = 8;
                    // against 7 the difference is exactly 1, so it counts as a tie.
                    float demandTolerance = 1.0f;
                    float thisDemandFloat = 0;
                    for (ApplInstance applInst : this.getApplInstList()) {
                        thisDemandFloat += Math.ceil(applInst.getDemand(this.getExtantDemands().getDrivingLDdemand()));
                    }
                    float thisDemand = thisDemandFloat;
                    thisDemandFloat = 0;
                    for (ApplInstance applInst : otherMap.getApplInstList()) {
                        // otherMap's instances are read with this map's driving LD demand.
                        thisDemandFloat += Math.ceil(applInst.getDemand(this.getExtantDemands().getDrivingLDdemand()));
                    }
                    float thatDemand = thisDemandFloat;
                    float diff = (thisDemand - thatDemand);
                    if (diff > 0.0f + demandTolerance) {
                        retVal = true;
                        if (logger.isLoggable(Level.FINER)) {
                            logger.logp(Level.FINER, className, "isBetterThan", "this is better than that (by demand [this=" + thisDemand + ",that=" + thatDemand + "]).");
                        }
                    } else if (diff < 0.0f - demandTolerance) {
                        retVal = false;
                        if (logger.isLoggable(Level.FINER)) {
                            logger.logp(Level.FINER, className, "isBetterThan", "that is better than this (by demand [this=" + thisDemand + ",that=" + thatDemand + "]).");
                        }
                    } else {
                        utilityTiesToo = true; // that is, the demand was close enough to tie.
                    }
                } else {
                    utilityTiesToo = true; // that is, there was no preference on demand to break the tie.
                }

                if (utilityTiesToo) {
                    // fall back to the distance from the original map.
                    int thisChange = this.getPlacementChangeCount(originalMap);
                    int thatChange = otherMap.getPlacementChangeCount(originalMap);
                    
                    if (thisChange < thatChange) {
                        retVal = true;
                        if (logger.isLoggable(Level.FINER)) {
                            logger.logp(Level.FINER, className, "isBetterThan", "this is better than that (by change distance [this=" + thisChange + ",that=" + thatChange + "]).");
                        }
                    } else if (thisChange > thatChange) {
                        retVal = false;
                        if (logger.isLoggable(Level.FINER)) {
                            logger.logp(Level.FINER, className, "isBetterThan", "that is better than this (by change distance [this=" + thisChange + ",that=" + thatChange + "]).");
                        }
                    } else {
                        retVal = false;
                        if (logger.isLoggable(Level.FINER)) {
                            logger.logp(Level.FINER, className, "isBetterThan", "that and this are indistinguishable, claiming that that is better than this.");
                        }
                    }
                }
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.logp(Level.FINER, className, "isBetterThan", retVal + " (this is " + ((retVal) ? "" : "NOT ") + "better than that).");
        }

        return retVal;
    }

    private Collection<Appl> getApplsInApplInsts(Collection<ApplInstance> applInsts) {
        // Keyed by name, so each appl appears once, in first-seen order.
        Map<PrimName<PrimAppl>, Appl> retVal = GenericsHelpers.newLinkedHashMap();

        if (null != applInsts) {
            for (ApplInstance applInst : applInsts) {
                PrimName<PrimAppl> applName = applInst.getPrimName();

                Appl appl = this.getAppl(applName);

                retVal.put(applName, appl);
            }
        }

        return Collections.<Appl>unmodifiableCollection(GenericsHelpers.<Appl>newLinkedHashSet(retVal.values()));
    }

    /**
	 * How much LD demand could applInst be given in total, starting from its current demand?
	 *   
	 * @param applInst
	 * @param ld
	 * @return the demand, or 0 if the instance is in maintenance mode.
	 */
	public float howMuchLDDemandCanBeAssigned(ApplInstance applInst, Demand ld) {
        PrimInstName<PrimAppl> applInstName = applInst.getInstName();
	    PrimName<PrimAppl> applName = applInst.getPrimName();
	    PrimInstName<PrimCntr> cntrInstName = applInst.getContainingInstName();

	    Appl appl = this.getAppl(applName);
	    CntrInstance cntrInst = this.getCntrInst(cntrInstName);
	    
	    // An instance in maintenance mode can be assigned nothing.
	    boolean inMaintenanceMode = this.isInMaintenanceMode(applInstName);
	    float thicknessLimit = applInst.getThicknessLimit();
	    
		float retVal = 0;
		
		if (!inMaintenanceMode) {
			retVal = this.howMuchLDDemandCanBeAssigned(appl, cntrInst, ld, thicknessLimit, applInst.getDemand(ld));
		}

		return retVal;
	}

	public float howLittleLDDemandCanBeAssigned(ApplInstance applInst, Demand ld) {
	    Appl appl = this.getAppl(applInst.getPrimName());

	    float retVal = 0;

	    // A nonpositive minimum yields 0.
	    if (appl.getMinLDdemand() > 0) {
	        retVal = appl.getMinLDdemand();
	    } else {
	        retVal = 0;
	    }        

	    return retVal;
	}
	
	/**
	 * Upper bound for an instance's total LD demand, starting from currentAllotment. Worked
	 * example: 20 capacity left, 15 unsatisfied for the appl, 10 current gives 20 + 10 = 30. That
	 * is capped to 15 + 10 = 25, then to a thickness limit of 22. A group cap of 100 with 90
	 * satisfied allows 100 - 90 + 10 = 20. The result is max(10, 20) = 20.
	 */
	private float howMuchLDDemandCanBeAssigned(Appl appl, CntrInstance cntrInst, Demand ld, float thicknessLimit, float currentAllotment) {
		float retVal = 0;
		
		// Both early returns below give 0, not currentAllotment. A caller passing a nonzero
		// allotment then gets less than the instance already holds.
		float howMuch = CapacityHelpers.getEffectiveAvailableCapacityForVirt(this.getPlaceMap(), cntrInst, ld);

		// we've got nothing left!
		if (0 == howMuch) {
			return retVal;
		}

		float unsatisfiedDemand = this.getUnsatisfiedDemand(appl.getName(), ld);
		if (0 == unsatisfiedDemand) {
			return retVal;
		}

		// Capacity and the limits below apply to the instance's total, so the current allotment is
		// added back first. The appl's unsatisfied demand and the group's satisfied demand already
		// count this instance, so they get it added back too.
		howMuch += currentAllotment;

		howMuch = Math.min(howMuch, unsatisfiedDemand + currentAllotment);
		
		howMuch = Math.min(howMuch, thicknessLimit);

		float satisfiedDemandGrup = this.getSatisfiedDemandGrup(appl.getApplGroupName(), ld);

		ApplGroup grup = this.getApplGroup(appl.getApplGroupName());
		howMuch = Math.min(howMuch, grup.getCappedLDDemand() - satisfiedDemandGrup +  currentAllotment);

		retVal = howMuch;

		// never go below what the instance already has.
		retVal = Math.max(currentAllotment, retVal);
		
		return retVal;
	}
	
	/**
	 * Physical interface to demand.  This is used everywhere demand is altered, and should be the only thing to do so.
	 * 
	 * @param applInst an applInst that exists in this map to be adjusted.
	 * @param demand
	 * @param newDemand
	 * @param doNotification whether the subscribers are told about the change.
	 * 
	 * @return true if we actually set it, false otherwise (such as if it was already the same value).
	 */
	public boolean setDemandInternal(ApplInstance applInst, Demand demand, float newDemand, boolean doNotification) {
		float currentDemand = applInst.getDemand(demand);

		boolean retVal = false;

		// The caches are adjusted by the difference rather than recomputed, so every demand change
		// must pass through here. Example: going from 12 to 20 adds 8 to both the appl's and the
		// group's cached satisfied demand. A change made directly on the instance would leave
		// those totals off by that amount.
		float relativeDemand = (newDemand - currentDemand);
		// An unchanged value skips notification, the cache update and the version bump, and
		// returns false.
		if (0 != relativeDemand) {
			if (doNotification) {
				// Subscribers see preChange before the value moves and postChange only after the
				// caches and version are updated.
				this.subs.preChange(applInst);
			}

			applInst.setDemand(demand, newDemand);

			PrimName<PrimAppl> applName = applInst.getPrimName();
			PrimName<PrimGrup> applGrpName = (this.getApplGroup(this.getAppl(applName).getApplGroupName())).getName();

			this.demandsCache.getSatisfiedDemandApplRecache(demand, applName, this.getPlaceMap(), relativeDemand);
			this.demandsCache.getSatisfiedDemandGrupRecache(demand, applGrpName, this.getPlaceMap(), relativeDemand);

			// Every effective demand change bumps the version, so the equal-version shortcuts in
			// replaceContents and isBetterThan cannot treat changed maps as the same.
			this.placeMapVersion.incVersion();

			retVal = true;
			
			if (doNotification) {
				this.subs.postChange(applInst);
			}
		}
		
		return retVal;
	}

	/**
	 * Raises each instance above the node in turn. Each raise lowers the group headroom seen by
	 * the next one.
	 */
	public void assignAsMuchDemandAsPossible(CntrInstance cntrInst, Demand ld, Pretext pretext) {
	    Collection<ApplInstance> applInsts = this.getApplInstsAboveCntrInst(cntrInst);
	
	    if (applInsts.size() > 0) {
	        for (ApplInstance applInst : applInsts) {
	            this.assignAsMuchDemandAsPossible(applInst, ld, pretext, true);
	        }
	    }
	    
	}
	
	/**
	 * Raises the demand of the given {@link ApplInstance} as far as the group cap, the thickness limits and the
	 * node packer allow.  The change is recorded in the pretext only if it was performed on the map.
	 *    
	 * @param applInst
	 * @param ld
	 * @param pretext
	 * @return true if the instance's demand changed.
	 */
	private boolean assignAsMuchDemandAsPossible(ApplInstance applInst, Demand ld, Pretext pretext, boolean commit) {
		boolean retVal = false;

		PrimInstName<PrimAppl> applInstName = applInst.getInstName();
		
		float saveDemand = applInst.getDemand(ld);

		// The packer belongs to the bottom-level container instance under this instance and is
		// made on first use. Its increment bounds how much more that node can give.
		float myIncrement = this.getBLCIPacker(applInst.getContainingInstName()).computeAvailableIncrementOnNode(this, applInst);

		Demand drivingLDdemand = this.getExtantDemands().getDrivingLDdemand();
		Appl appl = this.getAppl(applInst.getPrimName());
		PrimName<PrimGrup> applGroupName = appl.getApplGroupName();

		// Group headroom is the group's capped LD demand minus what the whole group already has,
		// and it never drops below zero.
		float groupHeadroom = Math.max(0,
			this.getApplGroup(applGroupName).getCappedLDDemand() - this.getSatisfiedDemandGrup(applGroupName, drivingLDdemand));
		// The tighter of the instance's own limit and the appl's limit on this bottom-level
		// container instance bounds the instance's total. The current demand is subtracted to
		// leave only the room that remains.
		float thicknessHeadroom = Math.min(applInst.getThicknessLimit(),
			appl.getThicknessLimit(this.getBottomCntrInstance(applInstName))) - applInst.getDemand(drivingLDdemand);

		// Worked example: a group cap of 100 with 80 already satisfied leaves 20 of group
		// headroom. Thickness limits of 50 and 40, with 30 already held, leave 10. The packer
		// offers 15. The instance therefore moves from 30 to 30 + min(20, 10, 15) = 40. Group
		// headroom is clamped at zero but thickness headroom is not, so an instance already above
		// its thickness limit gets a target below what it holds now.
		float howMuch = Math.min(Math.min(groupHeadroom, thicknessHeadroom), myIncrement) + saveDemand;
		
		if (saveDemand != howMuch) {
			Change change = new ApplInstDemandChangeImpl(
				this.getConfig().getNameFactories().getChangeIDCreator(),
				applInst.getPrimName(),
				applInst.getInstName(),
				ld,
				howMuch,
				saveDemand
			);

			// The demand change goes through a Change object so it can be undone via the pretext.
			// It is recorded only if it took effect on the map.
			Change.ChangeReturn cr = change.performChangeOnMap(this.getPlaceMap());
			if (cr.didItWork) {
				pretext.addChange(change);
			}
			
			// Success is judged by re-reading the instance's demand rather than trusting howMuch.
			// A change that ran but left the value as it was reports false.
			retVal = (saveDemand != applInst.getDemand(ld));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, className, "assignAsMuchDemandAsPossible",
				applInst + ": " + howMuch + " [" + ((retVal) ? "changed" : "not changed") + "]");
		}

		return retVal;
	}

	/**
	 * Computes the optimal load distribution for the current placement, leaving the map's demands as they were.
	 *    
	 * @return the load distribution, indexed by group, application and route.
	 */
    private float[][][][] setIdealAllocation(boolean placementConstraints) {
        // Changes go to a private pretext so they can be undone after the solve; the returned
        // array is the only result kept.
        PretextOverallPerformanceImpl currentChanges = new PretextOverallPerformanceImpl(this.getConfig().getNameFactories().getChangeIDCreator());

        // Instance LD demand is zeroed before the solve and restored by the undo below.
        this.zeroInstDemand(this.getExtantDemands().getDrivingLDdemand(), currentChanges);

        PlaceMapLoadDistributionInput loadDistro = new CompletePlaceMapLoadDistributionInput(this, placementConstraints);

        loadDistro.configureDemand(false, false);
        loadDistro.configurePlacement();
        loadDistro.useFlow = this.getConfig().USE_FLOW().getValue().booleanValue();
        float[][][][] retVal = LoadDistributionMultiGroup.solveOptimalLoadDistribution(loadDistro);

        PretextHelpers.undoAllChangesInPretext(this.getPlaceMap(), currentChanges);
		
		return retVal;
    }

	/**
	 * Sets each group's capped LD demand to the sum, over its appls and all routes, of the
	 * solver's ideal allocation with placement constraints on. The map's demands end as they
	 * started.
	 */
	public void capLDDemand() {
	    float[][][][] optimalLoadDistribution = this.setIdealAllocation(true);
	    
	    int groupLoc = 0;

        for (Iterator groups = this.getApplGroupWrapperList().iterator(); groups.hasNext();) {
            ApplGroupWrapper grup = (ApplGroupWrapper)groups.next();

            Collection<PrimName<PrimAppl>> applNames = grup.getApplications();
            // Appls are visited in the group comparator's order, and appIdx follows that order
            // into the solver result. A TreeSet keeps only one of any appls the comparator ranks
            // equal.
            TreeSet<Appl> orderedAppls = GenericsHelpers.<Appl>newTreeSet(grup.getComparator());

            for (Iterator appls = applNames.iterator(); appls.hasNext();) {
                orderedAppls.add(this.getAppl((PrimName<PrimAppl>)appls.next()));
            }

            int appIdx = 0;
            float grupTot = 0;

            for (Iterator appls = orderedAppls.iterator(); appls.hasNext();) {
                Appl appl = (Appl)appls.next();

                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(Level.FINEST, className, "capLDDemand", "Considering group '" + grup.getName() + "', appl '" + appl.getName() + "'.");
                }
                
                float theseAllocations = 0;

                // Element [group][appl][route][0] is read as that appl's allocation on that route.
                for (int routeIdx = 0; routeIdx < optimalLoadDistribution[groupLoc][appIdx].length; routeIdx++) {
                    float w = optimalLoadDistribution[groupLoc][appIdx][routeIdx][0];

                    if (logger.isLoggable(Level.FINEST)) {
                        logger.logp(Level.FINEST, className, "capLDDemand", "    Adding t=" + w);
                    }

                    theseAllocations += w;
                }

                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(Level.FINEST, className, "capLDDemand", "  applAlloc=" + theseAllocations);
                }

                // take a slightly larger allocation if it yields a noticeably better utility.
                float seenUtility = appl.getUtilityFunction().getUtility(theseAllocations);
                // Example: if the allocation gives utility 0.50, the allocation for 0.51 is taken
                // only when its own utility exceeds 0.52.
                float otherCpu = appl.getUtilityFunction().getAllocation((float)(seenUtility + 0.01));
                if (appl.getUtilityFunction().getUtility(otherCpu) > seenUtility + 0.02) {
                    theseAllocations = otherCpu;
                }

                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(Level.FINEST, className, "capLDDemand", "  After fixup, applAlloc=" + theseAllocations);
                }

                appIdx++;

                grupTot += theseAllocations;
            }

            if (logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, className, "capLDDemand", "Capped LD allocation for '" + grup.getName() + "'=" + grupTot);
            }
            grup.setCappedLDDemand(grupTot);
            
            // groupLoc follows the insertion order of the group wrapper map.
            groupLoc++;
        }
	}

    /**
     * Same solve as capLDDemand, but appls are walked in getApplications order rather than
     * comparator order. The utility of each appl's summed allocation is recorded, and the map's
     * demands end as they started.
     */
    public SystemUtility getIdealUtility() {
	    float[][][][] optimalLoadDistribution = this.setIdealAllocation(true);

        SystemUtility retVal = new SystemUtility();
        
        int groupLoc = 0;

        for (Iterator groups = this.getApplGroupWrapperList().iterator(); groups.hasNext();) {
            ApplGroup grup = (ApplGroupWrapper)groups.next();

            Collection<PrimName<PrimAppl>> applNames = grup.getApplications();

            int appIdx = 0;
            for (Iterator appls = applNames.iterator(); appls.hasNext();) {
                PrimName<PrimAppl> applName = (PrimName<PrimAppl>)appls.next();
                Appl appl = this.getAppl(applName);

                float theseAllocations = 0;

                for (int routeIdx = 0; routeIdx < optimalLoadDistribution[groupLoc][appIdx].length; routeIdx++) {
                    float w = optimalLoadDistribution[groupLoc][appIdx][routeIdx][0];
                    theseAllocations += w;
                }

                retVal.setApplUtility(applName, appl.getUtilityFunction().getUtility(theseAllocations));
                appIdx++;
            }

            groupLoc++;
        }

        return retVal;
    }
    
	/**
	 * [re]set the LD component of load demand by running the load distribution over the current placement.  If the
	 * resulting utility is worse than the current one, the changes are undone.
	 * 
	 * @param force passed to the load distribution input's demand configuration.
	 * @param use3PC if set together with <tt>force</tt>, load is shifted afterwards.
	 * @param pretext receives the changes made.
	 */
    public void replaceLoadMatrix(boolean force, boolean use3PC, Pretext pretext) {
        // Utility is captured before zeroing so that a worse distribution can be rejected
        // afterwards.
        SystemUtility currentUtility = new SystemUtility();

        currentUtility.initializeFromMap(this.getPlaceMap());

        this.zeroInstDemand(this.getExtantDemands().getDrivingLDdemand(), pretext);

        PlaceMapLoadDistributionInput loadDistro = new PlaceMapLoadDistributionInput(this);

        loadDistro.configureDemand(force, true);
        loadDistro.configurePlacement();
        loadDistro.useFlow = this.getConfig().USE_FLOW().getValue().booleanValue();
        float[][][][] result = LoadDistributionMultiGroup.solveOptimalLoadDistribution(loadDistro);

        loadDistro.setOptimalLoadDistribution(result, pretext);
        
        SystemUtility resultantUtility = new SystemUtility();

        resultantUtility.initializeFromMap(this.getPlaceMap());

        // On rejection, every change, including the zeroing, is undone and the pretext is emptied,
        // so the caller sees no changes. The load shift below still runs.
        if (currentUtility.isBetterThan(resultantUtility)) {
            PretextHelpers.undoAllChangesInPretext(this.getPlaceMap(), pretext);
            pretext.removeAllChanges();
        }
        
        // Load shifting runs only when both flags are set.
        if (use3PC && force) {
            LoadShifter loadShifter = new LoadShifter();
            loadShifter.shiftLoad(this, pretext);
        }
    }

    /**
     * Same as replaceLoadMatrix, but with the VM-shares input and no utility comparison, so the
     * new distribution is always kept.
     */
    public void replaceLoadMatrixVMShares(boolean force, boolean use3PC, Pretext pretext) {
        SystemUtility currentUtility = new SystemUtility();

        currentUtility.initializeFromMap(this.getPlaceMap());

        this.zeroInstDemand(this.getExtantDemands().getDrivingLDdemand(), pretext);

        PlaceMapLoadDistributionVMSharesInput loadDistro = new PlaceMapLoadDistributionVMSharesInput(this);

        loadDistro.configureDemand(force, true);
        loadDistro.configurePlacement();
        loadDistro.useFlow = this.getConfig().USE_FLOW().getValue().booleanValue();

        float[][][][] result = LoadDistributionMultiGroup.solveOptimalLoadDistribution(loadDistro);

        loadDistro.setOptimalLoadDistribution(result, pretext);

        if (use3PC && force) {
            LoadShifter loadShifter = new LoadShifter();
            loadShifter.shiftLoad(this, pretext);
        }
    }

    /**
     * Fetches the packer that belongs to the bottom-level CntrInst of the given instance name, creating it if needed.
     * 
     * @param nodeInstName
     * @return
     */
    public BLCIPacker getBLCIPacker(PrimInstName<? extends PrimType> nodeInstName) {
        // Any instance name is first reduced to its bottom-level container instance. Appl and
        // container instances on the same node therefore share one packer.
        BLCIPacker retVal = null;

        PrimInstName<PrimCntr> blciName = this.getBottomCntrInstance(nodeInstName);

        retVal = this.blciNodePackers.get(blciName);
        if (null == retVal) {
            retVal = new BLCIPacker(this, blciName);
            this.blciNodePackers.put(blciName, retVal);
        }

        return retVal;        
    }

    public float getUtility(PrimName<PrimAppl> applName) {
        ApplGroupWrapper grpWrapper = this.getApplGroupWrapper(this.getAppl(applName).getApplGroupName());
        
        float retVal = grpWrapper.getUtility(applName);
    	
    	return retVal;
    }

    /**
     * Result of placing the {@link CntrInstance containers} needed before an {@link ApplInstance} can be placed.
     */
    private static class PlaceMapInsideHelperRet {
        private static final String _fullClassName =
            PlaceMapInsideHelperRet.class.getName();

        private static final String _shortClassName =
            _fullClassName.substring(_fullClassName.lastIndexOf('.') + 1);

        boolean okay; // if true, the deal has been done.
        PrimInstName<PrimCntr> placeInCntrInstName;
        
        @Override
        public String toString() {
            return "{" + _shortClassName + " okay=" + this.okay + ", placeInCntrInstName=" + this.placeInCntrInstName + "}";
        }
    }

    /**
     * Starts the containers along htpa's route, each inside the previous one, beginning above
     * htpa's container instance. It returns the innermost one as the place for the appl. Without a
     * route, the appl goes straight into htpa's container instance.
     */
    private PlaceMapInsideHelperRet placeNewInstanceHereCntrInstHelper(HowToPlaceAppl htpa, Pretext pretext) {
    	if (logger.isLoggable(Level.FINER)) {
    		logger.entering(className, "placeNewInstanceHereCntrInstHelper");
    	}

        PlaceMapInsideHelperRet retVal = new PlaceMapInsideHelperRet();

        retVal.okay = true; // be optimistic:
        retVal.placeInCntrInstName = null;
        
        // first: let's create the containers:
        if (null == htpa.getRoute()) {
            // no containers to create, just set the name and move on:
            retVal.placeInCntrInstName = htpa.getCntrInstName();
        } else {
            PrimInstName<PrimCntr> placeAbove = htpa.getCntrInstName();
            
        	for (PrimName<PrimCntr> routeCntrName : htpa.getRoute().getRoute()) {
        	    PrimInstName<PrimCntr> fallbackInstName;
        	    StartCntrInstChange changeObj = null;
        	    Change.ChangeReturn cr = null;

                // Removed instances of this container type under placeAbove are restarted in
                // preference to new ones. When any exist, no new instance is made, even if none of
                // them restarts.
                Collection<CntrInstance> reusableCntrInsts = this.removedBucket.getCntrInstsLikeThis(routeCntrName, placeAbove);
                if (0 != reusableCntrInsts.size()) {
                    // reuse the first removed instance that can be started again:
                    for (CntrInstance reusable : reusableCntrInsts) {
                        StartCntrInstChange reuseChange = new StartCntrInstPreCreatedChangeImpl(this.getConfig().getNameFactories().getChangeIDCreator(), reusable);
                        cr = reuseChange.performChangeOnMap(this.getPlaceMap());
                        if (cr.didItWork) {
                            if (logger.isLoggable(Level.FINER)) {
                                logger.logp(Level.FINER, className, "placeNewInstanceHereCntrInstHelper", "Reusing "+reusable.getInstName()+".");
                            }
                            this.removedBucket.cntrInstHasBeenReused(reusable.getInstName(), reusable.getPrimName(), reusable.getContainingInstName());
                            changeObj = reuseChange;
                            break;
                        }
                    }
                } else {
                    fallbackInstName = 
                        CntrInstanceFactory.createCntrInstName(this.getConfig().getNameFactories(), routeCntrName);
            
                    changeObj = new StartCntrInstChangeImpl(
                            this.getConfig().getNameFactories().getChangeIDCreator(),
                            routeCntrName,
                            fallbackInstName,
                            placeAbove
                        );
                    cr = changeObj.performChangeOnMap(this.getPlaceMap());
                }

                if (null != cr && cr.didItWork) {
                    pretext.addChange(changeObj);
                    
                    // The new container instance becomes the parent for the next route step, so
                    // placeAbove ends as the innermost one.
                    placeAbove = ((CntrInstance)(cr.returnVal)).getInstName();
                } else {
            		if (logger.isLoggable(Level.FINER)) {
            			logger.logp(Level.FINER, className, "placeNewInstanceHereCntrInstHelper",
            				"Failed to create instance of container " + routeCntrName +
            				" within container instance " + placeAbove +
            				", attempting to unspool."
            			);
            		}

                    // Everything recorded in the pretext is undone, so containers started earlier
                    // on this route are stopped again. A failed undo is only logged.
                    if (!(PretextHelpers.undoAllChangesInPretext(this.getPlaceMap(), pretext))) {
                		if (logger.isLoggable(Level.FINER)) {
                			logger.logp(Level.FINER, className, "placeNewInstanceHereCntrInstHelper",
                             "Failed to unspool created container instances."
                            );
                		}
            		}

                    retVal.okay = false;
                    retVal.placeInCntrInstName = null;
                    break;
                }
        	}
        	
        	retVal.placeInCntrInstName = placeAbove;
        }

        if (!retVal.okay) {
            retVal.placeInCntrInstName = null;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(className, "placeNewInstanceHereCntrInstHelper", retVal);
        }

        return retVal;
    }
    
    /**
     * Places a new instance of the {@link Appl} described in <tt>htpa</tt>, first creating any containers along its route,
     * and assigns it as much load demand as possible.
     * 
     * @param htpa a description of the {@link Appl application} to be placed.
     * @param applInstName the name for a newly created instance.
     * @param pretext receives the changes made, if successful.
     * 
     * @return the new {@link ApplInstance}, or null if unsuccessful.
     */
    public ApplInstance placeNewInstanceHere(HowToPlaceAppl htpa, PrimInstName<PrimAppl> applInstName, Pretext pretext) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(className, "placeNewInstanceHere", htpa);
		}

        ApplInstance retVal = null;
        Appl appl = null;

        // Changes collect in a separate per-appl pretext and are copied into the caller's only
        // when an instance was placed.
        PretextAppl thisPretext = new PretextApplImpl(pretext.getPretextID(), pretext.getPretext(), htpa.getApplName());

        PlaceMapInsideHelperRet containersHelperSays = placeNewInstanceHereCntrInstHelper(htpa, thisPretext);
        if (containersHelperSays.okay) {
            appl = this.getAppl(htpa.getApplName());
            PrimInstName<PrimCntr> myBLCIName = this.getBottomCntrInstance(htpa.getCntrInstName());

            // assign as much demand to him as possible:
			Demand ld = this.getExtantDemands().getDrivingLDdemand();
			// The target demand is computed before the instance exists, with zero current
			// allotment. It uses the innermost container instance and the thickness limit for the
			// bottom-level node under htpa's container instance.
			float howMuch = this.howMuchLDDemandCanBeAssigned(appl, this.getCntrInst(containersHelperSays.placeInCntrInstName), ld,
							appl.getThicknessLimit(myBLCIName), 0);

            // reuse or make a new one:
            boolean itWorked = false;
            Collection<ApplInstance> reusableApplInsts = this.removedBucket.getApplInstsLikeThis(htpa.getApplName(), containersHelperSays.placeInCntrInstName);
            // Removed instances of this appl in the target container are tried first. When there
            // are any, no new instance is made, even if none restarts.
            if (0 != reusableApplInsts.size()) {
                for (ApplInstance reusable : reusableApplInsts) {
                    StartApplInstChange changedObj = new StartApplInstPreCreatedChangeImpl(this.getConfig().getNameFactories().getChangeIDCreator(), reusable);
                    Change.ChangeReturn cr = changedObj.performChangeOnMap(this.getPlaceMap());
                    if (cr.didItWork) {
                        // reset the demand to where we want it to be.
                        Demand drivingLDdemand = this.getExtantDemands().getDrivingLDdemand();
                        float demandNow = reusable.getDemand(drivingLDdemand);

                        // The restarted instance's demand is moved from its present value to the
                        // computed target. If that fails, the restart is undone and the next
                        // candidate is tried.
                        ApplInstDemandChangeImpl demandMover = new ApplInstDemandChangeImpl(
                            this.getConfig().getNameFactories().getChangeIDCreator(),
                		    reusable.getPrimName(),
                		    reusable.getInstName(),
                		    this.getExtantDemands().getDrivingLDdemand(),
                		    howMuch,
							demandNow
                        );

                        Change.ChangeReturn d = demandMover.performChangeOnMap(this.getPlaceMap());
                        if (d.didItWork) {
                            if (logger.isLoggable(Level.FINER)) {
                            	logger.logp(Level.FINER, className, "placeNewInstanceHere",
                            		"Reusing "+reusable.getInstName()+'.'
                            	);
                            }

    						thisPretext.addChange(changedObj);
    						thisPretext.addChange(demandMover);

                            this.removedBucket.applInstHasBeenReused(reusable.getInstName(), reusable.getPrimName(), reusable.getContainingInstName());
                            
                            this.placeMapVersion.incVersion();

	                        if (logger.isLoggable(Level.FINER)) {
	                        	logger.logp(Level.FINER, className, "placeNewInstanceHere",
	                        	    "LD demand assigned: " + reusable.getDemand(this.getExtantDemands().getDrivingLDdemand())
	                        	);
	                        }

    						retVal = (ApplInstance)(cr.returnVal);

                            itWorked = true;
                            break;
                        } else {
                        	changedObj.undoChangeOnMap(this.getPlaceMap());
                        }
                    }
                }
            } else {
                // we have nothing to reuse, so we'll have to do it all from scratch:
                Change changedObj = new StartApplInstChangeImpl(
                        this.getConfig().getNameFactories().getChangeIDCreator(),
                		htpa.getApplName(),
                		applInstName,
                		containersHelperSays.placeInCntrInstName,
                		howMuch
                    );

                Change.ChangeReturn cr = changedObj.performChangeOnMap(this.getPlaceMap());
                if (cr.didItWork) {
                	thisPretext.addChange(changedObj);
                    itWorked = true;
                    retVal = (ApplInstance)(cr.returnVal);
                    
                    if (logger.isLoggable(Level.FINER)) {
                    	logger.logp(Level.FINER, className, "placeNewInstanceHere",
                    	    "LD demand assigned: " + ((ApplInstance)(cr.returnVal)).getDemand(this.getExtantDemands().getDrivingLDdemand())
                    	);
                    }

                    this.placeMapVersion.incVersion();
                }
            }
    
            // On failure, the containers started for the route are undone as well.
            if (!itWorked) {
        		if (logger.isLoggable(Level.FINER)) {
        			logger.logp(Level.FINER, className, "placeNewInstanceHere",
        				"Failed to create instance of application " + htpa.getApplName() +
        				" within container instance " + containersHelperSays.placeInCntrInstName +
        				", attempting to unspool."
        			);
        		}

    			if (!(PretextHelpers.undoAllChangesInPretext(this.getPlaceMap(), thisPretext))) {
	        		if (logger.isLoggable(Level.FINER)) {
	        			logger.logp(Level.FINER, className, "placeNewInstanceHere",
                         "Failed to unspool created container instances."
                        );
        			}
        		}
        		
        		containersHelperSays.okay = false;
        	}
        }

        // retVal is set only on success, and the caller's pretext may be null.
        if ((null != retVal) && (null != pretext)) {
        	pretext.addAllChanges(thisPretext.getOrderedChanges());
        }
        
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(className, "placeNewInstanceHere", retVal);
		}

        return retVal;
    }
    
    /**
     * Creates a fresh instance name from the name factories. A reused instance may still be
     * returned under its own name.
     */
    public ApplInstance placeNewInstanceHere(HowToPlaceAppl htpa, Pretext pretext) {
        return placeNewInstanceHere(htpa, ApplInstanceFactory.createApplInstName(this.getConfig().getNameFactories(), htpa.getApplName()), pretext);
    }    

    /**
     * Notification of creation of an {@link ApplInstance}; adds it to the place map and updates our caches.
     * 
     * @param applInst
     */
    public void tellAboutApplInstCreated(ApplInstance applInst) {
        // Steps run in this order: subscribers pre, PlaceMap, structure cache, demand caches,
        // long-running count, subscribers post, version. The instance's demands are added to the
        // cached totals as they stand now, so later changes must go through setDemandInternal.
        this.subs.preCreation(applInst);

        PrimName<PrimAppl> applName = applInst.getPrimName();

        // notify PlaceMap:
        try {
            // A PlaceMapException here is swallowed, and the caches below are still updated.
            this.npm.addApplInst(applInst);
        } catch (PlaceMapException exc) {
            // should never happen.
        }

        // notify the PlaceMapInternalStructureCache:
        this.structureCache.applInstCreated(applInst, this);

        // add the demands to our cache:
        ApplGroup grup = this.getApplGroup(this.getAppl(applName).getApplGroupName());
        PrimName<PrimGrup> grupName = grup.getName();
        
        for (Map.Entry<Demand,Float> oneDemand : applInst.getDemands().entryIterable()) {
            this.demandsCache.getSatisfiedDemandApplRecache(oneDemand.getKey(), applName, this.getPlaceMap(), oneDemand.getValue());
            this.demandsCache.getSatisfiedDemandGrupRecache(oneDemand.getKey(), grupName, this.getPlaceMap(), oneDemand.getValue());
        }

        // With JOB_COMPLETION_PRIORITY set, a long-running appl whose remaining work would be zero
        // after one cycle at this instance's demand counts as about to complete. CPU time is set
        // only for this test and then restored.
        if (this.getConfig().JOB_COMPLETION_PRIORITY().getValue()) {
            if (Appl.ApplType.LONG_RUNNING == grup.getType()) {
                ApplLongRunningImpl applLR = (ApplLongRunningImpl)(this.getAppl(applInst.getPrimName()));
                float sav = applLR.getCpuTimeConsumedSoFar();
                applLR.getUtilityFunctionLR().setCpuTimeConsumedThusFar(
                    applLR.getCpuCyclesConsumedAtSpeed(
                        applInst.getDemand(this.getExtantDemands().getDrivingLDdemand()),
                        ((ApplGroupLongRunning)grup).getControlCycleLength()));
                if (0.0f == applLR.getUtilityFunctionLR().getRemainingWork()) {
                    this.numberLRAppsAboutToComplete++;
                }                
                applLR.getUtilityFunctionLR().setCpuTimeConsumedThusFar(sav);
            }
        }

        this.subs.postCreation(applInst);

        this.placeMapVersion.incVersion();
        
        if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, className, "tellAboutApplInstCreated", "ApplInst has been created: " + applInst);        	
        }
    }
    
    /**
     * Notification of creation of an {@link CntrInstance}; adds it to the place map and updates our caches.
     * 
     * @param cntrInst
     */
    public void tellAboutCntrInstCreated(CntrInstance cntrInst) {
        this.subs.preCreation(cntrInst);

        // notify PlaceMap:
        try {
            this.npm.addCntrInst(cntrInst);
        } catch (PlaceMapException exc) {
            // should never happen.
        }    

        // notify the PlaceMapInternalStructureCache:
        this.structureCache.cntrInstCreated(cntrInst, this);

        this.subs.postCreation(cntrInst);

        this.placeMapVersion.incVersion();

        if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, className, "tellAboutCntrInstCreated", "CntrInst has been created: " + cntrInst);        	
        }
    }

    /**
     * Counterpart for notification of removal of an {@link ApplInstance}; see {@link #tellAboutApplInstCreated(ApplInstance)} for more info.
     * 
     * @param applInst
     * @param quiet suppress logging.
     */
    public void tellAboutApplInstRemoved(ApplInstance applInst, boolean quiet) {
        // Same step order as creation, with the instance also kept in the bucket for later reuse.
        this.subs.preRemoval(applInst);

        PrimInstName<PrimAppl> applInstName = applInst.getInstName();
        PrimName<PrimAppl> applName = applInst.getPrimName();

        // notify PlaceMap:
        this.npm.delApplInst(applInstName);

        // notify the PlaceMapInternalStructureCache:
        this.structureCache.applInstRemoved(applInst, this);
        
        // throw it in the bucket for later reuse:
        this.removedBucket.applInstRemoved(applInst);
        
        // remove the demands from our cache:
        ApplGroup grup = this.getApplGroup(this.getAppl(applName).getApplGroupName());
        PrimName<PrimGrup> grupName = grup.getName();
        for (Map.Entry<Demand,Float> oneDemand : applInst.getDemands().entryIterable()) {
            // Removal subtracts the instance's demands as they stand, mirroring creation.
            this.demandsCache.getSatisfiedDemandApplRecache(oneDemand.getKey(), applName, this.getPlaceMap(), 0 - oneDemand.getValue());
            this.demandsCache.getSatisfiedDemandGrupRecache(oneDemand.getKey(), grupName, this.getPlaceMap(),  0 - oneDemand.getValue());
        }
        
        // The same one-cycle test decrements the count.
        if (this.getConfig().JOB_COMPLETION_PRIORITY().getValue()) {
            if (Appl.ApplType.LONG_RUNNING == grup.getType()) {
                ApplLongRunningImpl applLR = (ApplLongRunningImpl)(this.getAppl(applInst.getPrimName()));
                float sav = applLR.getCpuTimeConsumedSoFar();
                applLR.getUtilityFunctionLR().setCpuTimeConsumedThusFar(
                    applLR.getCpuCyclesConsumedAtSpeed(
                        applInst.getDemand(this.getExtantDemands().getDrivingLDdemand()),
                        ((ApplGroupLongRunning)grup).getControlCycleLength()));
                if (0.0f == applLR.getUtilityFunctionLR().getRemainingWork()) {
                    this.numberLRAppsAboutToComplete--;
                }
                applLR.getUtilityFunctionLR().setCpuTimeConsumedThusFar(sav);
            }
        }

        this.subs.postRemoval(applInst);

        this.placeMapVersion.incVersion();

        if (!quiet && logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, className, "tellAboutApplInstRemoved", "ApplInst has been removed: " + applInst);        	
        }
    }
    
    /**
     * Notification of removal of an {@link CntrInstance}; removes it from the place map, updates our caches and
     * keeps it for possible reuse.
     * 
     * @param cntrInst
     * @param quiet suppress logging.
     */
    public void tellAboutCntrInstRemoved(CntrInstance cntrInst, boolean quiet) {
        // The instance is dropped from the PlaceMap and structure cache and kept in the bucket for
        // reuse. No demand cache is touched here.
        this.subs.preRemoval(cntrInst);

        PrimInstName<PrimCntr> cntrInstName = cntrInst.getInstName();

        // notify PlaceMap:
        this.npm.delCntrInst(cntrInstName);

        // notify the PlaceMapInternalStructureCache:
        this.structureCache.cntrInstRemoved(cntrInst, this);

        // throw it in the bucket for later reuse:
        this.removedBucket.cntrInstRemoved(cntrInst);
        
        this.subs.postRemoval(cntrInst);

        this.placeMapVersion.incVersion();

        if (!quiet && logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, className, "tellAboutCntrInstRemoved", "CntrInst has been removed: " + cntrInst);        	
        }
    }

    /**
     * Result of howCanApplBePlacedAboveCntrInstWithStops. It holds the appl instances to stop, in
     * order, the placement that becomes possible afterwards, and the demands on the container
     * instance with that placement.
     */
    public static class StopTheseAndStartThose {
        private final LinkedList<PrimInstName<PrimAppl>> stopThese =
            GenericsHelpers.<PrimInstName<PrimAppl>>newLinkedList();
        private HowToPlaceAppl rval = null;
        private Demands demands = null;

        /**
         * Hook for {@link PlaceMapInside#howCanApplBePlacedAboveCntrInstWithStops(PrimName, PrimInstName, Collection, boolean)
         * howCanApplBePlacedAboveCntrInstWithStops()} to push appl insts that should be stopped if you want to get a
         * {@link HowToPlaceAppl}.  Note that this doesn't stop things, it just records them.
         * 
         * @param applInstName
         */
        public void pushThingToStop(PrimInstName<PrimAppl> applInstName) {
            this.stopThese.add(applInstName);
        }

        /**
         * Empty previous results.
         */
        public void clearStopThese() {
            this.stopThese.clear();
        }

        /**
         * Empty previous results for setDemands().
         */
        public void clearDemands() {
            // Installs a new empty Demands rather than null.
            this.demands = new DemandsImpl();
        }

        /**
         * Hook for {@link PlaceMapInside#howCanApplBePlacedAboveCntrInstWithStops(PrimName, PrimInstName, Collection, boolean)
         * howCanApplBePlacedAboveCntrInstWithStops()} to give the demand total.
         * 
         * @param demand
         */
        public void setDemands(Demands demand) {
            this.demands = demand;
        }

        public Demands getDemands() {
            return this.demands;
        }

        /**
         * Hook for {@link PlaceMapInside#howCanApplBePlacedAboveCntrInstWithStops(PrimName, PrimInstName, Collection, boolean)
         * howCanApplBePlacedAboveCntrInstWithStops()} to give a {@link HowToPlaceAppl} that might be returnable.
         * 
         * @param htpa
         */
        public void setHowToPlaceAppl(HowToPlaceAppl htpa) {
            this.rval = htpa;
        }
        
        /**
         * stop the returned instances before starting the rval.
         * 
         * @return returns an LL of inst names that should be removed if you want the rval returned.
         */
        public LinkedList<PrimInstName<PrimAppl>> getStopInsts() {
            return this.stopThese;
        }

        public HowToPlaceAppl getHowToPlaceAppl() {
            return this.rval;
        }
    }
    
    /**
     * Find a way to remove appl instances, taken in order from the candidates, that allows the appl to be placed
     * above the given cntr inst, if possible.
     * 
     * @param applName
     * @param cntrInstName
     * @param candidateRemoveInsts
     * @param freeCheckOfMinMaxes
     * @return
     */
    public StopTheseAndStartThose howCanApplBePlacedAboveCntrInstWithStops(PrimName<PrimAppl> applName, PrimInstName<PrimCntr> cntrInstName, Collection<PrimInstName<PrimAppl>> candidateRemoveInsts, boolean freeCheckOfMinMaxes) {
    	HowToPlaceAppl rval = null; // be pessimistic.
        StopTheseAndStartThose retVal = new StopTheseAndStartThose();
        Demands demands = new DemandsImpl();
		
        // A placement needing no stops is preferred; stops are tried only when that fails.
        rval = this.howCanApplBePlacedAboveCntrInstNewCntrs(applName, cntrInstName, freeCheckOfMinMaxes);
        if (null == rval) {
            // try removing instances on a scratch copy:
            PlaceMapInside tmpCopy = this.dup();
            tmpCopy.getSubscriberManager().removeAllSubscribers();
            
            HowToPlaceAppl tmpRval = null;

            Pretext removalPretext = new PretextScratchImpl(this.getConfig().getNameFactories().getChangeIDCreator());
            // Candidates are removed cumulatively in the given order, and the search ends at the
            // first placement found. Every successful removal up to that point is recorded.
            // Candidates missing from the copy, or not removable, are skipped. Removals do not
            // override pinning and also remove emptied parent containers.
            for (PrimInstName<PrimAppl> applInstName : candidateRemoveInsts) {
                ApplInstance applInst = tmpCopy.getApplInst(applInstName);
                if (null == applInst) {
                    continue;
                }

                if (tmpCopy.removeApplInst(applInstName, false, true, true, removalPretext)) {
                    retVal.pushThingToStop(applInstName);
                    
                    tmpRval = tmpCopy.howCanApplBePlacedAboveCntrInstNewCntrs(applName, cntrInstName, freeCheckOfMinMaxes);
                    if (null != tmpRval) {
                        // Demands are read from the copy, where the removals have taken place.
                        demands = this.demandsWithPlacement(tmpCopy, cntrInstName, applName, tmpRval);
                        
                        break;
                    }
                }
            }

            rval = tmpRval;
        } else {
            demands = this.demandsWithPlacement(this, cntrInstName, applName, rval);
        }

        retVal.setHowToPlaceAppl(rval);
        // With no placement, the stop list is cleared and the demands stay empty.
        if (null == rval) {
            retVal.clearStopThese();
        }

        retVal.setDemands(demands);
        
    	return retVal;
    }

    /**
     * Demands on the container instance once placed: its current effective demand for each kind it
     * lists, plus the appl's demands, plus each route container's demands. Example: effective CPU
     * 4, appl 1.5 and two route containers at 0.5 each give 6.5.
     */
    private Demands demandsWithPlacement(PlaceMapInside tmpCopy, PrimInstName<PrimCntr> cntrInstName, PrimName<PrimAppl> applName, HowToPlaceAppl rval) {
        Demands retVal = new DemandsImpl();

        CntrInstance bottomCntrInst = tmpCopy.getCntrInst(cntrInstName);
        for (Demand demand : bottomCntrInst.getDemands().keyIterable()) {
            retVal.setDemand(demand, CapacityHelpers.getEffectiveDemandInCntrInst(tmpCopy.getPlaceMap(), bottomCntrInst, demand));
        }

        Appl appl = tmpCopy.getAppl(applName);
        if (null != appl) {
            this.foldInDemands(retVal, appl.getDemands());
        }

        if (null != rval.getRoute()) {
            for (PrimName<PrimCntr> routeCntrName : rval.getRoute().getRoute()) {
                Cntr routeCntr = tmpCopy.getCntr(routeCntrName);
                if (null != routeCntr) {
                    this.foldInDemands(retVal, routeCntr.getDemands());
                }
            }
        }

        return retVal;
    }

    private void foldInDemands(Demands myRetVal, Demands extraDemands) {
        for (Map.Entry<Demand,Float> oneEntry : extraDemands.entryIterable()) {
            Demand d = oneEntry.getKey();
            
            Float value = oneEntry.getValue();
            float addVal = 0;
            // A null value counts as 0.
            if (null != value) {
                addVal = value.floatValue();
            }

            myRetVal.setDemand(d, myRetVal.getDemand(d) + addVal);
        }
    }

    /**
     * True only if all of the following hold. The node count may drop. The overall count can lose
     * strictly more instances than sit on this node. None of those instances is pinned. Every
     * container instance holding one of them can lose all of its instances of the appl. Example: 3
     * instances on the node need howManyStoppable above 3 overall.
     */
    public boolean canStopAllInstsOnBLCINow(PrimName<PrimAppl> applName, PrimInstName<PrimCntr> bottomCntrInstName) {
        boolean retVal = false;

        final Appl appl = this.getAppl(applName);
        CntrInstance bottomCntrInst = this.getCntrInst(bottomCntrInstName);

        if (this.howManyNeededForMinMaxNodes(appl).howManyStoppable() > 0) {
            Collection<ApplInstance> allApplInstsOnBLCI = this.getApplInstsAboveCntrInst(bottomCntrInst, appl);
            int affectedNodes = allApplInstsOnBLCI.size();

            // first check min instances overall:
            retVal = this.howManyNeededForMinMaxOverall(appl).howManyStoppable() > affectedNodes;

            if (retVal) {
                // next check each of the cntr instances in turn:
                Collection<PrimInstName<PrimCntr>> checkedCntrInsts =
                    GenericsHelpers.<PrimInstName<PrimCntr>>newLinkedHashSet();

                for (ApplInstance instToStop : allApplInstsOnBLCI) {
                    if (instToStop.isPinned()) {
                        retVal = false;
                        break;
                    }
                    PrimInstName<PrimCntr> cntrInstName = instToStop.getContainingInstName();
                    if (checkedCntrInsts.contains(cntrInstName)) {
                        continue;
                    }

                    checkedCntrInsts.add(cntrInstName);
                    HowManyHelper inCntr = this.howManyNeededForMinMaxInCntr(appl, this.getCntrInst(cntrInstName));
                    // Each container instance is checked once, even if it holds several of the
                    // instances.
                    if (inCntr.howManyStoppable() < inCntr.howManyCurr()) {
                        retVal = false;
                        break;
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Checks whether stopping all {@link ApplInstance}s of the appl above the given bottom-level container
     * would leave at least one somewhere else.
     * 
     * @param applName
     * @param bottomCntrInstName
     * @return true if at least one instance would remain and none of the affected ones is pinned.
     */
    public boolean wouldStoppingAllInstsOnBLCILeaveAtLeastOneSomewhere(PrimName<PrimAppl> applName,
        PrimInstName<PrimCntr> bottomCntrInstName) {
            return this.wouldStoppingAllInstsLeaveAtLeastOneSomewhere(applName, this.getApplInstsAboveCntrInst(bottomCntrInstName, applName));
    }
    
    /**
     * Counts only the affected instances of applName, and any pinned one gives false. Example:
     * with 4 instances overall and all 4 affected, 4 < 4 gives false.
     */
    private boolean wouldStoppingAllInstsLeaveAtLeastOneSomewhere(PrimName<PrimAppl> applName,
            Collection<PrimInstName<PrimAppl>> applInstsAffected) {
        int howManyInstances = this.getApplInstNames(applName).size();

        int howManySet = 0;
        for (PrimInstName<PrimAppl> applInstName : applInstsAffected) {
            ApplInstance applInst = this.getApplInst(applInstName);
            if (applInst.getPrimName().equals(applName)) {
                if (applInst.isPinned()) {
                    return false;
                }
                howManySet++;
            }
        }

        return (howManySet < howManyInstances);
    }

    public boolean areAllInstsOnNodeNotPinned(PrimName<PrimAppl> applName, PrimInstName<PrimCntr> bottomCntrInstName) {
        return this.areAllInstsOnNodeNotPinned(this.getApplInstsAboveCntrInst(bottomCntrInstName, applName));
    }

    private boolean areAllInstsOnNodeNotPinned(Collection<PrimInstName<PrimAppl>> applInstsAffected) {
        boolean retVal = true; // be optimistic.

        for (PrimInstName<PrimAppl> applInstName : applInstsAffected) {
            ApplInstance applInst = this.getApplInst(applInstName);
            if (applInst.isPinned()) {
                retVal = false;
                break;
            }
        }

        return retVal;
    }

    /**
     * Min/max nodes criteria for the given {@link Appl}, compared with the number of bottom-level
     * {@link CntrInstance}s it is currently placed upon.
     * 
     * @param appl the {@link Appl} to be checked.
     * 
     * @return a {@link HowManyHelper} for the nodes of <tt>appl</tt>.
     */
    public HowManyHelper howManyNeededForMinMaxNodes(Appl appl) {
        int numPlaced = this.getNumBottomLevelCntrInstancesPlacedUponNonMaintenance(appl.getName());

        // With SLEW off, the limits are 0 and Integer.MAX_VALUE. Instances in maintenance mode are
        // not counted.
        int minNodes =
            this.getConfig().SLEW().getValue().booleanValue()
                ? appl.getMinNodes()
                : 0;

        int maxNodes =
            this.getConfig().SLEW().getValue().booleanValue()
                ? appl.getMaxNodes()
                : Integer.MAX_VALUE;

        return new HowManyHelperUseful(minNodes, maxNodes, numPlaced);
    }

    /**
     * Hook for getting information about the min/max instances overall criteria for a particular {@link Appl}.
     * @param appl
     * @return a {@link HowManyHelper} for the instances of <tt>appl</tt>.
     */
    public HowManyHelper howManyNeededForMinMaxOverall(Appl appl) {
        // With SLEW off, the limits are 0 and Integer.MAX_VALUE. Instances in maintenance mode are
        // not counted.
        int numPlaced = this.getApplInstsNonMaintenance(appl.getName()).size();

        int minInstances =
            this.getConfig().SLEW().getValue().booleanValue()
                ? appl.getMinInstancesOverall()
                : 0;

        int maxInstances =
            this.getConfig().SLEW().getValue().booleanValue()
                ? appl.getMaxInstancesOverall()
                : Integer.MAX_VALUE;

        return new HowManyHelperUseful(minInstances, maxInstances, numPlaced);
    }

    /**
     * Hook for getting information about the min/max instances for a particular {@link Cntr} relative to
     * a particular {@link CntrInstance}.
     * 
     * @param cntr the {@link Cntr} whose instances above <tt>cntrInst</tt> are counted.
     * 
     * @param cntrInst the {@link CntrInstance} to which we wish to compare <tt>cntr</tt>
     * 
     * @return an {@link HowManyHelper} that expresses the number of {@link CntrInstance}s that must and can be above the given <tt>cntrInst</tt>
     */
    public HowManyHelper howManyNeededForMinMaxAboveCntrInst(Cntr cntr, CntrInstance cntrInst) {
        int numPlaced =
            this.getCntrInstsAboveCntrInst(cntrInst, cntr).size();

        PrimInstName<PrimCntr> name = cntrInst.getInstName();
        CntrWrapper cntrWrapper = this.getCntrWrapper(cntr.getName());

        // With SLEW off, the limits are 0 and Integer.MAX_VALUE. Otherwise the container wrapper
        // supplies effective limits for this instance.
        int minNodes =
            this.getConfig().SLEW().getValue().booleanValue()
                ? cntrWrapper.getEffectiveMinInstancesAboveCntrInst(this, name)
                : 0;

        int maxNodes =
            this.getConfig().SLEW().getValue().booleanValue()
                ? cntrWrapper.getEffectiveMaxInstancesAboveCntrInst(this, name)
                : Integer.MAX_VALUE;

        return new HowManyHelperUseful(minNodes, maxNodes, numPlaced);
    }

    /**
     * Like {@link #howManyNeededForMinMaxInCntr(Appl, Cntr, int)} but for an existing instance.
     * 
     * @param appl the {@link Appl} for which we wish to get numbers of {@link ApplInstance}s.
     * @param cntrInstance the {@link CntrInstance} in which we want to find out how many instances can be hosted.
     * @return see {@link #howManyNeededForMinMaxInCntr(Appl, Cntr, int)}
     */
    public HowManyHelper howManyNeededForMinMaxInCntr(Appl appl, CntrInstance cntrInstance) {
        PrimName<PrimCntr> cntrName = cntrInstance.getPrimName();

        Cntr cntr = this.getCntr(cntrName);

        PrimInstName<PrimCntr> instName = cntrInstance.getInstName();
        PrimName<PrimAppl> applName = appl.getName();

        int numInstsInThisCntr =
            this.getNumApplInstsInCntrInst(instName, applName);

        return this.howManyNeededForMinMaxInCntr(appl, cntr, numInstsInThisCntr);
    }

    /**
     * Max instances of the given {@link Appl} within the given {@link Cntr}; there is no minimum.
     * 
     * @param appl
     * @param cntr
     * @param numInstsInThisCntr
     * @return an {@link HowManyHelper} corresponding to the above
     */
    public HowManyHelper howManyNeededForMinMaxInCntr(Appl appl, Cntr cntr, int numInstsInThisCntr) {
        // There is no minimum inside a container, only the appl's max for that container type.
        int maxApplsInCntr = appl.getMaxInstsInCntr(cntr.getName());

        return new HowManyHelperUseful(0, maxApplsInCntr, numInstsInThisCntr);
    }

    public HowManyHelper howManyNeededForMinMaxInCntr(Cntr cntr, CntrInstance cntrInstance) {

        PrimInstName<PrimCntr> instName = cntrInstance.getInstName();
        PrimName<PrimCntr> cntrName = cntr.getName();

        int numInstsInThisCntr =
            this.getCntrInstNamesInCntrInstName(instName, cntrName).size();

        return this.howManyNeededForMinMaxInCntr(cntr, this.getCntr(cntrInstance.getPrimName()), numInstsInThisCntr);
    }

    public HowManyHelper howManyNeededForMinMaxInCntr(Cntr cntr, Cntr cntr2, int numInstsInThisCntr) {
        int maxCntrsInCntr = cntr.getMaxInstsInCntr(cntr2.getName());

        return new HowManyHelperUseful(0, maxCntrsInCntr, numInstsInThisCntr);
    }

    /**
     * Removes the given {@link ApplInstance}, recording the change in the pretext, and optionally removes
     * containers left empty by it.
     * 
     * @param applInstName the instance to remove.
     * @param allowDisposable whether pinned but disposable instances may be removed.
     * @param quiet suppress logging.
     * @param removeParents whether to remove containers left empty.
     * @param pretext receives the changes made.
     * @return true if the instance was removed.
     */
    public boolean removeApplInst(PrimInstName<PrimAppl> applInstName, boolean allowDisposable, boolean quiet, boolean removeParents, Pretext pretext) {
    	boolean retVal = false;

    	// The containing name must be read before the instance is removed. Parent containers are
    	// removed only if the instance was.
    	PrimInstName<PrimCntr> localCntrName = this.getApplInst(applInstName).getContainingInstName();

        StopApplInstChange result = this.removeApplInst(applInstName, allowDisposable, quiet);

        if (null != result) {
            pretext.addChange(result);
            retVal = true;
            
            if (removeParents) {
                pretext.addAllChanges(this.removeUnnecessaryCntrInsts(localCntrName, allowDisposable, quiet));
            }
        }

        return retVal;
    }

    /**
     * Walks from the given container instance towards the root. It stops at the first one that
     * still holds anything, is pinned, or is the root; the root is never removed. Example: an appl
     * removed from C inside B inside root A removes C, then B if it is now empty, and stops at A.
     */
    private Collection<StopCntrInstChange> removeUnnecessaryCntrInsts(PrimInstName<PrimCntr> failedToRemoveName, boolean allowDisposable, boolean quiet) {
        Collection<StopCntrInstChange> retVal = GenericsHelpers.newArrayList();

        PrimInstName<PrimCntr> cntrInstName = failedToRemoveName;

        // walk down the containing chain while the container instances are empty.
        do {
            CntrInstance cntrInst = this.getCntrInst(cntrInstName);
            if (null == cntrInst) {
                break;
            }

            int numApplsInCntr = this.getNumApplInstsInCntrInst(cntrInst);
            int numCntrsInCntr = this.getNumCntrInstsInCntrInst(cntrInst);
            boolean pinned = cntrInst.isPinned();
            PrimInstName<PrimCntr> containedInName = cntrInst.getContainingInstName();
            boolean isRoot = (null == containedInName);

            if ((0 != numApplsInCntr) || (0 != numCntrsInCntr) || pinned || isRoot) {
                // something is keeping this one, so nothing below it can go either.
                break;
            } else {
                StopCntrInstChange result = this.removeCntrInst(cntrInstName, allowDisposable, quiet);

                if (null != result) {
                    retVal.add(result);
                }

                // A failed removal ends the walk.
                if (null == result) {
                    cntrInstName = null;
                } else if (null != containedInName) {
                    cntrInstName = containedInName;
                } else {
                    cntrInstName = null;
                }
            }
        } while (null != cntrInstName);

        return retVal;
    }

    /**
     * Empty the BLCI including all disposable instances; also remove the container instances above it as far as possible.
     * 
     * @param bottomLevelCntrInstName
     * @param pretext receives the changes made.
     * @return true if it could be done, false otherwise.
     */
    public boolean emptyBLCIIncludingDisposable(PrimInstName<PrimCntr> bottomLevelCntrInstName, Pretext pretext) {
        boolean retVal = false;

        // Nothing is removed unless the whole check passes first.
        retVal = this.canEmptyBLCIIncludingDisposable(this.getCntrInst(bottomLevelCntrInstName));

        if (retVal) {
            Collection<PrimInstName<PrimAppl>> allApplInstsAboveBLCI = this.getApplInstsAboveCntrInst(bottomLevelCntrInstName);
            // Every instance must be removed. Passing removeParents also removes container
            // instances this empties.
            retVal = this.removeTheseInstancesIncludingDisposable(allApplInstsAboveBLCI, pretext);

            // now remove the cntr insts above, as far as we can find empty ones:
            if (retVal) {
                Collection<PrimInstName<PrimCntr>> allCntrInstsAbove = this.getCntrInstsAboveCntrInst(bottomLevelCntrInstName);

                if (allCntrInstsAbove.size() > 0) {
                    Collection<PrimInstName<PrimCntr>> cntrInstInstabilities = GenericsHelpers.newArrayList();
                    // The first entry is skipped, as in canEmptyBLCIIncludingDisposable.
                    Iterator<PrimInstName<PrimCntr>> cntrInstsLooper = allCntrInstsAbove.iterator();
                    
                    // skip the first one.
                    cntrInstsLooper.next();
                    while (cntrInstsLooper.hasNext()) {
                        cntrInstInstabilities.add(cntrInstsLooper.next());
                    }
                    
                    boolean fail = false;

                    while ((!fail) && (cntrInstInstabilities.size() > 0)) {
                        PrimInstName<PrimCntr> lastPassCntrInstName = null;

                        for (PrimInstName<PrimCntr> cntrInstIterated : cntrInstInstabilities) {
                            // Each pass removes the first listed instance with at most one
                            // container instance reported above it, so inner instances go before
                            // those holding them. Finding no such instance, or a failed removal,
                            // ends with false.
                            if (this.getCntrInstsAboveCntrInst(cntrInstIterated).size() <= 1) {
                                lastPassCntrInstName = cntrInstIterated;
                                break; // we'll be happy with the first one we see.
                            }
                        }

                        if (null != lastPassCntrInstName) {
                            StopCntrInstChange change = this.removeCntrInst(lastPassCntrInstName, true, false);

                            if (null != change) {
                                pretext.addChange(change);
                            } else {
                                fail = true;
                            }

                            cntrInstInstabilities.remove(lastPassCntrInstName);
                        } else {
                            // nobody could immediately be removed.
                            fail = true;
                        }

                    }

                    if (fail) {
                        retVal = false;
                    }
                }
            }
        }

        // Called on every path, including when nothing was removed.
        this.npm.forceInitialConstructionIsCompleteAgain();

        return retVal;
    }

    /**
     * Returns true if the given {@link CntrInstance} is a {@link CntrInstance#isBottomLevelCntrInst() bottom-level CntrInst}
     * not in maintenance mode, and none of the {@link ApplInstance}s and {@link CntrInstance}s (other than the first)
     * above it is pinned while not disposable, or in maintenance mode.
     * 
     * @param cntrInst
     * @return
     */
    public boolean canEmptyBLCIIncludingDisposable(CntrInstance cntrInst) {
        boolean retVal = false; // be pessimistic

        final String methodName = "canEmptyBLCIIncludingDisposable";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(className, methodName, cntrInst);
        }

        if (cntrInst.isBottomLevelCntrInst() && !cntrInst.isInMaintenanceMode()) {
            retVal = true; // be optimistic.

            for (ApplInstance applInst : this.getApplInstsAboveCntrInst(cntrInst)) {
                PrimName<PrimAppl> applName = applInst.getPrimName();
                Appl appl = this.getAppl(applName);
                if (applInst.isPinned() && !appl.getIsDisposable()) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.logp(Level.FINEST, className, methodName, "'" + applInst + "' is pinned and not disposable, this BLCI is not emptyable.");
                    }

                    retVal = false;
                    break;
                }
                if (this.isInMaintenanceMode(applInst.getInstName())) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.logp(Level.FINEST, className, methodName, "'" + applInst + "' is in maintenance mode, this BLCI is not emptyable.");
                    }

                    retVal = false;
                    break;
                }
            }

            if (retVal) {
                // only check these if all applInst results were positive:
                Collection<PrimInstName<PrimCntr>> cntrInstsAbove = this.getCntrInstsAboveCntrInst(cntrInst.getInstName());
                Iterator<PrimInstName<PrimCntr>> cntrInstsAboveLooper = cntrInstsAbove.iterator();

                if (cntrInstsAboveLooper.hasNext()) {
                    cntrInstsAboveLooper.next(); // skip the first one.
                    while (cntrInstsAboveLooper.hasNext()) {
                        PrimInstName<PrimCntr> cntrInstName = cntrInstsAboveLooper.next();
                        CntrInstance contained = this.getCntrInst(cntrInstName);
                        Cntr cntr = this.getCntr(contained.getPrimName());

                        if (contained.isPinned() && !cntr.getIsDisposable()) {
                            if (logger.isLoggable(Level.FINEST)) {
                                logger.logp(Level.FINEST, className, methodName, "'" + contained + "' is pinned and not disposable, this BLCI is not emptyable.");
                            }

                            retVal = false;
                            break;
                        }
                        if (this.isInMaintenanceMode(cntrInstName)) {
                            if (logger.isLoggable(Level.FINEST)) {
                                logger.logp(Level.FINEST, className, methodName, "'" + contained + "' is in maintenance mode, this BLCI is not emptyable.");
                            }

                            retVal = false;
                            break;
                        }
                    }
                }
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(className, methodName, Boolean.valueOf(retVal));
        }

        return retVal;
    }

    private boolean removeTheseInstancesIncludingDisposable(
         Collection<PrimInstName<PrimAppl>> allApplInstsAboveBLCI, Pretext pretext) {
            int removed = 0;

            for (PrimInstName<PrimAppl> applInstName : allApplInstsAboveBLCI) {
                boolean quiet = false;
                if (this.removeApplInst(applInstName, true, quiet, true, pretext)) {
                    removed++;
                }
            }

            return allApplInstsAboveBLCI.size() == removed;
    }

    /**
     * Removes the indicated {@link ApplInstance}.
     * 
     * @param applInstName the {@link ApplInstance} to be removed.
     * 
     * @return the change that did it, or null.
     */
    private StopApplInstChange removeApplInst(PrimInstName<PrimAppl> applInstName, boolean allowDisposable, boolean quiet) {
    	if (!quiet && logger.isLoggable(Level.FINER)) {
    		logger.entering(className, "removeApplInst", applInstName);
    	}

        StopApplInstChangeImpl retVal = null;

        ApplInstance applInst = this.getApplInst(applInstName);
        Appl appl = this.getAppl(applInst.getPrimName());
        boolean pinned = applInst.isPinned();
        // A pinned instance is removable only when allowDisposable is set and its appl is
        // disposable. An instance in maintenance mode is never removed.
        if ((!pinned) || (allowDisposable && appl.getIsDisposable())) {
            if (this.isInMaintenanceMode(applInstName)) {
                if (!quiet && logger.isLoggable(Level.FINER)) {
                    logger.logp(Level.FINER, className, "removeApplInst",
                        "Asked to remove a instance in maintenance mode.  Not doing it."
                    );
                }

            } else {
                StopApplInstChange stopChange = new StopApplInstChangeImpl(
                        this.getConfig().getNameFactories().getChangeIDCreator(),
                    applInst.getPrimName(),
                    applInstName,
                    applInst.getContainingInstName(),
                    applInst.getDemand(this.getExtantDemands().getDrivingLDdemand())
                );
                Change.ChangeReturn cr = stopChange.performChangeOnMap(this.getPlaceMap());
                if (cr.didItWork) {
                    retVal = (StopApplInstChangeImpl)stopChange;
                }
            }
        } else if (!quiet && logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, className, "removeApplInst",
				"Asked to remove a instance pinned by configuration!  This should not happen.  " +
				"Not doing it."
			);
        }

        if (!quiet && logger.isLoggable(Level.FINER)) {
			logger.exiting(className, "removeApplInst", retVal);
        }

        return retVal;
    }

    /**
     * Removes the indicated {@link CntrInstance}.
     * 
     * @param cntrInstName the CntrInst to be removed.
     * @param allowDisposable whether a pinned but disposable instance may be removed.
     * @param quiet suppress logging.
     * @return the change that did it, or null.
     */
    public StopCntrInstChange removeCntrInst(PrimInstName<PrimCntr> cntrInstName, boolean allowDisposable, boolean quiet) {
    	if (!quiet && logger.isLoggable(Level.FINER)) {
    		logger.entering(className, "removeCntrInst", cntrInstName);
    	}

        StopCntrInstChangeImpl retVal = null;

        CntrInstance cntrInst = this.getCntrInst(cntrInstName);

        // A missing instance returns null rather than throwing.
        Cntr cntr = (null == cntrInst) ? null : this.getCntr(cntrInst.getPrimName());
        boolean pinned = (null != cntrInst) && cntrInst.isPinned();

        boolean ok = true;

        if (null == cntrInst) {
            ok = false;
        	if (!quiet && logger.isLoggable(Level.FINER)) {
        		logger.logp(Level.FINER, className, "removeCntrInst",
        			"Asked to remove a non-existent instance ('" + cntrInstName +
        			"')!  This should not happen.  Not doing it."
        		);
        	}
        }

        if (ok) {
            // The same rule as for appl instances: pinned needs allowDisposable plus a disposable
            // container, and maintenance mode blocks removal.
            if ((!pinned) || (allowDisposable && cntr.getIsDisposable())) {
        		if (this.isInMaintenanceMode(cntrInstName)) {
        			ok = false;
                	if (!quiet && logger.isLoggable(Level.FINER)) {
                		logger.logp(Level.FINER, className, "removeCntrInst",
                			"Asked to remove a instance in maintenance mode.  Not doing it."
                		);
                	}

        		}
            } else {
                ok = false;
            	if (!quiet && logger.isLoggable(Level.FINER)) {
            		logger.logp(Level.FINER, className, "removeCntrInst",
            			"Asked to remove a instance pinned by configuration!  This should not happen.  " +
            			"Not doing it."
            		);
            	}
            }
        }

        if (ok) {
            StopCntrInstChange stopChange =
                new StopCntrInstChangeImpl(
                        this.getConfig().getNameFactories().getChangeIDCreator(),
                    cntrInst.getPrimName(),
                    cntrInstName,
                    cntrInst.getContainingInstName()
                );
            Change.ChangeReturn cr = stopChange.performChangeOnMap(this.getPlaceMap());
            if (cr.didItWork) {
                retVal = (StopCntrInstChangeImpl)stopChange;
            }
        }

        if (!quiet && logger.isLoggable(Level.FINER)) {
    		logger.exiting(className, "removeCntrInst", retVal);
        }

        return retVal;
    }

    /**
     * The same container instances serve both as direct targets and as bases for routes of new
     * containers.
     */
    public HowToPlaceAppl howCanApplBePlacedAboveCntrInstNewCntrs(PrimName<PrimAppl> applName, PrimInstName<PrimCntr> bottomCntrInstName, boolean freeCheckOfMinMaxes) {
        Collection<PrimInstName<PrimCntr>> cntrInstsAbove = this.getCntrInstsAboveCntrInst(bottomCntrInstName);

        return this.howCanApplBePlacedAboveCntrInst(applName, bottomCntrInstName, cntrInstsAbove, cntrInstsAbove, freeCheckOfMinMaxes);
    }

    /**
     * Finds a way to place a new instance of the given {@link Appl} above the given container instance: first directly
     * in one of <tt>cntrInstsAboveToTry</tt>, then by starting containers along a route above one of
     * <tt>cntrInstsAboveFallback</tt>.
     * 
     * @return how to place it, or null if no way was found.
     */
    public HowToPlaceAppl howCanApplBePlacedAboveCntrInst(PrimName<PrimAppl> applName, PrimInstName<PrimCntr> bottomCntrInstName, Collection<PrimInstName<PrimCntr>> cntrInstsAboveToTry, Collection<PrimInstName<PrimCntr>> cntrInstsAboveFallback, boolean freeCheckOfMinMaxes) {
        HowToPlaceAppl retVal = null;

        boolean sprayApplications = this.getConfig().SPRAY_APPLICATIONS().getValue().booleanValue();

        try {
            Appl appl = this.getAppl(applName);
            // Manual-mode appls never get a placement.
            if (OperationalMode.MANUAL == appl.getOperationalMode()) {
                return retVal; // can't really add instances to manual mode appls.
            }

            // With freeCheckOfMinMaxes, there must be room for one more instance and one more
            // node. Otherwise, in black-box mode, only the current counts must not exceed the
            // maximums.
            if (freeCheckOfMinMaxes) {
                if ((0 == this.howManyNeededForMinMaxOverall(appl).howManyStartable()) || (0 == this.howManyNeededForMinMaxNodes(appl).howManyStartable())) {
                    return retVal;
                }
            } else if (this.getConfig().BLACK_BOX_VMS().getValue().booleanValue()) {
                // in black-box mode the current counts must at least be within the maximums.
                HowManyHelper instancesWithinOverall = this.howManyNeededForMinMaxOverall(appl);
                if (instancesWithinOverall.howManyCurr() > instancesWithinOverall.maxValue()) {
                    return retVal;
                }

                HowManyHelper instancesOnNodes = this.howManyNeededForMinMaxNodes(appl);
                if (instancesOnNodes.howManyCurr() > instancesOnNodes.maxValue()) {
                    return retVal;
                }
            }

            // The appl must be able to run on the bottom-level node and collocate with every appl
            // already above it before any container is considered.
            CntrInstance bottomCntrInst = this.getCntrInst(this.getBottomCntrInstance(bottomCntrInstName));
        	if (CapacityHelpers.canApplRunAboveBLCI(this.getPlaceMap(), appl, bottomCntrInst)) {
        		if (this.canApplCollocateWithAllApplsConnectedToCntrInst(applName,  bottomCntrInstName)) {
                    // number of appl insts above each cntr inst, filled in as the comparators need them.
                    Map<PrimInstName<PrimCntr>, Integer> counts = GenericsHelpers.newHashMap();
        			
        			// first try to place directly in an existing cntr inst.
        			if (null != cntrInstsAboveToTry) {
                        // when spraying, try the least occupied cntr insts first:
                        Collection<PrimInstName<PrimCntr>> packInCntrInsts;
                        if (sprayApplications) {
                            // When spraying, candidates are ordered by fewest appl instances above
                            // them, with ties broken by name so that distinct names never collapse
                            // in the TreeSet. Counts are computed once per call and shared by both
                            // orderings.
                            packInCntrInsts = GenericsHelpers.newTreeSet(new Comparator<PrimInstName<PrimCntr>>() {
                                public int compare(PrimInstName<PrimCntr> o1, PrimInstName<PrimCntr> o2) {
                                    Integer c1 = counts.get(o1);
                                    if (null == c1) {
                                        c1 = new Integer(getApplInstsAboveCntrInst(o1).size());
                                        counts.put(o1, c1);
                                    }

                                    Integer c2 = counts.get(o2);
                                    if (null == c2) {
                                        c2 = new Integer(getApplInstsAboveCntrInst(o2).size());
                                        counts.put(o2, c2);
                                    }

                                    int val = (c1.intValue() - c2.intValue());
                                    if (0 == val) {
                                        val = o1.compareTo(o2);
                                    }

                                    return val;
                                }
                            });
                            packInCntrInsts.addAll(cntrInstsAboveToTry);
                        } else {
                            packInCntrInsts = cntrInstsAboveToTry;
                        }

                        for (PrimInstName<PrimCntr> cntrInstName : packInCntrInsts) {
                            // The first container instance that fits and passes the appl wrapper's
                            // special-case check is returned immediately.
                            if (this.canApplRunInCntrInstNow(appl, this.getCntrInst(cntrInstName))) {
                                HowToPlaceAppl candidate = new HowToPlaceAppl(applName, cntrInstName, null);
                                if (this.getApplWrapper(applName).verifySpecialCasesForNewApplInst(this, candidate)) {
                                    return candidate;
                                }
                            }
                        }
                    }

                    // then try routes of new containers above each fallback cntr inst.
	                if (null != cntrInstsAboveFallback && 0 != cntrInstsAboveFallback.size()) {
	                    Iterator<PrimInstName<PrimCntr>> cntrInstLooper = null;
    				    Collection<PrimInstName<PrimCntr>> packInCntrInsts2;
    				    if (sprayApplications) {
    				        packInCntrInsts2 = GenericsHelpers.newTreeSet(new Comparator<PrimInstName<PrimCntr>>() {
    				            public int compare(PrimInstName<PrimCntr> o1, PrimInstName<PrimCntr> o2) {
    				                Integer c1 = counts.get(o1);
    				                if (null == c1) {
    				                    c1 = new Integer(getApplInstsAboveCntrInst(o1).size());
    				                    counts.put(o1, c1);
    				                }
    				                
    				                Integer c2 = counts.get(o2);
    				                if (null == c2) {
    				                    c2 = new Integer(getApplInstsAboveCntrInst(o2).size());
    				                    counts.put(o2, c2);
    				                }

    				                int val = (c1.intValue() - c2.intValue());
    				                if (0 == val) {
    				                    val = o1.compareTo(o2);
    				                }
    				                
    				                return val;
    				            }
    				        });
    				        packInCntrInsts2.addAll(cntrInstsAboveFallback);
    				    } else {
                            packInCntrInsts2 = cntrInstsAboveFallback;
    				    }
    				    cntrInstLooper = packInCntrInsts2.iterator();
    				    while (cntrInstLooper.hasNext()) {
    				        PrimInstName<PrimCntr> cntrInstName = cntrInstLooper.next();

    				        // Bases in maintenance mode, or ignored ones, are skipped.
    				        if (this.isInMaintenanceMode(cntrInstName) || this.isIgnored(cntrInstName)) {
    				            continue;
    				        }

    				        CntrInstance cntrInst = this.getCntrInst(cntrInstName);
                            PrimName<PrimCntr> cntrName = cntrInst.getPrimName();
                            CntrWrapper cntrWrapper = this.getCntrWrapper(cntrName);
                            Iterator<Cntr> cntrIterator = this.getCntrList().iterator();
                            while (cntrIterator.hasNext()) {
        				        Cntr cntr = cntrIterator.next();
        				        if (cntr.equals(cntrWrapper)) {
        				            continue;
        				        } else if (this.howManyNeededForMinMaxInCntr(appl, cntr, 0).howManyStartable() > 0) {
                                    Iterator<Route> routeIterator = this.getRoutesFromCntrToCntr(cntrName, cntr.getName()).iterator();
                                    while (routeIterator.hasNext()) {
                                        Route route4Iterator = routeIterator.next();
                                        boolean innerSeemsOkay = true;
                                        // With freeCheckOfMinMaxes, the first container on the
                                        // route must still have room inside this container
                                        // instance.
                                        if (freeCheckOfMinMaxes
                                            && (0 == this.howManyNeededForMinMaxInCntr(
                                                this.getCntr(route4Iterator.getRoute().iterator().next()), cntrInst).howManyStartable())) {
                                            innerSeemsOkay = false;
                                        }

                                        // every cntr on the route must be startable above this cntr inst:
                                        Iterator<PrimName<PrimCntr>> preRoute = route4Iterator.getRoute().iterator();
                                        // Every container on the route must be automatic, able to
                                        // run above this instance, and, with freeCheckOfMinMaxes,
                                        // within its max above it.
                                        while (innerSeemsOkay && (preRoute.hasNext())) {
                                            Cntr tmpCntr = this.getCntr(preRoute.next());
                                            if (OperationalMode.MANUAL == tmpCntr.getOperationalMode()) {
                                                innerSeemsOkay = false;
                                            } else if (!CapacityHelpers.canCntrRunAboveCntrInst(this.getPlaceMap(), tmpCntr, cntrInst)) {
                                                innerSeemsOkay = false;
                                            } else if (freeCheckOfMinMaxes
                                                && !(this.howManyNeededForMinMaxAboveCntrInst(tmpCntr, cntrInst).howManyStartable() > 0)) {
                                                innerSeemsOkay = false;
                                            }
                                        }

                                        // the route's demands plus the appl's load-independent ones must fit:
                                        if (innerSeemsOkay) {
                                            for (Map.Entry<Demand,Float> oneDemand : route4Iterator.getDemands().entryIterable()) {
                                                Demand d = oneDemand.getKey();
                                                float myTotalDemandNeeded = oneDemand.getValue();

                                                // The appl's load-independent demands add to the
                                                // route's; other kinds are checked against the
                                                // route's demand alone.
                                                switch (d.getFlavour()) {
                                                    case LOAD_INDEPENDENT:
                                                        myTotalDemandNeeded += appl.getDemand(d);
                                                        break;
                                                    default:
                                                        break;
                                                }

                                                float available;
                                                // Capacity is rounded up before comparing. Example:
                                                // 3.2 available becomes 4, so a need of 4 fits. The
                                                // driving LD demand uses the capacity for
                                                // virtualisation.
                                                if (d.equals(this.getExtantDemands().getDrivingLDdemand())) {
                                                    available = (float)Math.ceil(CapacityHelpers.getEffectiveAvailableCapacityForVirt(this.getPlaceMap(), cntrInst, d));
                                                } else {
                                                    available = (float)Math.ceil(CapacityHelpers.getEffectiveAvailableCapacity(this.getPlaceMap(), cntrInst, d));
                                                }

                                                if (!(myTotalDemandNeeded <= available)) {
                                                    innerSeemsOkay = false;
                                                    break;
                                                }
                                            }
                                        }

                                        if (innerSeemsOkay) {
                                            HowToPlaceAppl candidate = new HowToPlaceAppl(applName, cntrInstName, route4Iterator);
                                            if (this.getApplWrapper(applName).verifySpecialCasesForNewApplInst(this, candidate)) {
                                                return candidate;
                                            }
        		    	                }
                                    }
                                }
                            }
    				    }
                    }
                }
            }
        } catch (Throwable t) {
            throw t;
        }
        
        return retVal;
    }

    /**
     * True if this {@link Appl} (or its {@link ApplGroup}) can have any more instances, based on min/max.
     * 
     * @param appl The {@link Appl} in question.
     * @return true if more instances may be placed.
     */
    public boolean canPlaceMoreInstances(Appl appl) {
        return this.getApplWrapper(appl.getName()).canPlaceMoreInstances(this);
    }

    /**
     * Difference count between two place maps: for every {@link Appl}, the differences in the number of its
     * {@link ApplInstance}s above each bottom-level {@link CntrInstance}.
     * 
     * @param otherMap the map to compare
     * 
     * @return integer value /0/ for direct equality, positive otherwise.
     */
    public int getPlacementChangeCount(PlaceMapInside otherMap) {
        // For each appl, sums the difference in instance counts per bottom-level node. Example:
        // A:2, B:1 here against B:3, C:1 there gives 2 + 2 + 1 = 5.
        PlaceMapInside thisMap = this;

        int retVal = 0;
        
        for (Appl appl : thisMap.getApplList()) {
            PrimName<PrimAppl> appName = appl.getName();
            Collection<CntrInstance> otherBottoms = otherMap.getBottomCntrInstsWithApplAbove(appName);
            Collection<CntrInstance> thisBottoms = thisMap.getBottomCntrInstsWithApplAbove(appName);

            // When one side has no instances, the other side's node count is added, not its
            // instance count: 5 instances on 2 nodes add 2.
            if (0 == otherBottoms.size()) {
                retVal += thisBottoms.size();
                continue;
            } else if (0 == thisBottoms.size()) {
                retVal += otherBottoms.size();
                continue;
            } else {
                Collection<PrimInstName<PrimCntr>> allBottomNames = GenericsHelpers.newLinkedHashSet();
                Iterable<CntrInstance> allBottoms = this.makeCollectionJoiner(otherBottoms, thisBottoms);
    
                for (CntrInstance bottomInst : allBottoms) {
                    allBottomNames.add(bottomInst.getInstName());
                }
                for (PrimInstName<PrimCntr> bottom : allBottomNames) {
                    retVal += Math.abs(thisMap.getNumApplInstsAboveCntrInst(bottom, appName) - otherMap.getNumApplInstsAboveCntrInst(bottom, appName));
                }
            }
        }
        
        return retVal;
    }

    private Iterable<CntrInstance> makeCollectionJoiner(Collection<CntrInstance> bottomsA, Collection<CntrInstance> bottomsB) {
        return new CollectionJoiner(new Collection[]{bottomsA, bottomsB});
    }

    /**
     * Zeroing goes through Change objects so a pretext can undo it. Instances already at zero, and
     * changes that fail, are not recorded.
     */
    private void zeroInstDemand(Demand ld, Pretext pretext) {
        Iterator<ApplInstance> applInstLoopable = this.getApplInstList().iterator();
        while (applInstLoopable.hasNext()) {
            ApplInstance applInst = applInstLoopable.next();
            float myDemand = applInst.getDemand(ld);

			if (0 != myDemand) {
				ApplInstDemandChange myChange = new ApplInstDemandChangeImpl(
				    this.getConfig().getNameFactories().getChangeIDCreator(),
				    applInst.getPrimName(),
				    applInst.getInstName(),
				    ld,
					0,
					myDemand
				);

				Change.ChangeReturn cr = myChange.performChangeOnMap(this.getPlaceMap());
                if (cr.didItWork) {
                    pretext.addChange(myChange);
                }
			}
        }
    }

    public PlaceMap getPlaceMap() {
        return this.npm;
    }

    public void dropMapDump(Logger logger, Level level, String className, String methodName, String msg, String leader) {
        this.npm.dropMapDump(logger, level, className, methodName, msg, leader);
    }
    
    @Override
    public String toString() {
        return this.npm.toString();
    }
    
    public Date getCurrentTime() {
        return this.npm.getCurrentTime();
    }

    public Object getBlindObject() {
        return this.npm.getBlindObject();
    }
    
    public void setBlindObject(Object blindObject) {
        this.npm.setBlindObject(blindObject);
    }
    
    public void addApplGroup(ApplGroup applGroup) throws PlaceMapException {
        this.npm.addApplGroup(applGroup);
    }

    public void addAppl(Appl appl, ApplGroup applGroup) throws PlaceMapException {
        this.npm.addAppl(appl, applGroup);
    }

    public void delAppl(Appl appl) throws PlaceMapException {
        this.npm.delAppl(appl);
    }

    public void addCntr(Cntr cntr) throws PlaceMapException {
        this.npm.addCntr(cntr);
    }
    
    public void addCntrInst(CntrInstance cntrInst) throws PlaceMapException {
        this.npm.addCntrInst(cntrInst);
    }

    public void addApplInst(ApplInstance applInst) throws PlaceMapException {
        this.npm.addApplInst(applInst);
    }
    
    public PlaceConfig getConfig() {
        return this.npm.getConfig();
    }

    public ExtantDemands getExtantDemands() {
        return this.npm.getExtantDemands();
    }

    public CollocationRestrictions getCollocationRestrictions() {
        return this.npm.getCollocationRestrictions();
    }

    public void setCollocationRestrictions(CollocationRestrictions collocationRestrictions) {
        this.npm.setCollocationRestrictions(collocationRestrictions);
    }
    
    public int getNumAppls() {
        return this.npm.getNumAppls();
    }
    public int getNumApplGroups() {
        return this.npm.getNumApplGroups();
    }

    public int getNumCntrInsts() {
        return this.npm.getNumCntrInsts();
    }
    
    public int getNumCntrInstsBottom() {
        return this.npm.getNumCntrInstsBottom();
    }

    public Cntr getCntr(PrimName<PrimCntr> cntrName) {
        return this.npm.getCntr(cntrName);
    }

    public Appl getAppl(PrimName<PrimAppl> applName) {
        return this.npm.getAppl(applName);
    }

    public ApplGroup getApplGroup(PrimName<PrimGrup> applGroupName) {
        return this.npm.getApplGroup(applGroupName);
    }

    public CntrInstance getCntrInst(PrimInstName<PrimCntr> cntrInstName) {
        return this.npm.getCntrInst(cntrInstName);
    }

    public ApplInstance getApplInst(PrimInstName<PrimAppl> applInstName) {
        return this.npm.getApplInst(applInstName);
    }

    public Collection<Cntr> getCntrList() {
        return this.npm.getCntrList();
    }

    public Collection<Appl> getApplList() {
        return this.npm.getApplList();
    }

    public Collection<ApplGroup> getApplGroupList() {
        return this.npm.getApplGroupList();
    }

    public Collection<ApplInstance> getApplInstList() {
        return this.npm.getApplInstList();
    }

    public Collection<CntrInstance> getCntrInstList() {
        return this.npm.getCntrInstList();
    }

    public Collection<CntrInstance> getCntrInstBottomList() {
        return this.npm.getCntrInstBottomList();
    }

    public PrimInstName<PrimCntr> getBottomCntrInstance(PrimInstName<? extends PrimType> cntrInstName) {
        return this.npm.getBottomCntrInstance(cntrInstName);
    }

    public boolean isInMaintenanceMode(PrimInstName<? extends PrimType> instName) {
        return this.npm.isInMaintenanceMode(instName);
    }

    public boolean isIgnored(PrimInstName<PrimCntr> cntrInstName) {
        return this.npm.isIgnored(cntrInstName);
    }

    public Collection<PrimInstName<PrimAppl>> getApplInstNames(PrimName<PrimAppl> applName) {
        return this.npm.getApplInsts(applName);
    }

    public Collection<PrimInstName<PrimCntr>> getCntrInstNames(PrimName<PrimCntr> cntrName) {
        return this.npm.getCntrInsts(cntrName);
    }

    public Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> getApplInstNamesInCntrInstName(PrimInstName<PrimCntr> cntrInstName) {
        return this.npm.getApplInstNamesInCntrInstName(cntrInstName);
    }

    public Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> getCntrInstNamesInCntrInstName(PrimInstName<PrimCntr> cntrInstName) {
        return this.npm.getCntrInstNamesInCntrInstName(cntrInstName);
    }

    public Collection<PrimInstName<PrimAppl>> getApplInstNamesInCntrInstName(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimAppl> applName) {
        return this.npm.getApplInstNamesInCntrInstName(cntrInstName, applName);
    }

    public Collection<PrimInstName<PrimCntr>> getCntrInstNamesInCntrInstName(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimCntr> cntrName) {
        return this.npm.getCntrInstNamesInCntrInstName(cntrInstName, cntrName);
    }

    public Collection<PrimInstName<PrimCntr>> getCntrInstsAboveCntrInst(PrimInstName<PrimCntr> cntrInstName) {
        return this.npm.getCntrInstsAboveCntrInst(cntrInstName);
    }

    public Collection<PrimInstName<PrimAppl>> getApplInstsAboveCntrInst(PrimInstName<PrimCntr> cntrInstName) {
        return this.npm.getApplInstsAboveCntrInst(cntrInstName);
    }

    public Collection<PrimInstName<PrimCntr>> getCntrInstsConnectedToCntrInst(PrimInstName<PrimCntr> cntrInstName) {
        return this.npm.getCntrInstsConnectedToCntrInst(cntrInstName);
    }

    public Collection<PrimInstName<PrimAppl>> getApplInstsAboveCntrInst(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimAppl> applName) {
        return this.npm.getApplInstsAboveCntrInst(cntrInstName, applName);
    }

    public Collection<PrimInstName<PrimCntr>> getCntrInstsAboveCntrInst(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimCntr> cntrName) {
        return this.npm.getCntrInstsAboveCntrInst(cntrInstName, cntrName);
    }

    public Collection<PrimInstName<PrimCntr>> getCntrInstsConnectedToCntrInst(PrimInstName<PrimCntr> cntrInstName, PrimName<PrimCntr> cntrName) {
        return this.npm.getCntrInstsConnectedToCntrInst(cntrInstName, cntrName);
	}
}
