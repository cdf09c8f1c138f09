package com.ibm.apc.placemap.impl;

import static com.ibm.apc.placemap.OperationalMode.MANUAL;
import static com.ibm.apc.placemap.basics.PlaceConstants.NEWLINE;
import static com.ibm.apc.placemap.basics.PlaceConstants.RESOURCE_BUNDLE_NAME;
import static java.util.logging.Level.FINER;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.PlaceConfig;
import com.ibm.apc.placemap.PlaceMap;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.artefacts.ApplInstance;
import com.ibm.apc.placemap.artefacts.Cntr;
import com.ibm.apc.placemap.artefacts.CntrInstance;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.collocation.CollocationRestrictions;
import com.ibm.apc.placemap.demand.ExtantDemands;
import com.ibm.apc.placemap.impl.artefacts.CntrFactory;
import com.ibm.apc.placemap.impl.artefacts.NodeFactory;
import com.ibm.apc.placemap.impl.collocation.CollocationRestrictionsImpl;
import com.ibm.apc.placemap.impl.demand.DemandsImpl;
import com.ibm.apc.placemap.prim.helpers.PrimConverters;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;
import com.ibm.apc.placemap.prim.type.PrimType;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the Appls, groups, Cntrs and their instances keyed by name. dup() copies the instances
 * into a new map, which starts without a containing map.
 */
public class PlaceMapImpl implements PlaceMap {

  // Constants
  private static final long serialVersionUID = 3035911981220538528L;

  // Logging class members
  private static final String fullClassName = PlaceMapImpl.class.getName();

  private static final String className = null;

  private static final Logger logger = Logger.getLogger(fullClassName,
      RESOURCE_BUNDLE_NAME);

  /** This can be used to tie other objects to this object. */
  private Object blindObject = null;

  /** Mapping of Appl name to the Appl object */
  private Map<PrimName<PrimAppl>, Appl> appls;

  /** Mapping of ApplGroup name to the ApplGroup object */
  private Map<PrimName<PrimGrup>, ApplGroup> applGroups;

  /** Mapping of Cntr name to the Cntr object */
  private Map<PrimName<PrimCntr>, Cntr> cntrs;

  /** Mapping of CntrInstance instance names to the CntrInstance object */
  private final Map<PrimInstName<PrimCntr>, CntrInstance> cntrInsts;

  /**
   * Mapping of CntrInstances at the bottom (aka leaf, most contained) to the
   * CntrInstance object
   */
  private final Map<PrimInstName<PrimCntr>, CntrInstance> cntrInstsBottom;

  /** Mapping of ApplInstance instance names to the ApplInstance object */
  private final Map<PrimInstName<PrimAppl>, ApplInstance> applInsts;

  /** The system configuration */
  private PlaceConfig cfg;

  /** An in memory cache of outstanding demand */
  private ExtantDemands extantDemands;

  /** The current date and time (eg. time now) */
  private Date currentTime;

  /** The collocation restrictions */
  private CollocationRestrictions cresAppl = null;

  /** Cache of information about what is instantiated where and what is calculatable */
  private transient PlaceMapStructureCache structureCache = null;

  /** The map containing this one, kept as an untyped object. */
  private transient Object containingMap = null;

  /** Used to track when we've actually pinned all the manual mode things */
  private transient boolean manualModeModsDone = false;

  //######################################################################
  //###  Constructors, initializers, basic config accessor methods     ###
  //######################################################################

  /**
   * Create a place map derived from the config and demands, dated at the given
   * time
   *
   * @param cfg
   */
  public PlaceMapImpl(PlaceConfig cfg, Date currentTime, ExtantDemands extDmds) {
    // Hand off to other constructor saying to include the magic node.
    this(cfg, currentTime, extDmds, true);
  }

  /**
   * Create a place map derived from the config, demands that then indicates
   * whether or not you want the magic node.
   *
   * @param cfg
   */
  public PlaceMapImpl(PlaceConfig cfg, Date currentTime, ExtantDemands extDmds, boolean addTheMagicNode) {
    appls = GenericsHelpers.newLinkedHashMap();
    applGroups = GenericsHelpers.newLinkedHashMap();
    cntrs = GenericsHelpers.newLinkedHashMap();
    cntrInsts = GenericsHelpers.newLinkedHashMap();
    cntrInstsBottom = GenericsHelpers.newLinkedHashMap();
    applInsts = GenericsHelpers.newLinkedHashMap();

    this.cfg = cfg;
    // A copy of the time is kept so that later changes to the caller's Date do not move this map's
    // time.
    this.currentTime = new Date(currentTime.getTime());
    // The map keeps what dup() returns rather than the caller's demands object.
    this.extantDemands = extDmds.dup();

    //Setup the cach of various accounting information that is recalculated
    // quite often and is best recalculated once.
    structureCache = new PlaceMapStructureCache();

    // Only the public constructors can add the magic node. The copy constructor passes false
    // because the containers come from the source map.
    if (addTheMagicNode) {

      // Magic node, we just need a single piece of the demand structure for this
      // case.
      Map<PrimName<PrimCntr>, Cntr> cntrMap = GenericsHelpers.newHashMap();
      Map<PrimName<PrimAppl>, Appl> applMap = GenericsHelpers.newHashMap();
      Map<PrimName<PrimGrup>, ApplGroup> applGroupMap = GenericsHelpers.newHashMap();

      // Insert the magic node:
      DemandsImpl demands = new DemandsImpl();
      Cntr cntr = CntrFactory.createCntr(
          NodeFactory.getMagicNodeCntrName(getConfig().getNameFactories()), MANUAL, demands, null,
          null, null, null, null, null, null, null);

      try {
        addCntr(cntr);
      } catch (PlaceMapException e) {
        // A fresh map holds no container yet, so no duplicate is possible.
      }

    }

  }

