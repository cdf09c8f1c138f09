package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.OperationalMode;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.demand.Demands;
import com.ibm.apc.placemap.prim.name.PrimInstName;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimCntr;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Basic application implementation
 */
public abstract class ApplAbstractImpl extends PrimAbstractImpl<PrimAppl> implements Appl {

   /**
    * serial version UID
    */
   private static final long serialVersionUID = 2550198249078926146L;

   /**
    * Application group to which this application belongs (or null, if it belongs nowhere)
    */
   private PrimName<PrimGrup> applGroupName;

   /**
    * The maximum number of instances of this application by container
    */
   private Map<PrimName<PrimCntr>, Integer> maxInstsInCntr;

   /**
    * The thickness limits for appl on containers
    */
   private final Map<PrimInstName<PrimCntr>, Float> thicknessLimits;

   /**
    * The minimum number of instances of this application that must be on nodes
    */
   private int minNodes;

   /**
    * The maximum number of instances of this application that can be on nodes
    */
   private int maxNodes;

   /**
    * The maximum number of instances of this application
    */
   private int maxInstancesOverall;

   /**
    * The minimum number of instances of this application
    */
   private int minInstancesOverall;

   /**
    * The collection of application allocation restrictions...
    * <ul>
    * <li>null => no known restrictions
    * <li>else the collection of container instance names onto which the application can be allocated.
    * </ul>
    */
   private final Set<PrimInstName<PrimCntr>> allocationRestrictions;

   /**
    * Constructor
    * 
    * @param name the name of the application
    * @param mode the operational mode for the application
    * @param thicknessLimits the thickness limits for the application on containers (null means none)
    * @param minNodes the minimum number of nodes that must have at least one instance of the application allocated to
    *           them
    * @param maxNodes the enforced upper limit on the number of nodes to which the application can be allocated
    * @param minInstancesOverall the minimum number of instances that should be placed
    * @param maxInstancesOverall the maximum number of instances for this application that can be placed
    * @param isAdministrative true if the application is to be treated as an administrative appl
    * @param isDisposable means application does not need to be placed except if required to achieve minimum nodes
    * @param allocationRestrictions the collection of instance names on which this application can be allocated
    *           (null means no restrictions)
    * @param maxInstsInCntr the maximum number of instances of this application by container (assumed to be non-null)
    * @param demands the demands for this application
    */
   public ApplAbstractImpl(final PrimName<PrimAppl> name, final OperationalMode mode, final Map<PrimInstName<PrimCntr>, Float> thicknessLimits,
         final int minNodes, final int maxNodes, final int minInstancesOverall, final int maxInstancesOverall,
         final boolean isAdministrative, final boolean isDisposable, final Collection<PrimInstName<PrimCntr>> allocationRestrictions,
         final Map<PrimName<PrimCntr>, Integer> maxInstsInCntr, final Demands demands) {

      // The superclass keeps the name, mode, flags and demands; this class keeps the placement
      // bounds and per-container data.
      super(name, mode, isAdministrative, isDisposable, demands);

      // A null argument stays null here, and the lookups below read null as no thickness limits
      // and no allocation restrictions.
      this.thicknessLimits = null == thicknessLimits ? null : GenericsHelpers.newHashMap(thicknessLimits);
      this.allocationRestrictions = null == allocationRestrictions ? null : GenericsHelpers.newHashSet(allocationRestrictions);

      // Only positive caps are kept. Null, zero and negative entries are dropped, so
      // getMaxInstsInCntr gives 0 for them, as it does for an absent container. For example, {A=3,
      // B=0, C=null} keeps only A=3. A null maxInstsInCntr argument fails here with a
      // NullPointerException.
      this.maxInstsInCntr = GenericsHelpers.newLinkedHashMap();
      for (Map.Entry<PrimName<PrimCntr>, Integer> entry : maxInstsInCntr.entrySet()) {
         if (null == entry.getValue() || !(entry.getValue() > 0)) {
            continue;
         }

         this.maxInstsInCntr.put(entry.getKey(), entry.getValue());
      }

      // The four bounds are stored as given, with no range or ordering checks.
      setMinNodes(minNodes);
      setMaxNodes(maxNodes);
      setMinInstancesOverall(minInstancesOverall);
      setMaxInstancesOverall(maxInstancesOverall);
   }

   /**
    * Copy Constructor
    */
   protected ApplAbstractImpl(ApplAbstractImpl dup) {
      // The copy goes through the main constructor, so the copy's cap map is rebuilt and filtered
      // again, and null thickness limits and restrictions stay null.
      this(dup.getName(), dup.getOperationalMode(), dup.thicknessLimits, dup.getMinNodes(), dup.getMaxNodes(), dup.getMinInstancesOverall(),
            dup.getMaxInstancesOverall(), dup.getIsAdministrative(), dup.getIsDisposable(), dup.allocationRestrictions,
            dup.maxInstsInCntr, dup.getDemands());
      // The main constructor has no group parameter, so the group is carried over here. A null
      // group stays unassigned on the copy.
      this.applGroupName = dup.applGroupName;
   }

