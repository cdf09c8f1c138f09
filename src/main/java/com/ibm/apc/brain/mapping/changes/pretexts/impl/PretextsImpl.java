package com.ibm.apc.brain.mapping.changes.pretexts.impl;

import com.ibm.apc.brain.mapping.changes.change.impl.ApplInstDemandChangeImpl;
import com.ibm.apc.helpers.CollectionJoiner;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.helpers.PrintUtils;
import com.ibm.apc.placemap.basics.PlaceConstants;
import com.ibm.apc.placemap.changes.change.ApplInstChange;
import com.ibm.apc.placemap.changes.change.ApplInstDemandChange;
import com.ibm.apc.placemap.changes.change.Change;
import com.ibm.apc.placemap.changes.change.Change.ChangeType;
import com.ibm.apc.placemap.changes.change.CntrInstChange;
import com.ibm.apc.placemap.changes.change.CntrInstDemandChange;
import com.ibm.apc.placemap.changes.pretext.Pretext;
import com.ibm.apc.placemap.changes.pretexts.Pretexts;
import com.ibm.apc.placemap.demand.Demand;
import com.ibm.apc.placemap.names.creators.IDCreator;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimType;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PretextsImpl implements Pretexts {

    private static final long serialVersionUID = 4913332067608293144L;

    
    /*
     * Fields
     */
    // ordered list of pretexts each containing a list of changes
    private final List<Pretext> pretextList = GenericsHelpers.newArrayList(); 

    // map of pretexts with the pretext id as the key
    private final Map<Pretext.PretextID, Pretext> pretextsByID = GenericsHelpers.newHashMap();
    

    /*
     * Public methods
     */
    public PretextsImpl dup() {

        PretextsImpl pretexts = new  PretextsImpl();

        // The copy holds the same Pretext objects, not copies of them. Removing a change from a
        // pretext through the copy also alters this instance. Only membership, order and the ID
        // map are independent.
        pretexts.addAll(this);
        
        return pretexts;
    }
    
    public void addAll(Pretexts from) {
        // List and map are updated together so lookups by ID match the ordered list. Incoming
        // pretexts are appended after the existing ones in the source's order.
        this.pretextList.addAll(from.getOrderedPretexts()) ;
        this.pretextsByID.putAll(from.getPretextsByID()) ;
    }    
    
    public Iterable<Change<?,?,?,?>> getAllChangesInAllPretexts() {

        CollectionJoiner<Change<?,?,?,?>> changes =
            new CollectionJoiner<Change<?,?,?,?>>();

        for (Pretext pretext : getOrderedPretexts()) {
            // Changes come pretext by pretext in list order, then in each pretext's own order. The
            // pruning passes rely on this to tell an instance's first change from its last.
            changes.addAll(pretext.getOrderedChanges());
        }
        
        return changes;
    }    
    
    public List<Pretext> getOrderedPretexts() {
        // This is a read-only view over the live list and reflects later add and remove calls. A
        // caller that removes pretexts while iterating must copy it first, as the private helpers
        // here do.
        return Collections.unmodifiableList(this.pretextList);
    }    
    
    public Map<Pretext.PretextID, Pretext> getPretextsByID() {
        // This is a read-only view over the live map, so it also reflects later add and remove
        // calls.
        return Collections.unmodifiableMap(this.pretextsByID);
    }    
    
    public Pretext getPretextByID(Pretext.PretextID id) {
        // Returns null for an unknown ID. The pruning steps use this to skip changes whose pretext
        // is no longer held.
        return this.pretextsByID.get(id);
    }

    public int size() {
        return this.pretextList.size();
    }


    public void add(Pretext pretext) {

        // The ID map must stay in step with the list, because the pruning steps find a change's
        // pretext only through getPretextByID.
        this.pretextList.add(pretext);
        this.pretextsByID.put(pretext.getPretextID(), pretext);
    }

    public void removePretext(Pretext pretext) {
        // List.remove drops the first element equal to the pretext, and the map entry is dropped
        // by its ID.
        this.pretextList.remove(pretext);
        this.pretextsByID.remove(pretext.getPretextID());
    }
    

    public void removeAllPretexts() {
        this.pretextList.clear();
        this.pretextsByID.clear();
    }    
    

    /**
     * normalisePretexts
     *
     * Remove changes that don't need to be performed (such as starts
     * and stops for the same app inst at the beginning and end of a
     * sequence of pretexts).
     *
     * Remove empty pretexts.
     */
    public void normalisePretexts(IDCreator idCreator) {

        // remove changes for instances where there is no net change
        // in start/stop values (adjacent stops or starts do NOT
        // represent a net change)
        removePointlessChanges(
                               idCreator
                               );

        // collapse repeated demand changes for the same instance and
        // demand into a single change
        removePointlessChangesDemandChangeRelated(
                                                  idCreator
                                                  );
        
        // remove changes with no effect (no net change)
        removeNoEffectSingleDemandChanges(
                                          idCreator
                                          );

        // remove pretexts that are now empty due to the removal of changes
        removeEmptyPretexts();

        // now merge any pretexts that change the same thing
        // sequentially
        mergeSuccessiveSamePretexts(
                                    idCreator
                                    );

        // remove empty pretexts that result from merging of pretexts
        removeEmptyPretexts();
    }
        

    /*
     * Non-public immutable class constants
     */
    private static final String _fullClassName =
        PretextsImpl.class.getName() ;

    /**
     * Example: com.ibm.apc.brain.mapping.changes.pretexts.impl.PretextsImpl gives PretextsImpl,
     * the label printed by toString.
     */
    private static final String _shortClassName =
        _fullClassName.substring(_fullClassName.lastIndexOf('.') + 1) ;

    private static final String className =
        null ;

    // Logger for logging.
    private static final Logger logger =
        Logger.getLogger(
                         _fullClassName,
                         null
                         );


    /**
     * ChangePrunerHelper
     *
     * Helper class used in removePointlessChanges.
     */
    private static class ChangePrunerHelper<T extends PrimInstName<? extends PrimType>> {
        
        /*
         * Non-public immutable class constants
         */
        private static final String _fullClassName =
            ChangePrunerHelper.class.getName() ;
        /**
         * Nested class names use '$', so this gives PretextsImpl$ChangePrunerHelper.
         */
        private static final String _shortClassName =
            _fullClassName.substring(_fullClassName.lastIndexOf('.') + 1) ;
        
        /*
         * Fields
         */
        public ChangeType initialState;
        /**
         * Stays null when the instance has no START or STOP change.
         */
        public ChangeType finalState;

        /**
         * Holds all of one instance's ApplInstChange and CntrInstChange changes, start, stop and
         * demand, in scan order.
         */
        public List<Change<?,?,?,?>> changes =
            GenericsHelpers.newArrayList();

        
        /*
         * Methods
         */
        public String toString() {

            StringBuffer buffer = new StringBuffer();

            buffer.append("{");
            buffer.append(_shortClassName).append(" ");
            buffer.append("initialState=").append(initialState).append(", ");
            buffer.append("finalState=").append(finalState).append(", ");
            buffer.append("changes=").append(changes);
            buffer.append("}");
            
            return buffer.toString();
        }
    }

    
    /**
     * removePointlessChanges
     *
     * remove changes for instances where there is no net change in
     * start/stop values (adjacent stops or starts do NOT represent a
     * net change)
     */
    private void removePointlessChanges(
                                        IDCreator idCreator
                                        ) {

        /* 
         * Structure to help make sense of this mess. 
         */
        
        
        // map each instance to a list of changes, track the initial
        // and final values for the instance
        Map<PrimInstName, ChangePrunerHelper> changesByName =
            GenericsHelpers.newHashMap();
        
        // Loop over all changes in all pretexts... 
        for (Change change : getAllChangesInAllPretexts()) {
            
            // only need these type of changes
            if (
                ((change instanceof ApplInstChange)
                 ||
                 (change instanceof CntrInstChange))
                ) {

                // get name
                PrimInstName changeInstName = null;
                
                if (change instanceof ApplInstChange) {
                    changeInstName =
                        (PrimInstName)((ApplInstChange)change).getInstanceName();
                }
                else if (change instanceof CntrInstChange) {
                    changeInstName =
                        (PrimInstName)((CntrInstChange)change).getInstanceName();
                }

                // Changes without an instance name are not tracked and are never pruned by this
                // pass.
                if (null != changeInstName) {
                    
                    // get helper
                    ChangePrunerHelper helper =
                        changesByName.get(changeInstName);
                    
                    // if null create helper for this instance
                    if (null == helper) {
                        helper = new ChangePrunerHelper();
                        
                        changesByName.put(changeInstName, helper);

                        // set initial
                        if (Change.ChangeType.START == change.getChangeType()) {
                            helper.initialState = Change.ChangeType.STOP;
                        }
                        else {
                            helper.initialState = Change.ChangeType.START;
                        }
                    }
                
                    // add change to helper
                    helper.changes.add(change);

                    // set final
                    if (Change.ChangeType.STOP == change.getChangeType()) {
                        // Only START and STOP move finalState. Demand changes leave it at the last
                        // start or stop seen, or null if none has been seen yet.
                        helper.finalState = Change.ChangeType.STOP;
                    }
                    else if (Change.ChangeType.START == change.getChangeType()) {
                        helper.finalState = Change.ChangeType.START;
                    }
                }
            }
        }


        /*
         * Calculate key change sets over the whole change set.  
         * Never calculating them again as we (for efficiency purposes)
         * will be altering the actual changes as well as the helper
         * and the pretext change data.
         */
        
        
        // list of instances stopped at the beginning and the end
        Map<PrimInstName, ChangePrunerHelper> startStopAtBothEnds =
            GenericsHelpers.newLinkedHashMap();

        // list of instances that have stops/starts between surrounding starts
        Map<PrimInstName, Collection<Change<?,?,?,?>>> startStopStartChanges =
            GenericsHelpers.newLinkedHashMap();

        // list of instances stopped at the end and have changes after the first stop
        Map<PrimInstName, Collection<Change<?,?,?,?>>> hangingLastStopChanges =
            GenericsHelpers.newLinkedHashMap();
        
        // list of instances started at the end and have changes before the last start
        Map<PrimInstName, Collection<Change<?,?,?,?>>> hangingLastStartChanges =
            GenericsHelpers.newLinkedHashMap();

        // Every instance lands in at most one of the four maps below, so no change is queued for
        // removal twice. An instance whose changes are all demand changes has a null finalState,
        // matches no branch and keeps all its changes.
        for (Map.Entry<PrimInstName,ChangePrunerHelper> entry : changesByName.entrySet()) {
            
            ChangePrunerHelper helper = entry.getValue();


            // if stopped at beginning and end, remove ALL changes
            if ((helper.initialState == ChangeType.STOP)
                &&
                (helper.finalState == ChangeType.STOP)) {

                // Every change for the instance goes, demand changes included, because the helper
                // list holds all of its ApplInstChange and CntrInstChange changes. Example: START,
                // DEMAND_CHANGE, STOP are all removed.
                startStopAtBothEnds.put(entry.getKey(), helper);
            }

            // if started at beginning, stopped in middle, and restarted at end, remove the extra changes
            else if ((helper.initialState == ChangeType.START)
                     &&
                     (helper.finalState == ChangeType.START)) {

                Collection<Change<?,?,?,?>> extraChanges =
                    GenericsHelpers.newArrayList();

                // lastStatus begins at the inferred initial START. Collection runs from each STOP
                // up to and including the START that ends it. A START while already started is not
                // collected. Example: STOP, DEMAND_CHANGE, START, DEMAND_CHANGE removes the first
                // three and keeps the last demand change.
                ChangeType lastStatus = ChangeType.START;
                
                // gather up extra changes
                for (Iterator changeIter = helper.changes.iterator(); changeIter.hasNext();) {

                    Change change = (Change)changeIter.next();

                    // first STOP after the implicit initial START
                    if ((ChangeType.STOP == change.getChangeType())
                        &&
                        (ChangeType.START == lastStatus)) {

                        lastStatus = change.getChangeType();
                        
                        extraChanges.add(change);
                    }
                    // START after a STOP
                    else if ((ChangeType.START == change.getChangeType())
                             &&
                             (ChangeType.STOP == lastStatus)) {

                        lastStatus = change.getChangeType();

                        extraChanges.add(change);
                    }
                    // middle, remove
                    else if (
                             (ChangeType.STOP == lastStatus)
                       ) {

                        // Anything seen while stopped is collected, including repeated STOPs and
                        // demand changes.
                        extraChanges.add(change);
                    }
                }

                if (extraChanges.size() > 0) {
                    startStopStartChanges.put(entry.getKey(), extraChanges);
                }
            }

            else if ((helper.initialState == ChangeType.START)
                     &&
                     (helper.finalState == ChangeType.STOP)) {

                Collection<Change<?,?,?,?>> extraChanges =
                    GenericsHelpers.newArrayList();

                // Everything up to and including the first STOP stays, and every change after it
                // goes, whatever its type. Example: DEMAND_CHANGE, STOP, START, STOP keeps the
                // first two and removes the START and the final STOP.
                boolean after = false;
                
                // gather up extra changes
                for (Iterator changeIter = helper.changes.iterator(); changeIter.hasNext();) {

                    Change change = (Change)changeIter.next();

                    // keep the first stop event, collect everything after it
                    if (!after) {
                        if (change.getChangeType() == helper.finalState) {
                            after = true;

                            continue;
                        }
                    }
                    
                    if (after) {
                        extraChanges.add(change);
                    }
                }

                if (extraChanges.size() > 0) {
                    hangingLastStopChanges.put(entry.getKey(), extraChanges);
                }
            }

            else if ((helper.initialState == ChangeType.STOP)
                     &&
                     (helper.finalState == ChangeType.START)) {

                List<Change<?,?,?,?>> extraChanges =
                    GenericsHelpers.newArrayList();

                // This walks backwards. The last START stays, along with the demand changes after
                // it, and every change before it goes. Example: START, STOP, DEMAND_CHANGE, START
                // removes the first three.
                boolean before = false;
                
                // gather up extra changes
                for (ListIterator<Change<?,?,?,?>> changeIter = helper.changes.listIterator(helper.changes.size()); changeIter.hasPrevious();) {

                    Change change = (Change)changeIter.previous();

                    // we don't care about the last start event
                    if (!before) {
                        if (change.getChangeType() == helper.finalState) {
                            before = true;

                            continue;
                        }
                    }
                    
                    if (before) {
                        extraChanges.add(change);
                    }
                }

                if (extraChanges.size() > 0) {
                    // Changes were collected back to front, so reversing them restores the
                    // original order for removal and logging.
                    Collections.reverse(extraChanges);
                    hangingLastStartChanges.put(entry.getKey(), extraChanges);
                }
            }            
        }

        
        /*
         * Remove all these extra changes.
         */
        
        
        // STOP @ start-stop-stop-... @ STOP
        for (Map.Entry<PrimInstName, ChangePrunerHelper> entry :
                 startStopAtBothEnds.entrySet()) {

            ChangePrunerHelper helper = entry.getValue();

            if (logger.isLoggable(Level.FINER)) {
                logger.logp(
                            Level.FINER,
                            className,
                            "removePointlessChanges",
                            "Found '" + entry.getKey()
                            + "' that was stopped at the beginning and the end." 
                            + "  Removing all changes referring to this instance."
                            );
            }
                
            for (Iterator changeIter = helper.changes.iterator(); changeIter.hasNext();) {
                
                Change change = (Change)changeIter.next();
                
                // A change whose pretext ID is no longer in the map is skipped, because that
                // pretext is not held here any more.
                Pretext pretext = getPretextByID(change.getPretextID());

                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(
                                Level.FINEST,
                                className,
                                "removePointlessChanges",
                                "  Removing change: " + change.toString()
                                );
                }                    
                
                if (null != pretext) {
                    pretext.removeChange(change);
                }
            }
        }
            

        // start @ stop-start-stop-... @ end
        for (Map.Entry<PrimInstName, Collection<Change<?,?,?,?>>> entry :
                 startStopStartChanges.entrySet()) {

            Collection<Change<?,?,?,?>> changes = entry.getValue();
            
            if (logger.isLoggable(Level.FINER)) {
                logger.logp(
                            Level.FINER,
                            className,
                            "removePointlessChanges",
                            "Found '" + entry.getKey()
                            + "' that has stops/starts between surrounding starts," 
                            + " removing excess changes."
                            );
            }

            ChangePrunerHelper helper = changesByName.get(entry.getKey());

            // remove the extra entries in the change map too
            for (Change<?,?,?,?> change : changes) {

                Pretext pretext = getPretextByID(change.getPretextID());

                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(
                                Level.FINEST,
                                className,
                                "removePointlessChanges",
                                "  Removing change: " + change.toString()
                                );
                }                    
                
                if (null != pretext) {
                    pretext.removeChange(change);
                }

                if (null != helper) {
                    helper.changes.remove(change);
                }
            }
        }

            
        // start @ stop-start-stop-... @ stop
        for (Map.Entry<PrimInstName, Collection<Change<?,?,?,?>>> entry :
                 hangingLastStopChanges.entrySet()) {

            Collection<Change<?,?,?,?>> changes = entry.getValue();
                
            if (logger.isLoggable(Level.FINER)) {
                logger.logp(
                            Level.FINER,
                            className,
                            "removePointlessChanges",
                            "Found '" + entry.getKey()
                            + "' that is initially started, finishes stopped, and has changes" 
                            + " after the first stop.  Removing excess changes."
                            );
            }

            ChangePrunerHelper helper = changesByName.get(entry.getKey());

            // remove the extra entries in the change map too
            for (Change<?,?,?,?> change : changes) {

                Pretext pretext = getPretextByID(change.getPretextID());

                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(
                                Level.FINEST,
                                className,
                                "removePointlessChanges",
                                "  Removing change: " + change.toString()
                                );
                }                    
                
                if (null != pretext) {
                    pretext.removeChange(change);
                }

                if (null != helper) {
                    helper.changes.remove(change);
                }
            }
        }        

        // stop @ ...-stop-start @ start
        for (Map.Entry<PrimInstName, Collection<Change<?,?,?,?>>> entry :
                 hangingLastStartChanges.entrySet()) {

            Collection<Change<?,?,?,?>> changes = entry.getValue();
                
            if (logger.isLoggable(Level.FINER)) {
                logger.logp(
                            Level.FINER,
                            className,
                            "removePointlessChanges",
                            "Found '" + entry.getKey()
                            + "' that is initially stopped, finishes started, and has changes" 
                            + " before the last start.  Removing excess changes."
                            );
            }

            ChangePrunerHelper helper = changesByName.get(entry.getKey());

            // remove the extra entries in the change map too
            for (Change<?,?,?,?> change : changes) {

                Pretext pretext = getPretextByID(change.getPretextID());

                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(
                                Level.FINEST,
                                className,
                                "removePointlessChanges",
                                "  Removing change: " + change.toString()
                                );
                }                    
                
                if (null != pretext) {
                    pretext.removeChange(change);
                }

                if (null != helper) {
                    helper.changes.remove(change);
                }
            }
        }
        
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(
                           className,
                           "removePointlessChanges"
                           );
        }
    }

    
    /**
     * mergeSuccessiveSamePretexts
     *
     * Merge any consecutive changes if they relate to the same pretext
     * data.  This reduces the number of changes that must be
     * processed.
     */
    private void mergeSuccessiveSamePretexts(IDCreator idCreator) {
        
        /*
         * Setup work to loop over to caluculate whether to merge or
         * not.
         */
        
        // make a copy of the list (fresh copy when we regenerate it, so should be up to date)
        List<Pretext> pretexts =
            GenericsHelpers.newArrayList(getOrderedPretexts());
        
        // Set up for loop
        Pretext lastPretext = null;
        
        // Iterate over the pretexts and see if you can merge adjacent ones...
        for (ListIterator<Pretext> pretextIter = pretexts.listIterator(); pretextIter.hasNext();) {
            
            Pretext pretext = pretextIter.next();
            
            // if this is first one, set up for next loop
            if (null == lastPretext) {
                // Only neighbours in list order are compared. The first pretext of a run becomes
                // the merge target. Empty pretexts were removed before this step, so they cannot
                // split a run of matching pretexts.
                lastPretext = pretext;
            }
            
            // if this pretext relates to the same thing, you can merge the 2
            else if (pretext.comparePretextAndThing(lastPretext)) {

                // get the actual pretext to manipulate
                Pretext newPretext =
                    this.getPretextByID(pretext.getPretextID());
                // The copy can hold pretexts already merged away, so both are looked up by ID in
                // the live map.
                Pretext newLastPretext =
                    this.getPretextByID(lastPretext.getPretextID());

                
                // this should never happen, should expect both pretexts to exist
                if ((null == newPretext) || (null == newLastPretext)) {
                    // If either pretext is missing, the run is reset and the current pretext is
                    // not used as a target; the next pretext starts a new run.
                    lastPretext = null;
                    continue;
                }
                
                // get the changes from the 1st, and add them to the second
                List<Change<?,?,?,?>> changes =
                    newPretext.getOrderedChanges();

                if (logger.isLoggable(Level.FINER)) {
                    logger.logp(
                                Level.FINER,
                                className,
                                "mergeSuccessiveSamePretexts",
                                "Merging " + changes.size()
                                + " change(s) into the previous pretext (both relate to "
                                + newPretext.getPretext()
                                + "/"
                                + newPretext.getRelatedThing()
                                + ")."
                                );
                }

                // The later pretext's changes are appended after the target's own, so the order of
                // changes is kept: A1, A2 then B1, B2. lastPretext stays on the target, so three
                // or more matching pretexts in a row all fold into the first.
                newLastPretext.addAllChanges(changes);
                
                // remove the old pretext
                removePretext(newPretext);

                // Leave lastPretext with existing pretext
            }
            else {
                // set up for next loop
                lastPretext = pretext;
            }
        }
    }

    
    /**
     * removeEmptyPretexts
     *
     * Remove any pretext element that doesn't have any actual changes
     * associated with it.
     */
    private void removeEmptyPretexts() {
        
        // make a copy of the list (fresh copy when we regenerate it, so should be up to date)
        List<Pretext> pretexts =
            GenericsHelpers.newArrayList(getOrderedPretexts());

        
        // go looking for pretexts with no changes...
        for (ListIterator<Pretext> pretextIter = pretexts.listIterator(); pretextIter.hasNext();) {
            
            Pretext pretext = pretextIter.next();

            // if this is empty, remove
            if (0 == pretext.size()) {

                // The loop runs over a copy because removePretext changes pretextList, and the
                // list from getOrderedPretexts is only a view over it.
                removePretext(pretext);

                if (logger.isLoggable(Level.FINER)) {
                    logger.logp(
                                Level.FINER,
                                className,
                                "removeEmptyPretexts",
                                "Removing empty pretext: " + pretext
                                );
                }                    
            }
        }
    }


    /**
     * removePointlessChangesDemandChangeRelated
     *
     * Replace multiple demand changes for the same instance and demand
     * by a single change.  Currently only handling changes to an
     * applinst.
     */
    private void removePointlessChangesDemandChangeRelated(IDCreator idCreator) {

        /*
         * Calculate changes
         */
        // this map is of app inst name -> demand key -> changes
        Map<PrimInstName, Map<Demand, List<ApplInstDemandChange>>> changesByInstance =
            GenericsHelpers.newHashMap();

        // app inst name -> Collection of Demand keys that changed more than once
        Map<PrimInstName, Collection<Demand>> changesToRemove =
            GenericsHelpers.newHashMap();

        // collect everything before eliminating any changes to avoid
        // concurrent modification exceptions
        for (Change change : getAllChangesInAllPretexts()) {
            
            // only need these type of changes
            if (
                (change instanceof ApplInstChange)
                &&
                (ChangeType.DEMAND_CHANGE == change.getChangeType())
                ) {

                // get name
                ApplInstDemandChange demandChange =
                    (ApplInstDemandChange)change;
                PrimInstName instanceName =
                    (PrimInstName)demandChange.getInstanceName();
                Demand demand =
                    demandChange.getDemand();
                
                // get map or create if necessary
                Map<Demand, List<ApplInstDemandChange>> map =
                    changesByInstance.get(instanceName);
                
                // create for instance if null
                if (null == map) {
                    map = GenericsHelpers.newHashMap();
                    changesByInstance.put(instanceName, map);
                }

                // get list for this key/instance or create if necessary
                List<ApplInstDemandChange> change2 =
                    map.get(demand);
                
                if (null == change2) {
                    change2 = GenericsHelpers.newArrayList();
                    map.put(demand, change2);
                }
                
                // Lists fill in scan order, pretext by pretext, so index 0 is the earliest change
                // for this instance and demand and the last index is the latest.
                change2.add(demandChange);

                // remember demands that changed more than once for this instance
                if (change2.size() > 1) {
                    Collection<Demand> demands =
                        changesToRemove.get(instanceName);

                    if (null == demands) {
                        demands = GenericsHelpers.newHashSet();
                        changesToRemove.put(instanceName, demands);
                    }

                    demands.add(demand);
                }
            }
        }

        
        /*
         * Remove changes that don't have a net change
         */
        int countDeleted = 0;
        int countReplaced = 0;


        // Loop over all instances with multiple demand changes
        for (Iterator instIter = changesToRemove.entrySet().iterator(); instIter.hasNext();) {
            
            Map.Entry<PrimInstName, Collection<Demand>> instChangeToRemove =
                (Map.Entry<PrimInstName, Collection<Demand>>)instIter.next();
            
            // Loop over all demands that changed multiple times
            for (Iterator keyIter = instChangeToRemove.getValue().iterator(); keyIter.hasNext();) {

                Demand demand =
                    (Demand)keyIter.next();
                
                // get corresponding changes for this app inst and demand 
                List<ApplInstDemandChange> changes =
                    (List<ApplInstDemandChange>)((Map)changesByInstance.get(instChangeToRemove.getKey())).get(demand);
                
                // replace the first and last change with 1, 
                // all other changes have to be deleted
                ApplInstDemandChange firstChange =
                    changes.get(0);
            
                // Only pairs with two or more changes reach here, so the first and last changes
                // are distinct objects.
                ApplInstDemandChange lastChange =
                    changes.get(changes.size()-1);

                // One change stands in for the whole run. It is built from the first change's
                // owning name and before value and the last change's after value. Example: 2→4,
                // 4→6, 6→3 passes after value 3 and before value 2. A run that ends where it
                // began, such as 5→7 then 7→5, passes 5 and 5.
                ApplInstChange newChange =
                    new ApplInstDemandChangeImpl(
                                                 idCreator,
                                                 (PrimName)firstChange.getOwningName(),
                                                 instChangeToRemove.getKey(),
                                                 demand,
                                                 lastChange.getAfterDemandVal(),
                                                 firstChange.getBeforeDemandVal()
                                                 );

                // for each change for this app inst/demand
                for (Iterator changeIter = changes.iterator(); changeIter.hasNext();) {

                    ApplInstDemandChange change =
                        (ApplInstDemandChange)changeIter.next();
                    
                    Pretext pretext =
                        getPretextByID(change.getPretextID());

                    // if found, remove
                    if (null != pretext) {
                    
                        // The first change whose pretext is still held is replaced in place, so
                        // the combined change sits at the position of the earliest change. If the
                        // earliest change's pretext is missing, the next held change takes the
                        // replacement instead. newChange is then nulled, so every later change in
                        // the run is only removed.
                        if (null != newChange) {
                            
                            if (logger.isLoggable(Level.FINER)) {
                                logger.logp(
                                            Level.FINER,
                                            className,
                                            "removePointlessChangesDemandChangeRelated",
                                            "  Replacing change: " + change + PlaceConstants.NEWLINE
                                            + "              with: " + newChange
                                            );
                            }

                            if (pretext.replaceChange(change, newChange)) {
                    
                                countReplaced++;
                    
                                // can't add this one in again otherwise get duplicates
                                newChange = null;
                            }
                            else {
                                // if we fail to replace the 1st, we'll never do anything
                                // so just quit
                                if (logger.isLoggable(Level.FINER)) {
                                    logger.logp(
                                                Level.FINER,
                                                className,
                                                "removePointlessChangesDemandChangeRelated",
                                                "Oooh, replace failed, giving up now."
                                                );
                                }

                                // This leaves only this demand's run. Its remaining changes stay
                                // as they were, and the outer loops go on with the next demand and
                                // instance.
                                break;
                            }
                        }
                        else {
                            if (logger.isLoggable(Level.FINER)) {
                                logger.logp(
                                            Level.FINER,
                                            className,
                                            "removePointlessChangesDemandChangeRelated",
                                            "  Removing change:  " + change
                                            );
                            }
                        
                            if (pretext.removeChange(change)) {
                                // Counted only when removeChange reports success.
                                countDeleted++;
                            }
                            else {
                                if (logger.isLoggable(Level.FINER)) {
                                    logger.logp(
                                                Level.FINER,
                                                className,
                                                "removePointlessChangesDemandChangeRelated",
                                                "    Failed!"
                                                );
                                }
                            }

                            // Checked after each removal, so a pretext emptied by this pass is
                            // dropped at once rather than waiting for removeEmptyPretexts.
                            removePretextIfEmpty(pretext);
                        }
                    }
                }
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.logp(
                        Level.FINER,
                        className,
                        "removePointlessChangesDemandChangeRelated",
                        "Total changes removed:  " + countDeleted
                        );

            logger.logp(
                        Level.FINER,
                        className,
                        "removePointlessChangesDemandChangeRelated",
                        "Total changes replaced: " + countReplaced
                        );                
        }
    }


    /**
     * removeNoEffectSingleDemandChanges
     *
     * remove demand changes for a single instance for one demand if
     * the overall change would have no effect on the running state.
     * This effectively removes changes where the before and after
     * values for the demand value are the same.
     */
    private void removeNoEffectSingleDemandChanges(IDCreator idCreator) {
        
        /*
         *
         * Determine what changes we are actually removing.  We can't
         * remove the change immediately as it is contained in a set
         * that we would be checking at the same time resulting in
         * concurrency violation.  So gather up the things to delete
         * in a collection, and delete the completed collection.
         *
         */

        // Collection of changes to remove once the scan is complete
        Collection<Change<?,?,?,?>> changesToRemove =
            GenericsHelpers.newArrayList();
        
        // Loop over all changes in all pretexts... 
        for (Change change : getAllChangesInAllPretexts()) {

            // Runs of application demand changes were already collapsed by the earlier step in
            // normalisePretexts, so a run that ends where it began reaches this check as a single
            // change. Container demand changes are never collapsed and are judged one at a time.
            boolean remove = false;
            
            // only need these type of changes
            if (
                (ChangeType.DEMAND_CHANGE == change.getChangeType())
                ) {
                
                // Check for various types
                if (change instanceof ApplInstChange) {

                    ApplInstDemandChange demandChange =
                        (ApplInstDemandChange)change;
                    
                    if (demandChange.getAfterDemandVal() == demandChange.getBeforeDemandVal()) {
                        remove = true;
                    }
                }
                else if (change instanceof CntrInstChange) {

                    CntrInstDemandChange demandChange =
                        (CntrInstDemandChange)change;
                    
                    if (demandChange.getAfterDemandVal() == demandChange.getBeforeDemandVal()) {
                        remove = true;
                    }
                }
            }
            
            if (remove) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.logp(
                                Level.FINER,
                                className,
                                "removeNoEffectSingleDemandChanges",
                                "  Removing change:  " + change
                                );
                }

                changesToRemove.add(change);
            }
        }            

        /*
         *
         * Delete all the required changes in one go.
         *
         */
            
        int countDeleted = 0;

        // Pretexts emptied by these removals stay in the list until normalisePretexts calls
        // removeEmptyPretexts.
        for (Change<?,?,?,?> change :
                 changesToRemove) {
                
            // Get a Pretext with which to remove a Change:
            Pretext pretext =
                getPretextByID(change.getPretextID());

            // If the Pretext still exists then remove (otherwise a
            // pretext that has already been removed is what it
            // indicated)
            if (null != pretext) {
                    
                if (pretext.removeChange(change)) {
                    countDeleted++;
                }
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.logp(
                        Level.FINER,
                        className,
                        "removeNoEffectSingleDemandChanges",
                        "Total changes removed:  " + countDeleted
                        );
        }

        return;
    }        

    
    /**
     * removePretextIfEmpty
     *
     * Check to see if a pretext still contains changes. If all changes
     * have been removed then delete the pretext.
     */
    private void removePretextIfEmpty(Pretext pretext) {
        
        // Size 0 means every change was removed. A pretext with any change left is kept.
        if (0 == pretext.size()) {

            if (logger.isLoggable(Level.FINER)) {
                logger.logp(
                            Level.FINER,
                            className,
                            "removePretextIfEmpty",
                            "      Removing pretext, it is now empty: " + pretext
                            );
            }

            removePretext(pretext);
        }
        
        return;
    }
    
    public String toString() {
    	StringBuffer buff = new StringBuffer();

    	java.util.Collection<Pretext> pretexts = getOrderedPretexts();
    	
        String eol =
            PlaceConstants.NEWLINE;

        buff.append("{").append(_shortClassName).append(eol);

        PrintUtils.print(
                buff,
                pretexts,
                "pretexts(" + pretexts.size() + ")",
                "  ",
                2
                );

        buff.append("}");
    	
    	return buff.toString();
    }
    
}