  /**
   * Create a place map that is basically a deep copy "dup()" of an existing
   * place map
   *
   * @param pmap
   */
  private PlaceMapImpl(PlaceMapImpl pmap) {
    // The magic node is not added here. The containers come from pmap through replaceContents, and
    // the fresh map holds no Cntr yet. A nonzero source count therefore always differs, and the
    // container map is rebuilt.
    this(pmap.getConfig(), pmap.getCurrentTime(), pmap.getExtantDemands(), false);
    this.replaceContents(pmap);
    // replaceContents copies pmap's containing map, so it is cleared afterwards to leave the copy
    // orphaned.
    this.setContainingMap(null);
  }

  //######################################################################
  //###  Tree an utility methods                                       ###
  //######################################################################

  /** Print the tree representation of this map */
  @Override
  public String toString() {
    return PlaceMapToString.go(this);
  }

  /**
   * Drop a tree representation of the place map to a log file at the indicated
   * level, this method is convenience for the troubled.
   */
  public void dropMapDump(Logger logger, Level level, String className, String method,
      String header, String footer) {

    // A null logger or class name falls back to this class's own.
    if (null == logger) {
      logger = PlaceMapImpl.logger;
    }

    if (null == className) {
      className = PlaceMapImpl.className;
    }

    // The check comes first so the whole-map string is built only when the level is loggable.
    if (logger.isLoggable(level)) {
      logger.logp(level, className, method, NEWLINE + header + NEWLINE + toString() + NEWLINE
          + footer);
    }

  }

  //######################################################################
  //###  Map manipulation - duplication, keeping it clean              ###
  //######################################################################

  /**
   * Duplicates the current place map into a new instance so that an operator
   * can be applied
   *
   * @return A new place map with all its instances duplicated
   */
  @Override
  public PlaceMapImpl dup() {
    return new PlaceMapImpl(this);
  }

  /**
   * Replaces the contents of the current place map with all of the contents
   * from the passed in place map
   *
   * @param pMap
   *          - place map to copy contents from
   */
  @Override
  public void replaceContents(PlaceMap pMap) {

    // Replacing a map with itself must stop here. Otherwise the clears below would empty the very
    // instance maps that are about to be copied from, leaving the map with no instances.
    if (pMap == this) {
      return;
    }

    setContainingMap(pMap.getContainingMap());

    setBlindObject(pMap.getBlindObject());

    // Just copy the following directly across
    this.cfg = pMap.getConfig();
    this.currentTime = pMap.getCurrentTime();
    // The config and the demands are shared with pMap by reference, not duplicated. In the copy
    // constructor this replaces the object the constructor stored.
    this.extantDemands = pMap.getExtantDemands();
    // pMap must be a PlaceMapImpl; any other PlaceMap throws ClassCastException here and again
    // when the structure cache is copied.
    this.manualModeModsDone = ((PlaceMapImpl) pMap).manualModeModsDone;

    // If pMap has no restrictions yet, its getter creates one on pMap. Both maps then hold the
    // same object.
    setCollocationRestrictions(pMap.getCollocationRestrictions());

    // Appls and cntrs are quite static, for performance we will only
    // replace these structures when we actually have add/deletes

    // Replace the Containers
    if (this.getNumCntrs() != pMap.getNumCntrs()) {

      this.cntrs = GenericsHelpers.newLinkedHashMap();

      for (Cntr cntr : pMap.getCntrList()) {
        this.cntrs.put(cntr.getName(), cntr);
      }

    }

    // Replace the Apps
    if (this.getNumAppls() != pMap.getNumAppls()) {

      this.appls = GenericsHelpers.newLinkedHashMap();

      for (Appl appl : pMap.getApplList()) {
        this.appls.put(appl.getName(), appl);
      }

    }

    // Replace the ApplGroups
    if (this.getNumApplGroups() != pMap.getNumApplGroups()) {

      this.applGroups = GenericsHelpers.newLinkedHashMap();

      for (ApplGroup ag : pMap.getApplGroupList()) {
        this.applGroups.put(ag.getName(), ag);
      }

    }

    // Clone the CntrInstances
    this.cntrInsts.clear();
    this.cntrInstsBottom.clear();

    for (CntrInstance cntrInst : pMap.getCntrInstList()) {

      PrimInstName<PrimCntr> iname = cntrInst.getInstName();

      // This map holds what dup() returns, not pMap's instance. Pinning here does not go through
      // pMap's own objects.
      CntrInstance newCntrInst = cntrInst.dup();

      // Place the container in current id list
      this.cntrInsts.put(iname, newCntrInst);

      // If current is the bottom of the containment tree place in
      // cntrInstsBottom
      if (cntrInst.isBottomLevelCntrInst()) {
        // cntrInstsBottom stays a subset of cntrInsts holding the same objects. Both must be
        // updated together on every add and delete.
        this.cntrInstsBottom.put(iname, newCntrInst);
      }

    }

    // Clone the ApplInstances
    this.applInsts.clear();

    for (ApplInstance applInst : pMap.getApplInstList()) {

      PrimInstName<PrimAppl> iname = applInst.getInstName();

      ApplInstance newApplInst = applInst.dup();

      // Place the application instance in current id list
      this.applInsts.put(iname, newApplInst);

    }

    // Clone the Appl Groups
    for (ApplGroup ag : pMap.getApplGroupList()) {

      // This runs even when the group map was not rebuilt above. The put replaces the entry of the
      // same name with its duplicate, so groups named in pMap are not shared with it.
      ApplGroup newAg = ag.dup();
      this.applGroups.put(newAg.getName(), newAg);

    }

    // The cache is taken over from pMap so it matches the instances just copied, and it is not
    // rebuilt from scratch.
    this.structureCache.replaceContents(((PlaceMapImpl) pMap).structureCache);

  }