   /**
    * Two applications are equal iff they have the same name.
    */
   @Override
   public boolean equals(final Object o) {

      // Equality is by name alone, against any Appl implementation, and it matches hashCode.
      boolean result = false;

      if (o == this) {
         result = true;
      } else if (null != o && o instanceof Appl) {
         final Appl ia = (Appl) o;
         if (this.getName().equals(ia.getName())) {
            result = true;
         }
      }

      return result;
   }

   /**
    * Built from the name only, which keeps it consistent with equals.
    */
   @Override
   public int hashCode() {
      return getName().hashCode();
   }

   @Override
   public String toString() {
      return getName().toString();
   }

   @Override
   public PrimName<PrimGrup> getApplGroupName() {
      return this.applGroupName;
   }

   @Override
   public boolean getAllocationRestriction(PrimInstName<PrimCntr> key) {
      // With no restriction set, every container instance is allowed. Otherwise only the listed
      // instances are allowed.
      return null == this.allocationRestrictions ? true : this.allocationRestrictions.contains(key);
   }

   @Override
   public int getMinInstancesOverall() {
      return this.minInstancesOverall;
   }

   @Override
   public int getMaxInstancesOverall() {
      return this.maxInstancesOverall;
   }

   @Override
   public int getMaxNodes() {
      return this.maxNodes;
   }

   @Override
   public int getMinNodes() {
      return this.minNodes;
   }

   @Override
   public void setMinInstancesOverall(int minInstancesOverall) {
      this.minInstancesOverall = minInstancesOverall;
   }

   @Override
   public void setMaxInstancesOverall(int maxInstancesOverall) {
      this.maxInstancesOverall = maxInstancesOverall;
   }

   @Override
   public void setMinNodes(int minNodes) {
      this.minNodes = minNodes;
   }

   @Override
   public void setMaxNodes(int maxNodes) {
      this.maxNodes = maxNodes;
   }

   /**
    * An internal -1, meaning an allowed container with no explicit limit, becomes Float.MAX_VALUE,
    * that is, unlimited. A disallowed container keeps 0.
    */
   @Override
   public float getThicknessLimit(PrimInstName<PrimCntr> key) {
      float thicknessLimit = getThicknessLimitInternal(key);

      if (thicknessLimit < 0.0f) {
         thicknessLimit = Float.MAX_VALUE;
      }

      return thicknessLimit;
   }

   /**
    * Return the number of instances of the application to be assigned under the container of the given instance name if
    * the application is included in the designed placement. Return -1 if no actual thickness found.
    * 
    * @param key the key of the container on which the application instance might be placed
    * @return number of instances of the application to be assigned under this container
    */
   protected float getThicknessLimitInternal(PrimInstName<PrimCntr> key) {
      // The value stays 0 when the container is not allowed, so a disallowed container gets a
      // limit of 0 rather than -1.
      float limit = 0;

      if (getAllocationRestriction(key)) {

         Float thickness;
         if (null == this.thicknessLimits) {
            thickness = null;
         } else {
            thickness = this.thicknessLimits.get(key);
         }

         // -1 marks an allowed container that has no explicit limit. A stored limit, negatives
         // included, is returned as is.
         limit = null != thickness ? thickness : -1.0f;
      }

      return limit;
   }

   @Override
   public void setApplicationGroup(PrimName<PrimGrup> applGroupName) throws PlaceMapException {
      // A group can be assigned only once. A second call throws even if it names the same group.
      // Passing null leaves the application unassigned, so a later call can still set a group.
      if (null == this.applGroupName) {
         this.applGroupName = applGroupName;
      } else {
         throw new PlaceMapException("setApplicationGroup(" + applGroupName + ") ERROR: This application already has a group assigned ("
               + this.applGroupName + ").");
      }
   }

   @Override
   public int getMaxInstsInCntr(PrimName<PrimCntr> key) {
      // 0 is returned for any container without an entry.
      int result = 0;

      if (null != this.maxInstsInCntr) {
         Integer integer = this.maxInstsInCntr.get(key);
         if (null != integer) {
            // Map.get for key that maps null will return null.
            result = integer.intValue();
         }
      }

      return result;
   }

   /**
    * This returns the internal map itself, so changes made by callers apply to this application.
    */
   @Override
   public Map<PrimName<PrimCntr>, Integer> getMaxInstsInCntrs() {
      return this.maxInstsInCntr;
   }

   /**
    * Unlike the constructor, this stores any value, zero and negative included, and
    * getMaxInstsInCntr then returns that value unchanged.
    */
   @Override
   public void setMaxInstsInCntr(PrimName<PrimCntr> key, int maxInsts) {
      if (null == this.maxInstsInCntr) {
         this.maxInstsInCntr = GenericsHelpers.newLinkedHashMap();
      }

      this.maxInstsInCntr.put(key, maxInsts);
   }

}
