/*
 * Keeps a named group of application names, used as the shared base for the concrete group kinds.
 * A group's identity (equals, hashCode, toString) rests only on its name, so any two groups with
 * the same name match, whatever their kind. Applications join through addAppl, which first points
 * the application at this group and then records its name. delAppl removes only the name. The
 * capped LD demand stays at Float.MAX_VALUE until it is set.
 */
package com.ibm.apc.placemap.impl.artefacts;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.placemap.artefacts.Appl;
import com.ibm.apc.placemap.artefacts.ApplGroup;
import com.ibm.apc.placemap.basics.PlaceMapException;
import com.ibm.apc.placemap.prim.name.PrimName;
import com.ibm.apc.placemap.prim.type.PrimAppl;
import com.ibm.apc.placemap.prim.type.PrimGrup;

import java.util.Collection;

/**
 * Application group implementation
 */
public abstract class ApplGroupAbstractImpl implements ApplGroup {

   /**
    * serial version UID
    */
   private static final long serialVersionUID = 3609076068047849313L;

   /**
    * The application group name
    */
   private final PrimName<PrimGrup> name;

   /**
    * The capped LD demand (Float.MAX_VALUE by default)
    */
   private float cappedLDDemand = Float.MAX_VALUE;

   /**
    * Names of the applications in this group
    */
   protected final Collection<PrimName<PrimAppl>> appls;

   /**
    * Constructor
    * 
    * @param name : name of application group
    */
   public ApplGroupAbstractImpl(PrimName<PrimGrup> name) {
      this.name = name;
      // A LinkedHashSet keeps each name once and keeps the order of insertion, so getApplications
      // iterates in the order in which applications were added.
      this.appls = GenericsHelpers.newLinkedHashSet();
   }

   /**
    * Constructor
    */
   protected ApplGroupAbstractImpl(ApplGroupAbstractImpl dup) {
      this.name = dup.name;
      // The copy gets its own set, so adding or removing names in one group does not change the
      // other; the name objects themselves are shared.
      this.appls = GenericsHelpers.newLinkedHashSet();
      this.appls.addAll(dup.appls);
      this.cappedLDDemand = dup.cappedLDDemand;
   }

   @Override
   public String toString() {
      return getName().toString();
   }

   @Override
   public int hashCode() {
      return getName().hashCode();
   }

   @Override
   public boolean equals(Object o) {
      boolean result = false;

      if (o == this) {
         result = true;
      } else if (null != o && o instanceof ApplGroup) {
         final ApplGroup dg = (ApplGroup) o;
         // Only names are compared, against any ApplGroup implementation; hashCode hashes the same
         // name, so the two stay consistent.
         if (this.getName().equals(dg.getName())) {
            result = true;
         }
      }

      return result;
   }

   @Override
   public PrimName<PrimGrup> getName() {
      return this.name;
   }

   @Override
   public boolean addAppl(Appl appl) throws PlaceMapException {
      String error = null;
      final PrimName<PrimAppl> applName = appl.getName();
      // A repeated name is rejected before setApplicationGroup is called, so the application is
      // left untouched and a PlaceMapException is thrown.
      if (false == this.appls.contains(applName)) {
         // The application is updated before the name is recorded: if setApplicationGroup throws
         // (ApplAbstractImpl does this when a group is already set), the name is never added.
         appl.setApplicationGroup(getName());
         this.appls.add(applName);
      } else {
         error = "addAppl(" + appl + ") ERROR: There is already an application with the same name in the group.";
      }

      if (null != error) {
         throw new PlaceMapException(error);
      }

      return true;
   }

   @Override
   public boolean delAppl(Appl appl) {
      final PrimName<PrimAppl> applName = appl.getName();

      // remove appl
      this.appls.remove(applName);

      return true;
   }

   @Override
   public void setCappedLDDemand(final float value) {
      this.cappedLDDemand = value;
   }

   @Override
   public float getCappedLDDemand() {
      return this.cappedLDDemand;
   }

   @Override
   public Collection<PrimName<PrimAppl>> getApplications() {
      // The live set is returned, so changes made through it change this group.
      return this.appls;
   }
}