  //######################################################################
  //###  Operations!                                                   ###
  //######################################################################

  /**
   * Do whatever is required so that places which might look at the
   * internalParseWasOK computation will know that the initial map construction
   * was complete. Note that this method uses a private variable to prevent it
   * from calling this more than once. See
   * forceInitialConstructionIsCompleteAgain().
   *
   * @return true if there are any apps or containers that are in manaual mode,
   *         false if there are none.
   */
  @Override
  public boolean initialConstructionIsComplete() {

    boolean hadManual = false;

    // The body runs at most once until forceInitialConstructionIsCompleteAgain() clears the flag.
    // A second call returns false even when manual Appls or Cntrs exist.
    if (!manualModeModsDone) {
      manualModeModsDone = true;

      if (logger.isLoggable(FINER)) {
        String methodName = "doManualModeModifications";
        logger.entering(className, methodName);
      }

      int manualApps = 0;

      // Loop through apps for manual mode apps...
      for (Appl appl : getApplList()) {
        if (appl.getOperationalMode() == MANUAL) {
          if (logger.isLoggable(FINER)) {
            String methodName = "doManualModeModifications";
            logger.logp(FINER, className, methodName, "Appl " + appl + " is in manual mode.");
          }

          hadManual = true;
          manualApps += 1;

          int hostedInstancesOverall = 0;
          int hostedNodes = 0;

          // Loop through the bottom layer of container instances
          for (CntrInstance cntrInst : getCntrInstBottomList()) {

            PrimInstName<PrimCntr> cntrInstName = cntrInst.getInstName();
            Collection<PrimInstName<PrimAppl>> applInstNames = getApplInstsAboveCntrInst(
                cntrInstName, appl.getName());

            for (PrimInstName<PrimAppl> applInstName : applInstNames) {
              getApplInst(applInstName).pin(cntrInstName);
            }

            int hostedInPlace = applInstNames.size();
            hostedInstancesOverall += hostedInPlace;

            if (hostedInPlace > 0) {
              hostedNodes += 1;
            }

          }

          // Min equal to max fixes the count, so placement can neither add nor remove instances of
          // a manual Appl.
          appl.setMinInstancesOverall(hostedInstancesOverall);
          appl.setMaxInstancesOverall(hostedInstancesOverall);

          appl.setMinNodes(hostedNodes);
          appl.setMaxNodes(hostedNodes);

        }
      }

      if (logger.isLoggable(FINER)) {
        String methodName = "doManualModeModifications";
        logger.logp(FINER, className, methodName, "Found " + manualApps
            + " application(s) in manual mode.");
      }

      int manualCntrs = 0;

      // Loop through cntrs for manual mode containers...
      for (Cntr cntr : getCntrList()) {
        if (cntr.getOperationalMode() == MANUAL) {

          if (logger.isLoggable(FINER)) {
            String methodName = "doManualModeModifications";
            logger.logp(FINER, className, methodName, "Cntr "
                + cntr + " is in manual mode.");
          }

          hadManual = true;
          manualCntrs += 1;

          // Pin the instances of the particular container...
          Map<PrimInstName<PrimCntr>, Integer> cntrCounts = GenericsHelpers.newHashMap();

          for (PrimInstName<PrimCntr> instName : getCntrInsts(cntr.getName())) {

            getCntrInst(instName).pin(getBottomCntrInstance(instName));

            // The list runs from the bottom instance up to instName itself, so its last entry is
            // this instance. The loop below counts only the instances enclosing it. For example,
            // the stack [node1, vm1, thisInst] adds one to node1 and one to vm1, and nothing to
            // thisInst.
            Collection<PrimInstName<PrimCntr>> enclosingCntrInsts = getStackOfCntrInsts(instName);

            int numEnclosingCntrInsts = enclosingCntrInsts.size();
            int countEnclosingCntrInsts = 0;
            for (PrimInstName<PrimCntr> enclosingInstName : enclosingCntrInsts) {

              //Stop when we get to our instance, we won't use it
              //because we only want to count calls to get
              //instances ABOVE this container instance, not
              //other instances of it as well.  Get it?  heh heh.
              if (countEnclosingCntrInsts >= numEnclosingCntrInsts - 1) {
                break;
              }

              Integer count = cntrCounts.get(enclosingInstName);
              int newCount;
              if (null != count) {
                newCount = count.intValue() + 1;
              } else {
                //First time we've seen container instance
                newCount = 1;
              }

              cntrCounts.put(enclosingInstName, Integer.valueOf(newCount));

              countEnclosingCntrInsts += 1;

            }

          }

          // Set the min/max numbers of instances
          for (CntrInstance cntrInst : getCntrInstList()) {

            PrimInstName<PrimCntr> cIName = cntrInst.getInstName();
            Integer count = cntrCounts.get(cIName);

            int theCount;
            if (null != count) {
              theCount = count.intValue();
            } else {
              //Never even filled this one, it must be all 0.
              theCount = 0;
            }

            cntr.setMaxInstancesAboveCntrInst(cIName, theCount);
            cntr.setMinInstancesAboveCntrInst(cIName, theCount);

          }

        }
      }

      //Tell the system that we have a bunch of instances that were
      // were placed in the input map, this way we won't freak out
      //on code that thinks that they don't exist yet.
      for (CntrInstance cntrInst : getCntrInstList()) {
        cntrInst.setWasInInputMap(true);
      }
      for (ApplInstance applInst : getApplInstList()) {
        applInst.setWasInInputMap(true);
      }

      if (logger.isLoggable(FINER)) {
        String methodName = "doManualModeModifications";
        logger.logp(FINER, className, methodName, "Found " + manualCntrs
            + " container(s) in manual mode.");
      }

      if (logger.isLoggable(FINER)) {
        String methodName = "doManualModeModifications";
        logger.exiting(className, methodName, Boolean.valueOf(hadManual));
      }
    }
    return hadManual;

  }

  /**
   * Clears the manual mode tracking flag and redoes the initial construction
   * work.
   */
  @Override
  public boolean forceInitialConstructionIsCompleteAgain() {
    // Clearing the flag makes the next call pin and count again from the current contents.
    manualModeModsDone = false;
    return initialConstructionIsComplete();
  }

  /**
   * Resets the instance parts of the structure cache, creating the cache if
   * it does not exist.
   */
  @Override
  public void yourCachesAreProbablyInvalid() {
    // structureCache is transient, so it can be null on a map not built by a constructor. In that
    // case a new cache is made; otherwise only the instance parts are reset.
    if (null == structureCache) {
      structureCache = new PlaceMapStructureCache();
    } else {
      structureCache.resetInstanceParts();
    }
  }

  //######################################################################
  //###  Accessors and modifiers, mostly simple                        ###
  //######################################################################

  /**
   * @return the current timestamp for the map
   */
  @Override
  public Date getCurrentTime() {
    // A new Date is returned, so callers cannot change the map's time through it.
    return new Date(currentTime.getTime());
  }

  //### Getters and setters ###

  /*
   * Note that the concept of a "Containing Map" is an odd one. Among other
   * things PlaceMapImpl.dup() will actually finish by setting the containing
   * map to null, basically *forcing* it to be orphaned.
   */

  /**
   * Get the blind object tied to this map.
   */
  @Override
  public Object getBlindObject() {
    return blindObject;
  }

  @Override
  public void setBlindObject(Object blindObject) {
    this.blindObject = blindObject;
  }

  //### Primary object Getters and setters ###

  /**
   * Add an ApplicagtioniGroup to the map
   */
  @Override
  public void addApplGroup(ApplGroup ag) throws PlaceMapException {

    PrimName<PrimGrup> name = ag.getName();
    String errmsg = null;

    if (null == applGroups.get(name)) {

      applGroups.put(name, ag);

    } else {
      errmsg = "(" + ag
          + ") ERROR: There is already an application group with the same name in the map.";
    }

    if (null != errmsg) {
      if (logger.isLoggable(FINER)) {
        String methodName = "addApplicationGroup";
        logger.logp(FINER, className, methodName, errmsg);
      }
      throw new PlaceMapException(errmsg);
    }

  }

  /**
   * Add an Appl to a specified ApplGroup in the map
   */
  @Override
  public void addAppl(Appl appl, ApplGroup ag) throws PlaceMapException {

    PrimName<PrimAppl> name = appl.getName();
    String errmsg = null;

    // ag must not be null. The Appl is recorded in this map before it is added to the group.
    if (null == appls.get(name)) {

      appls.put(name, appl);
      ag.addAppl(appl);

    } else {
      errmsg = "(" + appl + ") ERROR: There is already an application with the same name ('" + name
          + "') in the map.";
    }

    // Report the error and throw a general exception
    if (null != errmsg) {
      if (logger.isLoggable(FINER)) {
        String methodName = "addAppl";
        logger.logp(FINER, className, methodName, errmsg);
      }
      throw new PlaceMapException(errmsg);
    }

  }

  /**
   * Delete the specified Appl.
   *
   * @throws PlaceMapException
   *           if application has instances or if the application specified does
   *           not exist
   */
  @Override
  public void delAppl(Appl appl) throws PlaceMapException {

    PrimName<PrimAppl> name = appl.getName();
    String errmsg = null;

    // An Appl can be deleted only when the structure cache reports no instances of it.
    Collection<PrimInstName<PrimAppl>> instances = getApplInsts(name);
    if (0 == instances.size()) {

      Appl rem_appl = appls.remove(name);

      if (null == rem_appl) {
        errmsg = "("
            + appl
            + ") ERROR: Could not find specified application in the map.";
      } else {

        // The group is found from the stored Appl's group name. The argument must have the same
        // name as the stored Appl.
        ApplGroup ag = getApplGroup(rem_appl.getApplGroupName());
        ag.delAppl(appl);

      }

    } else {
      errmsg = "("
          + appl
          + ") ERROR: Application has instances, cannot remove.";
    }

    // Report the error and throw a general exception
    if (null != errmsg) {
      if (logger.isLoggable(FINER)) {
        String methodName = "delAppl";
        logger.logp(FINER, className, methodName, errmsg);
      }
      throw new PlaceMapException(errmsg);
    }

  }

  /**
   * Adds a new Cntr the the map
   */
  @Override
  public void addCntr(Cntr cntr) throws PlaceMapException {

    PrimName<PrimCntr> name = cntr.getName();
    String errmsg = null;

    if (null == getCntr(name)) {
      cntrs.put(name, cntr);
    } else {
      errmsg = "(" + cntr + ") ERROR: There is already a container with the same name ('" + name
          + "') in the map.";
    }

    if (null != errmsg) {
      if (logger.isLoggable(FINER)) {
        String methodName = "addCntr";
        logger.logp(FINER, className, methodName, errmsg);
      }
      throw new PlaceMapException(errmsg);
    }
  }

  /**
   * Add a CntrInstance to the map
   */
  @Override
  public void addCntrInst(CntrInstance inst) throws PlaceMapException {

    PrimInstName<PrimCntr> name = inst.getInstName();

    // The instance is inserted before the cache is told, so the cache sees it in the map.
    if (null == this.getCntrInst(name)) {

      this.cntrInsts.put(name, inst);

      // Only bottom-level instances also go into cntrInstsBottom.
      if (inst.isBottomLevelCntrInst()) {
        this.cntrInstsBottom.put(name, inst);
      }

      //Tell the cache that this instance was created!
      structureCache.cntrInstCreated(inst, this);

    } else {
      throw new PlaceMapException("addCntrInst(" + inst
          + ") ERROR: There is already a container instance with the same name ('" + name
          + "') in the map.");
    }
  }

  /**
   * PSEUDO-private method to lazily delete an ApplInstance from the map.
   */
  public void delApplInst(PrimInstName<PrimAppl> name) {

    // An unknown name is ignored; the cache is told only when something was really removed.
    ApplInstance inst = applInsts.remove(name);

    if (null != inst) {
      //Tell the cache that this instance was removed!
      structureCache.applInstRemoved(inst, this);
    }
  }

  /**
   * PSEUDO-private method to lazily delete an CntrInstance from the map.
   */
  public void delCntrInst(PrimInstName<PrimCntr> name) {

    // A removed bottom-level instance is also dropped from cntrInstsBottom so the two maps stay
    // consistent.
    CntrInstance inst = this.cntrInsts.remove(name);

    if (null != inst) {
      if (inst.isBottomLevelCntrInst()) {
        this.cntrInstsBottom.remove(name);
      }
    }

    if (null != inst) {
      //Tell the cache that this instance was removed!
      structureCache.cntrInstRemoved(inst, this);
    }

  }

  /**
   * Add an ApplInstance to the map
   */
  @Override
  public void addApplInst(ApplInstance inst) throws PlaceMapException {

    PrimInstName<PrimAppl> name = inst.getInstName();

    if (null == this.getApplInst(name)) {

      this.applInsts.put(name, inst);

      //Tell the cache that this instance was created!
      structureCache.applInstCreated(inst, this);

    } else {
      throw new PlaceMapException("addApplInst(" + inst
          + ") ERROR: There is already an application instance ('" + name
          + "') with the same name in the map.");
    }

  }

  //### Additional information container getters and setters ###

  /**
   * @return the config
   */
  @Override
  public PlaceConfig getConfig() {
    return cfg;
  }

  /**
   * @return the extDmds
   */
  @Override
  public ExtantDemands getExtantDemands() {
    return extantDemands;
  }

  /**
   * @return the cresAppl
   */
  @Override
  public CollocationRestrictions getCollocationRestrictions() {
    // The restrictions are created lazily, so this getter never returns null.
    if (null == cresAppl) {
      setCollocationRestrictions(new CollocationRestrictionsImpl());
    }
    return cresAppl;
  }

  /**
   * @param cresAppl
   *          the cresAppl to set
   */
  @Override
  public void setCollocationRestrictions(CollocationRestrictions cresAppl) {
    this.cresAppl = cresAppl;
  }

  /**
   * Get the place map container (poorly named) set previously.
   */
  @Override
  public Object getContainingMap() {
    return containingMap;
  }

  /**
   * Set the place map container (poorly named).
   */
  @Override
  public void setContainingMap(Object containingMap) {
    this.containingMap = containingMap;
  }

  //######################################################################
  //###  Passthrough (brute force) accessors and utility methods        ###
  //######################################################################

  @Override
  public int getNumAppls() {
    return appls.size();
  }

  @Override
  public int getNumCntrs() {
    return cntrs.size();
  }

  @Override
  public int getNumApplGroups() {
    return applGroups.size();
  }

  @Override
  public int getNumCntrInsts() {
    return cntrInsts.size();
  }

  @Override
  public int getNumCntrInstsBottom() {
    return cntrInstsBottom.size();
  }

  @Override
  public Cntr getCntr(PrimName<PrimCntr> name) {
    return cntrs.get(name);
  }

  @Override
  public Appl getAppl(PrimName<PrimAppl> name) {
    return appls.get(name);
  }

  @Override
  public ApplGroup getApplGroup(PrimName<PrimGrup> name) {
    return applGroups.get(name);
  }

  @Override
  public CntrInstance getCntrInst(PrimInstName<PrimCntr> name) {
    return cntrInsts.get(name);
  }

  @Override
  public ApplInstance getApplInst(PrimInstName<PrimAppl> name) {
    return applInsts.get(name);
  }

  // Operations on collections directly in maps

  @Override
  public Collection<Cntr> getCntrList() {
    // These are live views of the internal maps. Adding or deleting while iterating one throws
    // ConcurrentModificationException.
    return cntrs.values();
  }

  @Override
  public Collection<Appl> getApplList() {
    return appls.values();
  }

  @Override
  public Collection<ApplGroup> getApplGroupList() {
    return applGroups.values();
  }

  @Override
  public Collection<ApplInstance> getApplInstList() {
    return applInsts.values();
  }

  @Override
  public Collection<CntrInstance> getCntrInstList() {
    return cntrInsts.values();
  }

  @Override
  public Collection<CntrInstance> getCntrInstBottomList() {
    return cntrInstsBottom.values();
  }

  // Operations on buckets of data contained within maps

  /**
   * Follows the containing instances of the given instance until none is left,
   * to obtain the bottom most container instance.
   */
  @Override
  public PrimInstName<PrimCntr> getBottomCntrInstance(PrimInstName<? extends PrimType> anyInstName) {
    // The walk follows containing names until one is null. The result is the instance with no
    // container, which this map calls the bottom. For an appl in vm1 on node1, the result is
    // node1.
    PrimInstName<PrimCntr> topInstName = null;
    PrimInstName<PrimCntr> cntrInstName = null;

    // Pull out the containment name which is used in the loop to avoid issues

    if (anyInstName.getPrimType() == PrimAppl.getInstance()) {
      // Precondition: the name must be an Appl or Cntr instance present in this map, and so must
      // every container on the chain. Nothing below checks for null.
      PrimInstName<PrimAppl> applInstName = PrimConverters.crossConvertPrimInstName(anyInstName);
      ApplInstance anyInst = getApplInst(applInstName);
      cntrInstName = anyInst.getContainingInstName();
    } else if (anyInstName.getPrimType() == PrimCntr.getInstance()) {
      cntrInstName = PrimConverters.crossConvertPrimInstName(anyInstName);
    }

    // Loop till we get to the top

    while (true) {

      // Somehow get the cntr instance name
      topInstName = cntrInstName;

      CntrInstance anyInst = getCntrInst(cntrInstName);

      cntrInstName = anyInst.getContainingInstName();

      if (null == cntrInstName) {
        break;
      }
    }

    return topInstName;

  }

  /**
   * An accessor that determines if an instance is or is not in maintenance mode.
   *
   * @param anyInstName
   * @return true if the CntrInstance or any of the ones enclosing it is in
   *         maintenance mode
   */
  @Override
  public boolean isInMaintenanceMode(PrimInstName<? extends PrimType> anyInstName) {

    // The walk goes from the instance toward the bottom and stops at the first instance in
    // maintenance mode. A flag on any enclosing instance therefore applies to everything above it.
    boolean inMaintenanceMode = false;

    PrimInstName<PrimCntr> cntrInstName = null;
    if (anyInstName.getPrimType() == PrimAppl.getInstance()) {
      PrimInstName<PrimAppl> applInstName = PrimConverters.crossConvertPrimInstName(anyInstName);
      cntrInstName = getApplInst(applInstName).getContainingInstName();

    } else if (anyInstName.getPrimType() == PrimCntr.getInstance()) {
      cntrInstName = PrimConverters.crossConvertPrimInstName(anyInstName);

    }

    while (true) {

      CntrInstance cntrInst = getCntrInst(cntrInstName);

      if (cntrInst.isInMaintenanceMode()) {
        inMaintenanceMode = true;
        break;
      }

      cntrInstName = cntrInst.getContainingInstName();
      if (null == cntrInstName) {
        break;
      }
    }

    return inMaintenanceMode;
  }

  /**
   * An accessor that determines if a container instance is or is not ignored.
   *
   * @param cntrInstName
   * @return true if the CntrInstance or any of the ones enclosing it is
   *         ignored
   */
  @Override
  public boolean isIgnored(PrimInstName<PrimCntr> cntrInstName) {
    // The instance and every container enclosing it must exist in this map; a missing one fails on
    // the null lookup.
    boolean isIgnored = false;

    while (true) {

      CntrInstance cntrInst = getCntrInst(cntrInstName);

      if (cntrInst.isIgnored()) {
        isIgnored = true;
        break;
      }

      cntrInstName = cntrInst.getContainingInstName();
      if (null == cntrInstName) {
        break;
      }
    }

    return isIgnored;
  }

  /**
   * @param anyInstName
   *          Either an ApplInstance or CntrInstance
   * @return the involving containment list, a list that starts at the bottom
   *         most container instance and finishes at the container instance
   *         that holds the application, or at the given container instance.
   */
  @Override
  public List<PrimInstName<PrimCntr>> getStackOfCntrInsts(PrimInstName<? extends PrimType> anyInstName) {

    // Instances are pushed from the given one out to the bottom and then reversed. For an appl in
    // vm1 on node1, the pushes are vm1 then node1, giving [node1, vm1].
    Stack<PrimInstName<PrimCntr>> stackOfCntrs = GenericsHelpers.newStack();
    PrimInstName<PrimCntr> currentName = null;

    if (anyInstName.getPrimType() == PrimAppl.getInstance()) {

      PrimInstName<PrimAppl> applInstanceName = PrimConverters.crossConvertPrimInstName(anyInstName);
      ApplInstance applInstance = getApplInst(applInstanceName);
      currentName = applInstance.getContainingInstName();

    } else if (anyInstName.getPrimType() == PrimCntr.getInstance()) {
      currentName = PrimConverters.crossConvertPrimInstName(anyInstName);
    }

    while (true) {

      stackOfCntrs.push(currentName);

      CntrInstance cntrInstance = getCntrInst(currentName);
      // A missing instance ends the walk but stays in the list. After reversal it is the first
      // entry, in place of a real bottom instance.
      if (null == cntrInstance) {
        if (logger.isLoggable(FINER)) {
          String methodName = "getStackOfCntrInsts";
          logger.logp(FINER, className, methodName,
              "Map consistency check failed!  Found a mention of container instance '" + currentName
                  + "' in the stack, but it does not exist.");

        }
        currentName = null;
      } else {
        currentName = cntrInstance.getContainingInstName();
      }

      if (currentName == null) {
        break;
      }

    }

    //Reverse it
    Collections.reverse(stackOfCntrs);
    return stackOfCntrs;

  }

  @Override
  public Collection<PrimInstName<PrimAppl>> getApplInsts(PrimName<PrimAppl> applName) {
    return structureCache.getSetOfApplInsts(applName, this);
  }

  @Override
  public Collection<PrimInstName<PrimCntr>> getCntrInsts(PrimName<PrimCntr> cntrName) {
    return structureCache.getSetOfCntrInsts(cntrName, this);
  }

  @Override
  public Map<PrimName<PrimAppl>, Collection<PrimInstName<PrimAppl>>> getApplInstNamesInCntrInstName(
      PrimInstName<PrimCntr> incomingInstName) {
    return structureCache.getApplInstNamesInCntrInstName(incomingInstName, this);
  }

  @Override
  public Map<PrimName<PrimCntr>, Collection<PrimInstName<PrimCntr>>> getCntrInstNamesInCntrInstName(
      PrimInstName<PrimCntr> incomingInstName) {
    return structureCache.getCntrInstNamesInCntrInstName(incomingInstName, this);
  }

  @Override
  public Collection<PrimInstName<PrimAppl>> getApplInstNamesInCntrInstName(
      PrimInstName<PrimCntr> incomingCntrInstName, PrimName<PrimAppl> incomingApplName) {
    return structureCache.getApplInstNamesInCntrInstName(incomingCntrInstName, incomingApplName,
        this);
  }

  @Override
  public Collection<PrimInstName<PrimCntr>> getCntrInstNamesInCntrInstName(
      PrimInstName<PrimCntr> incomingCntrInstName, PrimName<PrimCntr> incomingCntrName) {
    return structureCache.getCntrInstNamesInCntrInstName(incomingCntrInstName, incomingCntrName,
        this);
  }

  @Override
  public Collection<PrimInstName<PrimCntr>> getCntrInstsAboveCntrInst(
      PrimInstName<PrimCntr> cntrInstName) {

    return structureCache.getAllHostedCntrInstances(cntrInstName, this);

  }

  @Override
  public Collection<PrimInstName<PrimAppl>> getApplInstsAboveCntrInst(
      PrimInstName<PrimCntr> cntrInstName) {

    // The set drops an instance reached through more than one hosted container and keeps
    // first-seen order. Callers get a read-only view.
    Collection<PrimInstName<PrimAppl>> result = GenericsHelpers.newLinkedHashSet();

    for (PrimInstName<PrimCntr> hostedCntrInstName : getCntrInstsAboveCntrInst(cntrInstName)) {

      for (Collection<PrimInstName<PrimAppl>> applInstInstNames : getApplInstNamesInCntrInstName(
          hostedCntrInstName).values()) {

        for (PrimInstName<PrimAppl> cntrName : applInstInstNames) {
          result.add(cntrName);
        }

      }

    }

    return Collections.unmodifiableCollection(result);
  }

  @Override
  public Collection<PrimInstName<PrimAppl>> getApplInstsAboveCntrInst(
      PrimInstName<PrimCntr> cntrInstName, PrimName<PrimAppl> incomingApplName) {

    Collection<PrimInstName<PrimAppl>> result = GenericsHelpers.newLinkedHashSet();

    for (PrimInstName<PrimCntr> hostedCntrInstName : getCntrInstsAboveCntrInst(cntrInstName)) {

      Collection<PrimInstName<PrimAppl>> applInstInstNames = getApplInstNamesInCntrInstName(
          hostedCntrInstName).get(incomingApplName);

      // A hosted container with no instances of this Appl gives null from the map, not an empty
      // collection.
      if (null != applInstInstNames) {
        for (PrimInstName<PrimAppl> cntrName : applInstInstNames) {
          result.add(cntrName);
        }
      }

    }

    return Collections.unmodifiableCollection(result);
  }

  @Override
  public Collection<PrimInstName<PrimCntr>> getCntrInstsAboveCntrInst(
      PrimInstName<PrimCntr> cntrInstName, PrimName<PrimCntr> incomingCntrName) {

    // Result uses set to prevent dupes.
    Collection<PrimInstName<PrimCntr>> result = GenericsHelpers.newLinkedHashSet();
    // Set order is kept, so skipping the first entry relies on the cache listing the given
    // instance first.
    Collection<PrimInstName<PrimCntr>> alter_egos = getCntrInstsAboveCntrInst(cntrInstName);

    boolean skip = true;

    // The first entry is skipped, it is taken to be the given instance itself.
    for (PrimInstName<PrimCntr> alterEgoInstName : alter_egos) {

      if (skip) {
        skip = false;
        continue;
      }

      PrimName<PrimCntr> cntrName = getCntrInst(alterEgoInstName).getPrimName();
      if (incomingCntrName.equals(cntrName)) {
        result.add(alterEgoInstName);
      }
    }

    return result;
  }

  @Override
  public Collection<PrimInstName<PrimCntr>> getCntrInstsConnectedToCntrInst(
      PrimInstName<PrimCntr> cntrInstName, PrimName<PrimCntr> cntrName) {

    Collection<PrimInstName<PrimCntr>> result = GenericsHelpers.newLinkedHashSet();

    for (PrimInstName<PrimCntr> cntrInstInstName : getCntrInstsConnectedToCntrInst(cntrInstName)) {
      if (getCntrInst(cntrInstInstName).getPrimName().equals(cntrName)) {
        result.add(cntrInstInstName);
      }
    }

    return Collections.unmodifiableCollection(result);
  }

  @Override
  public Collection<PrimInstName<PrimCntr>> getCntrInstsConnectedToCntrInst(
      PrimInstName<PrimCntr> cntrInstName) {
    // Connected means hosted above the same bottom instance, found by going down to the bottom
    // first.
    return getCntrInstsAboveCntrInst(getBottomCntrInstance(cntrInstName));
  }

}
